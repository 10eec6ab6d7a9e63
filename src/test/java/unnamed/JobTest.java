/*
 * Plays the game through whole tasks, as a player would, starting from a fresh load per test. The
 * tests press keys on the canvas and wait for a scene class to reach the top or for a player
 * state. They read private fields by reflection to check the results. Some tests place the player
 * with setPosition to reach a spot quickly. A test that needs a second launch calls
 * inRestartedGame, which reloads the game and runs a public static method of this class inside the
 * new loader. Such a method builds its own JobTest and stops its loop itself. Record stores
 * persist across loads, so a level saved in one load is read in the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** One test a job, played through BeginMidlet and GameController as a player plays it. */
public class JobTest extends GameTest {
	/**
	 * The player's y when standing on the stage floor: 17 * 16 + 1 = 273.
	 */
	static final int FLOOR = 17 * 16 + 1;

	@Test
	public void startShowsLogosThenMainMenu() throws Exception {
		start();
		waitForTop(LogoScreen.class);
		waitForTop(MainMenuScene.class);
	}

	@Test
	public void mainMenuStepsWrapAndSelectActsOnShownItem() throws Exception {
		startToMenu();
		MainMenuScene menu = (MainMenuScene) top();
		press(RIGHT);
		assertEquals(1, field(menu, "selected"));
		press(LEFT);
		press(LEFT);
		// From 0, RIGHT gives 1 and two LEFTs give 0 then wrap to 4, so the menu holds indices 0
		// to 4; RIGHT from 4 wraps back to 0.
		assertEquals(4, field(menu, "selected"));
		press(RIGHT);
		assertEquals(0, field(menu, "selected"));
		press(LEFT);
		press(SELECT);
		waitForTop(DialogScreen.class);
		assertEquals(2, DialogScreen.mode);
	}

	@Test
	public void helpScrollsAndClosesAboutCloses() throws Exception {
		startToMenu();
		press(RIGHT);
		press(RIGHT);
		press(SELECT);
		waitForTop(PlayScreen.class);
		press(DOWN);
		// One DOWN moves the static offset by minus half a font character width; UP brings it back
		// to 0.
		assertEquals(-ScreenSize.fontCharWidth / 2, TextTypewriter.scrollOffset);
		press(UP);
		assertEquals(0, TextTypewriter.scrollOffset);
		press(SOFT_RIGHT);
		waitForTop(MainMenuScene.class);
		press(RIGHT);
		press(SELECT);
		waitForTop(PlayScreen.class);
		press(SOFT_RIGHT);
		waitForTop(MainMenuScene.class);
	}

	@Test
	public void startGameOpensStageOrLevelSelect() throws Exception {
		enterStage();
		// enterStage deleted the record, so the stage opened directly; the restarted game must
		// find the saved level and show the level select instead.
		inRestartedGame("levelSelectChoosesBetweenOneAndSaved");
	}

	public static void levelSelectChoosesBetweenOneAndSaved() throws Exception {
		// Level 3 is stored, then the in-memory value is set to 1, so a 3 after opening shows the
		// select read it back from the store.
		GameController.savedLevel = 3;
		GameController.saveRecord(0);
		GameController.savedLevel = 1;
		JobTest t = openLevelSelect();
		assertEquals(3, GameController.savedLevel);
		// UP stays at the saved 3, three DOWNs stop at 1, and UP goes to 2. SOFT_LEFT then opens
		// the stage title with level 2.
		t.press(UP);
		assertEquals(3, GameController.savedLevel);
		t.press(DOWN);
		t.press(DOWN);
		t.press(DOWN);
		assertEquals(1, GameController.savedLevel);
		t.press(UP);
		t.press(SOFT_LEFT);
		waitForTop(MessageScreen.class);
		assertEquals(2, GameController.savedLevel);
		t.stopLoop();
	}

	@Test
	public void stageOpensWithTitleUntilSelect() throws Exception {
		startToMenu();
		press(SELECT);
		waitForTop(MessageScreen.class);
		// The title still stands after 300 ms without input.
		sleep(300);
		assertTrue(top() instanceof MessageScreen);
		press(SELECT);
		waitForTop(StageScreen.class);
	}

