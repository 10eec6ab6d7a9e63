/*
 * Walking enemy that is advanced and rendered by the same draw call, driven by a small state
 * machine. While walking, each draw moves it by mode and turns it at blocked steps. onStomp plays
 * a squash animation, and that animation's end event deactivates it through onEvent. onHit and
 * launch throw it in a ballistic arc with sideways drift until it is 30 below the map bottom. The
 * dead state draws nothing. setup reads the mode for the walk rate, so setMode comes first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 纯粹就只是个敌人（蘑菇怪）
 */
public class MushroomEnemy extends Entity implements EventHandler {
	/** 由EnemySpawner指定的值 */
	private int mode;
	private final static int MODE_FLAT = 1;
	private final static int MODE_DESCEND = 2;
	private final static int MODE_CLIMB = 3;

	/**
	 * The state values double as animation indices for playAnim and playAnimAt, so STATE_WALK_1
	 * shows frame 1 facing right or frame 5 facing left.
	 */
	private final static int STATE_WALK_1 = 1;
	private final static int STATE_STOMPED = 2;
	private final static int STATE_DEAD = 0;

	private final static int STATE_KICKED = 3;

	// 游戏内状态
	private int state;

	/**
	 * advance gives this frame's x distance. The rate is 35, or 50 in MODE_CLIMB.
	 */
	private RateTimer walkSpeed;
	// 地图传感器
	private int sensorRight;
	private int sensorBottom;
	private int sensorLeft;
	private int sensorTop;
	// 倒头传感器
	private int backRight;
	private int backBottom;
	private int backLeft;
	private int backTop;
	// 斜面试探器
	private int probeCount;
	private int[][] forwardProbes;
	private int[][] downProbes;

	// 抛出行为值
	private int startY;
	private long elapsedMs;
	private int initialVelocity;
	private int gravityAccel;

	private RateTimer horizontalSpeed;

	public MushroomEnemy() {
	}

	public void setMode(int v) {
		mode = v;
	}

	/**
	 * 初始化参数
	 */
	public void setup() {
		visible = true;
		activate();
		startWalking();
		this.bodyX = 2;
		this.bodyY = -20;
		bodyWidth = 18;
		bodyHeight = 20;
		headX = 2;
		headY = -20;
		headWidth = 18;
		headHeight = 5;

		walkSpeed = RateTimer.create(35);
		if (mode == MODE_CLIMB) {
			walkSpeed.setRate(50);
		}

		// Walking left tests a vertical segment from y-5 to y+5 at x+5. Walking right tests the
		// same segment at x+20, the right edge of the 18-wide body that starts at x+2.
		sensorRight = +5;
		sensorBottom = +5;
		sensorLeft = +5;
		sensorTop = -5;

		backRight = +18 + 2;
		backBottom = +5;
		backLeft = +18 + 2;
		backTop = -5;

		probeCount = 2;
		forwardProbes = new int[probeCount][2];
		downProbes = new int[probeCount][2];
		// Forward probes sit at x+5 and down probes at x+18, each at y+5 and then y-5; probe 0 is
		// tried first.
		forwardProbes[0][0] = 5;
		forwardProbes[0][1] = 5;
		forwardProbes[1][0] = 5;
		forwardProbes[1][1] = -5;
		downProbes[0][0] = 18;
		downProbes[0][1] = 5;
		downProbes[1][0] = 18;
		downProbes[1][1] = -5;

		// gravityAccel = 2*48*1000*1000/300/300 = 1066 and initialVelocity = 2*48*1000/300 = 320,
		// in per-second units with time in ms, so the arc peaks about 48 above the start after
		// about 300 ms.
		int peakHeight = 48;
		long duration = 300;
		gravityAccel = (int) (2 * peakHeight * 1000 * 1000 / duration / duration);
		initialVelocity = (int) (2 * peakHeight * 1000 / duration);
		horizontalSpeed = RateTimer.create(80);
	}

	// 可被激活
	public void startWalking() {
		state = STATE_WALK_1;
		playAnim(STATE_WALK_1);
	}

	// 老子被击杀了或者活得太远了
	public void deactivate() {
		state = STATE_DEAD;
		visible = false;
	}

	// 被玩家踢屁股飞了
	public void launch(int direction) {
		// facing: 1 walks left, 2 walks right; playAnim and playAnimAt pick frames
		// from it.
		this.facing = direction;
		state = STATE_KICKED;
		playAnim(STATE_KICKED);
		visible = false;
		// startY and elapsedMs anchor updateFall's formula, so every launch resets them.
		this.startY = this.y;
		this.elapsedMs = 0;
		horizontalSpeed.reset();
	}

	// 被攻击
	public void onHit(int direction) {
		launch(direction);
	}

	public void onStomp() {
		visible = false;
		state = STATE_STOMPED;
		// The listener is registered before the animation starts so that its end event reaches
		// onEvent, which deactivates the enemy.
		sprite.setListener(STATE_STOMPED, this);
		playAnimAt(STATE_STOMPED, 1, 1);
	}

