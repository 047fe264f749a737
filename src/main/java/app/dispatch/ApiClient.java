/*
 * A request whose blocking send chooses the shape of the reply by kind, using the AppUtils helpers
 * readReply and fetchAsync. The listener overload only delegates to fetchAsync.
 */
package app.dispatch;

import app.content.AppUtils;
import app.model.ApiResponse;
import app.model.CourseGroup;
import app.model.LectureItem;
import app.model.TextRecord;

/**
 * A request answered by a list of rows (kind 0) or by the login session (kind 1).
 */
public final class ApiClient extends AppUtils {
    public final int kind;

    public ApiClient(int kind) {
        this.kind = kind;
    }

    public void send(String url, ResponseListener listener) {
        fetchAsync(url, listener);
    }

    @Override
    public TextRecord send(String url) {
        // Only kind 1 reads an ApiResponse. Every other kind, including values other than 0, is
        // parsed as a CourseGroup whose items are LectureItem rows.
        if (kind == 1) {
            return readReply(url, new ApiResponse(), null, null);
        }
        CourseGroup group = new CourseGroup();
        return readReply(url, group, group.items, LectureItem.class);
    }
}
