/*
 * Checks the rules of the game's parts one by one inside the emulator, so resources and record
 * stores come through it. It covers config reading, the record store round trip, tile map decoding
 * and collision lookups, sprite sheet parsing, animation timing and placement, typewriter escapes,
 * the rate timer and rectangle overlap. Sprite sheets are written in memory with a
 * DataOutputStream, so each test sets the header fields, one part, one block and one animation
 * itself.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

/** The rules the jobs rest on, checked part by part inside the emulator. */
public class RulesTest extends GameTest {

	@Test
	public void propertiesSkipCommentsTrimAndLetALaterKeyWin() {
		PropertiesReader props = Resources.loadConfig("/rules.txt");
		assertNull(props.getString("/skipped", null));
		assertEquals("value", props.getString("key", null));
		assertEquals(2, props.getInt("k", 0));
		assertEquals(9, props.getInt("last", 0));
		assertEquals(7, props.getInt("missing", 7));
		// A missing file still gives a reader, whose getters then return the defaults passed in.
		PropertiesReader none = Resources.loadConfig("/none.txt");
		assertEquals(7, none.getInt("k", 7));
		assertEquals("-", none.getString("key", "-"));
	}

	@Test
	public void recordStoreMissingThenIntWrittenAndReadBack() throws IOException {
		// Stores outlast reloads, so the store is removed first. Opening with 1 fails while it is
		// missing, and opening with 6 creates it.
		RecordStorage.delete("rules");
		RecordStorage store = new RecordStorage();
		assertFalse(store.open("rules", 1));
		assertTrue(store.open("rules", 6));
		store.writeInt(-123456);
		store.close();
		assertTrue(store.open("rules", 1));
		assertEquals(-123456, store.readInt());
		// Only one int was written, so a second read must throw EOFException.
		try {
			store.readInt();
			throw new AssertionError("read past the end");
		} catch (EOFException expected) {
		}
		store.close();
	}

	@Test
	public void tileMapDecodesTheLayerAndAnswersLookups() {
		TileMap map = new TileMap();
		map.load("/map/map11.txt");
		assertEquals(16, map.getTileWidth());
		assertEquals(60, map.getColumns());
		assertEquals(20, map.getRows());
		assertEquals(17, map.getStartY());
		// isFloorAt and the wall lookups answer true where the point is open
		assertTrue(map.isFloorAt(40, 16 * 16 + 8));
		assertFalse(map.isFloorAt(40, 17 * 16 + 8));
		assertTrue(map.isFloorAt(31 * 16, 18 * 16));
		// The block at column 10 and both map edges, x 0 and 60 * 16, report walls.
		assertFalse(map.isLeftWallAt(10 * 16 + 4, 16 * 16));
		assertFalse(map.isLeftWallAt(0, 10));
		assertFalse(map.isRightWallAt(60 * 16, 10));
		assertTrue(map.isPlatformTile(17, 0));
		assertTrue(map.isBlockingTile(16, 0));
		assertFalse(map.isHazardAt(40, 17 * 16 + 8));
		// outside the map the ceiling is open
		assertTrue(map.isCeilingAt(40, 20 * 16));
		assertTrue(map.isCeilingAt(60 * 16, 100));
		Vector objects = map.getObjects();
		assertEquals("mushroom", ((MapEntry) objects.elementAt(0)).name);
		// 56 * 16 = 896 is the object the door tests walk to.
		assertEquals(56 * 16, ((MapEntry) objects.elementAt(1)).x);
	}

	static byte[] sheet(int magic, int version, int order) throws IOException {
		// A 4x4 part at the origin, an all-zero record and tag 0.
		return sheet(magic, version, order, new short[] {0, 0, 4, 4}, new short[4], 0);
	}

	/** One part, one block drawing it with the record part, x, y, transform, one animation. */
	static byte[] sheet(int magic, int version, int order, short[] part, short[] record, int tag) throws IOException {
		// Header: magic int, version byte, order byte, then the count and four shorts of the
		// single part.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(magic);
		out.writeByte(version);
		out.writeByte(order);
		out.writeInt(1);
		for (int i = 0; i < 4; i++) {
			out.writeShort(part[i]);
		}
		out.writeInt(1);
		out.writeInt(1);
		out.writeInt(0);
		out.writeInt(0);
		// The block's last four shorts are the record: part, x, y and transform.
		for (int i = 0; i < 8; i++) {
			out.writeShort(i < 4 ? 0 : record[i - 4]);
		}
		// One animation with two entries, then the tag. The entries' second values, 100 and 50,
		// are what frameSecondValue reads and what the animator test waits through.
		out.writeInt(1);
		out.writeInt(2);
		out.writeByte(1);
		out.writeInt(tag);
		out.writeShort(0);
		out.writeShort(100);
		out.writeShort(0);
		out.writeShort(50);
		return bytes.toByteArray();
	}

	static SpriteSheet load(byte[] data) {
		SpriteSheet sheet = new SpriteSheet();
		sheet.load(new ByteArrayInputStream(data));
		return sheet;
	}

	@Test
	public void spriteSheetChecksMagicVersionAndByteOrder() throws IOException {
		// Order 1 and 3 load; changing the magic by one, the version to 33 or the order to 2
		// leaves parts null.
		SpriteSheet good = load(sheet(1397772888, 34, 3));
		assertEquals(1, good.frameCount);
		assertEquals(2, good.frameSize(0));
		assertEquals(50, good.frameSecondValue(0, 1));
		assertNull(load(sheet(1397772889, 34, 1)).parts);
		assertNull(load(sheet(1397772888, 33, 1)).parts);
		assertNull(load(sheet(1397772888, 34, 2)).parts);
	}

