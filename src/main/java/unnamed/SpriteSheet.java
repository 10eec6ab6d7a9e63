/*
 * Parses a binary sprite stream into three short-array tables (parts, blocks and frames) and
 * exposes indexed readers over the block and frame records. load() checks three header values,
 * then reads each table as a count followed by records. Each variable-length block or frame record
 * is stored with a small header of its own so the readers can find fields at fixed offsets.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public class SpriteSheet {
	/**
	 * Eight rows of eight entries; each row is a permutation of 0 to 7, and row 0 is the identity.
	 */
	public static final int[][] cornerTable = {{0, 1, 2, 3, 4, 5, 6, 7}, {1, 0, 3, 2, 5, 4, 7, 6}, {2, 3, 0, 1, 6, 7, 4, 5}, {3, 2, 1, 0, 7, 6, 5, 4}, {4, 6, 5, 7, 0, 2, 1, 3}, {5, 7, 4, 6, 1, 3, 0, 2}, {6, 4, 7, 5, 2, 0, 3, 1}, {7, 5, 6, 4, 3, 1, 2, 0}};
	public static final int[][] edgeTable = {{6, 5, 2, 1}, {7, 4, 3, 0}, {4, 7, 0, 3}, {5, 6, 1, 2}, {1, 2, 5, 6}, {0, 3, 4, 7}, {3, 0, 7, 4}, {2, 1, 6, 5}};
	
	/**
	 * Frame record layout: [0] total length, [1] value count, [2] paired flag, [3] tag, then the
	 * values from index 4, one short each or two when paired.
	 */
	public short[][] frames;
	public int frameCount;
	/**
	 * Block record layout: [0] total length, [1..3] counts a, b and c, then four fixed shorts, a
	 * quads, b quads and c pairs.
	 */
	public short[][] blocks;
	public int blockCount;
	/**
	 * Each part holds four shorts, read in file order.
	 */
	public short[][] parts;
	public int partCount;
	public int originX;
	public int originY;

    public int frameTag(int frameIndex) {
        return frames[frameIndex][3];
    }

    public int frameValue(int frameIndex, int valueIndex) {
        if (isPaired(frameIndex)) {
            // In a paired frame value k starts at 4 + 2k, so value 3 sits at index 10; unpaired it
            // sits at 4 + k, index 7.
            return frames[frameIndex][4 + valueIndex * 2];
        }
        return frames[frameIndex][4 + valueIndex];
    }

    public int blockA(int blockIndex) {
        return blocks[blockIndex][1];
    }

    public boolean isPaired(int frameIndex) {
        if (frames[frameIndex][2] == 1) {
            return true;
        }
        return false;
    }

    /**
     * The index is raw, so 0 to 3 return the record's own header rather than data.
     */
    public int blockValue(int blockIndex, int valueIndex) {
        return blocks[blockIndex][valueIndex];
    }

    public int frameSize(int frameIndex) {
        return frames[frameIndex][1];
    }

    /**
     * Only meaningful for paired frames, where it reads the short just after frameValue's.
     */
    public int frameSecondValue(int frameIndex, int valueIndex) {
        return frames[frameIndex][4 + valueIndex * 2 + 1];
    }

    public void load(InputStream sprStream) {
        DataInputStream stream = new DataInputStream(sprStream);
        // Any failure, from a bad header or a short stream, is printed and swallowed, and fields
        // keep whatever was assigned before it.
        try {
            // The stream must open with a fixed magic int, then version byte 34, then a byte whose
            // low bit is 1.
            if (stream.readInt() != 1397772888) {
                throw new Exception("invalid SpriteX format\n");
            }
            if (stream.readByte() != 34) {
                throw new Exception("version no matching\n");
            }
            if ((stream.readByte() & 1) != 1) {
                throw new Exception("byte sequence error\n");
            }
            int count = stream.readInt();
            this.partCount = count;
            this.parts = new short[count][4];
            for (int i = 0; i < this.partCount; i++) {
                this.parts[i][0] = stream.readShort();
                this.parts[i][1] = stream.readShort();
                this.parts[i][2] = stream.readShort();
                this.parts[i][3] = stream.readShort();
            }
            count = stream.readInt();
            this.blockCount = count;
            this.blocks = new short[count][];
            for (int i = 0; i < this.blockCount; i++) {
                int a = stream.readInt();
                int b = stream.readInt();
                int c = stream.readInt();

                // Header, fixed shorts, two quad groups and one pair group: with a=2, b=1, c=3 the
                // size is 4+8+4+6+4 = 26 shorts.
                int size = 4 + a * 4 + b * 4 + c * 2 + 4;
                this.blocks[i] = new short[size];

                this.blocks[i][0] = (short) size;
                this.blocks[i][1] = (short) a;
                this.blocks[i][2] = (short) b;
                this.blocks[i][3] = (short) c;

                int pos = 4;

                // The four fixed shorts follow the header at offsets 4 to 7.
                this.blocks[i][0 + pos] = stream.readShort();
                this.blocks[i][1 + pos] = stream.readShort();
                this.blocks[i][2 + pos] = stream.readShort();
                this.blocks[i][3 + pos] = stream.readShort();
                pos += 4;

                for (int j = 0; j < a; j++) {
                    this.blocks[i][0 + pos] = stream.readShort();
                    this.blocks[i][1 + pos] = stream.readShort();
                    this.blocks[i][2 + pos] = stream.readShort();
                    this.blocks[i][3 + pos] = stream.readShort();
                    pos += 4;
                }

                for (int j = 0; j < b; j++) {
                    this.blocks[i][0 + pos] = stream.readShort();
                    this.blocks[i][1 + pos] = stream.readShort();
                    this.blocks[i][2 + pos] = stream.readShort();
                    this.blocks[i][3 + pos] = stream.readShort();
                    pos += 4;
                }
                for (int j = 0; j < c; j++) {
                    this.blocks[i][0 + pos] = stream.readShort();
                    this.blocks[i][1 + pos] = stream.readShort();
                    pos += 2;
                }
            }
            count = stream.readInt();
            this.frameCount = count;
            this.frames = new short[count][];
            for (int i = 0; i < this.frameCount; i++) {
                count = stream.readInt();
                // A flag of 1 marks a paired frame holding two shorts per value; any other flag
                // means one short per value.
                byte v = stream.readByte();

                int size = 0;
                if (v == 1) {
                    size = 4 + count * 2;
                } else {
                    size = 4 + count;
                }
                this.frames[i] = new short[size];
                this.frames[i][0] = (short) size;
                this.frames[i][1] = (short) count;
                this.frames[i][2] = (short) v;
                // The tag is read as an int but stored as a short.
                this.frames[i][3] = (short) stream.readInt();

                int pos = 4;

                if (v == 1) {
                    for (int j = 0; j < count; j++) {
                        this.frames[i][pos] = stream.readShort();
                        this.frames[i][pos + 1] = stream.readShort();
                        pos += 2;
                    }
                } else {
                    for (int j = 0; j < count; j++) {
                        this.frames[i][pos] = stream.readShort();
                        pos += 1;
                    }
                }
            }
            stream.close();
            sprStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
