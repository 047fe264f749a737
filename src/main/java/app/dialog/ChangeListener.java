/*
 * Notifies the listener which index bar section the user touched.
 */
package app.dialog;

/**
 * Receives the index bar cell that was touched (IndexView).
 */
public interface ChangeListener {
    void scrollToSection(int position);
}