	static class Events implements EventHandler {
		Vector seen = new Vector();

		public void onEvent(int id, int code, int p1, int p2, String text) {
			seen.addElement(id + ":" + code);
		}
	}

	@Test
	public void spriteAnimatorReportsTheEndOfAPlayedAnimation() throws IOException {
		SpriteAnimator anim = new SpriteAnimator(load(sheet(1397772888, 34, 1)), null);
		Events events = new Events();
		anim.setListener(7, events);
		// Events come only after 100 + 50 = 150 ms; updates after the end add none.
		anim.play(0, 1, 1);
		anim.update(100);
		anim.update(49);
		assertTrue(events.seen.isEmpty());
		anim.update(1);
		assertEquals("7:1", events.seen.elementAt(0));
		anim.update(1000);
		assertEquals(1, events.seen.size());
		// With this play, four 100 ms updates give the second event with code 2, and a fifth
		// update gives a third event.
		anim.play(0, 2, 2);
		for (int i = 0; i < 4; i++) {
			anim.update(100);
		}
		assertEquals("7:2", events.seen.elementAt(1));
		anim.update(100);
		assertEquals(3, events.seen.size());
	}

	/** Draws the sheet's animation at (20, 20) on black and tells whether the pixel was painted. */
	static boolean painted(byte[] sheet, int x, int y) {
		// A new mutable image is white, so any drawn part shows on the black screen.
		Image part = Image.createImage(4, 2);
		Image screen = Image.createImage(40, 40);
		Graphics g = screen.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 40, 40);
		new SpriteAnimator(load(sheet), part).draw(g, 0, 20, 20);
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return (rgb[0] & 0xffffff) != 0;
	}

	@Test
	public void spriteAnimatorPlacesRotatedAndMirroredParts() throws IOException {
		short[] part = {0, 0, 4, 2};
		// turned a quarter, the 4x2 part stands 2 wide and 4 high
		byte[] rotated = sheet(1397772888, 34, 1, part, new short[] {0, 0, 0, Sprite.TRANS_ROT90}, 0);
		assertTrue(painted(rotated, 20, 23));
		// Rotated at (20, 20), the part covers x 20 to 21 and y 20 to 23.
		assertFalse(painted(rotated, 22, 20));
		// mirrored left to right, a part starting 2 px right of the origin ends 2 px left of it
		byte[] mirrored = sheet(1397772888, 34, 1, part, new short[] {0, 2, 3, 0}, 2);
		assertTrue(painted(mirrored, 14, 23));
		assertTrue(painted(mirrored, 17, 24));
		// Tag 2 mirrors the part at x 2, y 3, so it covers x 14 to 17 and y 23 to 24; x 18 stays
		// black.
		assertFalse(painted(mirrored, 18, 23));
	}

	@Test
	public void typewriterReadsColourAndNewlineEscapesAndStopsAtABadOne() {
		TextTypewriter text = new TextTypewriter();
		text.setText("a\\C[2]b\\nc\\Qd");
		Vector tokens = (Vector) field(text, "tokens");
		// The five tokens are a, the colour 2, b, the newline and c; parsing stops at \Q, so d is
		// dropped.
		assertEquals(5, tokens.size());
		GridCell colour = (GridCell) tokens.elementAt(1);
		assertEquals(3, colour.kind);
		assertEquals(2, colour.value);
		assertEquals(4, ((GridCell) tokens.elementAt(3)).kind);
		assertEquals('c', ((GridCell) tokens.elementAt(4)).value);
	}

	@Test
	public void typewriterDrawsInTheEscapedColourAndSpacesByTheFontItDraws() {
		TextTypewriter text = new TextTypewriter();
		text.setClipWidth(100);
		text.setClipHeight(30);
		text.setText("\\C[3]WW");
		text.setState(2);
		Image screen = Image.createImage(100, 30);
		Graphics g = screen.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 100, 30);
		text.render(g, 25);
		// The pen advances by the width of the font on g, two W wide.
		assertEquals(2 * g.getFont().stringWidth("W"), field(text, "penX"));
		int[] rgb = new int[100 * 30];
		screen.getRGB(rgb, 0, 100, 0, 0, 100, 30);
		boolean red = false;
		for (int i = 0; i < rgb.length; i++) {
			// Colour 3 must appear as 0xff3b1a somewhere in the drawn text.
			red |= (rgb[i] & 0xffffff) == 0xff3b1a;
		}
		assertTrue(red);
	}

	@Test
	public void rateTimerCarriesTheRemainder() {
		RateTimer timer = RateTimer.create(3);
		int units = 0;
		for (int i = 0; i < 10; i++) {
			units += timer.advance(100);
		}
		// Ten 100 ms steps give 3 units. The remainder carries over, so 200 ms more gives none.
		assertEquals(3, units);
		assertEquals(0, timer.advance(200));
		timer.reset();
		// After reset, 300 ms gives none and 34 ms more gives one unit, as at 3 units per 1000 ms.
		assertEquals(0, timer.advance(300));
		assertEquals(1, timer.advance(34));
	}

	@Test
	public void rectanglesThatTouchIntersect() {
		// Edges count: a rectangle starting at 10 meets one ending at 10, but a 1 px gap, or y
		// from -6 to -1, does not.
		assertTrue(MathUtil.rectsIntersect(0, 0, 10, 10, 10, 10, 5, 5));
		assertFalse(MathUtil.rectsIntersect(0, 0, 10, 10, 11, 0, 5, 5));
		assertFalse(MathUtil.rectsIntersect(0, 0, 10, 10, 0, -6, 5, 5));
	}
}
