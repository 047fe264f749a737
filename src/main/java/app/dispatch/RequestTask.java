/*
 * Its blocking send parses the reply into a Section, whose entries are filled with SavedItem rows.
 * The listener overload goes through AppUtils.fetchAsync.
 */
package app.dispatch;

import app.content.AppUtils;
import app.model.SavedItem;
import app.model.Section;
import app.model.TextRecord;

/**
 * A request answered by a timetable: the period range and the lectures placed in it.
 */
public final class RequestTask extends AppUtils {

    public void send(String url, ResponseListener listener) {
        fetchAsync(url, listener);
    }

    @Override
    public TextRecord send(String url) {
        Section section = new Section();
        return readReply(url, section, section.entries, SavedItem.class);
    }
}
