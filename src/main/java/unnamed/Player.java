/*
 * Drives a tile-map character as a numbered state machine. render calls updatePhysics, which runs
 * the current state's step, then polls held keys through KeyInput for transitions, then reapplies
 * the walk and run rates, before flash handling and drawing through SpriteAnimator. Each
 * startStateN method sets the shared static state, resets that state's timers, picks a
 * mode-dependent animation and registers this object for a sprite event, and onEvent turns some of
 * those events into further states. Motion combines RateTimer distances with arcs measured from
 * groundY, clipped by Grid queries at probe offset tables. Rates, tables, sprite, map and a mode
 * of 1 or 2 must be set before any state starts.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Player mode logic and rendering.
 *
 * Responsibilities:
 * - maintain player position, mode and timing state
 * - poll held keys from KeyInput and drive state transitions
 * - update physics (gravity, jump, slide) and collision interactions with Grid
 * - render via SpriteAnimator and compute small visual effects (flash)
 */

public class Player implements EventHandler{
   // sprite animator and runtime state
   private SpriteAnimator sprite;
   // facing mode: 1 = left, 2 = right
   private int mode;
    /**
     * Position in map coordinates; probe offsets are added to it for every Grid query, and render
     * subtracts the view origin from it.
     */
    private int posX;
    private int posY;
    /**
     * Static, so every Player instance reads and writes one shared state, and getState is static
     * for the same reason. The dispatch in updateState and handleInput is keyed on these numbers.
     */
    private static int state;
   /**
    * Gives the horizontal distance per step in state 4, and both the upward and the sideways
    * distance in state 10; startState4 resets it.
    */
   private RateTimer walkAccel;
    private int walkSpeedLow;
    private int walkSpeed;
    private int walkSpeedHigh;
	/**
	 * Row count for both bodyOffsetsA and bodyOffsetsB; every loop over either table uses it as
	 * the bound.
	 */
	private int bodyCountA;
/**
 * Probe points as {dx, dy} from the position. A is read mostly on paths that move toward smaller
 * x, B mostly on those toward larger x.
 */
private int[][] bodyOffsetsA;
    private int[][] bodyOffsetsB;
	/**
	 * Rows in feetOffsetsA and feetOffsetsB, the probes for wall tests in ground states. Row 0 is
	 * the reference for stopAtLeftWall and stopAtRightWall, so a wall hit needs at least one row;
	 * with zero rows no wall is ever found.
	 */
	private int feetCount;
    private int[][] feetOffsetsA;
    private int[][] feetOffsetsB;
   /**
    * Distance source for the state 7 run; reset by startState7.
    */
   private RateTimer runAccel;
    private int runSpeedLow;
    private int runSpeed;
    private int runSpeedHigh;
   /**
    * States 8 and 21 move to state 9 once idleTime goes past this. With 50 ms steps that happens
    * on the fifth step, at 250 ms, since 200 is not past 200.
    */
   private long maxIdleTime = 200L;
   // time (ms) spent in the skid states
   private long idleTime;
   /**
    * Shared by states 8, 21 and 9; only startState8 resets it, so state 9 keeps advancing from
    * where the skid left off.
    */
   private RateTimer brakeAccel;
   /**
    * Kept so that startState8 can put this rate back on brakeAccel each time the skid begins.
    */
   private int brakeRate;
   // time (ms) spent in the recoil state
   private long airTime;
   /**
    * Distance source for state 11; it is only created or re-rated by setSlideAccel and is never
    * reset by a state start.
    */
   private RateTimer slideAccel;
    /**
     * Baseline y captured when an arc state starts (5, 10, 14, 18, 19, 22, 23). Each step
     * recomputes posY from this baseline and the elapsed time rather than adding to posY.
     */
    private int groundY;
    /**
     * Multiplied with millisecond times and divided by 1000 once per time factor, so it acts as a
     * per-second-squared rate.
     */
    private int gravity;
    /**
     * Initial upward speed, per second, of the arcs in states 14 and 18.
     */
    private int jumpVelocity;
    /**
     * Milliseconds since the current fall or arc began, shared by states 5, 14, 18 and 19.
     */
    private long fallTime;
    /**
     * Cap for fallTime in states 14 and 18; reaching it ends the arc.
     */
    private long fallDuration;
   /**
    * Horizontal steering distance while a side key is held in states 5 and 14; reset by
    * startState5 and startState14.
    */
   private RateTimer jumpAccel;
   /**
    * Row count for bodyOffsetsC and bodyOffsetsD, the probes used by airborne horizontal moves. As
    * with the feet tables, row 0 anchors the wall stop.
    */
   private int bodyCountB;
private int[][] bodyOffsetsC;
   private int[][] bodyOffsetsD;
   // duration of current crouch in milliseconds
   private long crouchTime;
   /**
    * Horizontal drift in states 18, 19 and 23, reset by startState10, 18 and 19. startState22 and
    * startState23 leave it as it was.
    */
   private RateTimer fallAccel;
    private long dashTime;
    /**
     * Initial upward speed of the arcs in states 22 and 23.
     */
    private int jumpHeight;
    /**
     * Elapsed milliseconds of the state 22 or 23 arc, capped at slideDuration.
     */
    private long slideTime;
    private long slideDuration;
    /**
     * Timer for states 1 and 2, reset by their start methods.
     */
    private long stateTime;
	// active tile map used for collision/terrain queries
	private Grid tileMap;
	/**
	 * Passed as the first two arguments to canPass, isLeftWall, isRightWall and isGround; the
	 * other Grid calls get bare coordinates.
	 */
	private int mapOffsetX;
	private int mapOffsetY;
	/**
	 * While true, render hides the sprite on alternate frames until flashTime reaches 1500 ms.
	 */
	private boolean flashing;
   private long flashTime;
		private int flashCounter;
	public int hitMinX;
	public int hitMinY;
	public int hitMaxX;
	public int hitMaxY;

	public int bodyMinX;
	public int bodyMinY;
	public int bodyMaxX;
	public int bodyMaxY;
	/**
	 * Start height and elapsed time of the state 12 arc; deathSpeed is that arc's initial upward
	 * speed per second.
	 */
	private int deathY;
	private long deathTime;
	private int deathSpeed;

	/**
	 * Creates no RateTimer. The walk, run, brake, jump and fall setters must therefore run before
	 * any startState method that resets one of those timers, or that call throws
	 * NullPointerException.
	 */
	public Player() {
		this.deathSpeed = 400;
		// Both boxes are relative to the position: the hit box spans x 0 to 27 and y -12 to 12,
		// and the body box has the same width with y -6 to 6.
		hitMinX = 0;
		hitMinY = -12;

		hitMaxX = 27;
		hitMaxY = 12;

		bodyMinX = 0;
		bodyMinY = -6;

		bodyMaxX = 27;
		bodyMaxY = 6;
	}
   
   public int getMode() {
      return mode;
   }
   
   public static int getState() {
      return state;
   }

   /**
    * Starts the 1500 ms flash. The counter starts at 1, so the first render increments it to 2 and
    * skips the draw; after that the sprite shows on every second frame.
    */
   public void startFlash() {
      flashTime = 0L;
      flashing = true;
			flashCounter = 1;
   }
	
   public boolean isFlashing() {
      return flashing;
   }

	public void setWalkSpeeds(int low, int speed, int high) {
    	walkSpeedLow = low;
    	walkSpeed = speed;
    	walkSpeedHigh = high;
		// walkAccel is created only once, from the first speed. refreshSpeeds sets its rate from
		// walkSpeed on every step, so later setWalkSpeeds calls take effect on the next step.
		// startState4 resets it, so setWalkSpeeds must run before state 4 is entered.
		if (walkAccel == null) walkAccel = RateTimer.create(speed);
	}

    public void setRunSpeeds(int runSpeedLow, int runSpeed, int runSpeedHigh) {
    	this.runSpeedLow = runSpeedLow;
    	this.runSpeed = runSpeed;
    	this.runSpeedHigh = runSpeedHigh;
		// Same rule for runAccel and runSpeed. startState7 resets it, so setRunSpeeds must run
		// first.
		if (runAccel == null) runAccel = RateTimer.create(runSpeed);
    }

	/**
	 * This setter and the jump, fall and brake setters create the timer on the first call and only
	 * change its rate afterwards, so a timer that is already running keeps its progress.
	 */
	public void setSlideAccel(int rate) { if (slideAccel==null) slideAccel=RateTimer.create(rate); else slideAccel.setRate(rate); }

	public void setBrakeRate(int rate) { this.brakeRate = rate; if (brakeAccel==null) brakeAccel=RateTimer.create(rate); else brakeAccel.setRate(rate); }

