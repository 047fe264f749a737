/*
 * Labelled span from startIndex to endIndex with its own untyped entry list.
 */
package app.model;

import java.util.ArrayList;

public final class Section extends TextRecord {
    public int startIndex;
    public int endIndex;
    public String label;
    public final ArrayList entries = new ArrayList();
}
