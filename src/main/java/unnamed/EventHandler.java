/*
 * Callback taking an event code, a target id, two integers and text.
 */
package unnamed;

public interface EventHandler {
    void onEvent(int evt, int targetId, int p1, int p2, String text);
}