	public void setJumpAccel(int rate) { if (jumpAccel==null) jumpAccel=RateTimer.create(rate); else jumpAccel.setRate(rate); }

	public void setFallAccel(int rate) { if (fallAccel==null) fallAccel=RateTimer.create(rate); else fallAccel.setRate(rate); }

	public void setGravity(int gravity) { this.gravity = gravity; }

    public void setJumpVelocity(int jumpVelocity) { this.jumpVelocity = jumpVelocity; }

    public void setFallDuration(long fallDuration) { this.fallDuration = fallDuration; }

	public void setJumpHeight(int jumpHeight) { this.jumpHeight = jumpHeight; }

	public void setSlideDuration(long slideDuration) { this.slideDuration = slideDuration; }

	/**
	 * Set the active tile map for collision and terrain checks.
	 * The offsets are passed along to the Grid queries.
	 */
	public void setTileMap(int ox, int oy, Grid tileMap) {
		this.mapOffsetX = ox;
		this.mapOffsetY = oy;
		this.tileMap = tileMap;
	}
	
	public void setSprite(SpriteAnimator sprite) { this.sprite = sprite; }

	/**
	 * Mode is read when an animation starts, so set it before the startState call, as handleInput
	 * does. While mode is neither 1 nor 2, no animation plays, no listener is registered and the
	 * mode-split moves in updateState do nothing.
	 */
	public void setModeOne() { this.mode = 1; }
	public void setModeTwo() { this.mode = 2; }
	/**
	 * Moves the character without touching groundY, so an arc state already running recomputes
	 * posY from its old baseline on the next step.
	 */
	public void setPosition(int x, int y) { this.posX = x; this.posY = y; }

	public int getPosX() { return this.posX; }
	public int getPosY() { return this.posY; }

	/**
	 * Allocates both tables with zeroed rows and replaces any earlier ones; set rows 0 to count-1
	 * afterwards. With count 0 no ground probe ever matches, so ground states fall into state 5 or
	 * 19 on their first step.
	 */
	public void allocBodyOffsetsA(int count) {
		this.bodyCountA = count;
		this.bodyOffsetsA = new int[bodyCountA][2];
		this.bodyOffsetsB = new int[bodyCountA][2];
	}

    public void setBodyOffsetA(int index, int x, int y) { bodyOffsetsA[index][0] = x; bodyOffsetsA[index][1] = y; }
    public void setBodyOffsetB(int index, int x, int y) { bodyOffsetsB[index][0] = x; bodyOffsetsB[index][1] = y; }

	/**
	 * With zero rows, wall tests never match and stepLand never aligns to a passing foot; rows
	 * stay {0, 0} until set.
	 */
	public void allocFeetOffsets(int count) {

		this.feetCount = count;
		feetOffsetsA = new int[feetCount][2];
		feetOffsetsB = new int[feetCount][2];
	}

	public void setFeetOffsetA(int index, int x, int y) { feetOffsetsA[index][0] = x; feetOffsetsA[index][1] = y; }
	public void setFeetOffsetB(int index, int x, int y) { feetOffsetsB[index][0] = x; feetOffsetsB[index][1] = y; }

	/**
	 * With zero rows, every airborne clip and wall stop is skipped.
	 */
	public void allocBodyOffsetsB(int count) {
		this.bodyCountB = count;
		this.bodyOffsetsC = new int[bodyCountB][2];
		this.bodyOffsetsD = new int[bodyCountB][2];
	}

	public void setBodyOffsetC(int index, int x, int y) { bodyOffsetsC[index][0] = x; bodyOffsetsC[index][1] = y; }
	public void setBodyOffsetD(int index, int x, int y) { bodyOffsetsD[index][0] = x; bodyOffsetsD[index][1] = y; }

	/**
	 * State 0 has no branch in updateState or handleInput, so nothing moves until a startState
	 * call or a sprite event.
	 */
	public void resetState() { state = 0; }
	/**
	 * Each start method sets state, resets that state's timers, starts an animation for the
	 * current mode and registers this object for a sprite event, usually numbered like the state.
	 */
	public void startState1() { state = 1; stateTime=0L; startAnimation(0); sendEvent(1,this);}
	public void startState2() { state = 2; stateTime=0L; startAnimation(1); sendEvent(2,this);}
	/**
	 * State 3 has no timed step; it is left only through the keys that handleInput checks.
	 */
	public void startState3() { state = 3; stateTime=0L; startAnimationAt(2,1,2); sendEvent(3,this);}
	/**
	 * Doesn't reset stateTime; walkAccel restarts so the walk begins from the timer's start.
	 */
	public void startState4() { state = 4; startAnimation(3); sendEvent(4,this); walkAccel.reset();}
	/**
	 * Starts the free fall from the current height, which stepAirborne uses as groundY.
	 */
	public void startState5() { state = 5; startAnimation(4); sendEvent(5,this); fallTime=0L; groundY=posY; jumpAccel.reset(); }
	public void startState6() { state = 6; startAnimationAt(5,1,2); sendEvent(6,this);}
	public void startState7() { state = 7; startAnimation(6); sendEvent(7,this); runAccel.reset(); }
	/**
	 * Restores brakeRate before resetting, so every skid begins at the configured rate.
	 */
	public void startState8() { state = 8; startAnimation(7); sendEvent(8,this); idleTime=0L; brakeAccel.setRate(brakeRate); brakeAccel.reset();}
	public void startState9() { state = 9; startAnimationAt(8,1,2); sendEvent(9,this);}
	/**
	 * startFlash runs first, so render hides the sprite on alternate frames throughout the recoil,
	 * which stepRecoil ends after 200 ms.
	 */
	public void startState10() { startFlash(); state = 10; startAnimation(9); sendEvent(10,this); airTime=0L; fallTime=0L; groundY=posY; fallAccel.reset();}
	/**
	 * Captures the height that the death arc is measured from.
	 */
	public void startState12() { state = 12; startAnimation(11); sendEvent(12,this); deathY=posY; deathTime=0L;}
	public void startState13() { state = 13; startAnimationAt(14,1,2); sendEvent(13,this);}
	public void startState14() { state = 14; startAnimation(15); sendEvent(14,this); fallTime=0L; groundY=posY; jumpAccel.reset();}
	/**
	 * States 22 and 23 share animation 15 and event 14 with state 14; they differ only in the step
	 * that updateState runs.
	 */
	public void startState22() { state = 22; startAnimation(15); sendEvent(14,this); slideTime=0L; groundY=posY;}
	public void startState23() { state = 23; startAnimation(15); sendEvent(14,this); slideTime=0L; groundY=posY;}
	public void startState16() { state = 16; startAnimationAt(17,1,1); sendEvent(16,this);}
	/**
	 * crouchTime measures the 200 ms window in which handleInput turns a repeated key into a run
	 * or a turn.
	 */
	public void startState17() { state = 17; startAnimationAt(0,1,2); sendEvent(17,this); crouchTime=0L;}
	public void startState18() { state = 18; startAnimation(15); sendEvent(18,this); fallTime=0L; groundY=posY; fallAccel.reset();}
	public void startState19() { state = 19; startAnimation(4); sendEvent(19,this); fallTime=0L; groundY=posY; fallAccel.reset();}

	// Registers the receiver for an animation event on the sprite
	public void sendEvent(int eventType, EventHandler receiver) {
		if (mode==1) { sprite.setListener(eventType, receiver); }
		else if (mode==2) { sprite.setListener(eventType, receiver); }
	}

	/** Play an animation by key for the current mode. */
	public void startAnimation(int animKey) {
		if (mode==1) { sprite.setFrame(animKey + 19); }
		else if (mode==2) { sprite.setFrame(animKey); }
	}

	/** Start an animation by key for the current mode with two extra settings. */
	public void startAnimationAt(int animKey, int frame, int tpf) {
		if (mode==1) { sprite.play(animKey + 19, frame, tpf); }
		else if (mode==2) { sprite.play(animKey, frame, tpf); }
	}

	/**
	 * Order matters. The current state steps first, then held keys may start a new state, which
	 * first moves on the next call. In states 5 and 14, the input's horizontal move comes after
	 * the vertical step of the same call.
	 */
	private void updatePhysics(long dtMs) {
		updateState(dtMs);
		handleInput(dtMs);
		refreshSpeeds(dtMs);
	}

	/**
	 * Both modes reapply the rates from walkSpeed and runSpeed on every step.
	 */
	private void refreshSpeeds(long dtMs) {
		if (mode==1) {
			walkAccel.setRate(walkSpeed);
			runAccel.setRate(runSpeed);
		} else if (mode==2) {
			walkAccel.setRate(walkSpeed);
			runAccel.setRate(runSpeed);
		}
	}