	/**
	 * Left-facing frames are offset by 4 from right-facing ones; any other facing leaves the frame
	 * unchanged.
	 */
	public void playAnim(int m) {
		if (facing == 1) {
			sprite.setFrame(4 + m);
		} else if (facing == 2) {
			sprite.setFrame(m);
		}
	}

	/**
	 * Uses the same +4 offset for facing 1 as playAnim; a facing other than 1 or 2 plays nothing.
	 */
	public void playAnimAt(int index, int frame, int loop) {
		if (facing == 1) {
			sprite.play(index + 4, frame, loop);
		} else if (facing == 2) {
			sprite.play(index, frame, loop);
		}
	}

	/**
	 * 平地选手
	 */
	private void moveFlat(long deltaTime) {
		if (facing == 1) {
			// 向左移动
			int distance = walkSpeed.advance(deltaTime);
			// The step is tested at the new x, so a blocked step turns the enemy without moving it
			// and, in this left branch, without re-snapping y.
			int atX = x - distance;
			// 前方被挡住就掉头
			if (!map.isWalkable(atX + sensorLeft, y + sensorTop, atX
					+ sensorRight, y + sensorBottom)) {
				this.turnAround();
				return;
			}
			x = atX;
			// Checked after the move, so the enemy takes this step and turns for the next one.
			if (map.isTerrain(atX + sensorLeft, y + sensorTop)) {
				this.turnAround();
				return;
			}
			y = map.snapToFloor(y + map.getTileHeight() / 2);
		} else if (facing == 2) {
			// 向右移动
			int distance = walkSpeed.advance(deltaTime);
			int atX = x + distance;
			if (map.isWalkable(atX + backLeft, y + backTop, atX + backRight,
					y + backBottom)) {
				x = atX;
				if (map.isTerrain(atX + backLeft, y + backTop)) {
					this.turnAround();
					return;
				}
			} else {
				// 撞到砖瓦
				this.turnAround();
			}

			// Unlike the left branch, a blocked right step still reaches this snap.
			y = map.snapToFloor(y + map.getTileHeight() / 2);
		}

	}

	/**
	 * 沿斜坡行走
	 */
	private void moveClimb(long deltaTime) {
		int forwardDist;
		if (facing == 1) {
			// 向左移动
			forwardDist = walkSpeed.advance(deltaTime);
			// The first probe that finds a slope sets x and y and returns, so on a slope the wall
			// test below is skipped and the enemy never turns there. Facing left checks falling
			// slopes before rising ones; facing right checks rising slopes first.
			int atX = x - forwardDist;
			// 斜升
			for (int i = 0; i < probeCount; i++) {
				if (!map.isFallingSlope(atX + forwardProbes[i][0], y
						+ forwardProbes[i][1])) {
					continue;
				}
				// 是否处于斜升状态呢
				x = atX;
				y = map.fallingSlopeY(x + forwardProbes[i][0], y
						+ forwardProbes[i][1]);
				return;
			}

			// 向下
			for (int i = 0; i < probeCount; i++) {
				if (!map.isRisingSlope(atX + downProbes[i][0], y
						+ downProbes[i][1])) {
					continue;
				}

				x = atX;
				y = map.risingSlopeY(x + downProbes[i][0], y
						+ downProbes[i][1]);
				return;
			}

			// 试探完了没有合适的运动，那就跟moveFlat一样的尿性
			if (!map.isWalkable(atX + sensorLeft, y + sensorTop, atX
					+ sensorRight, y + sensorBottom)) {
				this.turnAround();
				return;
			}
			x = atX;
			y = map.snapToFloor(y + map.getTileHeight() / 2);
		} else if (facing == 2) {
			// 向右移动
			int distance = walkSpeed.advance(deltaTime);
			int atX = x + distance;

			for (int i = 0; i < probeCount; i++) {
				if (!map.isRisingSlope(atX + downProbes[i][0], y
						+ downProbes[i][1])) {
					continue;
				}
				x = atX;
				y = map.risingSlopeY(x + downProbes[i][0], y
						+ downProbes[i][1]);
				return;
			}
			// 斜升
			for (int i = 0; i < probeCount; i++) {
				if (map.isFallingSlope(atX + forwardProbes[i][0], y
						+ forwardProbes[i][1])) {
					x = atX;
					y = map.fallingSlopeY(x + forwardProbes[i][0], y
							+ forwardProbes[i][1]);
					return;
				}
			}

			if (map.isWalkable(atX + backLeft, y + backTop, atX + backRight,
					y + backBottom)) {
				x = atX;
			} else {
				// 撞到砖瓦
				this.turnAround();
			}

			y = map.snapToFloor(y + map.getTileHeight() / 2);
		}
	}

