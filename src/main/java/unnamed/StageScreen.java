/*
 * Runs one platform stage. enterStage loads the tile map, builds and tunes the player, spawns
 * enemies and doors from per-object property files, and places the camera. Each render draws
 * background, map, effects, doors, player, enemies and the HUD, then calls updateFrame to move the
 * camera and check stomps, enemy contact, falls and door entry. The Grid methods answer the
 * player's terrain queries by converting pixels to tile rows and columns. The camera, stage name
 * and end-of-stage flags are public static, and events go to the scene listener.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class StageScreen extends Scene implements Grid, EventHandler {

	// 关卡相关
	private TileMap level;
	/**
	 * World pixel of the view's left edge. clampCamera keeps it between minCameraX and maxCameraX.
	 */
	public static int cameraX;
	public static int cameraY;
	private int minCameraX;
	private int minCameraY;
	private int maxCameraX;
	private int maxCameraY;

	/**
	 * followCamera tracks the player only while this is 0, which enterStage sets.
	 */
	private int followMode;

	Player player;
	private Vector objectFiles;
	private Background background; // 背景
	private EnemySpawner enemyManager; // 敌人生成管理器
	/**
	 * Set by checkFallDeath; render then passes a dt of 0 to everything except the player.
	 */
	private boolean playerFell; // 是否掉落
	private SpriteList doorManager; // 门

	public static String stageName; // 当前关卡名称
	private String nextStage; // 下一关名称
	private String triggerText; // 触发文本

	private LifeBar lives; // 生命
	private StageTimer timer;
	public static boolean stageCompleted = false;

	/**
	 * enterStage doesn't reset these two flags; render sets each one false during the stage-end
	 * sequence.
	 */
	public static boolean messageVisible = true;
	public static boolean loadPending = true;

	private SpriteAnimator congratsSprite;
	/**
	 * Set by checkDoorEntry; it makes render cover the screen with the stage-end message.
	 */
	private boolean showingStageEnd;

	public void releaseCongrats() {
		congratsSprite = null;
	}

	// =========================================================================
	// 进入一个新的关卡
	// =========================================================================
	public void enterStage(String stageName) {

		showingStageEnd = false;
		stageCompleted = false;

		// 通关动画
		congratsSprite = Resources.loadSprite("/ui/congratulations.sprite",
				"/ui/congratulations.png");
		// onEvent matches id 5 to answer with event 30 and nextStage.
		congratsSprite.setListener(5, this);
		congratsSprite.play(0, 1, 2);

		// 1. 加载关卡
		this.stageName = stageName;
		playerFell = false;

		level = new TileMap();
		level.load(stageName);
		level.setView(0, 0, ScreenSize.width, ScreenSize.height);

		// 2. 重置相机
		cameraX = 0;
		cameraY = 0;
		minCameraX = 0;
		minCameraY = 0;

		// 最大相机坐标 = tileMap大小 - 屏幕大小
		maxCameraX = level.getTileWidth() * level.getColumns()
				- ScreenSize.width;
		maxCameraY = level.getTileHeight() * level.getRows()
				- ScreenSize.height;
		cameraY = maxCameraY; // 从底部开始显示

		// 3. 创建并初始化主角
		player = new Player();
		player.setTileMap(1, 0, this);
		player.setSprite(Resources.loadSprite("/actor/actor.sprite",
				"/actor/actor.png"));
		player.setModeTwo();
		player.startState1();

		// The start position is in tiles. The +1 sets the player one pixel below the tile's top,
		// the same offset snapToFloor adds.
		player.setPosition(level.getStartX() * level.getTileWidth(),
				level.getStartY() * level.getTileHeight() + 1);

		// 4. 设置主角参数
		player.setWalkSpeeds(60, 80, 100);
		player.setRunSpeeds(90, 120, 150);
		player.setSlideAccel(180);
		player.setBrakeRate(30);
		player.setJumpAccel(80);
		player.setFallAccel(120);

		player.allocBodyOffsetsA(3);

		// 休息帧
		player.setBodyOffsetA(0, 7, 0);
		player.setBodyOffsetA(1, 17, 0);
		player.setBodyOffsetA(2, 27, 0);

		// 行走帧
		player.setBodyOffsetB(0, 7, 0);
		player.setBodyOffsetB(1, 17, 0);
		player.setBodyOffsetB(2, 27, 0);
		player.allocFeetOffsets(2);

		// 跑动帧
		player.setFeetOffsetA(0, 7, -4);
		player.setFeetOffsetA(1, 7, -19);

		// 跳跃帧
		player.setFeetOffsetB(0, 27, -4);
		player.setFeetOffsetB(1, 27, -19);
		player.allocBodyOffsetsB(2);

		// 蹲坐帧
		player.setBodyOffsetC(0, 7, -2);
		player.setBodyOffsetC(1, 7, -17);

		// 受伤帧
		player.setBodyOffsetD(0, 27, -2);
		player.setBodyOffsetD(1, 27, -17);

		// 5.跳跃与跑跳
		// 期望帧 ≈ 500ms
		int jumpHeightPixels = 9 * level.getTileHeight() / 2;
		// 加上 1/4 个 tile 的额外高度
		jumpHeightPixels += level.getTileHeight() / 4;

		long expectedJumpMs = 500;

		// From h = g*t*t/2 the gravity is g = 2h/t². With h=76 and t=500 ms this is
		// 152000000/500/500 = 608 px/s². The product is int until the long division, which holds
		// while h stays below 1074 pixels.
		int gravityPixelsPerSec2 = (int) (2 * jumpHeightPixels * 1000 * 1000 / expectedJumpMs / expectedJumpMs);
		player.setGravity(gravityPixelsPerSec2);

		// v = 2h/t, so 2*76*1000/500 = 304 px/s, which is gravity times half a second.
		int jumpVelocityPixelsPerSec = (int) (2 * jumpHeightPixels * 1000 / expectedJumpMs);
		player.setJumpVelocity(jumpVelocityPixelsPerSec);
		player.setFallDuration(expectedJumpMs);

		// 6.陆地速度与跑步速度
		// 期望帧 ≈ 200ms
		long expectedRunMs = 200;

		int runSpeedPixelsPerSec = 2 * level.getTileHeight();
		// 跑动速度像素/秒
		int runVelocityPxPerSec = (int) (2 * runSpeedPixelsPerSec * 1000 / expectedRunMs);
		// With 16-pixel tiles the base is 32, and this value is 2*32*1000/200 = 320.
		player.setJumpHeight(runVelocityPxPerSec);

		player.setSlideDuration(expectedRunMs);

		followMode = 0;

		// 9. 敌人生成管理器
		enemyManager = new EnemySpawner();
		enemyManager.clear();
		enemyManager.setLayer(this);

		// 10. 门
		doorManager = new SpriteList();
		doorManager.clear();

		// spawnObjects fills the two managers built just above and reads the objects of the loaded
		// level, so it must come after both.
		spawnObjects();

		// 11. 其他
		// 效果管理器
		RenderQueue.clear();

		// 游戏背景
		background = new Background();
		background.reset();

		// 生命条
		lives = new LifeBar();
		lives.load();

		// The map's background name goes to the listener as event 20.
		showStageTitle(level.getBackground());

		timer = StageTimer.create();

	}

	public String getTriggerText() {
		return triggerText;
	}

	// =========================================================================
	// 显示关卡名称
	// =========================================================================
	private void showStageTitle(String bgName) {

		listener.onEvent(sceneId, 20, 0, 0, bgName);
	}

	// =========================================================================
	// 生成对象（敌人、门等）
	// =========================================================================
	private void spawnObjects() {
		// objectFiles caches one PropertiesReader per path for this stage, so many entries with
		// one name read /obj/<name>.txt once.
		if (objectFiles == null)
			objectFiles = new Vector();
		objectFiles.removeAllElements();

		Vector objList = level.getObjects();

		int count = objList.size();
		for (int i = 0; i < count; i++) {
			MapEntry entry = (MapEntry) objList.elementAt(i);

			String filename = "/obj/" + entry.name + ".txt";

			PropertiesReader file = getObjectFile(filename);

			// Only ENEMY and DOOR entries spawn anything; every other TYPE, including a missing
			// one, is skipped.
			String type = file.getString("TYPE", "");
			if (type.equals("BLOCK")) {
			} else if (type.equals("ENEMY")) {
				enemyManager.spawn(file, entry.x, entry.y);
			} else if (type.equals("DOOR")) {
				doorManager.addActor(file, entry.x, entry.y);
			} else if (type.equals("LANDSCAPE")) {
			}
		}
	}

	private PropertiesReader getObjectFile(String filename) {
		// The search is linear by path. On a miss the file is loaded and added to the cache.
		int count = objectFiles.size();
		for (int i = 0; i < count; i++) {
			PropertiesReader file = (PropertiesReader) objectFiles.elementAt(i);
			if (file.getPath().equals(filename))
				return file;
		}

		PropertiesReader file = new PropertiesReader();
		file.load(filename);
		objectFiles.addElement(file);

		return file;
	}

	// =========================================================================
	// 更新
	// =========================================================================
	private void updateFrame(long dt) {

		// 0. 处理暂停
		if (KeyInput.consumeKey(262144)) {
			listener.onEvent(sceneId, 23, 0, 0, null);
			return;
		}

		// 1. 跟随相机
		followCamera(dt);
		// Clamping after following keeps the view inside the map near its edges.
		clampCamera();

		updateHook();

		// 3. 检查主角打中敌人
		checkEnemyHits();

		// 4. 检查敌人打中主角
		checkPlayerHits();

		// 5. 检查主角掉落
		checkFallDeath();
		// 6. 检查达到门
		checkDoorEntry();
	}

	private void checkDoorEntry() {
		// Only player states 4 and 7 enter doors. A door matches when its x is within 3 pixels of
		// the player's, so a door at 200 accepts 197..203; y is not compared.
		if (player.getState() != 4
				&& player.getState() != 7)
			return;

		Vector doors = doorManager.getSprites();
		for (int i = 0; i < doors.size(); i++) {
			Door door = (Door) doors.elementAt(i);
			if (door.doorX <= player.getPosX() + 3
					&& door.doorX >= player.getPosX() - 3) {

				player.setPosition(door.doorX, door.doorY);
				player.startState16();

				door.playClose();

				nextStage = door.nextStage;
				triggerText = door.triggerText;

				showingStageEnd = true;
				// render shows the stage-end screen from the next frame on, because it checks the
				// flag before calling updateFrame.
				stageCompleted = true;

				// Only the first matching door is used.
				break;
			}
		}
	}

	private void checkFallDeath() {
		// The player must drop more than 50 pixels below bottomBound. Excluding state 12 keeps
		// startState12 from restarting every frame.
		if (player.getPosY() > level.bottomBound + 50
				&& player.getState() != 12
				&& player.getState() != 0) {
			player.startState12();
			playerFell = true;
		}
	}

	private void updateHook() {

	}

	private void checkEnemyHits() {
		// In state 11 each enemy's body box is tested against the player's hit box. In states 19
		// and 5 the head box is tested, and a hit stomps the enemy and switches the player to
		// state 23 from 19, or to 22 otherwise.
		if (player.getState() == 11) {
			Vector enemies = enemyManager.getActors();
			for (int i = 0; i < enemies.size(); i++) {
				Entity npc = (Entity) enemies.elementAt(i);

				// Only visible enemies with x from 32 pixels left of the camera to the right
				// screen edge are tested; with cameraX 100 and width 240 that is 68..340.
				if (npc.visible == true
						&& npc.x >= cameraX - 32
						&& npc.x <= cameraX + ScreenSize.width
						&& MathUtil.rectsIntersect(
								npc.x + npc.bodyX, npc.y
										+ npc.bodyY, npc.bodyWidth,
								npc.bodyHeight, player.getPosX() + player.hitMinX,
								player.getPosY() + player.hitMinY, player.hitMaxX,
								player.hitMaxY))
					npc.onHit(player.getMode());
			}
		} else if (player.getState() == 19
				|| player.getState() == 5) {
			Vector enemies = enemyManager.getActors();
			for (int i = 0; i < enemies.size(); i++) {
				Entity npc = (Entity) enemies.elementAt(i);

				if (npc.visible == true
						&& npc.x >= cameraX - 32
						&& npc.x <= cameraX + ScreenSize.width
						&& MathUtil.rectsIntersect(
								npc.headX + npc.x, npc.headY
										+ npc.y, npc.headWidth,
								npc.headHeight, player.getPosX() + player.hitMinX,
								player.getPosY() + player.hitMinY, player.hitMaxX,
								player.hitMaxY)) {
					npc.onStomp();
					if (player.getState() == 19)
						player.startState23();
					else
						player.startState22();
				}

			}
		}
	}

	private void checkPlayerHits() {
		// No damage is taken while flashing or in states 12 or 16.
		if (player.isFlashing() || player.getState() == 12
				|| player.getState() == 16)
			return;

		Vector enemies = enemyManager.getActors();
		// The flashing check runs once before this loop, so each overlapping enemy in one frame
		// can take a life.
		for (int i = 0; i < enemies.size(); i++) {
			Entity npc = (Entity) enemies.elementAt(i);

			if (npc.visible == true
					&& npc.x >= cameraX - 32
					&& npc.x <= cameraX + ScreenSize.width
					&& MathUtil.rectsIntersect(npc.bodyX + npc.x,
							npc.bodyY + npc.y, npc.bodyWidth,
							npc.bodyHeight, player.getPosX() + player.bodyMinX,
							player.getPosY() + player.bodyMinY, player.bodyMaxX,
							player.bodyMaxY)) {
				// With 2 lives the count drops to 1 and state 10 starts. With 1 life it drops to 0
				// and state 12 starts.
				if (LifeBar.getLifeCount() > 1) {
					LifeBar.setLifeCount(LifeBar.getLifeCount() - 1);
					player.startState10();
				} else {
					LifeBar.setLifeCount(0);
					player.startState12();
				}
			}
		}
	}

	private void followCamera(long dt) {

		// This keeps a dead zone. With a 240-wide view the player's screen x stays between 118 and
		// 130, while the vertical position is re-centered every frame.
		if (followMode == 0) {
			if (player.getPosX() - cameraX < level.getViewWidth() / 2 - 2)
				cameraX = player.getPosX() - level.getViewWidth() / 2 + 2;
			if (player.getPosX() - cameraX > level.getViewWidth() / 2 + 10)
				cameraX = player.getPosX() - level.getViewWidth() / 2 - 10;

			cameraY = player.getPosY() - level.getViewHeight() / 2;
		}
	}

	/**
	 * The max checks run last, so a map smaller than the screen, with a negative max, leaves the
	 * camera at that negative value.
	 */
	private void clampCamera() {
		if (cameraX < minCameraX)
			cameraX = minCameraX;
		if (cameraX > maxCameraX)
			cameraX = maxCameraX;
		if (cameraY < minCameraY)
			cameraY = minCameraY;
		if (cameraY > maxCameraY)
			cameraY = maxCameraY;
	}

	// =========================================================================
	// 渲染
	// =========================================================================
	public void render(Graphics g, long dt) {

		// The player gets the real dt so it keeps animating after a fall while the rest is frozen.
		long originalDelta = dt;

		if (playerFell) {
			// 暂停
			dt = 0;
		}

		// 1. 背景
		background.draw(g, dt, cameraX, cameraY);

		// 2. 关卡
		level.render(g, dt, cameraX, cameraY);

		// 3. 关卡中的动画
		RenderQueue.drawFront(g, dt, cameraX, cameraY);

		// 4. 门
		doorManager.draw(g, dt, cameraX, cameraY);

		// 5. 人物
		player.render(g, originalDelta, cameraX, cameraY);

		// 6. 敌人
		enemyManager.render(g, dt, cameraX, cameraY);

		// 7. 浮动动画
		RenderQueue.drawBack(g, dt, cameraX, cameraY);

		// 8. 功能显示
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		g.setColor(0xffffff);

		g.drawString("菜单", 4, ScreenSize.height - 2,
				Graphics.BOTTOM | Graphics.LEFT);

		// 通关显示
		if (showingStageEnd) {
			g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
			g.setColor(0x000000);
			g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);

			g.setColor(0xffffff);
			// From saved level 10 on, the end sequence sends event 10 as id 50. Below that it
			// sends event 30 with "STAGE_SELECT" as id 10.
			if (GameController.savedLevel >= 10) {
				// The message shows until the timer has gathered 1000 ms of dt. After that
				// messageVisible stays false, so the else branch runs every later frame.
				if (!timer.hasElapsed(dt, 1000) && messageVisible)
					g.drawString("恭喜通关", ScreenSize.width / 2,
							ScreenSize.height / 2 - ScreenSize.fontCharWidth
									/ 2, Graphics.HCENTER | Graphics.TOP);
				else {
					timer.reset();
					messageVisible = false;
					// loadPending makes the save and the event happen on one frame only, though
					// this branch repeats.
					if (loadPending) {
						loadPending = false;
						GameController.saveRecord(0);
						listener.onEvent(
								50,
								10,
								0, 0, null);
					}
				}
			} else {
				if (!timer.hasElapsed(dt, 1000) && messageVisible)
					g.drawString("恭喜过第" + GameController.savedLevel + "关",
							ScreenSize.width / 2, ScreenSize.height / 2
									- ScreenSize.fontCharWidth / 2,
							Graphics.HCENTER | Graphics.TOP);
				else {
					timer.reset();
					messageVisible = false;
					g.drawString("加载中...", ScreenSize.width / 2,
							ScreenSize.height / 2 - ScreenSize.fontCharWidth
									/ 2, Graphics.HCENTER | Graphics.TOP);
					if (loadPending) {
						loadPending = false;
						GameController.saveRecord(0);
						listener.onEvent(
								10,
								30, 0, 0,
								"STAGE_SELECT");
					}
				}
			}

		}

		// 10. 生命
		lives.draw(g, dt);

		// The update runs after drawing, so camera moves and collisions show on the next frame.
		updateFrame(dt);
	}

	// =========================================================================
	// = Engine Implementations =//
	// =========================================================================//

	public boolean isGround(int x, int y, int x2, int y2) {

		// This returns the negation of isFloorAt at the second point and ignores the first point.
		// The two wall queries below follow the same pattern.
		if (!level.isFloorAt(x2, y2))
			return true;
		return false;
	}

	public boolean isLeftWall(int x, int y, int x2, int y2) {
		if (!level.isLeftWallAt(x2, y2))
			return true;
		return false;
	}

	public boolean isRightWall(int x, int y, int x2, int y2) {
		if (!level.isRightWallAt(x2, y2))
			return true;
		return false;
	}

	public int snapToFloor(int y) {
		// The value is rounded down to the tile's top edge plus 1, so with 16-pixel tiles y 37
		// gives 33.
		return (y / level.getTileHeight()) * level.getTileHeight() + 1;
	}

	public int stopAtLeftWall(int x) {
		// At or left of leftBound the result is 1. Otherwise x rounds up to a tile edge: 37 gives
		// 48, and 32 stays 32.
		if (x <= level.leftBound)
			return 1;

		int depth = x / level.getTileWidth();
		if (x % level.getTileWidth() != 0)
			++depth;
		return depth * level.getTileWidth();
	}

	public int stopAtRightWall(int x) {
		// The result rounds down to a tile edge minus 1, so both 37 and 32 give 31.
		return (x / level.getTileWidth()) * level.getTileWidth() - 1;
	}

	public boolean isRisingSlope(int x, int y) {
		return level.isHazardAt(x, y);
	}

	public boolean isFallingSlope(int x, int y) {
		return level.isSpikeAt(x, y);
	}

	public int risingSlopeY(int x, int y) {
		int row = y / level.getTileHeight();
		int offset = x % level.getTileWidth();

		// The result is the tile bottom minus the offset. Tile height 16, x 37 and y 40 give 48-5
		// = 43, so the surface rises one pixel per pixel to the right.
		return ((row + 1) * level.getTileHeight()) - offset;
	}

	public int fallingSlopeY(int x, int y) {

		int row = y / level.getTileHeight();
		int offset = x % level.getTileWidth();

		// The same input gives 48-11 = 37, so this surface descends to the right.
		return ((row + 1) * level.getTileHeight()) - (level.getTileHeight() - offset);
	}

	public int getTileHeight() {

		return level.getTileHeight();
	}

	public boolean canPass(int x, int y, int x2, int y2) {
		return false;
	}

	public int getIndex(int x, int y) {
		return 0;
	}

	public int getFlags(int x, int y) {
		return 0;
	}

	public int getCol(int x, int j) {
		return 0;
	}

	public boolean isWalkable(int x, int y, int newX, int newY) {

		// The result is false at or past either bound. Otherwise x's column needs a blocking tile
		// in y's row and a platform tile in newY's row; newX is not used.
		if (x <= level.leftBound)
			return false;
		if (x >= level.rightBound)
			return false;

		int checkX = x / level.getTileWidth();
		int checkY1 = y / level.getTileHeight();
		int checkY2 = newY / level.getTileHeight();

		if (level.isBlockingTile(checkY1, checkX)
				&& level.isPlatformTile(checkY2, checkX)) {
			return true;
		}
		return false;
	}

	public int getBottom() {
		return level.bottomBound;
	}

	public boolean isTerrain(int x, int y) {
		// The result is true when any of the four map queries is false at the point, and false
		// only when all four are true.
		if (!level.isLeftWallAt(x, y))
			return true;
		if (!level.isFloorAt(x, y))
			return true;
		if (!level.isRightWallAt(x, y))
			return true;
		if (!level.isCeilingAt(x, y))
			return true;

		return false;
	}

	public void reset() {
		player.resetState();

		// The player's state is reset first, then the listener gets event 22.
		listener.onEvent(sceneId, 22, 0, 0, null);

	}

	public void onEvent(int sceneId, int event, int x, int y, String details) {

		// 通关动画播放完毕后进入下一关
		if (sceneId == 5) {

			listener.onEvent(this.sceneId, 30, 0, 0,
					nextStage);
		}
	}
}