	/**
	 * State 18 in mode 1: follows the jumpVelocity arc while fallAccel carries the character
	 * toward smaller x, clipped by the C probes.
	 */
	private void stepFallLeft(long dtMs) {
		fallTime += dtMs;
		if (fallTime > fallDuration) { fallTime = fallDuration; }
		// Integer form of v·t − g·t²/2. With jumpVelocity 300, gravity 600 and fallTime 500: (600
		// − 300) / 2 = 150, times 500 / 1000 gives 75, so posY becomes groundY − 75.
		long y = (2 * jumpVelocity - gravity * fallTime / 1000L) / 2L * fallTime / 1000L;
		posY = (int)(groundY - y);

		// No return here, so the horizontal move below still runs in the step that hands over to
		// state 19.
		if (fallTime == fallDuration) { startState19(); }

		int nx = posX - fallAccel.advance(dtMs);

			// The first probe that canPass sets nx so that this probe lands on the x coordinate
			// getFlags returns for it; later probes are not checked.
			for (int i=0;i<bodyCountB;i++) {
				if (tileMap.canPass(mapOffsetX, mapOffsetY, nx+bodyOffsetsC[i][0], posY+bodyOffsetsC[i][1])) {
					int row = tileMap.getFlags(nx+bodyOffsetsC[i][0], posY+bodyOffsetsC[i][1]);
				nx = row - bodyOffsetsC[i][0];
				break;
			}
		}

			// If any probe is inside a left wall, the position goes to stopAtLeftWall at probe 0
			// and the clipped nx is dropped.
			boolean cols = false;
			for (int i=0;i<bodyCountB;i++) {
				if (tileMap.isLeftWall(mapOffsetX, mapOffsetY, nx+bodyOffsetsC[i][0], posY+bodyOffsetsC[i][1])) {
					cols = true; break;
				}
			}
		if (!cols) {
		    posX = nx;
		} else {
			int row = tileMap.stopAtLeftWall(nx+bodyOffsetsC[0][0]);
		    posX = row - bodyOffsetsC[0][0];
		}
	}

	/**
	 * Mirror of stepFallLeft for mode 2: adds the drift, uses the D probes, uses getIndex for the
	 * clip and calls the right-wall methods.
	 */
	private void stepFallRight(long dtMs) {
		fallTime += dtMs;
		if (fallTime > fallDuration) { fallTime = fallDuration; }
		long y = (2 * jumpVelocity - gravity * fallTime / 1000L) / 2L * fallTime / 1000L;
		posY = (int)(groundY - y);

		if (fallTime == fallDuration) { startState19(); }


		int nx = posX + fallAccel.advance(dtMs);

			for (int i=0;i<bodyCountB;i++) {
				if (tileMap.canPass(mapOffsetX, mapOffsetY, nx+bodyOffsetsD[i][0], posY+bodyOffsetsD[i][1])) {
					int row = tileMap.getIndex(nx+bodyOffsetsD[i][0], posY+bodyOffsetsD[i][1]);
				nx = row - bodyOffsetsD[i][0];
				break;
			}
		}

			boolean cols = false;
			for (int i=0;i<bodyCountB;i++) {
				if (tileMap.isRightWall(mapOffsetX, mapOffsetY, nx+bodyOffsetsD[i][0], posY+bodyOffsetsD[i][1])) {
					cols = true; break;
				}
			}
			if (!cols) {
				posX = nx;
			} else {
				int row = tileMap.stopAtRightWall(nx+bodyOffsetsD[0][0]);
				posX = row - bodyOffsetsD[0][0];
			}
	}

	/**
	 * State 23: follows the jumpHeight arc on slideTime, with the same horizontal drift and
	 * clipping as stepFall for the current mode.
	 */
	private void stepJumpLeft(long dtMs) {
		slideTime += dtMs;
		if (slideTime > slideDuration) slideTime = slideDuration;
		long y = (2 * jumpHeight - gravity * slideTime / 1000L) / 2L * slideTime / 1000L;
		posY = (int)(groundY - y);

		// Returns here, unlike stepFallLeft, so the last step of the arc makes no horizontal move.
		if (slideTime == slideDuration) { startState19(); return; }

		if (this.mode==1) {
			int nx = posX - fallAccel.advance(dtMs);
			for (int i=0;i<bodyCountB;i++) {
				if (tileMap.canPass(mapOffsetX, mapOffsetY, nx+bodyOffsetsC[i][0], this.posY+bodyOffsetsC[i][1])) {
					int row = tileMap.getFlags(nx+bodyOffsetsC[i][0], this.posY+bodyOffsetsC[i][1]);
					nx = row - bodyOffsetsC[i][0];
					break;
				}
			}
					boolean cols = false;
				for (int i=0;i<bodyCountB;i++) {
					if (tileMap.isLeftWall(mapOffsetX, mapOffsetY, nx+bodyOffsetsC[i][0], this.posY+bodyOffsetsC[i][1])) {
						cols = true; break;
					}
				}
			if (!cols) {
				posX = nx;
			} else {
				int row = tileMap.stopAtLeftWall(nx+bodyOffsetsC[0][0]);
				posX = row - bodyOffsetsC[0][0];
			}
		} else if (this.mode==2) {
			int nx = posX + fallAccel.advance(dtMs);
				for (int i=0;i<bodyCountB;i++) {
					if (tileMap.canPass(mapOffsetX, mapOffsetY, nx+bodyOffsetsD[i][0], this.posY+bodyOffsetsD[i][1])) {
						int row = tileMap.getIndex(nx+bodyOffsetsD[i][0], this.posY+bodyOffsetsD[i][1]);
				nx = row - bodyOffsetsD[i][0];
				break;
			}
		}
				boolean cols = false;
				for (int i=0;i<bodyCountB;i++) {
					if (tileMap.isRightWall(mapOffsetX, mapOffsetY, nx+bodyOffsetsD[i][0], this.posY+bodyOffsetsD[i][1])) {
						cols = true; break;
					}
				}
				if (!cols) {
					posX = nx;
				} else {
					int row = tileMap.stopAtRightWall(nx+bodyOffsetsD[0][0]);
					posX = row - bodyOffsetsD[0][0];
				}
			}
	}

	/**
	 * State 22: the same arc as state 23 but with no horizontal move, ending in state 5 rather
	 * than state 19.
	 */
	private void stepJumpPhase(long dtMs) {
		slideTime += dtMs;
		if (slideTime > slideDuration) slideTime = slideDuration;
		long y = (2 * jumpHeight - gravity * slideTime / 1000L) / 2L * slideTime / 1000L;
		posY = (int)(groundY - y);
		if (slideTime == slideDuration) { startState5(); return; }
	}

	/**
	 * Vertical arc of state 14 only; the sideways steering comes from handleInput.
	 */
	private void stepSlide(long dtMs) {
		fallTime += dtMs;
		if (fallTime > fallDuration) { fallTime = fallDuration; }
		long y = (2 * jumpVelocity - gravity * fallTime / 1000L) / 2L * fallTime / 1000L;
		posY = (int)(groundY - y);

		// Ends in state 5, whose fall restarts from the height reached here.
		if (fallTime == fallDuration) { startState5(); return; }
	}

	/**
	 * States 8 and 21 in mode 1: moves toward smaller x by brakeAccel, stops at left walls found
	 * by the feet probes, then follows the ground using the A probes.
	 */
	private void stepBrakeLeft(long dtMs) {
		int nx = posX - brakeAccel.advance(dtMs);
		boolean grounded = false;
		boolean cols = false;
		for (int i=0;i<feetCount;i++) {
			if (tileMap.isLeftWall(mapOffsetX, mapOffsetY, nx+feetOffsetsA[i][0], posY+feetOffsetsA[i][1])) { cols = true; break; }
		}
		if (!cols) {
			posX = nx;
		} else {
			int row = tileMap.stopAtLeftWall(nx+feetOffsetsA[0][0]);
			posX = row - feetOffsetsA[0][0];
		}
		if (!grounded) {
			boolean body = false;
			for (int i=0;i<bodyCountA;i++) {
				if (tileMap.canPass(mapOffsetX, mapOffsetY, posX+bodyOffsetsA[i][0], posY+bodyOffsetsA[i][1])) { body = true; break; }
			}
			// Ground following: when posY differs from snapToFloor(posY) and no body point canPass,
			// posY snaps to snapToFloor taken half a getTileHeight() further down.
			if (posY != tileMap.snapToFloor(posY) && !body) {
					int ty = tileMap.snapToFloor(posY + tileMap.getTileHeight()/2);
				posY = ty;
			}
			boolean grow = false;
			for (int i=0;i<bodyCountA;i++) {
				if (tileMap.isGround(mapOffsetX, mapOffsetY, posX+bodyOffsetsA[i][0], posY+bodyOffsetsA[i][1])) { grow = true; break; }
			}
			for (int i=0;i<bodyCountA;i++) {
				if (tileMap.canPass(mapOffsetX, mapOffsetY, posX+bodyOffsetsA[i][0], posY+bodyOffsetsA[i][1])) { grow = true; break; }
			}
			// Falls into state 5 only when no body point is isGround or canPass at the final
			// position.
			if (!grow) startState5();
		}
	}

