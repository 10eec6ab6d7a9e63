/*
 * Keeps a static list pairing type names with SpriteSheet definitions; a name is looked up to get
 * the index that fetches its sheet.
 */
package unnamed;

import java.util.Vector;

public class SpriteRegistry {
	private static Vector entries;

    public static void clear() {
        if (entries != null) {
            entries.removeAllElements();
        }
    }

    public static int indexOf(String typeName) {
        // The list is created only here, so indexOf must run before the first register.
        if (entries == null) {
            entries = new Vector();
        }
        // Searching from the end makes the latest registration of a repeated name win; -1 means
        // not found.
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (((ObjectEntry) entries.elementAt(i)).typeName.equals(typeName)) {
                return i;
            }
        }
        return -1;
    }

    public static void register(String typeName,  SpriteSheet definition) {
        ObjectEntry entry = new ObjectEntry();
        entry.typeName = typeName;
        entry.definition = definition;
        entries.addElement(entry);
    }

    public static SpriteSheet getSprite(int index) {
        return ((ObjectEntry) entries.elementAt(index)).definition;
    }
}