	@Test
	public void stageTitleDrawsInItsBoxAfterHelpWasScrolled() throws Exception {
		startToMenu();
		press(RIGHT);
		press(RIGHT);
		press(SELECT);
		waitForTop(PlayScreen.class);
		for (int i = 0; i < 4; i++) {
			press(DOWN);
		}
		press(SOFT_RIGHT);
		waitForTop(MainMenuScene.class);
		press(LEFT);
		press(LEFT);
		press(SELECT);
		waitForTop(MessageScreen.class);
		// Stops the game loop and lets its last frame end, so the render below is the only
		// drawing.
		stopLoop();
		sleep(50);
		Object box = field(top(), "textBox");
		int x = ((Integer) field(box, "originX")).intValue(), y = ((Integer) field(box, "originY")).intValue();
		int w = ((Integer) field(box, "clipWidth")).intValue(), h = ((Integer) field(box, "clipHeight")).intValue();
		Image screen = Image.createImage(ScreenSize.width, ScreenSize.height);
		Graphics g = screen.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
		top().render(g, 25);
		int[] rgb = new int[w * h];
		screen.getRGB(rgb, 0, w, x, y, w, h);
		boolean drawn = false;
		for (int i = 0; i < rgb.length; i++) {
			// Any non-black pixel inside the title box's clip rectangle counts as drawn text.
			drawn |= (rgb[i] & 0xffffff) != 0;
		}
		assertTrue(drawn);
	}

	@Test
	public void playerWalksRunsJumpsAndStopsAtWall() throws Exception {
		final Player p = enterStage().player;
		canvas.keyPressed(RIGHT);
		waitForState(4);
		waitFor("the block's wall", new Until() {
			boolean met() {
				// 10 * 16 - 28 = 132, where the held walk stops at the block of column 10; 200 ms
				// later x must be unchanged.
				return p.getPosX() == 10 * 16 - 28;
			}
		});
		sleep(200);
		assertEquals(10 * 16 - 28, p.getPosX());
		canvas.keyReleased(RIGHT);
		waitForState(1);
		canvas.keyPressed(UP);
		waitForState(14);
		canvas.keyReleased(UP);
		waitFor("the top of the jump", new Until() {
			boolean met() {
				// The jump must rise above 273 - 70 = 203 before landing exactly on FLOOR.
				return p.getPosY() < FLOOR - 70;
			}
		});
		waitForState(1);
		assertEquals(FLOOR, p.getPosY());
		canvas.keyPressed(LEFT);
		waitForState(4);
		canvas.keyReleased(LEFT);
		waitForState(17);
		// A second LEFT press soon after the release leads to state 7, where the player moves more
		// than 10 px in 200 ms.
		canvas.keyPressed(LEFT);
		waitForState(7);
		int x = p.getPosX();
		sleep(200);
		assertTrue(p.getPosX() < x - 10);
		canvas.keyReleased(LEFT);
	}

	@Test
	public void mushroomTurnsHurtsOnceWhileFlashingAndIsStomped() throws Exception {
		final StageScreen stage = enterStage();
		final Player p = stage.player;
		final MushroomEnemy m = mushroom(stage);
		assertEquals(1, m.facing);
		waitFor("the mushroom to turn at the block", new Until() {
			boolean met() {
				return m.facing == 2;
			}
		});
		// Touching the mushroom costs one life and starts flashing; later contact while flashing
		// and falling must not cost another.
		p.setPosition(m.x + 10, FLOOR);
		waitForState(10);
		assertEquals(2, LifeBar.getLifeCount());
		assertTrue(p.isFlashing());
		waitFor("the fall", new Until() {
			boolean met() {
				watchBounce(p);
				return Player.getState() == 5;
			}
		});
		assertEquals(2, LifeBar.getLifeCount());
		waitFor("the landing", new Until() {
			boolean met() {
				watchBounce(p);
				return Player.getState() == 1 || !m.visible;
			}
		});
		// If the landing missed the mushroom, the player is put 40 px above it and dropped, to
		// force the stomp.
		if (m.visible) {
			p.setPosition(m.x, m.y - 40);
			p.startState5();
		}
		waitFor("the mushroom to go and the bounce to end", new Until() {
			boolean met() {
				watchBounce(p);
				// Waits for the mushroom's state field to reach 0 and for the player to leave the
				// bounce states 22 and 23.
				return field(m, "state").equals(0) && Player.getState() != 22 && Player.getState() != 23;
			}
		});
		assertEquals(2, LifeBar.getLifeCount());
		// the stomp throws the player up by more than two tiles
		assertTrue(bounce > 32);
	}