	/**
	 * Mirror of stepBrakeLeft for mode 2: adds to posX, tests the B feet and body probes and calls
	 * the right-wall methods.
	 */
	private void stepBrakeRight(long dtMs) {
		int nx = posX + brakeAccel.advance(dtMs);
		boolean grounded = false;
		boolean cols = false;
		for (int i=0;i<feetCount;i++) {
			if (tileMap.isRightWall(mapOffsetX, mapOffsetY, nx+feetOffsetsB[i][0], posY+feetOffsetsB[i][1])) { cols = true; break; }
		}
		if (!cols) {
			posX = nx;
		} else {
			int row = tileMap.stopAtRightWall(nx+feetOffsetsB[0][0]);
			posX = row - feetOffsetsB[0][0];
		}
		if (!grounded) {
			boolean body = false;
			for (int i=0;i<bodyCountA;i++) {
				if (tileMap.canPass(mapOffsetX, mapOffsetY, posX+bodyOffsetsB[i][0], posY+bodyOffsetsB[i][1])) { body = true; break; }
			}
			if (posY != tileMap.snapToFloor(posY) && !body) {
					int ty = tileMap.snapToFloor(posY + tileMap.getTileHeight()/2);
					posY = ty;
				}
			boolean grown = false;
			for (int i=0;i<bodyCountA;i++) {
				if (tileMap.isGround(mapOffsetX, mapOffsetY, posX+bodyOffsetsB[i][0], posY+bodyOffsetsB[i][1])) { grown = true; break; }
			}
			for (int i=0;i<bodyCountA;i++) {
				if (tileMap.canPass(mapOffsetX, mapOffsetY, posX+bodyOffsetsB[i][0], posY+bodyOffsetsB[i][1])) { grown = true; break; }
			}
			if (!grown) startState5();
		}
	}

	/**
	 * State 9 in mode 1: makes the same moves as stepBrakeLeft and is also driven by brakeAccel,
	 * so its speed follows the skid's timer.
	 */
	private void stepWalkLeft(long dtMs) {
		int nx = posX - brakeAccel.advance(dtMs);
		boolean grounded = false;
		boolean cols = false;
		for (int i=0;i<feetCount;i++) {
			if (tileMap.isLeftWall(mapOffsetX, mapOffsetY, nx+feetOffsetsA[i][0], posY+feetOffsetsA[i][1])) { cols = true; break; }
		}
		if (!cols) {
			posX = nx;
		} else {
			int row = tileMap.stopAtLeftWall(nx+feetOffsetsA[0][0]);
			posX = row - feetOffsetsA[0][0];
		}
		if (!grounded) {
			boolean body = false;
			for (int i=0;i<bodyCountA;i++) {
				if (tileMap.canPass(mapOffsetX, mapOffsetY, posX+bodyOffsetsA[i][0], posY+bodyOffsetsA[i][1])) { body = true; break; }
			}
			if (posY != tileMap.snapToFloor(posY) && !body) {
					int ty = tileMap.snapToFloor(posY + tileMap.getTileHeight()/2);
				posY = ty;
			}
			boolean grow = false;
			for (int i=0;i<bodyCountA;i++) {
				if (tileMap.isGround(mapOffsetX, mapOffsetY, posX+bodyOffsetsA[i][0], posY+bodyOffsetsA[i][1])) { grow = true; break; }
			}
			for (int i=0;i<bodyCountA;i++) {
				if (tileMap.canPass(mapOffsetX, mapOffsetY, posX+bodyOffsetsA[i][0], posY+bodyOffsetsA[i][1])) { grow = true; break; }
			}
			if (!grow) {
				// no ground below: go to falling state
				startState5();
			}
		}
	}

	/**
	 * Mirror of stepWalkLeft using the B feet and body probes.
	 */
	private void stepWalkRight(long dtMs) {
		int nx = posX + brakeAccel.advance(dtMs);
		boolean grounded = false;
		boolean cols = false;
		for (int i=0;i<feetCount;i++) {
			if (tileMap.isRightWall(mapOffsetX, mapOffsetY, nx+feetOffsetsB[i][0], posY+feetOffsetsB[i][1])) { cols = true; break; }
		}
		if (!cols) {
			posX = nx;
		} else {
			int row = tileMap.stopAtRightWall(nx+feetOffsetsB[0][0]);
			posX = row - feetOffsetsB[0][0];
		}
		if (!grounded) {
			boolean body = false;
			for (int i=0;i<bodyCountA;i++) {
				if (tileMap.canPass(mapOffsetX, mapOffsetY, posX+bodyOffsetsB[i][0], posY+bodyOffsetsB[i][1])) { body = true; break; }
			}
			if (posY != tileMap.snapToFloor(posY) && !body) {
					int ty = tileMap.snapToFloor(posY + tileMap.getTileHeight()/2);
					posY = ty;
				}
			boolean grown = false;
			for (int i=0;i<bodyCountA;i++) {
				if (tileMap.isGround(mapOffsetX, mapOffsetY, posX+bodyOffsetsB[i][0], posY+bodyOffsetsB[i][1])) { grown = true; break; }
			}
			for (int i=0;i<bodyCountA;i++) {
				if (tileMap.canPass(mapOffsetX, mapOffsetY, posX+bodyOffsetsB[i][0], posY+bodyOffsetsB[i][1])) { grown = true; break; }
			}
			if (!grown) startState5();
		}
	}

	/**
	 * State 7 in mode 1: runs by runAccel, clips with the C probes, stops at left walls, then
	 * follows the ground using the A probes and falls into state 19 rather than state 5.
	 */
	private void stepDashLeft(long dtMs) {
		int nx = posX - runAccel.advance(dtMs);
			for (int i=0;i<bodyCountB;i++) {
				if (tileMap.canPass(mapOffsetX, mapOffsetY, nx+bodyOffsetsC[i][0], posY+bodyOffsetsC[i][1])) {
					int row = tileMap.getFlags(nx+bodyOffsetsC[i][0], posY+bodyOffsetsC[i][1]);
				nx = row - bodyOffsetsC[i][0];
				break;
			}
		}
		boolean grounded = false;
		boolean cols = false;
		for (int i=0;i<feetCount;i++) {
			if (tileMap.isLeftWall(mapOffsetX, mapOffsetY, nx+feetOffsetsA[i][0], posY+feetOffsetsA[i][1])) { cols = true; break; }
		}
		if (!cols) {
			posX = nx;
		} else {
			int row = tileMap.stopAtLeftWall(nx+feetOffsetsA[0][0]);
			posX = row - feetOffsetsA[0][0];
			// hit a wall: stop and skid
			startState8();
		}
		// This test still runs after a wall hit, so a missing floor starts state 19 after state 8
		// in the same step, and state 19 is the one that stays.
		if (!grounded) {
			boolean body = false;
			for (int i=0;i<bodyCountA;i++) {
				if (tileMap.canPass(mapOffsetX, mapOffsetY, posX+bodyOffsetsA[i][0], posY+bodyOffsetsA[i][1])) { body = true; break; }
			}
			if (posY != tileMap.snapToFloor(posY) && !body) {
				int ty = tileMap.snapToFloor(posY + tileMap.getTileHeight()/2);
				posY = ty;
			}
			boolean grow = false;
			for (int i=0;i<bodyCountA;i++) {
				if (tileMap.isGround(mapOffsetX, mapOffsetY, posX+bodyOffsetsA[i][0], posY+bodyOffsetsA[i][1])) { grow = true; break; }
			}
			for (int i=0;i<bodyCountA;i++) {
				if (tileMap.canPass(mapOffsetX, mapOffsetY, posX+bodyOffsetsA[i][0], posY+bodyOffsetsA[i][1])) { grow = true; break; }
			}
			if (!grow) startState19();
		}
	}

