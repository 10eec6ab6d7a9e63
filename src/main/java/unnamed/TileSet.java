/*
 * Holds a tile sheet image and per-tile properties read from a binary stream. It answers property
 * queries by tile index and draws one tile by clipping to its cell and shifting the sheet. load
 * must run before any query, since it creates tileData and sets columns. setImage must run before
 * draw, and while columns is 0 draw divides by zero.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileSet {

	private Image tileImage;
	private int tileCount;
	private int[][] tileData;
	private int tileWidth;
	private int tileHeight;
	private int columns;
	private int margin;

	// =========================================================================//
	// = Tile Types =//
	// =========================================================================//
	private final int typeSpecial;
	private final int typeEmpty;
	private final int typeSolid;
	private final int typeBouncy;
	private final int typeSlippery;
	private final int typeHazard;
	private final int typeDoorway;

	// =========================================================================//
	// = Constructor =//
	// =========================================================================//

	public TileSet() {
		tileWidth = 16;
		tileHeight = 16;

		typeSpecial = 6;
		typeEmpty = 0;
		typeSolid = 1;
		typeBouncy = 2;
		typeSlippery = 3;
		typeHazard = 4;
		typeDoorway = 5;
	}

	public void setImage(Image tileImage) {
		this.tileImage = tileImage;
	}

	public boolean isBouncy(int index) {

		// Both bits 4 and 8 of byte 0 must be set, so every bouncy tile is also hollow.
		if ((tileData[index][0] & 4) != 0 && (tileData[index][0] & 8) != 0) {
			return true;
		}
		return false;
	}

	public boolean isSlippery(int index) {

		if ((tileData[index][0] & 2) != 0) {
			return true;
		}
		return false;
	}

	public boolean isSolid(int index) {

		if ((tileData[index][0] & 1) != 0) {
			return true;
		}
		return false;
	}

	public boolean isHollow(int index) {

		if ((tileData[index][0] & 4) != 0) {
			return true;
		}
		return false;
	}

	public boolean isHazard(int index) {

		// Byte 4 is compared with the type constants; only 4 and 6 are queried.
		if (tileData[index][4] == typeHazard) {
			return true;
		}
		return false;
	}

	public boolean isSpecial(int index) {

		if (tileData[index][4] == typeSpecial) {
			return true;
		}
		return false;
	}

	public void load(InputStream is) {

		// A null stream leaves the 16 by 16 defaults and no tileData.
		if (is == null) {
			return;
		}

		// The leading int and byte are discarded. Tile width, tile height, sheet columns and
		// margin follow as little-endian shorts, then the tile count as a little-endian int.
		MathUtil.readIntBigEndian(is);
		MathUtil.readByte(is);
		tileWidth = MathUtil.readShortLittleEndian(is);
		tileHeight = MathUtil.readShortLittleEndian(is);
		columns = MathUtil.readShortLittleEndian(is);
		margin = MathUtil.readShortLittleEndian(is);
		tileCount = MathUtil.readIntLittleEndian(is);

		// Each tile reads six bytes. Byte 0 holds the flag bits and byte 4 the type.
		tileData = new int[tileCount][6];

		for (int i = 0; i < tileCount; i++) {
			tileData[i][0] = MathUtil.readByte(is);
			tileData[i][1] = MathUtil.readByte(is);
			tileData[i][2] = MathUtil.readByte(is);
			tileData[i][3] = MathUtil.readByte(is);
			tileData[i][4] = MathUtil.readByte(is);
			tileData[i][5] = MathUtil.readByte(is);
		}

		try {
			is.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void draw(Graphics g, long dt, int type, int x, int y) {

		g.setClip(x, y, tileWidth, tileHeight);

		// With 16-pixel tiles and 8 columns, type 10 is column 2, row 1, so the sheet is drawn at
		// (x-32, y-16), and the clip exposes only that cell.
		g.drawImage(tileImage, x - ((type % columns) * tileWidth), y
				- ((type / columns) * tileHeight), Graphics.LEFT
				| Graphics.TOP);
	}
}