	/**
	 * 沿斜坡行走
	 */
	private void moveDescend(long deltaTime) {
		// Runs the same probe order and tests as moveClimb; the two modes differ only in the walk
		// rate that setup picks.
		int forwardDist;
		if (facing == 1) {
			// 向左移动
			forwardDist = walkSpeed.advance(deltaTime);
			int atX = x - forwardDist;
			// 斜升
			for (int i = 0; i < probeCount; i++) {
				if (!map.isFallingSlope(atX + forwardProbes[i][0], y
						+ forwardProbes[i][1])) {
					continue;
				}
				// 是否处于斜升状态呢
				x = atX;
				y = map.fallingSlopeY(x + forwardProbes[i][0], y
						+ forwardProbes[i][1]);
				return;
			}

			// 向下
			for (int i = 0; i < probeCount; i++) {
				if (!map.isRisingSlope(atX + downProbes[i][0], y
						+ downProbes[i][1])) {
					continue;
				}
				x = atX;
				y = map.risingSlopeY(x + downProbes[i][0], y
						+ downProbes[i][1]);
				return;
			}
			if (!map.isWalkable(atX + sensorLeft, y + sensorTop, atX
					+ sensorRight, y + sensorBottom)) {
				this.turnAround();
				return;
			}
			x = atX;
			y = map.snapToFloor(y + map.getTileHeight() / 2);
		} else if (facing == 2) {
			int distance = walkSpeed.advance(deltaTime);
			int atX = x + distance;

			for (int i = 0; i < probeCount; i++) {
				if (!map.isRisingSlope(atX + downProbes[i][0], y
						+ downProbes[i][1])) {
					continue;
				}
				x = atX;
				y = map.risingSlopeY(x + downProbes[i][0], y
						+ downProbes[i][1]);
				return;
			}
			// 斜升
			for (int i = 0; i < probeCount; i++) {
				if (map.isFallingSlope(atX + forwardProbes[i][0], y
						+ forwardProbes[i][1])) {
					x = atX;
					y = map.fallingSlopeY(x + forwardProbes[i][0], y
							+ forwardProbes[i][1]);
					return;
				}
			}

			if (map.isWalkable(atX + backLeft, y + backTop, atX + backRight,
					y + backBottom)) {
				x = atX;
			} else {
				// 撞到砖瓦
				this.turnAround();
			}

			y = map.snapToFloor(y + map.getTileHeight() / 2);
		}
	}

	/**
	 * A mode other than the three constants leaves the enemy in place.
	 */
	private void updateByMode(long deltaTime) {
		if (mode == MODE_FLAT) {
			moveFlat(deltaTime);
		} else if (mode == MODE_DESCEND) {
			moveDescend(deltaTime);
		} else if (mode == MODE_CLIMB) {
			moveClimb(deltaTime);
		}
	}

	/**
	 * A facing other than 1 or 2 is left unchanged; each flip restarts the walk frame in the new
	 * direction.
	 */
	private void turnAround() {
		if (facing == 1) {
			facing = 2;
			playAnim(STATE_WALK_1);
			return;
		}

		if (facing == 2) {
			facing = 1;
			playAnim(STATE_WALK_1);
		}

	}

	private void updateFall(long deltaTime) {
		elapsedMs += deltaTime;
		long t = elapsedMs;
		// At t = 300 ms this gives startY - 96 + 47 = startY - 49, near the peak; after that the
		// gravity term grows faster and y climbs back.
		y = (int) ((startY - initialVelocity * t / 1000 + gravityAccel * t
				* t / 1000 / 1000 / 2));

		// Drift uses horizontalSpeed at rate 80, in the direction set by launch.
		if (facing == 1) {
			x -= horizontalSpeed.advance(deltaTime);
		} else if (facing == 2) {
			x += horizontalSpeed.advance(deltaTime);
		}

		// 到底的判定
		if (y > map.getBottom() + 30) { // 先过30快像素再隐藏
			deactivate();
		}
	}

	/**
	 * timeMs serves as the frame delta for movement. Movement runs before the sprite is drawn, so
	 * the sprite appears at the new position minus the camera offset.
	 */
	public void draw(Graphics g, long timeMs, int offx, int offy) {

		if (state == STATE_DEAD) {
			// 没活着，还是别画了
			return;
		}

		// Only walking and falling states advance movement; STATE_STOMPED just draws until its
		// animation event fires.
		if (state == STATE_WALK_1) {
			// 更新状态
			updateByMode(timeMs);
			sprite.draw(g, timeMs, x - offx, y - offy);
			return;
		}

		if (state == STATE_STOMPED) {
			sprite.draw(g, timeMs, x - offx, y - offy);
			return;
		}

		if (state == STATE_KICKED) {
			// 更新状态
			updateFall(timeMs);
			sprite.draw(g, timeMs, x - offx, y - offy);
			return;
		}

	}

	/**
	 * The state, x and y parameters shadow the fields and are ignored; only the stomp animation's
	 * event is handled.
	 */
	public void onEvent(int animId, int state, int x, int y, String event) {
		if (animId == STATE_STOMPED) {
			// 播放完毕了这货就消失了
			deactivate();
			return;
		}

	}

}