	/**
	 * Mirror of stepDashLeft for mode 2 using the B tables; here the wall test comes straight
	 * after the move, with no canPass clip first.
	 */
	private void stepDashRight(long dtMs) {
		int nx = posX + runAccel.advance(dtMs);
		boolean grounded = false;
		boolean cols = false;
		for (int i=0;i<feetCount;i++) {
			if (tileMap.isRightWall(mapOffsetX, mapOffsetY, nx+feetOffsetsB[i][0], posY+feetOffsetsB[i][1])) { cols = true; break; }
		}
		if (!cols) {
			posX = nx;
		} else {
			int row = tileMap.stopAtRightWall(nx+feetOffsetsB[0][0]);
			posX = row - feetOffsetsB[0][0];
			startState8();
		}
		if (!grounded) {
			boolean body = false;
			for (int i=0;i<bodyCountA;i++) {
				if (tileMap.canPass(mapOffsetX, mapOffsetY, posX+bodyOffsetsB[i][0], posY+bodyOffsetsB[i][1])) { body = true; break; }
			}
			if (posY != tileMap.snapToFloor(posY) && !body) {
			    int ty = tileMap.snapToFloor(posY + tileMap.getTileHeight()/2);
				posY = ty;
			}
			boolean grown = false;
			for (int i=0;i<bodyCountA;i++) {
				if (tileMap.isGround(mapOffsetX, mapOffsetY, posX+bodyOffsetsB[i][0], posY+bodyOffsetsB[i][1])) { grown = true; break; }
			}
			for (int i=0;i<bodyCountA;i++) {
				if (tileMap.canPass(mapOffsetX, mapOffsetY, posX+bodyOffsetsB[i][0], posY+bodyOffsetsB[i][1])) { grown = true; break; }
			}
			if (!grown) startState19();
		}
	}

	/**
	 * State 4 in mode 1: walks toward smaller x by walkAccel. A foot probe that canPass takes
	 * priority over the wall test and ground following.
	 */
	private void stepLandLeft(long dtMs) {
		int nx = posX - walkAccel.advance(dtMs);
		boolean grounded = false;
		boolean cols = false;
		for (int i=0;i<feetCount;i++) {
			// The first passing foot probe aligns posX to the x that getIndex returns for it, and
			// the step ends there, so in that step no wall is checked and no fall can start.
			if (tileMap.canPass(mapOffsetX, mapOffsetY, nx+feetOffsetsA[i][0], posY+feetOffsetsA[i][1])) {
				grounded = true;
				posX = tileMap.getIndex(nx+feetOffsetsA[i][0], posY+feetOffsetsA[i][1]) - feetOffsetsA[i][0];
				break;
			}
		}
		if (grounded) return;
		boolean body = false;
		for (int i=0;i<feetCount;i++) {
			if (tileMap.isLeftWall(mapOffsetX, mapOffsetY, nx+feetOffsetsA[i][0], posY+feetOffsetsA[i][1])) { body = true; break; }
		}
		if (!body) {
			posX = nx;
		} else {
			int row = tileMap.stopAtLeftWall(nx+feetOffsetsA[0][0]);
			posX = row - feetOffsetsA[0][0];
		}
		if (!grounded) {
			boolean grow = false;
			for (int i=0;i<bodyCountA;i++) {
				if (tileMap.canPass(mapOffsetX, mapOffsetY, posX+bodyOffsetsA[i][0], posY+bodyOffsetsA[i][1])) { grow = true; break; }
			}
			if (posY != tileMap.snapToFloor(posY) && !grow) {
				int ty = tileMap.snapToFloor(posY + tileMap.getTileHeight()/2);
				posY = ty;
			}
			boolean grown = false;
			for (int i=0;i<bodyCountA;i++) {
				if (tileMap.isGround(mapOffsetX, mapOffsetY, posX+bodyOffsetsA[i][0], posY+bodyOffsetsA[i][1])) { grown = true; break; }
			}
			for (int i=0;i<bodyCountA;i++) {
				if (tileMap.canPass(mapOffsetX, mapOffsetY, posX+bodyOffsetsA[i][0], posY+bodyOffsetsA[i][1])) { grown = true; break; }
			}
			if (!grown) startState5();
		}
	}

	/**
	 * Mirror of stepLandLeft for mode 2 using the B feet and body probes.
	 */
	private void stepLandRight(long dtMs) {
		int nx = posX + walkAccel.advance(dtMs);
		boolean grounded = false;
		boolean cols = false;
		for (int i=0;i<feetCount;i++) {
			if (tileMap.canPass(mapOffsetX, mapOffsetY, nx+feetOffsetsB[i][0], posY+feetOffsetsB[i][1])) {
				grounded = true;
				posX = tileMap.getIndex(nx+feetOffsetsB[i][0], posY+feetOffsetsB[i][1]) - feetOffsetsB[i][0];
				break;
			}
		}
		if (grounded) return;
		boolean body = false;
		for (int i=0;i<feetCount;i++) {
			if (tileMap.isRightWall(mapOffsetX, mapOffsetY, nx+feetOffsetsB[i][0], posY+feetOffsetsB[i][1])) { body = true; break; }
		}
		if (!body) {
			posX = nx;
		} else {
			int row = tileMap.stopAtRightWall(nx+feetOffsetsB[0][0]);
			posX = row - feetOffsetsB[0][0];
		}
		if (!grounded) {
			boolean grow = false;
			for (int i=0;i<bodyCountA;i++) {
				if (tileMap.canPass(mapOffsetX, mapOffsetY, posX+bodyOffsetsB[i][0], posY+bodyOffsetsB[i][1])) { grow = true; break; }
			}
			if (posY != tileMap.snapToFloor(posY) && !grow) {
			    int ty = tileMap.snapToFloor(posY + tileMap.getTileHeight()/2);
			    posY = ty;
			}
			boolean grown = false;
			for (int i=0;i<bodyCountA;i++) {
				if (tileMap.isGround(mapOffsetX, mapOffsetY, posX+bodyOffsetsB[i][0], posY+bodyOffsetsB[i][1])) { grown = true; break; }
			}
			for (int i=0;i<bodyCountA;i++) {
				if (tileMap.canPass(mapOffsetX, mapOffsetY, posX+bodyOffsetsB[i][0], posY+bodyOffsetsB[i][1])) { grown = true; break; }
			}
			if (!grown) startState5();
		}
	}

