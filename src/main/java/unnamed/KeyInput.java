/*
 * Holds the key code table read from /config.txt and the key-state bitmask that GameCanvas writes
 * and game code reads.
 */
package unnamed;

public class KeyInput {
	public static int[] keyMap;
	public static int keyState;

    public static void loadKeyMap() {
        int size = 20;
        keyMap = new int[size];
        PropertiesReader props = Resources.loadConfig("/config.txt");

        // Entry i comes from property "i", with 0 when missing.
        for (int i = size - 1; i > -1; i--) {
            keyMap[i] = props.getInt("" + i, 0);
        }
    }

    public static boolean isKeyHeld(int keyMask) {
        return (keyState & keyMask) != 0;
    }

    /**
     * Reports whether any masked bit was set and clears them all, so a press is reported once.
     */
    public static boolean consumeKey(int keyMask) {
        boolean pressed = (keyState & keyMask) != 0;
        keyState &= ~keyMask;
        return pressed;
    }

    public static void clearKeys() {
        keyState = 0;
    }
}
