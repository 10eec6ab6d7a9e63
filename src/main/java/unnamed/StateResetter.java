package unnamed;

public class StateResetter implements EventHandler {
    public int visible;
    public SpriteAnimator animator;
    public int x;
    public int y;
    /**
     * Any event clears visible; the other fields are left as they were.
     */
    public void onEvent(int id, int code, int a, int b, String text) {
        visible = 0;
    }
}