	/**
	 * State 19: drifts by fallAccel in the mode's direction, falls from groundY, and lands into
	 * state 7 either on a passing body probe or through the slope scan.
	 */
	private void stepRise(long dtMs) {
		if (this.mode==1) {
			int nx = posX - fallAccel.advance(dtMs);
			for (int i=0;i<bodyCountB;i++) {
				if (tileMap.canPass(mapOffsetX, mapOffsetY, nx+bodyOffsetsC[i][0], posY+bodyOffsetsC[i][1])) {
					int row = tileMap.getFlags(nx+bodyOffsetsC[i][0], posY+bodyOffsetsC[i][1]);
					nx = row - bodyOffsetsC[i][0];
					break;
				}
			}
				boolean cols = false;
				for (int i=0;i<bodyCountB;i++) {
					if (tileMap.isLeftWall(mapOffsetX, mapOffsetY, nx+bodyOffsetsC[i][0], posY+bodyOffsetsC[i][1])) {
						cols = true;
						break;
					}
				}
			if (!cols) {
				posX = nx;
			} else {
				int row = tileMap.stopAtLeftWall(nx+bodyOffsetsC[0][0]);
				posX = row - bodyOffsetsC[0][0];
			}
		} else if (this.mode==2) {
			int nx = posX + fallAccel.advance(dtMs);
				for (int i=0;i<bodyCountB;i++) {
					if (tileMap.canPass(mapOffsetX, mapOffsetY, nx+bodyOffsetsD[i][0], posY+bodyOffsetsD[i][1])) {
						int row = tileMap.getIndex(nx+bodyOffsetsD[i][0], posY+bodyOffsetsD[i][1]);
						nx = row - bodyOffsetsD[i][0];
						break;
					}
				}
				boolean cols = false;
				for (int i=0;i<bodyCountB;i++) {
					if (tileMap.isRightWall(mapOffsetX, mapOffsetY, nx+bodyOffsetsD[i][0], posY+bodyOffsetsD[i][1])) {
						cols = true;
						break;
					}
				}
			if (!cols) {
				posX = nx;
			} else {
				int row = tileMap.stopAtRightWall(nx+bodyOffsetsD[0][0]);
				posX = row - bodyOffsetsD[0][0];
			}
		}

		// fall under gravity, at most 15 pixels per step
		fallTime += dtMs;
		// The target is g·t²/2 below groundY: gravity 600 and fallTime 200 give
		// 600·200·200/1000000/2 = 12. Because the target comes from groundY and not from posY, a
		// capped step catches up on later steps.
		long s = gravity * fallTime * fallTime / 1000L / 1000L / 2L;
        if ((int)(groundY + s) - posY > 15) { posY += 15; } else { posY = (int)(groundY + s); }

		if (this.mode==1) {
			for (int i=0;i<bodyCountA;i++) {
				if (tileMap.canPass(mapOffsetX, mapOffsetY, posX+bodyOffsetsA[i][0], posY+bodyOffsetsA[i][1])) {
					// Puts posY one past the value getCol returns for the first passing probe,
					// then starts state 7.
					posY = tileMap.getCol(posX+bodyOffsetsA[i][0], posY+bodyOffsetsA[i][1])+1;
					startState7(); return;
				}
			}

		} else if (this.mode==2) {
			for (int i=0;i<bodyCountA;i++) {
				if (tileMap.canPass(mapOffsetX, mapOffsetY, posX+bodyOffsetsB[i][0], posY+bodyOffsetsB[i][1])) {
					posY = tileMap.getCol(posX+bodyOffsetsB[i][0], posY+bodyOffsetsB[i][1])+1;
					startState7(); return;
				}
			}
		}

		if (this.mode==1) {
			// Each isGround probe starts as a landing candidate. If isRisingSlope holds and posY is
			// still above risingSlopeY, the probe is dropped; otherwise posY snaps to risingSlopeY.
			// A false isFallingSlope, or posY at or past fallingSlopeY, ends the scan with a landing.
			// Any other probe is cleared and the scan goes on.
			boolean fallHit = false;
			for (int i=0;i<bodyCountA;i++) {
				if (tileMap.isGround(mapOffsetX, mapOffsetY, posX + bodyOffsetsA[i][0], posY + bodyOffsetsA[i][1])) {
					fallHit = true;
					if (tileMap.isRisingSlope(posX + bodyOffsetsB[i][0], posY + bodyOffsetsB[i][1])) {
						if (posY < tileMap.risingSlopeY(posX + bodyOffsetsB[i][0], posY + bodyOffsetsB[i][1])) { fallHit = false; continue; }
						posY = tileMap.risingSlopeY(posX + bodyOffsetsB[i][0], posY + bodyOffsetsB[i][1]);
					}
					if (!tileMap.isFallingSlope(posX+bodyOffsetsA[i][0], posY+bodyOffsetsA[i][1])) { break; }
					if (posY >= tileMap.fallingSlopeY(posX + bodyOffsetsB[i][0], posY + bodyOffsetsB[i][1])) { posY = tileMap.fallingSlopeY(posX + bodyOffsetsB[i][0], posY + bodyOffsetsB[i][1]); break; }
					fallHit = false;
				}
			}
			// On a landing, posY snaps to snapToFloor of the final posY before state 7 starts.
			if (fallHit) {
				posY = tileMap.snapToFloor(posY);
				startState7();
			}
			return;
		}
		if (this.mode==2) {
			// Same scan as in mode 1, except that isGround reads the B probes.
			boolean fallHit = false;
			for (int i=0;i<bodyCountA;i++) {
				if (tileMap.isGround(mapOffsetX, mapOffsetY, posX + bodyOffsetsB[i][0], posY + bodyOffsetsB[i][1])) {
					fallHit = true;
					if (tileMap.isRisingSlope(posX + bodyOffsetsB[i][0], posY + bodyOffsetsB[i][1])) {
						if (posY < tileMap.risingSlopeY(posX + bodyOffsetsB[i][0], posY + bodyOffsetsB[i][1])) { fallHit = false; continue; }
						posY = tileMap.risingSlopeY(posX + bodyOffsetsB[i][0], posY + bodyOffsetsB[i][1]);
					}
					if (!tileMap.isFallingSlope(posX+bodyOffsetsA[i][0], posY+bodyOffsetsA[i][1])) { break; }
					if (posY >= tileMap.fallingSlopeY(posX + bodyOffsetsB[i][0], posY + bodyOffsetsB[i][1])) { posY = tileMap.fallingSlopeY(posX + bodyOffsetsB[i][0], posY + bodyOffsetsB[i][1]); break; }
					fallHit = false;
				}
			}
			if (fallHit) {
				posY = tileMap.snapToFloor(posY);
				startState7();
			}
			return;
		}
	}

	/**
	 * State 10: for under 200 ms, moves up and sideways by the same walkAccel distance, toward
	 * smaller x in mode 2 and larger x in mode 1, then starts state 5.
	 */
	private void stepRecoil(long dtMs) {
		if (this.mode==2) {
			airTime += dtMs;
			// The time is checked before moving. With 60 ms steps, airTime reads 60, 120 and 180,
			// then 240 ends the recoil without a fourth move.
			if (airTime >= 200L) { startState5(); return; }
		
			int delta = walkAccel.advance(dtMs);
			// Subtracting moves against the direction in which the fall formulas add distance.
			posY = posY - delta;
		
			int nx = posX - delta;
				for (int i=0;i<bodyCountB;i++) {
					if (tileMap.canPass(mapOffsetX, mapOffsetY, nx+bodyOffsetsC[i][0], posY+bodyOffsetsC[i][1])) {
						int row = tileMap.getFlags(nx+bodyOffsetsC[i][0], posY+bodyOffsetsC[i][1]);
					nx = row - bodyOffsetsC[i][0];
					break;
				}
			}
				boolean cols = false;
				for (int i=0;i<bodyCountB;i++) {
					if (tileMap.isLeftWall(mapOffsetX, mapOffsetY, nx+bodyOffsetsC[i][0], posY+bodyOffsetsC[i][1])) {
						cols = true; break;
					}
				}
			if (!cols) { posX = nx; } else {
				int row = tileMap.stopAtLeftWall(nx+bodyOffsetsC[0][0]);
				posX = row - bodyOffsetsC[0][0];
			}
		} else if (this.mode==1) {
			airTime += dtMs;
			if (airTime >= 200L) { startState5(); return; }

			int delta = walkAccel.advance(dtMs);
			posY = posY - delta;
					int nx = posX + delta;
				for (int i=0;i<bodyCountB;i++) {
					if (tileMap.canPass(mapOffsetX, mapOffsetY, nx+bodyOffsetsD[i][0], posY+bodyOffsetsD[i][1])) {
						int row = tileMap.getIndex(nx+bodyOffsetsD[i][0], posY+bodyOffsetsD[i][1]);
						nx = row - bodyOffsetsD[i][0];
					break;
				}
			}
					boolean cols = false;
					for (int i=0;i<bodyCountB;i++) {
						if (tileMap.isRightWall(mapOffsetX, mapOffsetY, nx+bodyOffsetsD[i][0], posY+bodyOffsetsD[i][1])) {
							cols = true;
						break;
					}
			}
			if (!cols) {
				posX = nx;
			} else {
				int row = tileMap.stopAtRightWall(nx+bodyOffsetsD[0][0]);
				posX = row - bodyOffsetsD[0][0];
			}
		}
	}
	
	/**
	 * State 11: x and y change by the same slideAccel distance each step, and no Grid query is
	 * made.
	 */
	private void stepSideways(long dtMs) {
		// diagonal move: down and toward the facing side
		if (mode==1) {
			dashTime += dtMs;
			int delta = slideAccel.advance(dtMs);
			posX -= delta;
			posY += delta;
		} else if (mode==2) {
			dashTime += dtMs;
			int delta = slideAccel.advance(dtMs);
			posX += delta;
			posY += delta;
		}
	}

