/*
 * Tile layer of a level, loaded from a properties file that names a binary layer, its tilesets, an
 * object table and start indices. Each cell packs a tileset number and a frame into a short. The
 * query methods map a pixel point to its cell and answer from that tileset's flags, with fixed
 * answers at the map edges. render draws the cells under a camera position. load must precede
 * setView and render, since both divide by the tile size that readLayer sets.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TileMap {

	// 可视区域
	private int viewCols;
	private int viewRows;
	private int viewX;
	private int viewY;
	private int viewWidth;
	private int viewHeight;

	private int tileWidth;
	private int tileHeight;
	private int cols;
	private int rows;

	// 第10位以上：tileset 序号（0 为空），低 9 位：帧序号
	private short[][] tiles;
	private TileSet[] tilesets;

	private EntryTable objects;

	private String background;
	public int leftBound;
	public int rightBound;
	public int topBound;
	public int bottomBound;

	private int startX;
	private int startY;

	public TileMap() {
	}

	public void load(String fileName) {

		PropertiesReader r = new PropertiesReader();
		r.load(fileName);

		// The layer is read first because it sets the tile size, map size and bounds that the rest
		// of the class relies on.
		this.readLayer(Resources.openStream(r.getString("LAYER", "")));

		// tileset 数量
		int n = r.getInt("TILESET_TOTAL", 0);
		// With a count of 0, tilesets keeps its earlier value. Tileset i is built from the keys
		// TILESET_PNG_i and TILESET_SET_i.
		if (n > 0) {
			tilesets = new TileSet[n];
		}
		TileSet ts;
		for (int i = 0; i < n; i++) {
			ts = new TileSet();
			ts.setImage(Resources.loadImage(r.getString("TILESET_PNG_" + i, "")));
			ts.load(Resources.openStream(r.getString("TILESET_SET_" + i, "")));
			tilesets[i] = ts;
		}

		// objects is reused across loads and cleared, so entries from an earlier level do not
		// remain.
		if (objects == null) {
			objects = new EntryTable();
		}
		objects.clear();
		objects.load(Resources.openStream(r.getString("OBJECT", "")));
		background = r.getString("BACKGROUND", "");

		startX = r.getInt("indexX", 0);
		startY = r.getInt("indexY", 0);
	}

	public int getStartX() {
		return startX;
	}

	public int getStartY() {
		return startY;
	}

	public String getBackground() {
		return background;
	}

	public Vector getObjects() {
		return objects.getEntries();
	}

	public int getTileWidth() {
		return tileWidth;
	}

	public int getTileHeight() {
		return tileHeight;
	}

	public int getColumns() {
		return cols;
	}

	public int getRows() {
		return rows;
	}

	public int getViewWidth() {
		return viewWidth;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	private void readLayer(InputStream dis) {
		if (dis == null) {
			return;
		}

		// Header
		MathUtil.readIntBigEndian(dis);
		MathUtil.readByte(dis);

		// The int and byte read above only skip the header. These four little-endian shorts are
		// tile width, tile height, columns and rows.
		tileWidth = MathUtil.readShortLittleEndian(dis);
		tileHeight = MathUtil.readShortLittleEndian(dis);

		cols = MathUtil.readShortLittleEndian(dis);
		rows = MathUtil.readShortLittleEndian(dis);

		leftBound = 0;
		// Bounds are in pixels: 16-pixel tiles and 100 columns give rightBound 1600.
		rightBound = tileWidth * cols;
		topBound = 0;
		bottomBound = tileHeight * rows;

		tiles = new short[rows][cols];
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < cols; x++) {
				int i = MathUtil.readShortLittleEndian(dis);
				// Bits 12 to 19 of the stored value move down to bit 10 and up, and the low 9 bits
				// stay. For example 0x1005 becomes 0x405, tileset 1 frame 5. Bit 9 always ends up
				// cleared.
				tiles[y][x] = (short) ((((i >> 12) & 0xFF) << 10) | (i & 0x01FF));
			}
		}
		try {
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setView(int x, int y, int w, int h) {
		viewX = x;
		viewY = y;
		viewWidth = w;
		viewHeight = h;
		// 不足一格的部分也算一格
		viewCols = viewWidth / tileWidth;
		viewRows = viewHeight / tileHeight;
		// For example, a 250-pixel view over 16-pixel tiles gives 15 columns, plus 1 for the
		// 10-pixel remainder.
		if (viewWidth % tileWidth != 0)
			viewCols++;
		if (viewHeight % tileHeight != 0)
			viewRows++;
	}

	/**
	 * Takes tile indices, not pixels, with no range check. An empty cell counts as blocking;
	 * otherwise the tile's isBouncy flag decides.
	 */
	public boolean isBlockingTile(int row, int col) {
		short tid = tiles[row][col];
		// Tileset number 0 means empty, so tilesets is indexed with tileset - 1.
		int tileset = tid >> 10;
		int idx = tid & 0x01FF;

		// 空气方块
		if (tileset == 0) {
			return true;
		} else if (tilesets[tileset - 1].isBouncy(idx - 1)) { // minus 1
																// idx 从0开始
			return true;
		}
		return false;
	}

	/**
	 * Takes tile indices with no range check. An empty cell gives false, and a tile counts only
	 * when it is not slippery.
	 */
	public boolean isPlatformTile(int row, int col) {
		short tid = tiles[row][col];
		int tileset = tid >> 10;
		int idx = tid & 0x01FF;

		// 空气方块
		if (tileset == 0) {
			return false;
		} else if (!tilesets[tileset - 1].isSlippery(idx - 1)) {
			return true;
		}
		return false;
	}

	// 随便probe下脚底的东西是啥
	public boolean isFloorAt(int x, int y) {
		// Pixel coordinates: a y on or beyond the top or bottom bound gives true, but x is not
		// checked, so it must lie within the map width. Inside, empty or slippery tiles give true
		// and all others false.
		if (y <= topBound)
			return true;
		if (y >= bottomBound)
			return true;

		int tile_x = x / tileWidth;
		int tile_y = y / tileHeight;

		short tid = tiles[tile_y][tile_x];
		int tileset = tid >> 10;
		int idx = tid & 0x01FF;

		// 空气方块
		if (tileset == 0) {
			return true;
		} else if (!tilesets[tileset - 1].isSlippery(idx - 1)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Inside the bounds, empty and solid tiles give true and only non-solid tiles give false; a
	 * point on or past any bound gives true.
	 */
	public boolean isCeilingAt(int x, int y) {
		// Outside the map bounds nothing is overhead, so the tile lookup stays in range.
		if (y <= topBound)
			return true;
		if (y >= bottomBound)
			return true;
		if (x <= leftBound)
			return true;
		if (x >= rightBound)
			return true;

		int tile_x = x / tileWidth;
		int tile_y = y / tileHeight;
		short tid = tiles[tile_y][tile_x];
		int tileset = tid >> 10;
		int idx = tid & 0x01FF;
		// 空气方块
		if (tileset == 0) {
			return true;
		} else if (!tilesets[tileset - 1].isSolid(idx - 1)) {
			// not solid
			return false;
		} else {
			return true;
		}
	}

	/**
	 * A point on or left of leftBound gives false, and one past the top or bottom gives true.
	 * Inside, empty or hollow tiles give true. The right edge is not checked, so x must stay below
	 * rightBound.
	 */
	public boolean isLeftWallAt(int x, int y) {
		if (x <= leftBound)
			return false;
		if (y >= bottomBound)
			return true;
		if (y <= topBound)
			return true;

		int tile_x = x / tileWidth;
		int tile_y = y / tileHeight;

		short tid = tiles[tile_y][tile_x];
		int tileset = tid >> 10;
		int idx = tid & 0x01FF;

		// 空气方块
		if (tileset == 0) {
			return true;
		} else if (!tilesets[tileset - 1].isHollow(idx - 1)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Mirrors isLeftWallAt: false on or past rightBound, with no check on the left edge.
	 */
	public boolean isRightWallAt(int x, int y) {
		if (x >= rightBound)
			return false;
		if (y >= bottomBound)
			return true;
		if (y <= topBound)
			return true;

		int tile_x = x / tileWidth;
		int tile_y = y / tileHeight;

		short tid = tiles[tile_y][tile_x];
		int tileset = tid >> 10;
		int idx = tid & 0x01FF;

		// 空气方块
		if (tileset == 0) {
			return true;
		} else if (!tilesets[tileset - 1].isHollow(idx - 1)) {
			return false;
		} else {
			return true;
		}
	}

	// 硬刺
	public boolean isHazardAt(int x, int y) {
		// A point on or past any bound gives false; inside, only a tile whose isHazard flag is set
		// gives true.
		if (x <= leftBound)
			return false;
		if (x >= rightBound)
			return false;
		if (y >= bottomBound)
			return false;
		if (y <= topBound)
			return false;

		int tile_x = x / tileWidth;
		int tile_y = y / tileHeight;

		short tid = tiles[tile_y][tile_x];
		int tileset = tid >> 10;
		int idx = tid & 0x01FF;

		// 空气方块
		if (tileset == 0) {
			return false;
		} else if (tilesets[tileset - 1].isHazard(idx - 1)) {

			return true;
		} else {
			return false;
		}
	}

	// 软刺
	public boolean isSpikeAt(int x, int y) {
		// Handles the bounds as isHazardAt does, but answers from the isSpecial flag.
		if (x <= leftBound)
			return false;
		if (x >= rightBound)
			return false;
		if (y >= bottomBound)
			return false;
		if (y <= topBound)
			return false;

		int tile_x = x / tileWidth;
		int tile_y = y / tileHeight;

		short tid = tiles[tile_y][tile_x];
		int tileset = tid >> 10;
		int idx = tid & 0x01FF;

		// 空气方块
		if (tileset == 0) {
			return false;
		} else if (tilesets[tileset - 1].isSpecial(idx - 1)) {
			return true;
		} else {
			return false;
		}
	}

	/** 渲染地图 */
	public void render(Graphics g, long timeMs, int screen_x, int screen_y) {
		// With 16-pixel tiles, viewCols 15 and screen_x 100: start column 6, offset 4, end 21 plus
		// 1 for the offset, so 16 columns are drawn, the first at x -4.
		int start_x = screen_x / tileWidth;
		int start_y = screen_y / tileHeight;

		int off_x = screen_x % tileWidth;
		int off_y = screen_y % tileHeight;
		int end_x = start_x + viewCols;
		int end_y = start_y + viewRows;
		// 为了弥补偏移量需要加
		if (off_x != 0) {
			end_x++;
		}
		if (off_y != 0) {
			end_y++;
		}
		// Clamping keeps the loops inside the tile array when the camera nears the right or bottom
		// edge.
		if (end_y > rows) {
			end_y = rows;
		}
		if (end_x > cols) {
			end_x = cols;
		}

		g.setClip(viewX, viewY, viewWidth, viewHeight);

		for (int row = start_y; row < end_y; row++) {
			for (int col = start_x; col < end_x; col++) {
				short tid = tiles[row][col];
				// tid 0 is an empty cell. A drawn tile gets a 0-based frame and a position
				// measured from the first visible tile, minus the offset.
				if (tid != 0) {
					// 空气方块不用管
					tilesets[(tid >> 10) - 1].draw(g, timeMs, (tid & 0x01FF)
							- 1, (col - start_x) * tileWidth - off_x, (row
							- start_y)
							* tileHeight - off_y);
				}
			}
		}
	}

}
