/*
 * A plain record for one entry read by EntryTable.load, with fields filled in stream order.
 */
package unnamed;

public class MapEntry {
    public int id;
    public int group;
    public int x;
    public int y;
    public String name;
    public int visible;
}