	/**
	 * State 5: the same capped gravity fall and landing tests as stepRise, without horizontal
	 * drift and landing into state 6; the fall starts from the groundY set by startState5.
	 */
	private void stepAirborne(long dtMs) {
		// fall under gravity, at most 15 pixels per step
		fallTime += dtMs;
		long s = gravity * fallTime * fallTime / 1000L / 1000L / 2L;
        if ((int)(groundY + s) - posY > 15) { posY += 15; } else { posY = (int)(groundY + s); }

		if (this.mode==1) {
			for (int i=0;i<bodyCountA;i++) {
				if (tileMap.canPass(mapOffsetX, mapOffsetY, posX+bodyOffsetsA[i][0], posY+bodyOffsetsA[i][1])) {
					posY = tileMap.getCol(posX+bodyOffsetsA[i][0], posY+bodyOffsetsA[i][1])+1;
					startState6(); return;
				}
			}

		} else if (this.mode==2) {
			for (int i=0;i<bodyCountA;i++) {
				if (tileMap.canPass(mapOffsetX, mapOffsetY, posX+bodyOffsetsB[i][0], posY+bodyOffsetsB[i][1])) {
					posY = tileMap.getCol(posX+bodyOffsetsB[i][0], posY+bodyOffsetsB[i][1])+1;
					startState6(); return;
				}
			}
		}

		if (this.mode==1) {
			boolean fallHit = false;
			for (int i=0;i<bodyCountA;i++) {
				if (tileMap.isGround(mapOffsetX, mapOffsetY, posX + bodyOffsetsA[i][0], posY + bodyOffsetsA[i][1])) {
					fallHit = true;
					if (tileMap.isRisingSlope(posX + bodyOffsetsB[i][0], posY + bodyOffsetsB[i][1])) {
						if (posY < tileMap.risingSlopeY(posX + bodyOffsetsB[i][0], posY + bodyOffsetsB[i][1])) { fallHit = false; continue; }
						posY = tileMap.risingSlopeY(posX + bodyOffsetsB[i][0], posY + bodyOffsetsB[i][1]);
					}
					if (!tileMap.isFallingSlope(posX+bodyOffsetsA[i][0], posY+bodyOffsetsA[i][1])) { break; }
					if (posY >= tileMap.fallingSlopeY(posX + bodyOffsetsB[i][0], posY + bodyOffsetsB[i][1])) { posY = tileMap.fallingSlopeY(posX + bodyOffsetsB[i][0], posY + bodyOffsetsB[i][1]); break; }
					fallHit = false;
				}
			}
			if (fallHit) {
				posY = tileMap.snapToFloor(posY);
				startState6();
			}
			return;
		}
		if (this.mode==2) {
			boolean fallHit = false;
			for (int i=0;i<bodyCountA;i++) {
				if (tileMap.isGround(mapOffsetX, mapOffsetY, posX + bodyOffsetsB[i][0], posY + bodyOffsetsB[i][1])) {
					fallHit = true;
					if (tileMap.isRisingSlope(posX + bodyOffsetsB[i][0], posY + bodyOffsetsB[i][1])) {
						if (posY < tileMap.risingSlopeY(posX + bodyOffsetsB[i][0], posY + bodyOffsetsB[i][1])) { fallHit = false; continue; }
						posY = tileMap.risingSlopeY(posX + bodyOffsetsB[i][0], posY + bodyOffsetsB[i][1]);
					}
					if (!tileMap.isFallingSlope(posX+bodyOffsetsA[i][0], posY+bodyOffsetsA[i][1])) { break; }
					if (posY >= tileMap.fallingSlopeY(posX + bodyOffsetsB[i][0], posY + bodyOffsetsB[i][1])) { posY = tileMap.fallingSlopeY(posX + bodyOffsetsB[i][0], posY + bodyOffsetsB[i][1]); break; }
					fallHit = false;
				}
			}
			if (fallHit) {
				posY = tileMap.snapToFloor(posY);
				startState6();
			}
			return;
		}
	}

	/**
	 * Runs the step for the current state; states 3, 6, 13, 16, 17 and 20 have no step here.
	 */
	private void updateState(long dtMs) {
		if (state == 1) {
			stateTime += dtMs;
			// After more than 1000 ms, a random value above 15 picks state 2 and any value up to
			// 15 picks state 3: 16 gives state 2, 15 gives state 3.
			if(stateTime > 1000L) {
				int rand = MathUtil.randomInt(0, 99);
				if (rand > 15) { startState2(); }
				else { startState3(); }
			}
		} else if (state ==2) {
			stateTime += dtMs;
			// State 2 returns to state 1 after more than 2000 ms, and state 1's timer then
			// restarts.
			if(stateTime > 2000L) { startState1(); }
		} else if (state == 3) {

		} else if (state == 4) {
			if (mode==1) { stepLandLeft(dtMs); }
			else if (mode==2) { stepLandRight(dtMs);}
		} else if (state == 11) {
			stepSideways(dtMs);
		} else if (state == 5) {
			stepAirborne(dtMs);
		} else if (state == 6) {
		} else if (state == 7) {
			if (mode==1) { stepDashLeft(dtMs); }
			else if (mode==2) { stepDashRight(dtMs); }
		} else if (state == 8) {
			if (mode==1) { stepBrakeLeft(dtMs); }
			else if (mode==2) { stepBrakeRight(dtMs); }
		} else if (state == 21) {
			if (mode==1) { stepBrakeLeft(dtMs); }
			else if (mode==2) { stepBrakeRight(dtMs); }
		} else if (state == 9) {
			if (mode==1) { stepWalkLeft(dtMs); }
			else if (mode==2) { stepWalkRight(dtMs); }
		} else if (state == 10) {
			stepRecoil(dtMs);
		} else if (state == 11) {
		} else if (state == 13) {
		} else if (state == 14) {
			stepSlide(dtMs);
		} else if (state == 20) {
		} else if (state == 18) {
			if (mode==1) { stepFallLeft(dtMs); }
			else if (mode==2) { stepFallRight(dtMs); }
		} else if (state == 19) {
			stepRise(dtMs);
		} else if (state == 22) {
			stepJumpPhase(dtMs);
		} else if (state == 23) {
			stepJumpLeft(dtMs);
		} else if (state == 12) {
			// Death arc rising at deathSpeed and pulled back by gravity. With deathSpeed 400,
			// gravity 800 and 500 ms, the rise is 400·500/1000 = 200 and the drop is
			// 800·500·500/1000000/2 = 100, so posY is deathY − 100; after 1000 ms it is back at
			// deathY.
			deathTime += dtMs;
			long s = gravity * deathTime * deathTime / 1000L / 1000L / 2L;
				int t = (int)(deathY - deathSpeed * deathTime / 1000L + s);
			posY = t;
			// tileMap.reset runs only once the arc has dropped below its start and past getBottom,
			// and it runs again on every later step that still meets this test.
			if (t > deathY && posY > tileMap.getBottom()) {
				tileMap.reset();
			}
		}
	}

