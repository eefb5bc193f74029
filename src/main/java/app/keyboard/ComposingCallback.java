/*
 * Receives composing text in place of InputHelper's own input connection.
 */
package app.keyboard;

public interface ComposingCallback {
    void onComposingText(String text);
}
