package unnamed;

public class StateResetter implements EventHandler {
    public int value;
    public SpriteAnimator animator;
    public int mode;
    public int param;
    /**
     * Any event clears value; the other fields are left as they were.
     */
    public void onEvent(int id, int code, int a, int b, String text) {
        value = 0;
    }
}
