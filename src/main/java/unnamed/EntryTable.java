/*
 * Reads a count-prefixed list of MapEntry records from a stream into a Vector. clear() must run
 * before the first load, since clear is what creates the Vector, and load appends without emptying
 * it.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

public class EntryTable {
    private Vector entries;

    public void load(InputStream stream) {
        // The header int and the byte after it are read only to skip them. Note that this int is
        // big-endian while the count and coordinates are little-endian.
        MathUtil.readIntBigEndian(stream);

        MathUtil.readByte(stream);
        int count = MathUtil.readShortLittleEndian(stream);

        for(int i = 0; i < count; i++) {
            MapEntry entry = new MapEntry();

            entry.id = MathUtil.readByte(stream);
            entry.group = MathUtil.readByte(stream);
            entry.x = MathUtil.readShortLittleEndian(stream);
            entry.y = MathUtil.readShortLittleEndian(stream);
            entry.name = MathUtil.readString(stream);
            entry.visible = MathUtil.readIntLittleEndian(stream);

            entries.addElement(entry);
        }
    }

    public Vector getEntries() {
        return this.entries;
    }

    public void clear() {
        if (entries == null) {
            entries = new Vector();
        }
        entries.removeAllElements();
    }
}