	/** The highest the player has been above where its bounce off a stomped mushroom began. */
	static int bounce;

	/**
	 * bounce is static but starts at 0 in every test, because the class is reloaded for each one.
	 */
	static void watchBounce(Player p) {
		int state = Player.getState();
		if (state == 22 || state == 23) {
			bounce = Math.max(bounce, ((Integer) field(p, "groundY")).intValue() - p.getPosY());
		}
	}

	@Test
	public void dyingOffersTryAgain() throws Exception {
		StageScreen stage = enterStage();
		MushroomEnemy m = mushroom(stage);
		// With one life left, contact ends the run. SOFT_LEFT retries with lives back at 3, and
		// the fall into the gap after x = 456 asks again; SOFT_RIGHT quits to the menu.
		LifeBar.setLifeCount(1);
		stage.player.setPosition(m.x, FLOOR);
		waitForTop(ConfirmScene.class);
		assertEquals(0, LifeBar.getLifeCount());
		press(SOFT_LEFT);
		waitForTop(MessageScreen.class);
		assertEquals(3, LifeBar.getLifeCount());
		press(SELECT);
		waitForTop(StageScreen.class);
		Player p = ((StageScreen) top()).player;
		p.setPosition(30 * 16 - 24, FLOOR);
		canvas.keyPressed(RIGHT);
		waitForState(5);
		canvas.keyReleased(RIGHT);
		waitForTop(ConfirmScene.class);
		press(SOFT_RIGHT);
		waitForTop(MainMenuScene.class);
	}

	@Test
	public void doorEndsLevelSavesItAndOpensTheNext() throws Exception {
		reachDoor(enterStage());
		waitForTop(MessageScreen.class);
		// After level 1 the in-memory level is 2 while the store holds 1. With the level set to
		// 10, the door leads to the main menu instead, and the store then holds 10.
		assertEquals(2, GameController.savedLevel);
		assertEquals(1, savedLevel());
		press(SELECT);
		waitForTop(StageScreen.class);
		GameController.savedLevel = 10;
		reachDoor((StageScreen) top());
		waitForTop(MainMenuScene.class);
		assertEquals(10, savedLevel());
	}

	void reachDoor(StageScreen stage) {
		// 56 * 16 - 30 = 866, just left of the map object at x 896, which the held RIGHT reaches.
		stage.player.setPosition(56 * 16 - 30, FLOOR);
		canvas.keyPressed(RIGHT);
		waitForState(16);
		canvas.keyReleased(RIGHT);
	}

	static int savedLevel() throws Exception {
		RecordStorage store = new RecordStorage();
		// Opening with 1 fails for a missing store, as RulesTest shows, so this fails if nothing
		// was saved.
		assertTrue(store.open("record", 1));
		int level = store.readInt();
		store.close();
		return level;
	}

	@Test
	public void savedLevelIsOfferedAfterRestart() throws Exception {
		reachDoor(enterStage());
		waitForTop(MessageScreen.class);
		press(SELECT);
		waitForTop(StageScreen.class);
		reachDoor((StageScreen) top());
		waitForTop(MessageScreen.class);
		assertEquals(2, inRestartedGame("levelOfferedAtStart"));
	}

	public static int levelOfferedAtStart() throws Exception {
		openLevelSelect().stopLoop();
		return GameController.savedLevel;
	}

