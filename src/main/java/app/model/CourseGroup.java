/*
 * Groups LectureItem entries under a name, with a null-tolerant count, bounds-checked access by
 * index, and a display name that falls back to "N".
 */
package app.model;

import java.util.ArrayList;

public final class CourseGroup extends TextRecord {
    public String name;
    public final ArrayList items = new ArrayList();

    public final int getCount() {
        ArrayList list = this.items;
        return list == null ? 0 : list.size();
    }

    public final LectureItem getItem(int index) {
        ArrayList list = this.items;
        // An index at or past the end gives null; stored entries must be LectureItem or the cast
        // fails.
        if (list.size() > index) {
            return (LectureItem) list.get(index);
        }
        return null;
    }

    public final String getName() {
        String str = this.name;
        // The literal text "null" is treated the same as a missing name.
        if (str != null && !str.equals("null")) {
            return this.name;
        }
        return "N";
    }
}