	/** Reacts to the held keys according to the current state. */
	public void handleInput(long dtMs) {
		// In the idle states, keys 32800 or 4 choose mode 1 and keys 65664 or 16 choose mode 2,
		// each starting state 4. The third test can only match on 8200, because 4 and 16 are taken
		// first.
		if (state==1||state==2||state==3){
			if(KeyInput.isKeyHeld(32800)||KeyInput.isKeyHeld(4)) { setModeOne(); startState4(); }
			else if (KeyInput.isKeyHeld(65664)||KeyInput.isKeyHeld(16)) { setModeTwo(); startState4(); }
			else if (KeyInput.isKeyHeld(8200)||KeyInput.isKeyHeld(4)||KeyInput.isKeyHeld(16)){ startState13(); }
		} else if (state==4) {
			// Both tests run. Releasing the mode's keys starts state 17, then any of 8200, 4 or 16
			// starts state 13, which wins if both match. So holding 4 in mode 1, or 16 in mode 2,
			// leads to state 13.
			if (mode==1) {if(!KeyInput.isKeyHeld(32800)&&!KeyInput.isKeyHeld(4)) { startState17(); }
			if(KeyInput.isKeyHeld(8200)||KeyInput.isKeyHeld(4)||KeyInput.isKeyHeld(16)) { startState13(); }
			}else if (mode==2) {if(!KeyInput.isKeyHeld(65664)&&!KeyInput.isKeyHeld(16)) { startState17(); }
			if(KeyInput.isKeyHeld(8200)||KeyInput.isKeyHeld(4)||KeyInput.isKeyHeld(16)) { startState13(); }
			}
		} else if (state==17) {
			// Within 200 ms of entering state 17, a same-side key starts the state 7 run and an
			// opposite-side key turns and walks. With no key held, state 17 waits, and at 200 ms
			// it returns to state 1.
			crouchTime += dtMs;
			if (crouchTime < 200L) {
				if (mode==1) {if((KeyInput.isKeyHeld(32800)||KeyInput.isKeyHeld(4)) )
				{ startState7();}
				else { if((KeyInput.isKeyHeld(65664)||KeyInput.isKeyHeld(16))) { setModeTwo(); startState4(); }}
				}else if (mode==2) {if((KeyInput.isKeyHeld(65664)||KeyInput.isKeyHeld(16)) )
				{ startState7();}
				else { if((KeyInput.isKeyHeld(32800)||KeyInput.isKeyHeld(4)) ) { setModeOne(); startState4(); }}
				}
			}else {
				startState1();
			}
		} else if (state==11) {
			// Any of 8200, 4 or 16 ends state 11 with the state 18 arc.
			if(KeyInput.isKeyHeld(8200)||KeyInput.isKeyHeld(4)||KeyInput.isKeyHeld(16)) { startState18(); }
		} else if (state==7) {
			// Keys for the opposite side start the skid first; otherwise 8200, 4 or 16 starts
			// state 18, and 16896 also starts the skid. In mode 1, key 16 is matched as the
			// opposite side before the state 18 test.
			if (mode==1){if((KeyInput.isKeyHeld(65664)||KeyInput.isKeyHeld(16))) { startState8(); }
				else if(KeyInput.isKeyHeld(8200)||KeyInput.isKeyHeld(4)||KeyInput.isKeyHeld(16)) { startState18(); }
				else if (KeyInput.isKeyHeld(16896)) { startState8(); }
			}else if (mode==2) {if((KeyInput.isKeyHeld(32800)||KeyInput.isKeyHeld(4)) ) { startState8(); }
				else if(KeyInput.isKeyHeld(8200)||KeyInput.isKeyHeld(4)||KeyInput.isKeyHeld(16)) { startState18(); }
				else if (KeyInput.isKeyHeld(16896)) { startState8(); }
			}
		} else if (state==8) {
			// States 8 and 21 both count idleTime against maxIdleTime before moving to state 9.
			idleTime += dtMs;
			if (idleTime > maxIdleTime) { startState9(); }
		} else if (state==21) {
			idleTime += dtMs;
			if (idleTime > maxIdleTime) { startState9(); }
		} else if (state==14) {
			// Steering in state 14: the held side moves posX by jumpAccel with the same clip and
			// wall stop as the airborne steps, then sets the mode and animation directly. The
			// state stays 14 and no new event is registered.
			if(KeyInput.isKeyHeld(32800)||KeyInput.isKeyHeld(4)) {
				int nx = posX - jumpAccel.advance(dtMs);
					for (int i=0;i<bodyCountB;i++) {
						if (tileMap.canPass(mapOffsetX, mapOffsetY, nx+bodyOffsetsC[i][0], posY+bodyOffsetsC[i][1])) {
							int row = tileMap.getFlags(nx+bodyOffsetsC[i][0], posY+bodyOffsetsC[i][1]);
						nx = row - bodyOffsetsC[i][0];
						break;
					}
				}
					boolean cols = false;
					for (int i=0;i<bodyCountB;i++) {
						if (tileMap.isLeftWall(mapOffsetX, mapOffsetY, nx+bodyOffsetsC[i][0], posY+bodyOffsetsC[i][1])) {
							cols = true; break;
						}
					}
				if (!cols) { posX = nx; } else {
					int row = tileMap.stopAtLeftWall(nx+bodyOffsetsC[0][0]);
					posX = row - bodyOffsetsC[0][0];
				}
				// switch mode to match the pressed side
				setModeOne();
				startAnimation(15);
				return;
			} else if(KeyInput.isKeyHeld(65664)||KeyInput.isKeyHeld(16)) {
				int nx = posX + jumpAccel.advance(dtMs);
					for (int i=0;i<bodyCountB;i++) {
						if (tileMap.canPass(mapOffsetX, mapOffsetY, nx+bodyOffsetsD[i][0], posY+bodyOffsetsD[i][1])) {
							int row = tileMap.getIndex(nx+bodyOffsetsD[i][0], posY+bodyOffsetsD[i][1]);
						nx = row - bodyOffsetsD[i][0];
						break;
					}
				}
					boolean cols = false;
					for (int i=0;i<bodyCountB;i++) {
						if (tileMap.isRightWall(mapOffsetX, mapOffsetY, nx+bodyOffsetsD[i][0], posY+bodyOffsetsD[i][1])) {
							cols = true; break;
						}
					}
				if (!cols) { posX = nx; } else {
					int row = tileMap.stopAtRightWall(nx+bodyOffsetsD[0][0]);
					posX = row - bodyOffsetsD[0][0];
				}
				setModeTwo();
				startAnimation(15);
				return;
			}
		} else if (state==5) {
			// Same steering for state 5, using animation 4.
			if(KeyInput.isKeyHeld(32800)||KeyInput.isKeyHeld(4)) {
				int nx = posX - jumpAccel.advance(dtMs);
				for (int i=0;i<bodyCountB;i++) {
					if (tileMap.canPass(mapOffsetX, mapOffsetY, nx+bodyOffsetsC[i][0], posY+bodyOffsetsC[i][1])) {
						int row = tileMap.getFlags(nx+bodyOffsetsC[i][0], posY+bodyOffsetsC[i][1]);
					nx = row - bodyOffsetsC[i][0];
					break;
				}
			}
					boolean cols = false;
					for (int i=0;i<bodyCountB;i++) {
						if (tileMap.isLeftWall(mapOffsetX, mapOffsetY, nx+bodyOffsetsC[i][0], posY+bodyOffsetsC[i][1])) {
							cols = true; break;
						}
					}
				if (!cols) { posX = nx; } else {
					int row = tileMap.stopAtLeftWall(nx+bodyOffsetsC[0][0]);
					posX = row - bodyOffsetsC[0][0];
				}
				setModeOne();
				startAnimation(4);
				return;
			} else if(KeyInput.isKeyHeld(65664)||KeyInput.isKeyHeld(16)) {
				int nx = posX + jumpAccel.advance(dtMs);
				for (int i=0;i<bodyCountB;i++) {
					if (tileMap.canPass(mapOffsetX, mapOffsetY, nx+bodyOffsetsD[i][0], posY+bodyOffsetsD[i][1])) {
						int row = tileMap.getIndex(nx+bodyOffsetsD[i][0], posY+bodyOffsetsD[i][1]);
					nx = row - bodyOffsetsD[i][0];
					break;
				}
			}
					boolean cols = false;
					for (int i=0;i<bodyCountB;i++) {
						if (tileMap.isRightWall(mapOffsetX, mapOffsetY, nx+bodyOffsetsD[i][0], posY+bodyOffsetsD[i][1])) {
							cols = true; break;
						}
					}
				if (!cols) { posX = nx; } else {
					int row = tileMap.stopAtRightWall(nx+bodyOffsetsD[0][0]);
					posX = row - bodyOffsetsD[0][0];
				}
				setModeTwo();
				startAnimation(4);
				return;
			}
		} else if (state==18) {

			// The opposite side's key sets state directly, without a start method. Going from 18
			// to 14, or from 19 to 5, keeps fallTime, groundY and the animation, so the next step
			// continues the same curve under the other state's rules.
			if (mode==1) { if (KeyInput.isKeyHeld(65664)||KeyInput.isKeyHeld(16)) state = 14; }
			else if (mode==2) { if (KeyInput.isKeyHeld(32800)||KeyInput.isKeyHeld(4)) state = 14; }
		} else if (state==19) {

			if (mode==1) { if (KeyInput.isKeyHeld(65664)||KeyInput.isKeyHeld(16)) state = 5; }
			else if (mode==2) { if (KeyInput.isKeyHeld(32800)||KeyInput.isKeyHeld(4)) state = 5; }
		}
	}

	
	// Advances the logic and draws the sprite relative to the given view origin
   public void render(Graphics g, long elapsed, int qx, int qy) {
		// Logic advances before drawing, so each frame shows the position produced by this call's
		// step.
		updatePhysics(elapsed);
		if (flashing) {
			flashTime += elapsed;
		// On the frame where flashTime reaches 1500, the flash ends and the sprite is drawn
		// normally.
		if (flashTime >= 1500L) { flashing = false;  }
			else {
			flashCounter++;
			if (flashCounter % 2 == 0) {
				// while flashing alternate visibility by skipping draw calls
				if (mode==1) { sprite.update(elapsed); return; }
				else if (mode==2) { sprite.update(elapsed); return; }
			}
		}
		}
		// Draws at the position minus the view origin and passes elapsed on to the sprite.
		if (mode==1) { sprite.draw(g, elapsed, posX - qx, posY - qy); }
		else if(mode==2) { sprite.draw(g, elapsed, posX - qx, posY - qy); }
   }

	// callback from the sprite when a registered animation event fires
    public void onEvent(int type, int posX, int posY, int hoverX, String text) {
		// Events 6 and 9 return to idle, 13 starts state 14, 15 starts state 5 and 20 starts state
		// 19; type 12 and any other type are ignored.
		if (type == 6) { startState1(); }
		else if (type == 9) { startState1(); }
		else if (type != 12) {
			if (type == 13) { startState14(); }
			else if (type == 15) { startState5(); }
			else if (type == 20) { startState19(); }
		}
	}
}
