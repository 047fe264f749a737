/*
 * Base record with a text body and an order value shared by the model types.
 */
package app.model;

public class TextRecord {
    public String text;
    public int order;

    public final String getText() {
        if (this.text != null) {
            // These patterns are a literal backslash followed by r or n, so escaped line breaks
            // become real ones. The field itself is rewritten, and a second call finds nothing
            // left to replace.
            this.text = this.text.replace("\\r", "");
            this.text = this.text.replace("\\n", "\n");
        }
        return this.text;
    }
}
