/*
 * Runs one ski-jump turn on a full-screen canvas. A GameLoop thread ticks about every 170 ms: it
 * applies the queued key press and release, updates wind, slope motion, flight, landing and a
 * score that sets the horizon height, then repaints and waits for the paint. Level geometry comes
 * from a numbered text resource through loadLevel, buildCurve, initTrack and buildHeights, which
 * startLevel runs only when the level index changes. paint projects hill rows from far to near
 * into a pseudo-3D view, so every loadImages stage and the level arrays must be ready before the
 * first repaint. When the loop stops, control passes to the game menu or the results screen,
 * depending on the flag the key handler set.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas {
	public static final int SCREEN_WIDTH = 176;
	public static final int SCREEN_HEIGHT = 208;
	public static final int TILE_SIZE = 8;
	/**
	 * Each charging tick sets powerBar to -SCROLL_STEP times a phase of 1 to 8, so the bar cycles
	 * between -93750 and -750000; paint divides by 10000, giving a gauge fill of 9 to 75 pixels.
	 */
	public static final int SCROLL_STEP = 93750;
	int scrollPhase = 0;
	/**
	 * Time the record hint stays visible, measured from lastFrameTime against the loop's clock.
	 */
	static final int HINT_DURATION = 2000; //ms
	/**
	 * Set to the loop's clock when a landing triggers the record hint; paint clears showHint once
	 * more than HINT_DURATION has passed.
	 */
	long lastFrameTime = 0; 
	public static final int PANEL_DARK = 0xFF0233EB;
	public static final int PANEL_COLOR = 0xFFFDDD2F; // hint box bg
	public static final int WHITE = 0xFFFFFFFF; // white
	public static final int SHADOW_COLOR = 0xFF9200A8; // hint text
 
	public static final int MODE_0 = 0, MODE_1 = 1, MODE_2 = 2, MODE_3 = 3, MODE_4 = 4;
	public static final int VIEW_0 = 0;
	public static final int VIEW_1 = 1;
	public static final int VIEW_2 = 2;

	private GameLoop gameLoop;
	private boolean running=false, pausedByHide=false;
	private Skoki3D game;
	private boolean keyPending, releasePending;
	private int pendingKey, pendingRelease;	
	public int state, savedState;
	/**
	 * Fixed-point motion state: distAcc and heightAcc hold the position times 10000, and each tick
	 * adds speed and vSpeed to them, scaled by frameMs / 1000. A negative vSpeed lowers
	 * heightReached, while landing needs a positive vSpeed that brings heightReached up to the
	 * hill value.
	 */
	long distAcc, heightAcc, speed, vSpeed, airSpeed, powerBar;
	/**
	 * Whole-unit position and height, taken from distAcc and heightAcc divided by 10000;
	 * distanceTraveled also indexes distances directly.
	 */
	short distanceTraveled, heightReached;
	int boost = 0, bonus = 0;
	/**
	 * 0 on the in-run before take-off, 1 in flight, 2 after landing. handleKeyRelease and the
	 * loop's ground-gap test set 1, the landing test sets 2, and dropping back under position 15
	 * returns it to 0.
	 */
	int jumpPhase = 0;
	boolean flipping = false, crashed = false, extraFlip = false;
	/**
	 * levelStarts, levelHeights and levelSegments come from the level file; checkpoints and
	 * heights hold one entry per drawn row, 15 units apart.
	 */
	public short[] levelStarts, levelHeights, checkpoints, heights, levelSegments;
	public short levelCount, checkpointCount;
	/**
	 * startOffset and endOffset are taken from levelStarts around the first steep segment;
	 * finishIndex is startOffset + 5 and always falls on a checkpoint; trackLength is the
	 * three-digit value from the level file.
	 */
	public short startOffset = 0, finishIndex = 0, endOffset, trackLength = 0;
	/**
	 * Row just before the checkpoint that passes startOffset + 2 * trackLength; paint draws the
	 * red marker line on that row.
	 */
	private int markerIndex = 0;
	/**
	 * distances holds the interpolated hill height for every unit position; pathY holds the
	 * per-row width factor used for the projected half-width.
	 */
	public short[] distances, pathY;
	public Random random = new Random();
	/**
	 * Starts at 100, so the first startLevel call for any level 0 to 8 differs from it and loads
	 * the level data.
	 */
	public int currentLevel = 100;

	private boolean paused = false;
	private boolean chargingJump = false;
	private boolean forceFinish = false;
	/**
	 * poseFrame indexes poseImages and the pose size tables; bannerSlot and bannerKind pick the
	 * banner cell drawn behind the pose. poseFrame keeps its last value when no branch in paint
	 * changes it.
	 */
	private int poseFrame = 2, bannerSlot = 0, bannerKind = 0;
	private int frameCount;
	/**
	 * Jump length in half-units, distanceTraveled - startOffset while airborne, shown as meters /
	 * 2 with a ,0 or ,5 decimal.
	 */
	private int meters = 0;
	private int hintX = 0, hintY = 0;
	private int fontHeight, resetCounter = 0;
	/**
	 * Style in tenths. Brakes, extra accelerations, the 0 key, short landings and crashes lower
	 * it; a flipped long landing raises it. It is capped at 200 when the turn ends on the ground.
	 */
	private short style = 200;
	/**
	 * Five random offsets from 0 to 15, one per judge; each note shown is style minus its offset,
	 * rounded down to a multiple of 5.
	 */
	private short[] styleSamples = new short[5];
	/**
	 * Wind components. resetTurn starts each within 500 of zero, the loop drifts them by up to 255
	 * at a time within ±3000, and getWindDirection reduces them to an icon cell.
	 */
	public int windX = 0, windY = 0;
	/**
	 * Gravity multiplier in thousandths, set from the wind cell each tick, from 920 to 1080.
	 */
	public int gravityStep = 0;
	/**
	 * Vertical acceleration multiplier in thousandths; brake raises it by 3 and accelerate lowers
	 * it by 3.
	 */
	private int dragFactor = 1000;
	/**
	 * pushForce opposes slope motion: 40 on the in-run, 100 after landing, 200 after a crash.
	 * speedFactor is the per-tick horizontal speed multiplier in flight, in thousandths.
	 */
	public int pushForce, speedFactor;
	boolean showHint = false, newRecord = false;
	public boolean ready = false;
	/**
	 * Ticks since the last wind change; resetTurn sets 10, so the first change comes on the second
	 * tick of the run.
	 */
	private short windTimer = 0;

	private Image mountainImage, hillFarImage, hillMidImage, hillNearImage, powerImage;
	private Image[] poseImages;
	private Image[][] animalFrames;
	private Image[] bannerImages;
	private Image airborneImage = null;
	private Image fireImage;
	public Image windImage;
	public Image[] waterImages;

	public Image signImage, stickImage, crashImage, spareImage, cloudImage;

	public Image mascotImage;

	public Image[] flameRedImages;

	public Image[] flameYellowImages;

	public Image[] flameBlueImages;

	public Image[] progressEndImages;

	public Image[] progressFillImages;

	public Image[] rabbitFrames;

	private boolean exitRequested = false;

	private boolean resultRequested = false;

	/**
	 * Wind cell of the previous tick. The loop calls brake or accelerate only when the cell
	 * changes, and 8 equals the neutral cell, so a neutral start triggers nothing.
	 */
	private byte lastWind = 8;
	public boolean calm = false;
	public boolean autoFlip = false;
	public boolean fastFall = false;
	public boolean turboOn = false;
	public boolean exiting = false;
	/**
	 * Each action guarded here can happen once per turn; resetTurn clears them.
	 */
	private boolean chargeUsed, forceUsed, flipUsed, releaseUsed, boostUsed;
	/**
	 * Ticks left before FIRE may start the run; startLevel sets 10 and the loop counts down while
	 * state is 1.
	 */
	private int countdown;
	static final int STYLE_STEP = 10;
	boolean finished = false;
	/**
	 * Projection scale, set per level to levelScales + 2.
	 */
	static int scale = 5;
	static final int LIMIT_B = 6;
	static final int LIMIT_C = 9;
	static final int LIMIT_D = 15;
	static final int FOCAL_LENGTH = 40;
	
	// per-level settings, indexes 0-8
	static final int[] levelTimes = { 55, 60, 80, 57, 70, 55, 80, 55, 100 };
	/**
	 * Per-level tables indexed by level number. Times, minimum times and rates shape the score
	 * before the finish; finish distances, point targets and limits shape it after landing; scales
	 * set the projection.
	 */
	static final int[] levelMinTimes = { 27, 30, 30, 35, 27, 30, 30, 30, 30 };
	static final int[] levelRates = { 250, 300, 300, 200, 300, 250, 320, 250, 470 };
	static final int[] levelFinishDist = { 240, 300, 450, 350, 300, 270, 400, 270, 650 };
	static final int[] levelSpawnLimits = { 200, 200, 300, 200, 230, 200, 270, 210, 300 };
	static final int[] levelPointTargets = { 50, 50, 80, 50, 60, 50, 80, 50, 80 };
	static final int[] levelPointLimits = { 20, 20, 40, 25, 30, 20, 40, 25, 45 };
	static final int[] levelScales = { 6, 5, 3, 5, 4, 5, 3, 5, 2 };
	static final int[] levelCounters = { 2, 2, 2, 2, 2, 2, 2, 2, 2 };
	/**
	 * Current level's values, written by startLevel and read statically by the loop.
	 */
	static int pointTarget = 50, pointLimit = 35, scoreStartDist = 0, spawnLimit = 200;
	/**
	 * Number of in-run rows after the first that paint treats specially; with 2, the first of them
	 * gets the progress bar and white band and the second only consumes the count.
	 */
	int drawCounter = 1;
	/**
	 * score is targetScore / 1000; paint adds it to groundY, which moves the projected horizon.
	 */
	int score, targetScore;
	int scrollBase, baseY;

	static final int AIR_SCALE = 1500;
	/**
	 * Clip sizes for poses 0 to 10, indexed by poseFrame; pose 10 is used with crashImage.
	 */
	static final int[] poseWidths = { 26, 20, 16, 21, 27, 27, 27, 38, 40, 38, 82 };
	static final int[] poseHeights = { 47, 39, 33, 45, 55, 51, 45, 51, 56, 48, 31 };
	/**
	 * Cell sizes in the banner strips, indexed [bannerKind][bannerSlot]. The strip is drawn
	 * shifted left by the cell's bannerOffsets entry, so the clip shows only that cell.
	 */
	static final int[][] bannerWidths = { { 16, 17, 20, 47 }, { 51 }, { 51 }, { 51 } };
	static final int[][] bannerHeights = { { 14, 22, 14, 22 }, { 57 }, { 51 }, { 45 } };
	static final int[] bannerOffsets = { 0, 16, 33, 56 };

	static final int SLOT_0 = 0, SLOT_1 = 1, SLOT_2 = 2, SLOT_3 = 3;

	static final int SLOT_4 = 4;
	static final int KIND_A = 0, KIND_B = 1;

	static final int KIND_C = 5, KIND_D = 6, KIND_E = 24;
	/**
	 * One entry per checkpoint row: the animalFrames row used for each of the three parts of the
	 * kind-A and kind-B groups, rolled at random by initTrack.
	 */
	static int[] animalAHead, animalBHead, animalAMid, animalBMid, animalATail, animalBTail;

	static final int ANCHOR_HCENTER_BOTTOM = Graphics.HCENTER | Graphics.BOTTOM; // 33
	/**
	 * Row and column pairs on a 33-pixel grid for the crash burst; paint draws the first
	 * burstCount of them, at most 16.
	 */
	static final int[][] burstSpots = {
			{4, 2}, {5, 3}, {3, 3}, {4, 3}, {4, 4}, {5, 1}, {3, 0}, {5, 4},
			{5, 2}, {5, 5}, {4, 0}, {3, 5}, {5, 0}, {2, 1}, {4, 5}, {4, 1},
			{1, 4}, {3, 1}, {3, 2}, {3, 4}, {2, 5}, {1, 2}, {2, 4}, {2, 3},
			{2, 2}, {1, 5}, {1, 0}, {2, 0}, {1, 1}, {1, 3}, {0, 4}, {0, 5},
			{0, 0}, {0, 2}, {0, 1}, {0, 3}
	};
	static final int LIMIT_F = 26, LIMIT_G = 18, LIMIT_H = 12, LIMIT_I = 48, LIMIT_J = 32, LIMIT_K = 22;
	static final int LIMIT_L = 100, LIMIT_M = 75, LIMIT_N = 6;
	private int burstCount = 0;
	private long lastKeyTime = 0, frameTime = 0;
	private int panelWidth;
	private Font font;

	/**
	 * Decorative actors drawn by paint and moved by the loop; resetTurn clears their active flags
	 * and the loop sets them.
	 */
	Mascot mascot;
	Flame flameLeft, flameRight, flameCenter;
	Rabbit rabbit;
	boolean rabbitActive = false, hasSpecial = false;
	int bestRef; // best jump distance, drawn as a blue line
	boolean skipNextRelease = false;
	/**
	 * Shared threshold: wind within ±250 counts as neutral, showResults writes it over the highest
	 * and lowest style samples, and the score after the finish changes by it per unit, in
	 * thousandths.
	 */
	static final int LIMIT_O = 250;

	// sine of 0..90 degrees, scaled by 1000000
	static int[] sinTable = {
			0, 17452, 34899, 52335, 69756, 87155, 104528, 121869,
			139173, 156434, 173648, 190808, 207911, 224951, 241921, 258819,
			275637, 292371, 309016, 325568, 342020, 358367, 374606, 390731,
			406736, 422618, 438371, 453990, 469471, 484809, 499999, 515038,
			529919, 544639, 559192, 573576, 587785, 601815, 615661, 629320,
			642787, 656059, 669130, 681998, 694658, 707106, 719339, 731353,
			743144, 754709, 766044, 777145, 788010, 798635, 809016, 819152,
			829037, 838670, 848048, 857167, 866025, 874619, 882947, 891006,
			898794, 906307, 913545, 920504, 927183, 933580, 939692, 945518,
			951056, 956304, 961261, 965925, 970295, 974370, 978147, 981627,
			984807, 987688, 990268, 992546, 994521, 996194, 997564, 998629,
			999390, 999847, 1000000
	};

	/**
	 * Sets up the font and hint position, sizes the notes panel and creates the actors; loadImages
	 * and startLevel supply images and level data later.
	 */
	public GameCanvas(Skoki3D midlet) {
		game = midlet;
		hintX = 58;
		hintY = 104;

		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		fontHeight = font.getHeight();
		ready = false;
		state = 0;

		// Panel width fits the widest note string "20,5" plus 7 pixels of padding.
		panelWidth = font.stringWidth("20,5") + 7;
		initObjects();		
	}

	/**
	 * The mascot starts at the right screen edge and moves 2 pixels per tick. Flames sit at x 30,
	 * 88 and 146 with random spreads of ±28 horizontally and ±24 vertically. The rabbit advances
	 * 10 percent of its row per hop.
	 */
	public void initObjects() {
		mascot = new Mascot(176, 2);
		flameLeft = new Flame(0, 30, 58, 50);
		flameCenter = new Flame(1, 88, 58, 50);
		flameRight = new Flame(2, 146, 58, 50);
		rabbit = new Rabbit(10);
	}

	/**
	 * Loads one batch per call, for stages 0 to 9, so loading can be spread over several calls.
	 * Stages 2, 3 and 6 to 8 fill arrays created by stages 1, 2 and 5, so the stages must run in
	 * order. Any exception ends the stage silently and leaves its remaining images null.
	 */
	public void loadImages(int imgLevel) {		
		try {
			switch (imgLevel) {
			default:
				break;
			case 0:				
				waterImages = new Image[2];
				waterImages[0]=Image.createImage("/b0.png"); 
				waterImages[1]=Image.createImage("/b1.png");
				stickImage = Image.createImage("/k.png");
				fireImage = Image.createImage("/sk.png");
				hillFarImage = Image.createImage("/f0.png");
				hillMidImage = Image.createImage("/f1.png");
				hillNearImage = Image.createImage("/f2.png");
				powerImage = Image.createImage("/ba.png");
				airborneImage = Image.createImage("/ci.png");		
				mountainImage = Image.createImage("/g.png");
				break;
			case 1:
				cloudImage = Image.createImage("/g1.png");
				windImage = Image.createImage("/a.png");
				crashImage = Image.createImage("/w.png");
				mascotImage=Image.createImage("/high/sam.png");
				flameRedImages = new Image[5];
				flameRedImages[0]=Image.createImage("/high/fr/fire_5.png");
				flameRedImages[1]=Image.createImage("/high/fr/fire_4.png");
				flameRedImages[2]=Image.createImage("/high/fr/fire_3.png");
				break;
			case 2:
				flameRedImages[3]=Image.createImage("/high/fr/fire_2.png");
				flameRedImages[4]=Image.createImage("/high/fr/fire_1.png");

				flameYellowImages = new Image[5];
				flameYellowImages[0]=Image.createImage("/high/fy/fire_5.png");
				flameYellowImages[1]=Image.createImage("/high/fy/fire_4.png");
				flameYellowImages[2]=Image.createImage("/high/fy/fire_3.png");
				flameYellowImages[3]=Image.createImage("/high/fy/fire_2.png");
				flameYellowImages[4]=Image.createImage("/high/fy/fire_1.png");

				flameBlueImages = new Image[5];
				flameBlueImages[0]=Image.createImage("/high/fb/fire_5.png");
				flameBlueImages[1]=Image.createImage("/high/fb/fire_4.png");
				break;
			case 3:
				flameBlueImages[2]=Image.createImage("/high/fb/fire_3.png");
				flameBlueImages[3]=Image.createImage("/high/fb/fire_2.png");
				flameBlueImages[4]=Image.createImage("/high/fb/fire_1.png");
				
				progressFillImages = new Image[5];
				progressFillImages[0]=Image.createImage("/high/prog/p1.png");
				progressFillImages[1]=Image.createImage("/high/prog/p2.png");
				progressFillImages[2]=Image.createImage("/high/prog/p3.png");
				progressFillImages[3]=Image.createImage("/high/prog/p4.png");
				progressFillImages[4]=Image.createImage("/high/prog/p5.png");
				progressEndImages = new Image[5];
				progressEndImages[0]=Image.createImage("/high/prog/l1.png");
				progressEndImages[1]=Image.createImage("/high/prog/l2.png");
				progressEndImages[2]=Image.createImage("/high/prog/l3.png");
				progressEndImages[3]=Image.createImage("/high/prog/l4.png");
				progressEndImages[4]=Image.createImage("/high/prog/l5.png");
				break;
			case 4:
				poseImages = new Image[10];
				for (int i = 0; i < 10; i++) {
					poseImages[i]=Image.createImage("/"+i+".png"); 
				}
				break;
			case 5:
				bannerImages = new Image[2];
				bannerImages[0]=Image.createImage("/nm.png"); 
				bannerImages[1]=Image.createImage("/n1.png"); 

				animalFrames = new Image[7][];
				animalFrames[0]=new Image[4];
				animalFrames[0][0]=Image.createImage("/c1.png");
				animalFrames[0][1]=Image.createImage("/c2.png");
				animalFrames[0][2]=Image.createImage("/c3.png");
				animalFrames[0][3]=Image.createImage("/c4.png");
				break;
			case 6:
				animalFrames[3]=new Image[4];
				animalFrames[3][0]=Image.createImage("/l1.png");
				animalFrames[3][1]=Image.createImage("/l2.png");
				animalFrames[3][2]=Image.createImage("/l3.png");
				animalFrames[3][3]=Image.createImage("/l4.png");
				
				animalFrames[4]=new Image[4];
				animalFrames[4][0]=Image.createImage("/p1.png");
				animalFrames[4][1]=Image.createImage("/p2.png");
				animalFrames[4][2]=Image.createImage("/p3.png");
				animalFrames[4][3]=Image.createImage("/p4.png");
				break;
			case 7:
				animalFrames[2]=new Image[4];
				animalFrames[2][0]=Image.createImage("/choinka1_1.png");
				animalFrames[2][1]=Image.createImage("/choinka1_2.png");
				animalFrames[2][2]=Image.createImage("/choinka1_3.png");
				animalFrames[2][3]=Image.createImage("/choinka1_4.png");		
				
				animalFrames[1]=new Image[4];
				animalFrames[1][0]=Image.createImage("/choinka2_1.png");
				animalFrames[1][1]=Image.createImage("/choinka2_2.png");
				animalFrames[1][2]=Image.createImage("/choinka2_3.png");
				animalFrames[1][3]=Image.createImage("/choinka2_4.png");
				
				animalFrames[5] = new Image[4];
				animalFrames[5][0]=Image.createImage("/high/balon_1.png");
				animalFrames[5][1]=Image.createImage("/high/balon_2.png");
				animalFrames[5][2]=Image.createImage("/high/balon_3.png");
				animalFrames[5][3]=Image.createImage("/high/balon_4.png");
				break; 
			case 8: 
				animalFrames[6] = new Image[4];
				animalFrames[6][0]=Image.createImage("/high/jel_1.png");
				animalFrames[6][1]=Image.createImage("/high/jel_2.png");
				animalFrames[6][2]=Image.createImage("/high/jel_3.png");
				animalFrames[6][3]=Image.createImage("/high/jel_4.png");
				break;
			case 9: 					
				rabbitFrames=new Image[2];
				rabbitFrames[0]=Image.createImage("/high/zajac1.png"); 
				rabbitFrames[1]=Image.createImage("/high/zajac2.png");								
				signImage=Image.createImage("/sw.png"); 			
				break;			
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Drops every image reference and requests garbage collection. Each array is dereferenced
	 * without a check, so every loadImages stage must have completed first.
	 */
	public void unloadImages() {
		waterImages[0]=null;
		waterImages[1]=null;
		waterImages=null;
		stickImage=null;
		fireImage=null;
		hillFarImage=null;
		hillMidImage=null;
		hillNearImage=null;
		powerImage=null;
		airborneImage=null;
		mountainImage=null;
		cloudImage=null;
		windImage=null;
		crashImage=null;
		mascotImage=null;
		for (int i = 0; i < 10; i++) {
			poseImages[i]=null;
		}
		poseImages = null;
		bannerImages[0]=null; 
		bannerImages[1]=null; 
		bannerImages = null;

		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 4; j++) {
				animalFrames[i][j]=null; 	
			}
			animalFrames[i]=null; 			
		}
		animalFrames = null;
		signImage=null; 	
		mascotImage=null;
		rabbitFrames[0]=null; 
		rabbitFrames[1]=null; 
		rabbitFrames = null;

		for (int i = 0; i < 5; i++) {
			progressEndImages[i]=null;
			progressFillImages[i]=null;
			flameRedImages[i]=null;
			flameYellowImages[i]=null;
			flameBlueImages[i]=null;	
		}
		progressEndImages=null;
		progressFillImages = null;
		flameRedImages = null;
		flameYellowImages = null;
		flameBlueImages = null;
		System.gc();
	}

	/**
	 * The thread loops while running is true; handleKeyPress clears it to end the turn.
	 */
	void startGameThread() {
		running = true;
		gameLoop = new GameLoop(this);
		gameLoop.start();
	}

	/**
	 * Leaves the game in the pause state after the canvas is shown again, and clears pausedByHide
	 * so the loop resumes ticking; FIRE then restores savedState.
	 */
	protected void showNotify() {
		if (pausedByHide) {
			state = 4;
			pausedByHide = false;
		}
	}

	/**
	 * Saves the current state once and forces the pause state. It is skipped while exiting or
	 * already paused, so savedState is never overwritten with the pause value.
	 */
	protected void hideNotify() {
		if (exiting) return;
		else if (pausedByHide) return;
		else if (state == 4) return;
		else {
			savedState = state;
			state = 4;
			pausedByHide = true;
		}
	}

	public void restoreState() {
		state = savedState;
	}

	/**
	 * Reloads level geometry only when the level changes, then resets the countdown, judge
	 * offsets, burst count and score for a new turn and enters countdown state 1.
	 */
	public void startLevel(int initLev) {
		if (currentLevel != initLev) {
			distances = null;
			levelStarts = null;
			checkpoints = null;
			heights = null;
			pathY = null;
			levelHeights = null;
			levelSegments = null;
			System.gc();

			loadLevel(initLev);
			short segPos;
			// Finds the first segment whose sine-table angle is 85 or more. The level must have
			// one, followed by at least three more points, or the loop or offsets run off the
			// arrays.
			for (segPos = 0; levelSegments[segPos] < 85; segPos++) {}
			// startOffset is where that steep segment ends and endOffset is two level points
			// further.
			startOffset = levelStarts[segPos + 1];
			endOffset = levelStarts[segPos + 3];

			buildCurve();
			// Chosen so the in-run score starts at the level time. For level 0, 1000 * (55 - 27) /
			// 250 = 112, so scoring starts 112 units before finishIndex, where 250 * 112 + 27000 =
			// 55000 gives score 55.
			scoreStartDist = finishIndex - 1000 * (levelTimes[initLev] - levelMinTimes[initLev]) / levelRates[initLev];
			pointTarget = levelPointTargets[initLev];
			pointLimit = levelPointLimits[initLev];
			scale = levelScales[initLev] + 2;
			spawnLimit = levelSpawnLimits[initLev];
			drawCounter = levelCounters[initLev];
			currentLevel = initLev;
		}

		countdown = 10;

		for (short i = 0; i < 5; i++) {
			styleSamples[i] = (short) (random.nextInt() & 0xf);
		}
		burstCount = 0;

		// score starts at the level time; the loop recomputes it only once distanceTraveled passes
		// scoreStartDist.
		score = levelTimes[initLev];
		targetScore = score * 1000;

		mascot.setMascotX(176);
		// placeRabbit reads checkpoints, so the level must already be loaded.
		rabbit.placeRabbit();

		state = 1; 
	}

	/**
	 * Clears all motion, boost and crash state that the loop thread reads.
	 */
	public void resetRound() {
		distAcc = 0;
		heightAcc = 0;
		speed = 0;
		vSpeed = 0;
		airSpeed = 0;
		distanceTraveled = 0;
		heightReached = 0;
		boost = 0;
		bonus = 0;
		jumpPhase = 0;
		flipping = false;
		crashed = false;
		extraFlip = false;
		powerBar = 0;
	}

	/**
	 * Resets per-turn physics factors, flags and one-shot actions, rolls a fresh wind, and decides
	 * whether this turn shows the special row sprite or the rabbit, never both.
	 */
	public void resetTurn() {
		scrollPhase = 0;
		showHint = newRecord = false;
		meters = 0;
		finished = false;
		lastWind = 8;
		dragFactor = 1000;
		gravityStep = 0;
		windX = 0;
		windY = 0;
		resetCounter = 0;
		pushForce = 40;
		speedFactor = 984;
		style = 200;
		forceFinish = false;
		resultRequested = false;
		exitRequested = false;
		exiting = false;
		boostUsed = false;
		releaseUsed = false;
		flipUsed = false;
		forceUsed = false;
		chargeUsed = false;
		windTimer = 10;

		// random initial wind
		if ((random.nextInt() & 7) > 3) windX += (random.nextInt() & 0x1f4);
		else windX -= (random.nextInt() & 0x1f4);
		// Masking with 0x1f4 keeps only some bits, giving each axis a magnitude of at most 500
		// with a random sign.
		if ((random.nextInt() & 7) > 3) windY += (random.nextInt() & 0x1f4);
		else windY -= (random.nextInt() & 0x1f4);

		// nextInt() % 3 may be negative, but it is 0 for about one call in three either way.
		hasSpecial = random.nextInt() % 3 == 0;
		if (!hasSpecial) rabbitActive = random.nextInt() % 3 == 0;
		else rabbitActive = false;
		mascot.active = false;
		flameLeft.active = false;
		flameCenter.active = false;
		flameRight.active = false;
		rabbit.active = false;
	}

	/**
	 * Picks one of five images by how far the position lies ahead of the jumper, in 30-unit bands:
	 * over 120 gives 4, 91 to 120 gives 3, down to 0 for 30 or less; 100 ahead gives 3. The end
	 * image is right-anchored at leftX and the fill image left-anchored at rightX.
	 */
	void drawProgressBar(Graphics g, int kind, int distance, int leftX, int rightX, int y) {
		int index = 4;
		int distFromNext = distance - distanceTraveled;

		if (distFromNext > 120) {
			index = 4;
		} else if (distFromNext > 90) {
			index = 3;
		} else if (distFromNext > 60) {
			index = 2;
		} else if (distFromNext > 30) {
			index = 1;
		} else {
			index = 0;
		}

		g.drawImage(progressEndImages[index], leftX, y, Graphics.TOP | Graphics.RIGHT);
		g.drawImage(progressFillImages[index], rightX, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Picks one of four frames by the same distance bands, using frame 3 beyond 90. Without
	 * progress, anything more than 120 ahead is skipped. KIND_A and KIND_B draw a three-sprite
	 * group whose rows come from the per-checkpoint tables at anchor; any other kind indexes
	 * animalFrames directly.
	 */
	void drawAnimal(Graphics g, int kind, int distance, int startX, int y, boolean progress, int anchor) {
		g.setClip(0, 0, 176, 208);
		int index = 3;	
		int distFromNext = distance - distanceTraveled;

		if (progress == false) {		
			if (distFromNext > 120) {
				return; 
			}
		}

		if (distFromNext > 90) {
			index = 3; // far
		} else if (distFromNext > 60) {
			index = 2; // mid
		} else if (distFromNext > 30) {
			index = 1; // near
		} else {
			index = 0;
		}

		if (kind == KIND_A) {
			int array = animalAHead[anchor];
			// Group layout relative to (startX, y): first sprite at (-15, -10), second at (+10,
			// -15), third at (0, 0).
			startX -= 15;
			y -= 10; 
			g.drawImage(animalFrames[array][index], startX, y, ANCHOR_HCENTER_BOTTOM);
			y -= 5;
			startX += 25; 
			array = animalAMid[anchor];
			g.drawImage(animalFrames[array][index], startX, y, ANCHOR_HCENTER_BOTTOM);
			startX -= 10;
			y += 15;
			array = animalATail[anchor];
			g.drawImage(animalFrames[array][index], startX, y, ANCHOR_HCENTER_BOTTOM);
		} else if (kind == KIND_B) {
			int array = animalBHead[anchor];
			startX -= 15;
			y -= 10; 
			g.drawImage(animalFrames[array][index], startX, y, ANCHOR_HCENTER_BOTTOM);
			y -= 5;
			startX += 25;
			array = animalBMid[anchor];
			g.drawImage(animalFrames[array][index], startX, y, ANCHOR_HCENTER_BOTTOM);
			startX -= 10;
			y += 15;
			array = animalBTail[anchor];
			g.drawImage(animalFrames[array][index], startX, y, ANCHOR_HCENTER_BOTTOM);
		} else {
			g.drawImage(animalFrames[kind][index], startX, y, ANCHOR_HCENTER_BOTTOM);
		}
	}

	/**
	 * Draws one frame: background and actors above the horizon; track rows from far to near with
	 * borders, bands, sprites and marker lines; then jumper, hint box, power gauge, result panels,
	 * wind icon and the countdown sign or pause panel. It reads the state the loop wrote during
	 * the same tick.
	 */
	public void paint(Graphics g) {
		int curY, prevY = 208;
		int prevIndex0 = 0, prevIndex1 = 0, centerX = 88;
		int p;
		int[] prevPos = new int[4], pos = new int[4];
		boolean prevFrameCollision = false;
		int bonusEnd3 = finishIndex + trackLength * 2;
		int boostCount = drawCounter;
		// Best jump for the current training or cup hill, counted from finishIndex.
		bestRef = game.jumpCanvas.training ? game.model.bestScores[game.jumpCanvas.trainingHill] : game.model.bestScores[game.jumpCanvas.cupHill];
		// Camera position, 5 units behind the jumper.
		int scroll = distanceTraveled - 5;
		int groundY;

		// On the ground groundY is 208 - distances[scroll]; in flight the jumper's gap above the
		// hill is first taken off the hill value, so groundY is larger.
		if (scroll < 0) groundY = 208 - (heightReached - (distances[5] - distances[0]));
		else {
			groundY = 208 - (distances[scroll] - (distances[distanceTraveled] - heightReached));
			// For five units after startOffset the camera drops by the height step between
			// startOffset - 1 and startOffset. Until finishIndex + 5, groundY is never smaller
			// than 208 - distances[startOffset - 1].
			if (distanceTraveled >= startOffset && distanceTraveled < startOffset + 5) {
				groundY -= distances[startOffset] - distances[startOffset - 1];
			}
			if (groundY < 208 - distances[startOffset-1] && distanceTraveled >= startOffset && distanceTraveled <= finishIndex + 5) {
				groundY = 208 - distances[startOffset - 1];
			}
		}	

		// baseY - groundY equals score, so a row's y works out, up to rounding, to 208 - scale *
		// score + 40 * scale * (baseY - 208 + height) / (checkpoint - scrollBase). Far rows
		// therefore converge on 208 - scale * score, and score sets the horizon.
		baseY = groundY + score;
		// The depth origin is 40 units behind the camera. The nearest drawn row is less than one
		// 15-unit step behind scroll, so every depth divisor stays above 25.
		scrollBase = scroll - 40;
		g.setClip(0, 0, 176, 208);
		g.setFont(font);
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, 176, 208);
		g.setColor(0, 0, 0);
		// The next line advances p to the first checkpoint ahead of the camera, so the track must
		// extend past scroll.
		p = 1;		

		while (checkpoints[p] <= scroll) p++;		

		// Horizon y from the farthest checkpoint; background and actors are drawn only when it is
		// on screen.
		curY = 208 - (scale * baseY - FOCAL_LENGTH * (scale * baseY - scale * (208 - heights[checkpointCount - 1])) * 1000 / (checkpoints[checkpointCount - 1] - scrollBase) / 1000 - scale * groundY);

		// Background spacing runs from 20 on the first row to 10 near the last, in proportion to
		// the height still below the jumper's row. The next loop raises it by 3 until the
		// mountain's bottom is at y 100 or above.
		int hilly = 10 + (10 * (heights[checkpointCount - 1] - heights[p]) * 1000) / (heights[checkpointCount - 1] - heights[0]) / 1000;

		// draw background if on screen
		if (curY > 0) {			
			while ((curY - 2 * hilly) - 20 - 100 > 0) hilly += 3;			
			// Clipping to curY keeps the background above the horizon.
			g.setClip(0, 0, 176, curY);
			g.drawImage(mountainImage, 0, curY - 2 * hilly - 20, Graphics.BOTTOM | Graphics.LEFT);
			g.drawImage(cloudImage, 0, curY - hilly - 20, Graphics.BOTTOM | Graphics.LEFT);
			g.drawImage(cloudImage, 81, curY - 20, Graphics.BOTTOM | Graphics.LEFT);
			g.drawImage(cloudImage, -95, curY - 20, Graphics.BOTTOM | Graphics.LEFT);

			// Flames and mascot are drawn, and so animated, only while the horizon is on screen.
			flameLeft.drawFlame(g, curY - 4 * hilly - 30);
			flameCenter.drawFlame(g, curY - 4 * hilly - 30);
			flameRight.drawFlame(g, curY - 4 * hilly - 30);

			if (!newRecord)mascot.drawMascot(g, curY - 4 * hilly - 20);

			if (distanceTraveled > bonusEnd3 && jumpPhase == 2) {
				g.setClip(0, 0, 176, curY);
			}

			// Hill sprite set by distance to the last checkpoint: hillNearImage while more than
			// 100 units remain, hillMidImage within 100, hillFarImage within 50, each with wider
			// spacing.
			if (distanceTraveled < checkpoints[checkpointCount - 1] - 100) {
				g.drawImage(hillNearImage, centerX, curY + 18, Graphics.BOTTOM | Graphics.RIGHT);
				g.drawImage(hillNearImage, centerX, curY + 18, Graphics.BOTTOM | Graphics.LEFT);

				g.drawImage(hillNearImage, centerX, curY - 12, ANCHOR_HCENTER_BOTTOM);
				g.drawImage(hillNearImage, centerX - 11, curY - 12, Graphics.BOTTOM | Graphics.RIGHT);
				g.drawImage(hillNearImage, centerX + 11, curY - 12, Graphics.BOTTOM | Graphics.LEFT);

				g.drawImage(hillNearImage, centerX - 16, curY - 6, Graphics.BOTTOM | Graphics.RIGHT);
				g.drawImage(hillNearImage, centerX + 16, curY - 6, Graphics.BOTTOM | Graphics.LEFT);

				g.drawImage(hillNearImage, centerX, curY, Graphics.BOTTOM | Graphics.RIGHT);
				g.drawImage(hillNearImage, centerX, curY, Graphics.BOTTOM | Graphics.LEFT);

				g.drawImage(hillNearImage, centerX - 22, curY, Graphics.BOTTOM | Graphics.RIGHT);
				g.drawImage(hillNearImage, centerX + 22, curY, Graphics.BOTTOM | Graphics.LEFT);
			} else if (distanceTraveled < checkpoints[checkpointCount - 1] - 50) {
				g.drawImage(hillMidImage, centerX, curY + 27, Graphics.BOTTOM | Graphics.RIGHT);
				g.drawImage(hillMidImage, centerX, curY + 27, Graphics.BOTTOM | Graphics.LEFT);

				g.drawImage(hillMidImage, centerX, curY - 18, ANCHOR_HCENTER_BOTTOM);
				g.drawImage(hillMidImage, centerX - 16, curY - 18, Graphics.BOTTOM | Graphics.RIGHT);
				g.drawImage(hillMidImage, centerX + 16, curY - 18, Graphics.BOTTOM | Graphics.LEFT);

				g.drawImage(hillMidImage, centerX - 24, curY - 9, Graphics.BOTTOM | Graphics.RIGHT);
				g.drawImage(hillMidImage, centerX + 24, curY - 9, Graphics.BOTTOM | Graphics.LEFT);

				g.drawImage(hillMidImage, centerX, curY, Graphics.BOTTOM | Graphics.RIGHT);
				g.drawImage(hillMidImage, centerX, curY, Graphics.BOTTOM | Graphics.LEFT);

				g.drawImage(hillMidImage, centerX - 32, curY, Graphics.BOTTOM | Graphics.RIGHT);
				g.drawImage(hillMidImage, centerX + 32, curY, Graphics.BOTTOM | Graphics.LEFT);
			} else {
				g.drawImage(hillFarImage, centerX, curY + 39, Graphics.BOTTOM | Graphics.RIGHT);
				g.drawImage(hillFarImage, centerX, curY + 39, Graphics.BOTTOM | Graphics.LEFT);

				g.drawImage(hillFarImage, centerX, curY - 26, ANCHOR_HCENTER_BOTTOM);
				g.drawImage(hillFarImage, centerX - 24, curY - 26, Graphics.BOTTOM | Graphics.RIGHT);
				g.drawImage(hillFarImage, centerX + 24, curY - 26, Graphics.BOTTOM | Graphics.LEFT);

				g.drawImage(hillFarImage, centerX - 36, curY - 13, Graphics.BOTTOM | Graphics.RIGHT);
				g.drawImage(hillFarImage, centerX + 36, curY - 13, Graphics.BOTTOM | Graphics.LEFT);

				g.drawImage(hillFarImage, centerX, curY, Graphics.BOTTOM | Graphics.RIGHT);
				g.drawImage(hillFarImage, centerX, curY, Graphics.BOTTOM | Graphics.LEFT);

				g.drawImage(hillFarImage, centerX - 48, curY, Graphics.BOTTOM | Graphics.RIGHT);
				g.drawImage(hillFarImage, centerX + 48, curY, Graphics.BOTTOM | Graphics.LEFT);
			}
		}
		g.setStrokeStyle(Graphics.SOLID);
		g.setColor(0xFF000000); //black
		g.setColor(0xFF000000); //black

		// track segments, drawn from far to near
		for (int i = checkpointCount - 1; i >= p - 1; i--) {
			// Row half-width is 40 * pathY / depth; with pathY 104 at depth 80 it is 52 pixels
			// each side of x 88.
			int spreadX = 40 * pathY[i] * 1000 / (checkpoints[i] - scrollBase) / 1000;			
			int skokower = centerX - spreadX;
			int skokow = centerX + spreadX;

			// Same projection as the horizon, applied to this row's height.
			curY = 208 - (scale * baseY - FOCAL_LENGTH * (scale * baseY - scale * (208 - heights[i])) * 1000 / (checkpoints[i] - scrollBase) / 1000 - scale * groundY);

			// In-run rows, shown until the jumper passes finishIndex + 5. The first of them draws
			// a solid crossbar and switches to dotted strokes; later ones draw border lines from
			// the previous row's points.
			if (distanceTraveled <= finishIndex + 5 && checkpoints[i] <= finishIndex) {
				// in-run borders
				int halfWidth = 360000 / (checkpoints[i] - scrollBase) / 1000;

				// Border half-width is 360 / depth, e.g. 6 pixels at depth 60.
				pos[0] = centerX + halfWidth;				
				pos[1] = centerX - halfWidth;
				if (!prevFrameCollision) {
					g.setClip(0, 0, 176, 208);
					g.setColor(0xFF000000);
					g.drawLine(skokower, curY, skokow, curY);

					for (int j = 0; j < 2; j++) {
						prevPos[j]=pos[j];
					}
					
					curY++;
					prevFrameCollision = true;
					g.setStrokeStyle(Graphics.DOTTED);
				} else {					
					// boostCount counts down from drawCounter over the rows after the first. Only
					// the row where it reaches 1 draws the progress bar, a kind-5 sprite and a
					// white band, and all rows that consume it skip the kind-3, kind-4 and kind-A
					// sprites.
					if (boostCount > 0) {
						boostCount--;						
						if (boostCount == 1) {
							drawProgressBar(g, 0, checkpoints[i], prevIndex0, prevIndex1, prevY);
							drawAnimal(g, KIND_C, checkpoints[i], skokower - (skokow - skokower) / 2, curY, true, 0);
							g.setClip(prevIndex0, prevY, prevIndex1 - prevIndex0, curY - prevY);
							g.setColor(WHITE);
							g.fillRect(prevIndex0, prevY, prevIndex1 - prevIndex0, curY - prevY);
							g.setClip(0, 0, 176, 208);
							g.setColor(0xFF000000);
						}
					} else {
						// Rows above the screen draw nothing but still record their y and edges,
						// so the next row's band and lines start from them.
						if (curY < 0) {				
							prevY = curY;
							prevIndex0 = skokower;
							prevIndex1 = skokow;
							prevPos[0] = pos[0];
							prevPos[1] = pos[1];
							continue;
						}
						drawAnimal(g, 3, checkpoints[i], skokower, curY, true, 0);
						drawAnimal(g, 4, checkpoints[i], skokow, curY, true, 0);
						if (skokower > 20 && i % 2 == 0) {
							drawAnimal(g, KIND_A, checkpoints[i] - 40, skokower - 30, curY, true, i);
						}
					}
					if (skokower > 20 && i % 2 == 0) {
						drawAnimal(g, KIND_B, checkpoints[i] - 40, skokow + 30, curY, true, i);
					}
					g.setClip(0, 0, 176, 208);
					for (int j = 0; j < 2; j++) {
						g.drawLine(prevPos[j], prevY, pos[j], curY);
						prevPos[j] = pos[j];
					}					
				}
			} else {
				if (curY < 0) {				
					prevY = curY;					
					prevIndex0 = skokower;
					prevIndex1 = skokow;					
					continue;
				}	
				// Once the left edge is off screen, the row spans the full width from -1 to 176.
				if (skokower < 0) {
					skokower = -1;
					skokow = 176;
				}

				// Even rows fill the band up to the previous row with waterImages[0], giving
				// alternating stripes with odd rows; a second copy 20 pixels down covers bands
				// taller than 20.
				if (i % 2 == 0) {
					g.setClip(skokower, prevY, skokow - skokower, curY - prevY);

					if (curY - prevY > 20) g.drawImage(waterImages[0], centerX, prevY + 20, Graphics.TOP | Graphics.HCENTER);
					g.drawImage(waterImages[0], centerX, prevY, Graphics.TOP | Graphics.HCENTER);

					if (skokower > 0) {
						// On turns with hasSpecial, row 24 shows the kind-6 sprite instead of the
						// kind-A group.
						if (hasSpecial && i == KIND_E) drawAnimal(g, KIND_D, checkpoints[i], skokow + 15, curY + 10, true, 0);
						else drawAnimal(g, KIND_A, checkpoints[i] - 40, skokow + 20, curY, true, i);

						drawAnimal(g, KIND_B, checkpoints[i] - 40, skokower - 20, curY, true, i);
					}
				} else {
					// Odd-row bands are filled only before spawnLimit or within four rows of the
					// camera; otherwise the white background shows.
					if (checkpoints[i] < spawnLimit || i < p + 4) {

						g.setClip(skokower, prevY, skokow - skokower, curY - prevY);

						if (curY - prevY > 20) g.drawImage(waterImages[1], centerX, prevY + 20, Graphics.TOP | Graphics.HCENTER);
						g.drawImage(waterImages[1], centerX, prevY, Graphics.TOP | Graphics.HCENTER);
					}
					if (prevIndex0 > 0) {
						drawAnimal(g, 3, checkpoints[i], prevIndex0, prevY + 5, false, 0);

						if (i != 23) drawAnimal(g, 4, checkpoints[i], prevIndex1, prevY + 5, false, 0);
					}
				}
				// distance marker line
				if (i == markerIndex ) {
					g.setClip(0, 0, 176, 208);
					int lineY = 208 - (scale * baseY - FOCAL_LENGTH * (scale * baseY - scale * (208 - distances[bonusEnd3])) * 1000 / (bonusEnd3 - scrollBase) / 1000 - scale * groundY);
					g.setColor(0xFFFF0000); //red
					g.drawLine(skokower, lineY, skokow, lineY);
				}
				// best jump line
				if ( bestRef + finishIndex >= checkpoints[i] && bestRef + finishIndex <= checkpoints[i + 1] ) {
					g.setClip(0, 0, 176, 208);
					int lineY = 208 - (scale * baseY - FOCAL_LENGTH * (scale * baseY - scale * (208 - distances[bestRef + finishIndex])) * 1000 / (bestRef + finishIndex - scrollBase) / 1000 - scale * groundY);
					g.setColor(0xFF0000FF); //blue
					g.drawLine(skokower, lineY, skokow, lineY);
				}
				if (i == rabbit.targetSegment ) {
					rabbit.drawRabbit(g, skokower, skokow, prevY);
				}
			}
			prevIndex0 = skokower;
			prevIndex1 = skokow;
			prevY = curY;
		}

		g.setClip(0, 0, 176, 208);

		// jumper pose
		if (jumpPhase == 0) {
			// On the in-run, poses 0, 1 and 2 follow distance under 1, 10 and 15; past 15 the last
			// pose stays until take-off.
			if (distanceTraveled < 1) poseFrame = 0;
			else if (distanceTraveled < 10) poseFrame = 1;
			else if (distanceTraveled < 15) poseFrame = 2;
		} else if (jumpPhase == 2) {
			// After landing, pose 9 is used on segments with angle under 15 beyond the red marker
			// position, pose 8 otherwise.
			if (getSegmentIndex(distanceTraveled) < 15 && distanceTraveled >= finishIndex + 2 * trackLength) {
				poseFrame = 9;
			} else {
				poseFrame = 8;
			}
		} else if (jumpPhase == 1) {
			// In flight, boost 0, 2 or 4 gives poses 4, 5 or 6; flipping overrides with 7 and
			// turbo with 4.
			poseFrame = boost / 2 + 4;

			if (flipping) {
				poseFrame = 7;
			} else if (turboOn) {
				poseFrame = 4;
			}
		}

		if (jumpPhase == 1 && poseFrame >= 4 && poseFrame <= 6 ) {
			// Shadow offset by the jumper's height above the hill: a gap of 20 puts it 35 pixels
			// left of centre, at y 203.
			g.drawImage(airborneImage, centerX - (distances[distanceTraveled] - heightReached) * AIR_SCALE / 1000 - 5, 208 - (distances[distanceTraveled] - heightReached) / 2 + 5, Graphics.HCENTER | Graphics.VCENTER);
		}
		
		int yospace = 10, yspace = 0;

		// A crash draws crashImage in pose 10's clip and adds the burst sprites.
		if (jumpPhase == 2 && crashed) {
			poseFrame = 10;

			g.setClip(centerX - poseWidths[poseFrame] / 2, 208 - yospace - poseHeights[poseFrame], poseWidths[poseFrame], poseHeights[poseFrame]);
			g.drawImage(crashImage, centerX - poseWidths[poseFrame] / 2, 208 - yospace, Graphics.BOTTOM | Graphics.LEFT);
			g.setClip(0, 0, 176, 208);

			// burstCount keeps growing in the loop; only the first 16 spots are drawn.
			if (burstCount > 16) burstCount = 16;
			
			for (int z = 0; z < burstCount; z++) {
				try {
					g.drawImage(stickImage, burstSpots[z][1] * 33, 30 + burstSpots[z][0] * 33, Graphics.HCENTER | Graphics.VCENTER);
				} catch (Exception e) {

				}
			}
		} else {			
			// Poses 0..9 come from poseImages by poseFrame. Each pose has a matching banner
			// cell. Pose 10 uses crashImage only.
			if (poseFrame < 4) {
				// Poses 0 to 3 and 7 to 9 use banner kind 0 in the slot listed. Poses 4 to 6 use
				// kind 1 and sit 20 pixels higher, with their banner a further 10 up.
				bannerSlot = 0;
				bannerKind = KIND_A;
			} else if (poseFrame < 7) {
				yospace = 20;
				bannerSlot = 0;
				bannerKind = KIND_B;
				yspace = 10;
			} else if (poseFrame == 7) {
				bannerSlot = SLOT_1;
				bannerKind = KIND_A;
			} else if (poseFrame == 8) {
				bannerSlot = SLOT_2;
				bannerKind = KIND_A;
			} else if (poseFrame == 9) {
				bannerSlot = SLOT_3;
				bannerKind = KIND_A;
				yspace = 3;
			}
			int ofs = bannerOffsets[bannerSlot];

			g.setClip(centerX - bannerWidths[bannerKind][bannerSlot] / 2, 208 - yospace - yspace - bannerHeights[bannerKind][bannerSlot] / 2, bannerWidths[bannerKind][bannerSlot], bannerHeights[bannerKind][bannerSlot]);
			// The strip is shifted left by the cell's offset so the clip above shows only that
			// cell, centred on x 88.
			g.drawImage(bannerImages[bannerKind], centerX - ofs - bannerWidths[bannerKind][bannerSlot] / 2, 208 - yospace - yspace + bannerHeights[bannerKind][bannerSlot] / 2, Graphics.BOTTOM | Graphics.LEFT);

			g.setClip(centerX - poseWidths[poseFrame] / 2, 208 - yospace - poseHeights[poseFrame], poseWidths[poseFrame], poseHeights[poseFrame]);
			g.drawImage(poseImages[poseFrame], centerX - poseWidths[poseFrame] / 2, 208 - yospace, Graphics.BOTTOM | Graphics.LEFT);
		}

		if (showHint) {
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.setColor(PANEL_COLOR);
			// The box spans hintX - 20 to hintX + 80, i.e. 38 to 138 with hintX 58, centred on 88
			// like the text.
			g.fillRect(hintX - 20, 3, 100, fontHeight * 2 + 6);
			g.setColor(0xFF000000);
			g.drawLine(hintX - 20, 3, hintX + 80, 3);
			g.drawLine(hintX - 20, fontHeight * 2 + 9, hintX + 80, fontHeight * 2 + 9);
			g.drawLine(hintX - 20, 3, hintX - 20, fontHeight * 2 + 9);
			g.drawLine(hintX + 80, 3, hintX + 80, fontHeight * 2 + 9);

			g.setColor(SHADOW_COLOR);
			g.drawString(SoundPlayer.getText(31), 88, 6, Graphics.TOP | Graphics.HCENTER);
			g.drawString(SoundPlayer.getText(32), 88, 6 + fontHeight, Graphics.TOP | Graphics.HCENTER);
			g.setColor(0xFF000000);

			// Reads the loop's clock, so the hint can only be shown once startGameThread has run.
			if (gameLoop.now - lastFrameTime > HINT_DURATION) {
				showHint = false;
			}
		}
		g.setClip(0, 0, 176, 208);

		// Power gauge shown until 50 units past finishIndex.
		if (distanceTraveled < finishIndex + 50) {
			g.setStrokeStyle(Graphics.SOLID);
			g.setColor(0); //black
			g.drawRect(2, 112, 7, 76);
			// powerBar is zero or negative. -375000 gives a clip from y 151 of height 37, showing
			// the bottom 37 pixels of powerImage, whose bottom sits at 188.
			g.setClip(3, 208 + (int) (powerBar / 10000) - 20, 7, -(int) (powerBar / 10000));
			g.drawImage(powerImage, 3, 188, Graphics.BOTTOM | Graphics.LEFT);
		}

		// distance and style notes after the jump
		if (finished) {
			// meters are half-units: 251 gives 251 / 2 = 125 and 251 * 5 - 1250 = 5, shown as
			// "125,5m".
			String raport = "" + meters / 2 + "," + (meters * 5 - meters / 2 * 10) + "m";

			int width = font.stringWidth(raport) + 6;

			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.setColor(PANEL_DARK);
			g.fillRect(176 - panelWidth, 208 - fontHeight * 5 - 4, panelWidth, fontHeight * 5 + 4);

			g.setColor(0xFF000000);
			g.drawRect(176 - panelWidth, 208 - fontHeight * 5 - 4, panelWidth - 1, fontHeight * 5 + 3);

			g.setColor(PANEL_DARK);
			g.fillRect(0, 208 - fontHeight - 3, width, fontHeight + 3);

			g.setColor(0xFF000000);
			g.drawRect(0, 208 - fontHeight - 3, width, fontHeight + 2);

			g.setColor(WHITE);

			for (short i = 0; i < 5; i++) {
				// Style 200 with offset 7 gives 193, rounded down to 190 and shown as "19,0"; the
				// five notes stack upward from the bottom right.
				short note = (short) ((style - styleSamples[i]) / 5 * 5);
				g.drawString("" + note / 10 + "," + (note - (note / 10 * 10)), 174, 208 - fontHeight * i - 2, Graphics.BOTTOM | Graphics.RIGHT);
			}

			g.drawString(raport, width - 2, 207, Graphics.BOTTOM | Graphics.RIGHT);
		}

		// The wind strip is shifted 10 pixels per direction cell behind a 10 by 10 clip.
		byte wind = getWindDirection();
		g.setClip(156, 1, 19, 19);
		g.drawImage(fireImage, 156, 1, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 176, 208);
		g.setClip(165, 3, 10, 10);
		g.drawImage(windImage, 165 - 10 * wind, 3, Graphics.TOP | Graphics.LEFT);

		// Countdown sign: the left cell always, plus a second cell once countdown is below zero
		// and FIRE can start.
		if (state == 1) {
			g.setClip(0, 2, 13, 13);
			g.drawImage(signImage, -8, 2, Graphics.TOP | Graphics.LEFT);
			if (countdown < 0) {
				g.setClip(3, 4, 8, 8);
				g.drawImage(signImage, 3, 2, Graphics.TOP | Graphics.LEFT);
			}
		} else if (state == 4) {
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.setColor(PANEL_DARK);
			g.fillRect(20, 50, 136, 6 * (fontHeight + 1));
			g.setColor(WHITE);
			g.drawRect(20, 50, 136, 6 * (fontHeight + 1));
			g.drawString(SoundPlayer.getText(107), 88, 50 + fontHeight + 1, Graphics.TOP | Graphics.HCENTER);
			g.drawString(SoundPlayer.getText(108), 88, 50 + 2 * (fontHeight + 1), Graphics.TOP | Graphics.HCENTER);
			g.drawString(SoundPlayer.getText(109), 88, 50 + 3 * (fontHeight + 1), Graphics.TOP | Graphics.HCENTER);
			g.drawString(SoundPlayer.getText(110), 88, 50 + 4 * (fontHeight + 1), Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Runs on the UI thread and only queues the key. While a press is pending later presses are
	 * dropped; handleKeyPress on the loop thread consumes it.
	 */
	public void keyPressed(int keyCode) {
		if (!keyPending) {
			pendingKey = keyCode;
			keyPending = true;
		}
	}

	/**
	 * Called by the loop thread for the queued press. Soft keys end the turn toward the menu. FIRE
	 * starts after the countdown or resumes from pause. Any key after a finished jump ends the
	 * turn toward results. In flight, UP and DOWN change boost, FIRE tries a flip and 0 trades
	 * speed and style for a clean landing.
	 */
	public void handleKeyPress(int keyCode) {
		if (exiting) {
			keyPending = false;
			return;
		}
		int keyAction = getGameAction(keyCode);

		// soft keys leave the jump
		if (keyCode == -7 || keyCode == -6) {
			// The pause state is never saved, so a later resume cannot return to it.
			if (state != 4) savedState = state;
			skipNextRelease = false;
			state = 0;
			// Clearing running ends the loop after this tick, and exitRequested makes it open the
			// game menu.
			running = false;
			exitRequested = true;
			exiting = true;
			keyPending = false;
			return;
		}

		if (state == 1) {
			if (countdown < 0) {
				if (keyAction == Canvas.FIRE) {
					state = 2; //start
				}
			}
		} else if (state == 4) {
			if (keyAction == Canvas.FIRE) {
				state = savedState;//resume
				// The release of this FIRE press must not count as a take-off release.
				skipNextRelease = true;
			}
		} else if (finished) {
			// resultRequested makes the loop call showResults after it stops.
			state = 0;
			running = false;
			resultRequested = true;
			exiting = true;
		} else if (keyAction == Canvas.DOWN) {
			if (jumpPhase == 1) brake();
		} else if (keyAction == Canvas.UP) {
			if (jumpPhase == 1) accelerate();
		} else if (keyAction == Canvas.FIRE) {
			// FIRE acts only past position 15, and each of its three uses works once per turn.
			if (distanceTraveled > 15) {
				if (jumpPhase == 0) {
					if (!chargeUsed) {
						chargingJump = true;
						chargeUsed = true;
					}
				} else if (jumpPhase == 2) {
					if (!forceUsed) {
						forceFinish = true;
						forceUsed = true;
					}
				} else if (jumpPhase == 1) {
					if (!flipUsed) {
						flipUsed = true;
						// A flip costs a third of the speed and 15 thousandths of speedFactor;
						// within 3 units of the hill it counts as a crash.
						speed = speed * 2L / 3L;
						speedFactor -= 15;
						if (heightReached > distances[distanceTraveled] - 3) {
							crashed = true;
							flipping = true;
						} else {
							// Only a flip that sets extraFlip saves the landing, since the loop
							// marks a landing without extraFlip as a crash unless autoFlip is on.
							if (!extraFlip) {
								extraFlip = true;
								flipping = true;
							}
						}
					}
				}
			}
		} else if (keyCode == KEY_NUM0) {
			// Gives the same slowdown and clean-landing flag as a flip, without the flip pose, for
			// 30 style.
			if (jumpPhase == 1 && !boostUsed) {
				boostUsed = true;
				speed = speed * 2L / 3L;
				speedFactor -= 15;
				extraFlip = true;
				style -= 30;
			}
		}

		// Clearing the flag last lets keyPressed queue the next press.
		keyPending = false;		
	}

	/**
	 * Queues one release for the loop thread, like keyPressed.
	 */
	public void keyReleased(int key) {
		if (!releasePending) {
			pendingRelease = key;
			releasePending = true;
		}
	}

	/**
	 * A qualifying FIRE release ends charging once per turn and, if still on the in-run, takes off
	 * with vSpeed at seven tenths of powerBar: a full bar of -750000 gives -525000, the same value
	 * fastFall forces.
	 */
	public void handleKeyRelease(int keyCode) {
		int action = getGameAction(keyCode);

		if (action == Canvas.FIRE && !exiting) {
			// skipNextRelease swallows exactly one FIRE release after resuming from pause.
			if (!skipNextRelease) {
				if (distanceTraveled > 15 && !releaseUsed) {
					releaseUsed = true;
					chargingJump = false;

					if (jumpPhase == 0) {
						vSpeed = (7L * powerBar) / 10L;
						jumpPhase = 1;
					}
				}
			} else skipNextRelease = false;
		}
		releasePending = false;
	}

	/**
	 * Lowers boost by one step of 2, raising drag and lowering speedFactor; style drops by 1 on
	 * every call, even at boost 0.
	 */
	public void brake() {
		if (boost > 0) {
			boost -= 2;
			dragFactor += 3;
			speedFactor -= 9;
		}
		style--;
	}

	/**
	 * Raises boost in steps of 2 up to 4; at the maximum the call only costs 1 style. The loop's
	 * wind handler calls both methods on direction changes.
	 */
	public void accelerate() {
		if (boost < 4) {
			boost += 2;
			dragFactor -= 3;
			speedFactor += 9;
		} else style--;
	}

	/**
	 * Outside training, the highest and lowest samples are overwritten with 250 before the five
	 * notes are summed and new offsets rolled. The total adds the notes, 500 - 2 * style, 600, and
	 * 20 per unit that meters / 2 exceeds trackLength, floored at 0. In training, null goes to the
	 * result screen.
	 */
	public void showResults() {
		if (!game.jumpCanvas.training) {
			int add = 0, avg = 0;
			short highest = 0, lowest = 0;

			// drop the highest and the lowest style sample
			for (short z = 0; z < 5; z++) {
				if (styleSamples[z] > highest) {
					highest = styleSamples[z];
					// lowest holds the index of the sample found; if all samples are 0 it stays 0.
					lowest = z;
				}
			}
			styleSamples[lowest] = LIMIT_O;

			highest = 220;

			for (short z = 0; z < 5; z++) {
				if (styleSamples[z] < highest) {
					highest = styleSamples[z];
					lowest = z;
				}
			}
			styleSamples[lowest] = LIMIT_O;

			for (short z = 0; z < 5; z++) {
				add += (short) ((style - styleSamples[z]) / 5 * 5);
				styleSamples[z] = (short) (random.nextInt() & 0xf);
			}

			// Example: style 200 and meters 250 with trackLength 120 add 100 + 600 + 100 to the
			// note sum.
			avg = add + (500 - 2 * style);
			avg += 600;
			avg += (meters / 2 - trackLength ) * 20;
			if (avg < 0) avg = 0;
			JumpResult jrez = new JumpResult(meters, avg);
			game.jumpCanvas.showResult(jrez);
		} else game.jumpCanvas.showResult((JumpResult) null);
	}

	/**
	 * Returns a cell index 0..8 into the wind icon strip, 10 px per cell (see 165 - 10*wind).
	 * Values of 250 or less on an axis count as neutral.
	 */
	public byte getWindDirection() {
		// calm forces the neutral cell. Example: windX 400 and windY -300 give cell 3.
		if (calm) return 8;

		if (windX > LIMIT_O) {
			if (windY > LIMIT_O) {
				return 5;
			} else if (windY < -LIMIT_O) {
				return 3;
			}

			return 4;
		} else if (windX < -LIMIT_O) {
			if (windY > LIMIT_O) {
				return 7;
			} else if (windY < -LIMIT_O) {
				return 1;
			}

			return 0;
		}

		if (windY < -LIMIT_O) {
			return 2;
		} else if (windY > LIMIT_O) {
			return 6;
		}

		return 8;
	}

	/**
	 * Fills distances with the hill height at every unit position, linearly interpolated between
	 * level points with slopes in thousandths, then builds the rows.
	 */
	private void buildCurve() {
		// interpolate the hill profile between the level's points
		distances = new short[levelStarts[levelCount - 1] + 1];
		// Example: between points (20, 10) and (40, 30) the slope is 1000, so position 25 gets 10
		// + 1000 * 5 / 1000 = 15.
		short i = 1, pos = 1;
		int slope = levelHeights[i] * 1000 / levelStarts[i];
		distances[0] = 0;

		for (pos = 1; pos <= levelStarts[levelCount - 1]; pos++) {
			if (pos == levelStarts[i]) {
				distances[pos] = levelHeights[i];
				i++;

				if (i < levelCount) {
					slope = 1000 * (levelHeights[i] - levelHeights[i - 1]) / (levelStarts[i] - levelStarts[i - 1]);
				}
			} else distances[pos] = (short) (levelHeights[i - 1] + slope * (pos - levelStarts[i - 1]) / 1000);
		}
		initTrack();
	}

	/**
	 * Rows up to and including the finishIndex row get width factor 104; the next row gets 130 and
	 * each later row 2 more, so the track after the finish widens toward the end.
	 */
	void buildHeights() {
		short baseY = 104;
		boolean asc = true;
		pathY = new short[checkpointCount];
		int i = 0;

		for (i = 0; i < checkpointCount - 1; i++) {
			pathY[i] = baseY;

			if (asc == false) {
				baseY += 2;
			} else {
				if (checkpoints[i] == finishIndex) {
					asc = false;
					baseY = 130;
				}
			}
		} 
		pathY[checkpointCount - 1] = baseY;

		i = 0;
	}

	/**
	 * Lays out rows 15 units apart, aligned so one lands exactly on finishIndex, then records row
	 * heights and the marker row, rolls sprite variants and builds widths. For finishIndex 127,
	 * the loop below reduces 127 to 7, giving rows at 0, 7, 22 and so on through 127.
	 */
	void initTrack() {		
		int area = 2;

		finishIndex = startOffset;
		finishIndex += 5;
		short pos = finishIndex;
		// Row count is the last level start divided by 15, rounded down.
		checkpointCount = (new Integer(levelStarts[levelCount - 1] * 1000 / 15 / 1000)).shortValue();
		while (pos > 15) pos-= 15;
		heights = new short[checkpointCount];
		animalAHead = new int[checkpointCount];
		animalBHead = new int[checkpointCount];
		animalAMid = new int[checkpointCount];
		animalBMid = new int[checkpointCount];
		animalATail = new int[checkpointCount];
		animalBTail = new int[checkpointCount];
		checkpoints = new short[checkpointCount];
		heights[0] = distances[1];
		checkpoints[0] = 0;
		
		for (int i = 1; i < checkpointCount; i++) {
			if (pos == finishIndex) {
				// The finish row is lowered by the height step at startOffset, matching the camera
				// drop in paint. From that row on area is 3, so sprite variants range 0 to 2
				// instead of 0 to 1.
				heights[i] = distances[pos];
				heights[i] -= distances[startOffset] - distances[startOffset - 1];
				area++;
			} else heights[i] = distances[pos];	

			checkpoints[i] = pos;
			pos += 15;

			// markerIndex is the row just before the first checkpoint at or past startOffset + 2 *
			// trackLength.
			if (trackLength * 2 + startOffset <= checkpoints[i] && trackLength * 2 + startOffset > checkpoints[i - 1]) markerIndex = i - 1;			
			// The last three rows, and row 22 for kind A, use variant 0.
			if (i < checkpointCount - 3) {
				animalBHead[i] = (random.nextInt() & 3) % area;
				animalBMid[i] = (random.nextInt() & 3) % area;
				animalBTail[i] = (random.nextInt() & 3) % area;
			} else {
				animalBHead[i] = 0;
				animalBMid[i] = 0;
				animalBTail[i] = 0;
			}
			if (i < checkpointCount - 3 && i != LIMIT_C + 13) {
				animalAHead[i] = (random.nextInt() & 3) % area;
				animalAMid[i] = (random.nextInt() & 3) % area;
				animalATail[i] = (random.nextInt() & 3) % area;
			} else {
				animalAHead[i] = 0;
				animalAMid[i] = 0;
				animalATail[i] = 0;
			}
		}
		buildHeights();
	}

	// reads a two-digit point count, the point lists and a three-digit track length
	void loadLevel(int initLev) {
		// Reads the file for level n + 1: two count digits and one skipped character, then the
		// starts, the heights and one fewer segment values as space-terminated numbers, then three
		// digits of track length. An IOException leaves the later arrays partly filled.
		String crs = "";
		final InputStream fis = this.getClass().getResourceAsStream((initLev + 1) + ".txt"); // levels file
		final InputStreamReader reader = new InputStreamReader(fis);

		try {
			crs += (char) reader.read();
			levelCount = (new Integer(crs + ((char) reader.read()))).shortValue();
			crs = "";
			reader.read();
			levelStarts = new short[levelCount];
			levelHeights = new short[levelCount];
			levelSegments = new short[levelCount - 1];

			for (int i = 0; i < levelCount; i++) {
				levelStarts[i]=readShort(reader);
			}
			for (int i = 0; i < levelCount; i++) {
				levelHeights[i]=readShort(reader);				
			}
			for (int i = 0; i < levelCount - 1; i++) {
				levelSegments[i]=readShort(reader);
			}
			crs += (char) reader.read();
			crs+= (char) reader.read();
			crs += (char) reader.read();
			trackLength = new Integer(crs + "").shortValue();
			crs = "";
		} catch (IOException e) {
		} finally {
			try {
				reader.close();
			} catch (IOException e) { }
		}
	}

	// reads a number terminated by a space
	public short readShort(InputStreamReader reader) {
		// Collects characters until a space; a parse failure returns 0. The first character is
		// taken even when it is a space.
		short ik = 0;
		String ql = "";

		try {
			char chr = (char) reader.read();
			do {
				ql += chr;
				chr = (char) reader.read();
			} while (chr != ' ');

			ik = Integer.valueOf(ql).shortValue();
		} catch (Exception e) {
		}

		ql = "";
		return ik;
	}

	/**
	 * Returns the segment value for the interval holding position. An interval includes its end
	 * point, so a position equal to levelStarts[i + 1] still maps to segment i; the loop uses the
	 * value as a sine-table angle.
	 */
	public int getSegmentIndex(int position) {
		int i =0;
		while (position > levelStarts[i + 1]) {
			i++;
		}
		i = levelSegments[i];

		return i;
	}
	
	/**
	 * Five-frame effect sprite: type 0 is red, 1 blue and anything else yellow. After frame 4 it
	 * stays blank for a few draws, then restarts at a new random spot and colour.
	 */
	public class Flame {
		int type, x, newX, newY, drawX, drawY, frame, skop=0;  		
		boolean active = false;

		Flame(int type, int startX, int sideOffset, int sidePositions) {
			this.type = type;
			x = startX;
			newX = sideOffset;
			newY = sidePositions;
			frame = 0;
			skop=0;
		}

		void randomizeOffset(int y) {		
			// random % n lies within ±(n - 1), so with newX 58 the spot varies by up to 28 pixels
			// around x.
			drawX = x + random.nextInt() % newX / 2;			
			drawY = y + random.nextInt() % newY / 2;
		}

		void drawFlame(Graphics g, int y) {
			g.setColor(0);
			if (!active) return;
			// Frames past 4 draw nothing but still advance. The restart bound is re-rolled on
			// every advance, giving 0 to 3 blank draws.
			if (frame > 4) {
				advanceFrame();
				return;
			} 			
			if (frame == 0) {
				randomizeOffset(y);
			}
			if (type == 0) {
				g.drawImage(flameRedImages[frame], drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
			} else if (type == 1) {
				g.drawImage(flameBlueImages[frame], drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
			} else {
				g.drawImage(flameYellowImages[frame], drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
			}			
			advanceFrame();
		}

		void advanceFrame() {
			if (!active) return; 
			frame += 1;

			if (frame > 4 + Math.abs(random.nextInt() % 4)) {
				frame = 0; 
				type = Math.abs(random.nextInt() % 3); 
			}
		}
	}

	/**
	 * Rabbit that crosses one row: x is a percentage of the row width, advanced by jump per tick
	 * while active and hidden from 100 on, so a step of 10 takes 10 hops.
	 */
	public class Rabbit {
		private int jump = 0, x = 0;
		int frame = 0;
		public boolean active = false;
		public int targetSegment = -1;

		Rabbit(int step) {
			jump = step;
			frame = 0;
		}

		void drawRabbit(Graphics g, int startX, int endX, int y) {
			g.setColor(0);
			if (!active || x >= LIMIT_L) return;
			startX += (endX - startX) * x / 100;
			g.setClip(0, 0, 176, 208);
			// Frame 1 draws 3 pixels lower than frame 0, which makes the hop.
			y += frame * 3;
			g.drawImage(rabbitFrames[frame], startX, y, Graphics.BOTTOM | Graphics.LEFT);
		}

		/**
		 * Picks a random row from three rows past the first checkpoint beyond finishIndex up to
		 * the fourth-last row. The level must leave at least one such row, since a range of 0
		 * would divide by zero.
		 */
		void placeRabbit() {
			int endIndex = 0;

			while (checkpoints[endIndex++] <= finishIndex);	
			endIndex += 2;

			int range = checkpointCount - 3 - endIndex;

			targetSegment = endIndex + Math.abs(random.nextInt() % range);
			x = 0;
			frame = 0;
			x = 0;frame = 0;
		}

		void hopRabbit() {
			if (active ) {
				x += jump; frame += 1;
				if (frame > 1) {
					frame = 0; 
				}
			}
		}
	}

	/**
	 * Moves left by s pixels per tick once active; while drawn it bobs by 0 or 1 pixel, re-rolled
	 * on about a third of draws.
	 */
	public class Mascot {
		private int x = 0, s = 0;
		public boolean active = false;
		private int jump = 0;

		Mascot(int startX, int speed) {
			x = startX;
			s = speed;
		}

		void drawMascot(Graphics g, int y) {
			if (!active) {
				return; 				
			}
			g.setClip(0, 0, 176, 208);			
			if (random.nextInt() % 3 == 0) {
				jump = random.nextInt() &   1;				
			}
			y += jump;
			g.drawImage(mascotImage, x, y, Graphics.BOTTOM | Graphics.LEFT);		
		}

		void setMascotX(int startX) {
			x = startX;
			jump =0;
		}

		void moveMascot() {
			if ( active  ) {
				x -= s;
			}
		}
	}

	/**
	 * Game loop thread. Each tick pads to about 150 ms since the previous tick plus 20 ms, handles
	 * queued keys, and after the start updates charging, wind, physics and score. It then moves
	 * the actors, runs the countdown and crash burst, and repaints synchronously. Once running is
	 * cleared it hands over to the menu or to the results.
	 */
	private static class GameLoop extends Thread {
		private long lastTime, frameMs, spare;
		public long now;	
		private final GameCanvas canvas;
		long moveDist, moveX, moveY;
		int factor;
		short segIdx;
 
		private GameLoop(GameCanvas canvas) {
			this.canvas=canvas;
			moveDist = moveX = moveY = 0;
		}

		public synchronized void run() {
			canvas.frameTime = lastTime = System.currentTimeMillis();

			while (canvas.running) {
				// While hidden, the loop idles in 300 ms sleeps without advancing anything.
				if (canvas.pausedByHide) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) { }
					continue;
				}

				now = System.currentTimeMillis();
				canvas.frameTime = now - lastTime;
				try {
					// Example: 40 ms since lastTime gives a 110 ms sleep; the minimum is 1 ms.
					Thread.sleep(150L - canvas.frameTime > 1L ? 150L - canvas.frameTime : 1L);
				} catch (InterruptedException e) { }
				// frameMs covers the whole time since the previous tick, so late ticks move the
				// jumper further.
				frameMs = System.currentTimeMillis() - lastTime;
				lastTime = System.currentTimeMillis();

				Thread.yield();

				try {
					Thread.sleep(20L);
				} catch (InterruptedException e) { }
				// Keys are handled here so all game state changes happen on this thread.
				if (canvas.keyPending) {
					canvas.handleKeyPress(canvas.pendingKey);
				}

				if (canvas.releasePending) {
					canvas.handleKeyRelease(canvas.pendingRelease);
				}

				// Physics runs only outside states 0, 1 and 4, so it is frozen during the
				// countdown, pause and after the end.
				if (!(canvas.state == 0 || canvas.state == 1 || canvas.state == 4 )) {
					if (canvas.chargingJump) {
						canvas.scrollPhase += 1;
						canvas.powerBar = -SCROLL_STEP * canvas.scrollPhase;
						canvas.scrollPhase = canvas.scrollPhase % 8;
					}

					// Converts elapsed time into a physics step: with selectedRadio 0, 170 ms
					// gives 170 * 4 / 14 = 48, and larger selectedRadio values give larger steps.
					frameMs = (int) ((frameMs * 4L) / (14 - 2 * canvas.game.model.selectedRadio));

					// wind changes every few frames
					if (canvas.windTimer > 10) {
						// The wind changes once every twelve ticks, by up to 255 per axis, and is
						// held within ±3000.
						if ((canvas.random.nextInt() & 7) > 3) canvas.windX += (canvas.random.nextInt() & 0xff);
						else canvas.windX -= (canvas.random.nextInt() & 0xff);

						if ((canvas.random.nextInt() & 7) > 3) canvas.windY += (canvas.random.nextInt() & 0xff);
						else canvas.windY -= (canvas.random.nextInt() & 0xff);

						if (canvas.windY > 3000) canvas.windY = 3000;
						else if (canvas.windY < -3000) canvas.windY = -3000;

						if (canvas.windX > 3000) canvas.windX = 3000;
						else if (canvas.windX < -3000) canvas.windX = -3000;

						canvas.windTimer = 0;
					} else canvas.windTimer++;

					byte i = canvas.getWindDirection();

					// Each cell sets gravityStep. On a change while airborne, cells 0 to 3 call
					// brake and 4 to 7 call accelerate, which also shifts boost, drag, speedFactor
					// and style.
					switch (i) {
					default:
						break;
					case 0:
						canvas.gravityStep = 984;

						if (canvas.jumpPhase == 1 && canvas.lastWind != i) canvas.brake();
						break;
					case 1:
						canvas.gravityStep = 920;

						if (canvas.jumpPhase == 1 && canvas.lastWind != i) canvas.brake();
						break;
					case 2:
						canvas.gravityStep = 960;

						if (canvas.jumpPhase == 1 && canvas.lastWind != i) canvas.brake();
						break;
					case 3:
						canvas.gravityStep = 1000;

						if (canvas.jumpPhase == 1 && canvas.lastWind != i) canvas.brake();
						break;
					case 4:
						canvas.gravityStep = 1016;

						if (canvas.jumpPhase == 1 && canvas.lastWind != i) canvas.accelerate();
						break;
					case 5:
						canvas.gravityStep = 1080;

						if (canvas.jumpPhase == 1 && canvas.lastWind != i) canvas.accelerate();
						break;
					case 6:
						canvas.gravityStep = 1000;

						if (canvas.jumpPhase == 1 && canvas.lastWind != i) canvas.accelerate();
						break;
					case 7:
						canvas.gravityStep = 1040;

						if (canvas.jumpPhase == 1 && canvas.lastWind != i) canvas.accelerate();
						break;
					case 8:
						canvas.gravityStep = 1000;
						break;
					}

					canvas.lastWind = i;

					if (canvas.jumpPhase == 1) {
						if (canvas.turboOn) {
							canvas.speedFactor = 1002;
							canvas.dragFactor = 994;
						}
						// speedFactor 984 removes 1.6 percent of horizontal speed per tick.
						canvas.speed = (int) ((canvas.speedFactor * canvas.speed) / 1000L);

						if (canvas.vSpeed < 0) {
							// Rising: with dragFactor 1000 and frameMs 50 this adds 125000 per
							// tick, so a take-off vSpeed of -525000 turns to falling on the fifth
							// tick.
							canvas.vSpeed = (int) (250 * canvas.dragFactor * frameMs / 100L + canvas.vSpeed);
						} else {
							// Falling: the gain shrinks as vSpeed grows and reaches 0 at 5000000.
							// At vSpeed 0, with gravityStep and dragFactor 1000 and frameMs 50, it
							// adds 125000.
							factor = (int) ((500L - canvas.vSpeed / 10000L) / 2L);
							canvas.vSpeed = (int) (canvas.gravityStep * factor * canvas.dragFactor * frameMs / 100000L + canvas.vSpeed);
						}

						canvas.distAcc += (canvas.speed * frameMs) / 1000;
						canvas.heightAcc += (canvas.vSpeed * frameMs) / 1000;
						canvas.distanceTraveled = (short) (canvas.distAcc / 10000);
						canvas.heightReached = (short) (canvas.heightAcc / 10000);

						if (canvas.jumpPhase == 1) canvas.meters = canvas.distanceTraveled - canvas.startOffset;
						if (canvas.meters < 0) canvas.meters = 0;

						// Running past distances.length - 88 ends the turn at that position.
						if (canvas.distanceTraveled > canvas.distances.length - 88) {
							canvas.state = 0;
							canvas.finished = true;
							canvas.showHint = false;
							canvas.distanceTraveled = (short) (canvas.distances.length - 88);
							canvas.repaint();
							canvas.serviceRepaints();
							continue;
						}
						// landing
						if (canvas.heightReached >= canvas.distances[canvas.distanceTraveled] && canvas.vSpeed > 0 && (canvas.distanceTraveled < canvas.startOffset - 3 || canvas.distanceTraveled > canvas.startOffset + 2)) {
							// Landing needs a falling jumper at or below the hill, outside three
							// units before to two after startOffset. Height snaps to the hill, and
							// airSpeed becomes the average of the two speeds.
							canvas.heightReached = canvas.distances[canvas.distanceTraveled];
							canvas.heightAcc = canvas.heightReached * 10000;
							canvas.airSpeed = (canvas.speed + canvas.vSpeed) >> 1;// /2
							
							if (canvas.distanceTraveled > 15) {
								canvas.pushForce = 10*2*5;

								// Landing counts as a crash unless extraFlip is set, by autoFlip
								// or by a flip or the 0 key in flight.
								if (canvas.autoFlip) canvas.extraFlip = true;if (!canvas.extraFlip) canvas.crashed = true;

								if (canvas.crashed) {
									canvas.style -= 80;
									SoundPlayer.vibrate(40, 300L);
									canvas.pushForce = 20*2*5;
								} else {
									// Clean landings lose 30 style below 2 * trackLength - 30 and
									// 20 below 2 * trackLength; at or beyond it a flipped landing
									// gains 10.
									if (canvas.meters < canvas.trackLength * 2 - STYLE_STEP * 3) canvas.style -= STYLE_STEP * 3;
									else if (canvas.meters < canvas.trackLength * 2)canvas.style -= STYLE_STEP * 2;
									else if (canvas.flipping)canvas.style += STYLE_STEP;

									// recordScore's result sets both the flame trigger and the
									// hint box.
									canvas.newRecord = canvas.showHint = canvas.game.model.recordScore(canvas.meters);
								}

								if (canvas.showHint) {
									canvas.lastFrameTime = now;
									SoundPlayer.playSound(2);
								}
								canvas.jumpPhase = 2;
							}
						}
					} else {
						// For two units from startOffset on the in-run, the slope at startOffset -
						// 1 is used. airSpeed then gains 250 * sin minus pushForce * cos of the
						// angle: at 35 degrees with pushForce 40 and frameMs 50, (143394000 -
						// 32766080) * 50 / 100000 adds 55313.
						if (canvas.jumpPhase == 0 && canvas.distanceTraveled >= canvas.startOffset && canvas.distanceTraveled < canvas.startOffset + 2) {
							segIdx = (short) (canvas.startOffset - 1);
						} else {
							segIdx = canvas.distanceTraveled;
						}

						// movement along the slope
						canvas.airSpeed += (250 * sinTable[canvas.getSegmentIndex(segIdx)] - canvas.pushForce * sinTable[90 - canvas.getSegmentIndex(segIdx)]) * frameMs / 100000L;
						// airSpeed is split into horizontal and vertical parts by cos and sin.
						// speed and vSpeed are rebuilt from them as per-second rates, so take-off
						// starts from the slope's velocity.
						moveDist = (canvas.airSpeed * frameMs) / 1000;
						moveX = moveDist * sinTable[90 - canvas.getSegmentIndex(segIdx)] / 1000000;
						moveY = moveDist * sinTable[canvas.getSegmentIndex(segIdx)] / 1000000;
				
						canvas.distAcc += moveX;
						canvas.heightAcc += moveY;
						canvas.distanceTraveled = (short) (canvas.distAcc / 10000);
						canvas.heightReached = (short) (canvas.heightAcc / 10000);
						canvas.speed = 1000 * moveX / frameMs;
						canvas.vSpeed = 1000 * moveY / frameMs;

						if (canvas.distanceTraveled > canvas.distances.length - 88) {
							canvas.airSpeed = 0;
							if (canvas.style > 200) canvas.style = 200;
							canvas.finished = true;
							canvas.distanceTraveled = (short) (canvas.distances.length - 88);
							canvas.heightReached = canvas.distances[canvas.distanceTraveled];
							canvas.state = 0;
							canvas.showHint = false;
							canvas.repaint();
							canvas.serviceRepaints();
							continue;
						}

						// A landed jumper stops once airSpeed falls below 50000.
						if ((canvas.jumpPhase == 2 && canvas.airSpeed < 50000L) ) {
							canvas.airSpeed = 0;
							canvas.state = 0;
							canvas.showHint = false;

							if (canvas.style > 200) canvas.style = 200;
							canvas.finished = true;
						}

						// Dropping back below position 15 returns to the in-run phase.
						if (canvas.jumpPhase != 0 && canvas.distanceTraveled < 15 ) canvas.jumpPhase = 0;
						if (canvas.forceFinish) {
							canvas.forceFinish = false;
							canvas.airSpeed = 0;
							canvas.state = 0;
							canvas.showHint = false;

							if (canvas.style > 200) canvas.style = 200;
							canvas.finished = true;
						}
						// The jumper leaves the ground when the hill is more than 3 units below
						// both here and 9 units back. If only here, it is held at the height 9
						// units back; otherwise it follows the hill.
						if (canvas.distances[canvas.distanceTraveled] - canvas.heightReached > 3 && canvas.jumpPhase != 2) {
							if (canvas.distances[canvas.distanceTraveled - 9] - canvas.heightReached > 3 && canvas.jumpPhase != 2) {
								canvas.jumpPhase = 1;

								if (canvas.fastFall) canvas.vSpeed = -525000L;						
							} else {
								canvas.heightReached = canvas.distances[canvas.distanceTraveled - 9];
								canvas.heightAcc = canvas.heightReached * 10000;
							}
						} else {
							canvas.heightReached = canvas.distances[canvas.distanceTraveled];
							canvas.heightAcc = canvas.heightReached * 10000;
						}
					}

					// After landing and past levelFinishDist, while score exceeds pointLimit,
					// target = pointTarget * 1000 - 250 * (distanceTraveled - max(levelFinishDist,
					// meters + startOffset)). For level 0 with meters + startOffset below 240,
					// position 260 gives 50000 - 5000, score 45.
					if (canvas.jumpPhase == 2 && canvas.distanceTraveled > GameCanvas.levelFinishDist[canvas.currentLevel]) {
						if (canvas.score > GameCanvas.pointLimit) {
							canvas.targetScore = GameCanvas.pointTarget * 1000 - GameCanvas.LIMIT_O * (canvas.distanceTraveled - ((GameCanvas.levelFinishDist[canvas.currentLevel] > canvas.meters + canvas.startOffset) ? GameCanvas.levelFinishDist[canvas.currentLevel] : canvas.meters + canvas.startOffset));
						}
					} else if (canvas.distanceTraveled > canvas.finishIndex) {
						if (canvas.score < GameCanvas.pointTarget) {
							canvas.targetScore = GameCanvas.LIMIT_O * (canvas.distanceTraveled - canvas.finishIndex) + 1000 * levelMinTimes[canvas.currentLevel];
						}
					} else if (canvas.distanceTraveled > GameCanvas.scoreStartDist) {
						canvas.targetScore = GameCanvas.levelRates[canvas.currentLevel] * (canvas.finishIndex - canvas.distanceTraveled) + 1000 * GameCanvas.levelMinTimes[canvas.currentLevel];
					} 
					
					// Outside these cases targetScore keeps its last value.
					canvas.score = canvas.targetScore / 1000;
				}

				if (canvas.finished) {
					if (!SoundPlayer.isSoundPlaying(4)) SoundPlayer.playSound(4);
				}

				if (canvas.mascot.active) {
					canvas.mascot.moveMascot();
				}

				// The mascot starts walking once the jumper passes the red marker position.
				if (canvas.distanceTraveled > canvas.startOffset + canvas.trackLength * 2) canvas.mascot.active = true; 
				// The rabbit starts hopping once the jumper is within 100 units of its row.
				if (canvas.rabbitActive && canvas.checkpoints[canvas.rabbit.targetSegment] - canvas.distanceTraveled < 100) canvas.rabbit.active = true; 
				if (canvas.rabbit.active ) canvas.rabbit.hopRabbit();
				if (canvas.newRecord && canvas.finished) {
					canvas.flameLeft.active = true;
					canvas.flameCenter.active = true;
					canvas.flameRight.active = true;
				}

				// With countdown 10, the ninth tick plays sound 1 and FIRE is accepted from the
				// eleventh tick on.
				if (canvas.state == 1) {
					canvas.countdown--;

					if (canvas.countdown == 1) SoundPlayer.playSound(1);
					else if (canvas.countdown < 0) {
						//countdown finished
					}
				}

				if (canvas.crashed) {
					// burstCount rises by 2 per tick after a crash, so it equals 8 exactly once
					// and sound 3 plays on the fourth tick.
					canvas.burstCount += 2;

					if (canvas.burstCount == 8) SoundPlayer.playSound(3);
				}

				canvas.repaint();
				// serviceRepaints waits for paint, so each frame shows this tick's state before
				// the next tick starts.
				canvas.serviceRepaints();
			}

			// After the loop: charging is cancelled, sound 100 plays, and control goes to the game
			// menu or to showResults, depending on the flag set when the turn ended.
			canvas.chargingJump = false;
			
			SoundPlayer.playSound(100);

			if (canvas.exitRequested) {
				canvas.exitRequested = false;
				canvas.game.model.setStartChoice(0);
				canvas.game.model.openGameMenu(0);
				canvas.game.model.startLoop();
			} else if (canvas.resultRequested) {
				canvas.resultRequested = false;
				canvas.showResults();  
			}
		}
	}
}