	/** In a restarted game: start, then select on the first menu item, into the level select. */
	static JobTest openLevelSelect() throws Exception {
		// Built inside the new loader, this instance takes that load's MIDlet; JUnit does not run
		// it, so callers stop its loop.
		JobTest t = new JobTest();
		t.startToMenu();
		t.press(SELECT);
		waitForTop(LevelResultScreen.class);
		return t;
	}

	@Test
	public void pauseMenuContinuesHelpsAndReturnsToMenu() throws Exception {
		enterStage();
		// The first pause item resumes, the second opens help, and the third opens a dialog.
		// SOFT_RIGHT in that dialog returns to the pause menu, and SOFT_LEFT in it quits to the
		// main menu.
		press(SOFT_LEFT);
		waitForTop(PauseMenuScreen.class);
		press(SELECT);
		waitForTop(StageScreen.class);
		press(SOFT_LEFT);
		waitForTop(PauseMenuScreen.class);
		press(RIGHT);
		press(SELECT);
		waitForTop(PlayScreen.class);
		press(SOFT_RIGHT);
		waitForTop(PauseMenuScreen.class);
		press(RIGHT);
		press(SELECT);
		waitForTop(DialogScreen.class);
		press(SOFT_RIGHT);
		waitForTop(PauseMenuScreen.class);
		press(SELECT);
		waitForTop(DialogScreen.class);
		press(SOFT_LEFT);
		waitForTop(MainMenuScene.class);
	}

	@Test
	public void exitNoReturnsYesOffersMoreGamesWhoseConfirmOpensPromo() throws Exception {
		startToMenu();
		press(LEFT);
		press(SELECT);
		waitForTop(DialogScreen.class);
		press(SOFT_LEFT);
		waitForTop(MainMenuScene.class);
		press(LEFT);
		press(SELECT);
		waitForTop(DialogScreen.class);
		press(SOFT_RIGHT);
		// The dialog is already on top when its mode changes, so the mode is checked as well.
		waitFor("the more-games prompt", new Until() {
			boolean met() {
				return DialogScreen.mode == 3 && top() instanceof DialogScreen;
			}
		});
		press(SOFT_LEFT);
		waitForEnd();
		assertEquals(1, EmulatorRunner.requests.size());
	}

	@Test
	public void moreGamesPromptExitEndsWithoutPromo() throws Exception {
		startToMenu();
		press(LEFT);
		press(SELECT);
		waitForTop(DialogScreen.class);
		press(SOFT_RIGHT);
		// The dialog is already on top, so this is only the 50 ms settle.
		waitForTop(DialogScreen.class);
		press(SOFT_RIGHT);
		waitForEnd();
		assertTrue(EmulatorRunner.requests.isEmpty());
	}

	@Test
	public void moreGamesFromMenuOpensPromoAndEnds() throws Exception {
		startToMenu();
		// Item 1 opens the promo URL and ends the MIDlet at once.
		press(RIGHT);
		press(SELECT);
		waitForEnd();
		assertEquals("http://games.example/cms/go/promo", EmulatorRunner.requests.get(0));
	}

	static void waitForEnd() {
		waitFor("the MIDlet to end", new Until() {
			boolean met() {
				return EmulatorRunner.destroyed;
			}
		});
	}

	@Test
	public void interruptionPausesUntilResumedAndSelect() throws Exception {
		final Player p = enterStage().player;
		// Both hideNotify and pauseApp show the press-any-key scene. Resuming alone does not
		// continue the game: SELECT is needed, and keys held while paused do not move the player.
		canvas.hideNotify();
		waitForTop(PressAnyKeyScene.class);
		canvas.showNotify();
		press(SELECT);
		waitForTop(StageScreen.class);
		EmulatorRunner.pauseApp();
		waitForTop(PressAnyKeyScene.class);
		canvas.keyPressed(RIGHT);
		int x = p.getPosX();
		sleep(200);
		assertEquals(x, p.getPosX());
		canvas.keyReleased(RIGHT);
		EmulatorRunner.startApp();
		press(SELECT);
		waitForTop(StageScreen.class);
	}
}
