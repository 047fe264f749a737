/*
 * A request whose blocking send parses the reply as a plain TextRecord, or as a LectureIndex for
 * kind 1. The listener overload delegates to AppUtils.fetchAsync.
 */
package app.dispatch;

import app.content.AppUtils;
import app.model.LectureIndex;
import app.model.ServerConfig;
import app.model.TextRecord;

/**
 * A request answered by a status and a text (kind 0), or by the university list (kind 1).
 */
public final class HttpRequest extends AppUtils {
    public final int kind;

    public HttpRequest() {
        // The no-argument form is kind 0, a reply with a status and a text.
        this(0);
    }

    public HttpRequest(int kind) {
        this.kind = kind;
    }

    public void send(String url, ResponseListener listener) {
        fetchAsync(url, listener);
    }

    @Override
    public TextRecord send(String url) {
        if (kind == 1) {
            LectureIndex index = new LectureIndex();
            // The index's servers list receives the parsed ServerConfig entries, and the index
            // itself is returned as the record.
            return readReply(url, index, index.servers, ServerConfig.class);
        }
        return readReply(url, new TextRecord(), null, null);
    }
}
