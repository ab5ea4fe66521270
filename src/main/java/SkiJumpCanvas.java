/*
 * Runs one ski jump on a 96 by 65 full-screen canvas. loadLevel reads a hill file and builds a
 * ground height for every distance unit plus sampled strips, a GameLoop thread advances the
 * physics about every 150 ms, and paint projects the strips in perspective around the skier with
 * HUD overlays. Key events from the UI thread are only recorded, and the loop thread applies them
 * through handleKeyDown and handleKeyUp before each physics step. gameState goes from MODE_RUN
 * (countdown) to MODE_AIR (simulation) to MODE_READY (stopped), while jumpState separately tracks
 * inrun (MODE_READY), flight (MODE_RUN) and run-out (MODE_AIR). loadSprites must run before
 * painting, and releaseSprites runs on the loop's exit and restart paths.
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

public class SkiJumpCanvas extends FullCanvas {
	public static final int SCREEN_WIDTH = 96;

	public static final int SCREEN_HEIGHT = 65;

	public static final int MARGIN = 8;

	/**
	 * Per-frame step of the takeoff gauge: while FIRE is held on the inrun the loop sets gauge to
	 * minus this times animFrame (1 to 8), so gauge runs from -93750 down to -750000, and the bar
	 * in paint then reaches 750000 / 1000 * 60 / 750 = 60 pixels.
	 */
	public static final int WIND_STEP = 93750;
    
    /**
     * Counts gauge frames while a jump is requested; it is incremented before use and wrapped
     * modulo 8 after, so the gauge cycles through eight growing levels and then starts again from
     * the smallest.
     */
    int animFrame = 0;

    static final int SPEED_SCALE = 1500;
	/**
	 * Loop frameTime of the landing that set showResult; paint hides the banner once the loop's
	 * frameTime is more than 1500 ms past it.
	 */
	long lastAlertTime = 0;
	public static final int PANEL_COLOR = 0xFF0233EB;

	public static final int BANNER_COLOR = 0xFFFDDD2F;

	public static final int WHITE_COLOR = 0xFFFFFFFF;

	public static final int TEXT_COLOR = 0xFF9200A8;

	/** The MODE READY. */
	public static final int MODE_READY = 0;

	/** The MODE RUN. */
	public static final int MODE_RUN = 1;

	/** The MODE AIR. */
	public static final int MODE_AIR = 2;

	/** The MODE LAND. */
	public static final int MODE_LAND = 3;

	/** The TAB HIDDEN. */
	public static final int TAB_HIDDEN = 0;

	/** The TAB SHOWN. */
	public static final int TAB_SHOWN = 1;

	/** The TAB RESULT. */
	public static final int TAB_RESULT = 2;

	/** The game loop. */
	private GameLoop gameLoop;

	/** The running. */
	private boolean running = false;

	/** The game. */
	private Skoki3D game;

	/** The key pending. */
	private boolean keyPending = false;

	/** The release pending. */
	private boolean releasePending = false;

	/** The pending key. */
	private int pendingKey = 0;

	/** The pending released key. */
	private int pendingKeyCode = 0;

	/** The game state. */
	public int gameState;

	/**
	 * The accumulator for the x push force. Used to compute distance x.
	 */

	long distanceAcc;

	/**
	 * The accumulator for the y push force. Used to compute height y.
	 */

	long heightAcc;

	/**
	 * The x direction component of the speed vector.
	 */

	long speedX;

	/**
	 * The y direction component of the speed vector.
	 */

	long speedY;

	/**
	 * The gliding units.
	 */

	long glideEnergy;

	/**
	 * The gauge status.
	 */

	long gauge;

	/**
	 * The x position counter.
	 */

	short distance;

	/**
	 * The y position counter.
	 */

	short height;

	/**
	 * The boost level.
	 */

	int boost = 0;

	int unusedCount = 0;

	/**
	 * The jump phase.
	 */

	int jumpState = 0;

	/**
	 * The crashed.
	 */

	boolean crashed = false;

	/** The fallen. */
	boolean fallen = false;

	/**
	 * The skier failed.
	 */

	boolean failed = false;

	/**
	 * Distances of the hill file's control points in ascending order; the last entry sets the
	 * length of groundProfile, and slopeAt walks them to find the segment for a position.
	 */
	public short[] distanceMarks;
	
	/**
	 * Heights of the control points, paired index by index with distanceMarks; larger values lie
	 * lower on the hill, since the skier touches down when height reaches the profile value.
	 */
	public short[] heightMarks;

	/**
	 * Distance of each drawing strip: index 0 is 0 and the rest step by TILE_WIDTH, aligned so
	 * that hillEnd falls exactly on one sample.
	 */
	public short[] slopeX;

	/**
	 * Ground height at each slopeX sample, with the takeoff step subtracted at the hillEnd sample.
	 */
	public short[] slopeY;

	/**
	 * One value per gap between control points, used by slopeAt and as an index into sinTable, so
	 * each must lie in 0..90; loadLevel takes the point ending the first segment with a value of
	 * at least 85 as takeoffX.
	 */
	public short[] slopeSegs;
	
	/**
	 * Number of control points, read as two characters from the hill file.
	 */
	public short pointCount;
	
	/**
	 * Number of drawing strips: the last distance mark divided by TILE_WIDTH.
	 */
	public short segmentCount;
	
	/** The hill start. */
	public short takeoffX = 0;

	/**
	 * Five units past takeoffX; the inrun is drawn up to here, and the camera and landing formulas
	 * measure from it.
	 */
	public short hillEnd = 0;
	
	/** The land start. */
	public short landingX;

	/** The pad. */
	public short pad = 0;
	
	/**
	 * Index of the strip just before the one reaching takeoffX + pad * 2, set in buildSegments;
	 * paint draws the red line while handling this strip.
	 */
	private int markerIndex = 0;

	/**
	 * Ground height for every whole distance unit from 0 to the last mark, linearly interpolated
	 * by buildTerrain; physics and paint index it directly by distance, and the loop stops the run
	 * 48 units short of its end.
	 */
	public short[] groundProfile;
	
	/**
	 * Half-width factor of each strip before perspective: 64 up to and including the hillEnd
	 * strip, then 70, 72, 74 and so on for the landing hill.
	 */
	public short[] heightOffsets;
	
    /** Random number generator. */
	public Random random = new Random();
	
	  /** The level id. */
	 public int level = 100;
	
	  /** The saved game state. */
	 public int savedState;

    private boolean pauseRequested = false;
    
	/** The jump requested. */
	private boolean jumpRequested = false;
	
    /**
     * Set by FIRE during run-out; the loop then stops the jump at once and shows the score.
     */
    private boolean flyRequested = false;

	/**
	 * Skier frame chosen in paint, also indexing digitImages and digitWidths; 10 marks the fallen
	 * picture. It keeps its last value when no case matches, for example on the inrun beyond
	 * distance 15.
	 */
	private int poseIndex = 2;

	/**
	 * Frame within the chosen labelImages sheet, indexing labelOffsets and the labelWidths and
	 * labelHeights rows.
	 */
	private int skierPose = 0;

	/**
	 * Which labelImages sheet paint uses: 1 for flight poses 4 to 6, 0 otherwise.
	 */
	private int skierSet = 0;
	
	private int spareTimer;

	/** The score meters. */
	private int scoreMeters = 0;

	/**
	 * Height of the small font, used to size the result banner and the judges' panel.
	 */
	private int lineHeight;

	private int roundCounter = 0;

	/**
	 * Style base: each judge shows power minus its offset, rounded down to a multiple of 5. Starts
	 * at 200, drops with brake, key 0, short landings and falls, rises by 10 on a clean landing
	 * made with the FIRE action, and is capped back at 200 when a run ends.
	 */
	private short power = 200;

    /**
     * Five judge offsets in 0..15, drawn afresh in loadLevel and after each scored jump.
     */
    private short[] randomOffsets = new short[5];

    /**
     * Horizontal wind component, kept within ±3000 by the loop's random walk; tiltDirection maps
     * it with tiltY to one of nine sectors.
     */
    public int tiltX = 0;

	/**
	 * Second wind component, with the same range and update rules as tiltX.
	 */
	public int tiltY = 0;

	/**
	 * Per-mille gravity factor set from the wind sector each tick (920 to 1080, 1000 when
	 * neutral), multiplied into the downward speed gain in flight.
	 */
	public int accel = 0;

	/**
	 * Per-mille factor on vertical speed gain in flight; boost lowers it by 3, brake raises it by
	 * 3, and stallFlag pins it at 994.
	 */
	private int resistance = 1000;

	/**
	 * Friction term subtracted from the slope pull while sliding: 40 on the inrun, 100 after a
	 * touchdown and 200 after a fall.
	 */
	public int penalty;

	/**
	 * Per-mille share of horizontal speed kept each flight tick: 984 keeps 98.4 percent; boost
	 * adds 9, while brake and the landing keys subtract.
	 */
	public int airDrag;

	/**
	 * While true paint draws the two-line banner; the loop sets it when recordScore accepts a
	 * clean landing, and paint clears it after 1500 ms.
	 */
	boolean showResult = false;

	public boolean ready = false;

	/**
	 * Ticks since the wind last changed. resetState sets it to RESET_TICKS, so the first change
	 * comes on the second simulation tick, and after that the wind shifts every twelfth tick.
	 */
	private short tiltTimer = 0;

	private Image skyImage;

	private Image snowSmall;

    private Image snowMedium;

    private Image snowLarge;

	private Image gaugeBar;

	private Image[] digitImages;

	/**
	 * Hillside figures: three kinds with four sizes each, picked by drawSkier from how far ahead
	 * the figure stands.
	 */
	private Image[][] skierImages;

	/**
	 * Two sprite sheets for the skier drawn at the screen centre; paint clips one frame out of
	 * sheet skierSet at labelOffsets[skierPose].
	 */
	private Image[] labelImages;
	
	private Image sparkImage;

	private Image dialImage;

	/** The needle image. */
	public Image needleImage;

	/** The markers img. */
	public Image[] markerImages;

	public Image pauseIcon;
	
	public Image flagImage;

	public Image stageImage;

	public Image helpImage;

    /**
     * Tells the loop's exit code to free sprites and open the game menu; set by the soft keys or
     * when the canvas is no longer shown.
     */
    private boolean exitRequested = false;
    
	/** The restart menu. */
	private boolean restartRequested = false;

	/**
	 * Wind sector of the previous tick, starting at 8; the loop applies brake or boost only on the
	 * tick the sector changes, so a steady wind acts once.
	 */
	private byte previousPose = 8;

	/** The wind off. */
	public boolean calm = false;

	/**
	 * When set, every touchdown past 15 forces failed, so the branch that marks a fall is skipped.
	 */
	public boolean hardMode = false;

	/** The gust on. */
	public boolean gustOn = false;
	
	/**
	 * In flight, pins airDrag at 1002 and resistance at 994 each tick and forces pose 4.
	 */
	public boolean stallFlag = false;

	/**
	 * Once set, handleKeyDown and handleKeyUp ignore further input until resetState clears it.
	 */
	public boolean quitting = false;

	/**
	 * One-shot latch so that a FIRE press on the inrun sets jumpRequested only once per jump.
	 */
	private boolean jumpPressed;

	/**
	 * One-shot latch for FIRE during run-out.
	 */
	private boolean flyPressed;

	/**
	 * One-shot latch for the FIRE landing action in flight.
	 */
	private boolean boostUsed;

    /**
     * Makes the FIRE release act once per jump; the release ends the gauge and, on the inrun,
     * starts the flight.
     */
    private boolean releaseUsed;
	
	/**
	 * One-shot latch for key 0 in flight.
	 */
	private boolean boostLatched;

	/** The countdown. */
	private int countdown;
    
    /**
     * Countdown start value and the wind change threshold; see tiltTimer.
     */
    static final int RESET_TICKS = 10;
    
	/** The score shown. */
	boolean scoreShown = false;
	
	/**
	 * Vertical projection scale, copied from bonusCounts in loadLevel (2 or 3).
	 */
	static int  scale = 5;
	
	/** The Constant SKIER_FRAMES. */
	static final int SKIER_FRAMES = 6;
	
	/** The Constant LANDING_FRAMES. */
	static final int LANDING_FRAMES = 7;
	
	/**
	 * Spacing in distance units between drawing strips.
	 */
	static final int TILE_WIDTH = 15;

	/**
	 * Projection reference depth: a point HALF_HILL units past offsetX is drawn at full size, one
	 * twice as far at half size.
	 */
	static final int HALF_HILL = 40;
	
	/**
	 * Per-level tables indexed by level 0 to 8 (hill file levelID + 1). targetDistances is the
	 * camera value at the start of a run; landingBonuses and speedFactors feed zeroX and the
	 * camera formulas in the loop.
	 */
	static final int[] targetDistances	= {    55,    60,   80,   57,   70,   55,   80,   55,  100 };

    static final int[] landingBonuses = {    27,    30,   30,   27,   27,   30,   30,   30,   30 };

    static final int[] speedFactors	= {   250,   300,  300,  200,  300,  250,  320,  250,  470 };

	/**
	 * Distance beyond which, during run-out, the camera value falls back down.
	 */
	static final int[] pillarLimits	= {   240,   300,  450,  350,  300,  270,  400,  270,  650 };

	/**
	 * Copied to farLimit: odd strips beyond this distance lose their texture unless they are near
	 * the camera.
	 */
	static final int[] edgeDistances	= {   200,   200,  300,  200,  230,  200,  270,  210,  300 };

	/**
	 * Copied to targetThreshold, the cap for the camera value past hillEnd and the value it falls
	 * from after pillarLimits.
	 */
	static final int[] widthSteps		= {    50,    50,   80,   50,   60,   50,   80,   50,   80 };

	/**
	 * Copied to lowSpeed; the run-out camera value stops falling once targetDist is no longer
	 * above it.
	 */
	static final int[] tileHeights		= {    20,    20,   40,   25,   30,   20,   40,   25,   45 };

	static final int[] bonusCounts		= {     3,     3,    2,    3,    2,    3,    2,    3,    2 };

    static final int[] layoutCodes		= {     1,     1,    1,    2,    1,    1,    1,    1,    1 };
	
	/**
	 * Per-level values copied in loadLevel; being static they keep the values of the last loaded
	 * level.
	 */
	static int targetThreshold = 50;

	static int lowSpeed = 35;

	/**
	 * Distance where the camera value starts to change: hillEnd - 1000 * (target - bonus) /
	 * speedFactor. For level 0 that is hillEnd - 1000 * 28 / 250 = hillEnd - 112, and the inrun
	 * formula gives exactly 55000 there, matching the start value.
	 */
	static int zeroX = 0;

	static int farLimit = 200;

	/**
	 * How many strips just below the inrun lip get the gap to the farther row filled white in
	 * paint.
	 */
	int pendingFrames	= 1;
	
	/**
	 * Camera value in whole units, score / 1000; paint adds it to the skier row to get baseY, the
	 * eye level of the projection.
	 */
	int targetDist;
	
	/**
	 * Camera value in thousandths, recomputed on each simulation tick by the loop.
	 */
	int score;
	
	/**
	 * Distance of the projection origin, 45 units behind the skier (distance - 5 - 40).
	 */
	int offsetX;
	
	int baseY;

    /**
     * Per-mille horizontal shift of sparkImage per unit of clearance above the ground: 1500 gives
     * 1.5 pixels.
     */
    static final int SCALE_X = 1500;
    
	/**
	 * Width of each digitImages frame, used to centre it; indexed by poseIndex 0 to 9.
	 */
	static final int[] digitWidths	= { 19, 16, 12, 16, 22,   19, 19, 28, 28, 27 } ;
	
	static final int[][] labelWidths	= { {13,12,14,35}, {38}, {51}, {51} } ;
	
	static final int[][] labelHeights	= { {11,16,11,17}, {42}, {51}, {45} } ;
	
	/**
	 * X offset of each frame in sheet 0; paint shifts the sheet left by it so the clip shows a
	 * single frame.
	 */
	static final int[] labelOffsets	= { 0, 13, 26, 41 } ;
	
	static final int CELL_EMPTY	= 0;
	
	static final int CELL_SKI		= 1;
    
	static final int CELL_BOARD	= 2 ;

    static final int CELL_TOP 	= 18;
    
	/**
	 * Grid cells for flagImage after a fall, as {row, column}; paint centres each at column * 18,
	 * row * 18 - 30 and draws the first sparkleCount of them.
	 */
	static final int[][] sparkleCells	=	{	{ 4,  2},{ 5,  3},{ 3,  3},{ 4,  3},{ 4,  4},{ 5,  1},
		{ 3,  0},{ 5,  4},{ 5,  2},{ 5,  5},{ 4,  0},{ 3,  5},
		{ 5,  0},{ 2,  1},{ 4,  5},{ 4,  1},{ 1,  4},{ 3,  1},
		{ 3,  2},{ 3,  4},{ 2,  5},{ 1,  2},{ 2,  4},{ 2,  3},
		{ 2,  2},{ 1,  5},{ 1,  0},{ 2,  0},{ 1,  1},{ 1,  3},
		{ 0,  4},{ 0,  5},{ 0,  0},{ 0,  2},{ 0,  1},{ 0,  3}	};

	static final int BLOCK_SIZE	= 18;

    static final int CELL_WIDTH	= 15;
    
	static final int CELL_HEIGHT	= 15;
	
	static final int CELL_GAP	= 10;
	
	/**
	 * Lowest row for the bottom edge of the sky image; lower horizons still place it at 45.
	 */
	static final int HORIZON_Y	= 45;
	
	static final int GROUND_Y	= 60;
	
	/**
	 * Size of the pause icon region and the width unit of the gauge frame.
	 */
	static final int ICON_SIZE	= 6;

    /**
     * Fall animation counter: the loop adds 2 per tick while fallen, sound 3 plays as it reaches
     * 8, and paint lifts any value above 8 to 13.
     */
    private int sparkleCount = 0;
    
    private long startTime = 0;
    
    /**
     * Milliseconds since the previous tick, used to size the sleep.
     */
    private long elapsedMs = 0;


    /** The panel width. */
    private int panelWidth;

	/** The font. */
	private Font font;

    /**
     * Best result for the current hill from the model, drawn as a blue line at hillEnd +
     * markerDistance.
     */
    int markerDistance;
    
	/** The Constant MAX_POWER. */
	static final int MAX_POWER = 250;
	
	/**
	 * The game canvas constructor.
	 *
	 * @param game the game
	 */

	public SkiJumpCanvas(Skoki3D game) {
		
		this.game = game;

		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		lineHeight = font.getHeight();
		ready = false;

		// Load ski markers img.
		try {
			// Images loaded here last for the canvas's lifetime, since releaseSprites does not
			// touch them; a failed load is swallowed and leaves that image and the later ones
			// null.
			markerImages = new Image[2];

			markerImages[0] = Image.createImage("/b0.png");

			markerImages[1] = Image.createImage("/b1.png");

			flagImage = Image.createImage("/k.png");

			dialImage = Image.createImage("/sk.png");
			
			snowSmall = Image.createImage("/f0.png");

			snowMedium = Image.createImage("/f1.png");

			snowLarge = Image.createImage("/f2.png");

			gaugeBar = Image.createImage("/ba.png");

			sparkImage = Image.createImage("/ci.png");

			skyImage = Image.createImage("/g.png");

			needleImage = Image.createImage("/a.png");

			stageImage = Image.createImage("/w.png");

		} catch (Exception e) {
		}

		// Set start game state.
		gameState = MODE_READY;

		// Width of the judges panel.
		panelWidth = font.stringWidth("20,5") + 2;
	}

	/**
	 * Loads the digits, skier sheets, hill figures and pause icon that releaseSprites frees; paint
	 * uses all of them, so restart calls this before play resumes. An exception stops loading at
	 * that image and leaves the later ones null.
	 */
	public void loadSprites() {
		// Load digits font img.
		try {
			digitImages = new Image[10];

			for (int i = 0; i < 10; i++)

				digitImages[i] = Image.createImage("/" + i + ".png");

			// Load label scores img.
			labelImages = new Image[2];

			labelImages[0] = Image.createImage("/nm.png");

			labelImages[1] = Image.createImage("/n1.png");

			// Load skier img.
			skierImages = new Image[3][];

			skierImages[0] = new Image[4];

			skierImages[0][0] = Image.createImage("/c1.png");

			skierImages[0][1] = Image.createImage("/c2.png");

			skierImages[0][2] = Image.createImage("/c3.png");

			skierImages[0][3] = Image.createImage("/c4.png");

			skierImages[1] = new Image[4];

			skierImages[1][0] = Image.createImage("/l1.png");

			skierImages[1][1] = Image.createImage("/l2.png");

			skierImages[1][2] = Image.createImage("/l3.png");

			skierImages[1][3] = Image.createImage("/l4.png");

			skierImages[2] = new Image[4];

			skierImages[2][0] = Image.createImage("/p1.png");

			skierImages[2][1] = Image.createImage("/p2.png");

			skierImages[2][2] = Image.createImage("/p3.png");

			skierImages[2][3] = Image.createImage("/p4.png");

			// Load menu bar png.

			pauseIcon = Image.createImage("/sw.png");
		} catch (Exception e) {
		}

	}
	/**
	 * Drops the images loadSprites made and asks for a collection; it dereferences each array, so
	 * loadSprites must have completed first.
	 */
	public void releaseSprites() {
		// Free digits font img.
		for (int i = 0; i < 10; i++) {
			digitImages[i] = null;
		}
		digitImages = null;

		// Free label scores img.
		labelImages[0] = null;

		labelImages[1] = null;

		labelImages = null;

		// Free skier img.
		skierImages[0][0] = null;

		skierImages[0][1] = null;

		skierImages[0][2] = null;

		skierImages[0][3] = null;

		skierImages[0] = null;

		skierImages[1][0] = null;

		skierImages[1][1] = null;

		skierImages[1][2] = null;

		skierImages[1][3] = null;

		skierImages[1] = null;

		skierImages[2][0] = null;

		skierImages[2][1] = null;

		skierImages[2][2] = null;

		skierImages[2][3] = null;

		skierImages[2] = null;

		skierImages = null;

		// Free menu bar png.
		pauseIcon = null;
		System.gc();
	}

	/**
	 * Starts a new GameLoop thread; running is its stop signal, cleared by hideNotify, the soft
	 * keys, a key after the score, or the loop itself when the canvas is hidden.
	 */
	void startLoop() {

		running = true;

		gameLoop = new GameLoop(this);

		gameLoop.start();

	}

	/**
	 * Called when hidden.
	 */

	protected void hideNotify() {

		running = false;
	}

	/**
	 * Reloads the sprites and resumes the saved state.
	 */

	public void restart() {
		// Reloads the sprites freed when the loop exited and returns to the gameState saved by the
		// soft keys or the hidden-canvas check.
		loadSprites();

		gameState = savedState;
	}

	/**
	 * Rebuilds the hill only when levelID differs from the last loaded level (initially 100, so
	 * the first call always loads); the per-jump part below always runs, leaving gameState in
	 * MODE_RUN with the countdown armed. levelID must be 0 to 8, the length of the per-level
	 * tables.
	 */
	public void loadLevel(int levelID) {
		if (level != levelID) {
			groundProfile = null ;
			distanceMarks = null ;
			slopeX = null ;
			slopeY = null ;
			heightOffsets = null ;
			heightMarks = null ;
			slopeSegs = null ;

			// Releasing the old arrays first lets the collector reclaim them before the new ones
			// are built.
			System.gc();
			
			loadLevelFile(levelID);

			//
			// Search the jump point
			//
			short j = 0;
			// Scans for the first slope value of at least 85; takeoffX is the point ending that
			// segment and landingX the point two after it.
			while (slopeSegs[j] < 85)
				j++;
			
			takeoffX	= distanceMarks[j + 1];

			landingX	= distanceMarks[j + 3];
			
			// Rebuild terrain profile.
			buildTerrain();

			zeroX = hillEnd - ( 1000 * (targetDistances[levelID] - landingBonuses[levelID])) / speedFactors[levelID];
			
			targetThreshold	= widthSteps[levelID];
            lowSpeed		= tileHeights[levelID];
            scale			= bonusCounts[levelID];
			farLimit		= edgeDistances[levelID];
			pendingFrames		= layoutCodes[levelID];
			level = levelID;
		}

		// Set the countdown counter.
		countdown = RESET_TICKS;

		// Random judge offsets.
        for (short i = 0; i < 5; i++) {
            // Masking with 15 gives each judge an offset of 0 to 15.
            randomOffsets[i] = (short)(random.nextInt() & 15);
        }
 
        sparkleCount	= 0;

        //
        // Prepare maximum jump distance.
        //
		targetDist = targetDistances[levelID];

		// Camera value in thousandths; the loop starts changing it once distance passes zeroX.
		score	= targetDist * 1000;

		gameState = MODE_RUN;
	}

	/**
	 * Restart all before new jump.
	 */

	public void resetRound() {

		// Zero all jump counters. 
		distanceAcc	= 0;
		heightAcc	= 0;
		speedX	= 0;
		speedY	= 0;
		glideEnergy	= 0;
		distance		= 0;
		height		= 0;
		boost		= 0;
		unusedCount		= 0;
		jumpState		= MODE_READY;
		crashed		= false;

		fallen		= false;
		failed		= false;
		// With gauge at zero, a FIRE release without a held gauge gives speedY 0.
		gauge		= 0;

	}

	public void resetState() {

		animFrame	= 0;
		showResult	= false;
		scoreMeters	= 0;
		scoreShown	= false;
		previousPose = 8;
		resistance	= 1000;
		accel		= 0;

		tiltX		= 0;
		tiltY		= 0;
		roundCounter	= 0;

        // Integer arithmetic gives 40, the inrun friction term.
        penalty	= 1024 * 40 / 1000;
        
        airDrag	= 984;
		// 200, the starting style base.
		power = MAX_POWER - 50;
        flyRequested = false;
		restartRequested = false;
		exitRequested = false;
        
		quitting	= false;
		boostLatched	= false;
        releaseUsed	= false;

		boostUsed	= false;
		flyPressed	= false;
		jumpPressed	= false;

		// Reset wind change counter.
		tiltTimer = RESET_TICKS;

		// Generate random wind modifiers.
		if ((random.nextInt() & 7) > 3) {
			// Each axis starts at a random value up to 500 either way; the masked test is true for
			// 4 of the 8 values, so both signs are equally likely.
			tiltX = tiltX + (random.nextInt() & 500);
		} else {
			tiltX = tiltX - (random.nextInt() & 500);
		}
		if ((random.nextInt() & 7) > 3) {
			tiltY = tiltY + (random.nextInt() & 500);
		} else {
			tiltY = tiltY - (random.nextInt() & 500);
		}
	}

	

	/**
	 * Draw a hillside figure at x, y position, sized by its distance.
	 *
	 * @param g the graphics
	 * @param skitype the figure type
	 * @param xx the hill position of the figure
	 * @param x the x
	 * @param y the y
	 * @param l2r draw even when far away
	 */

	void drawSkier(Graphics g, int skitype, int xx, int x, int y, boolean l2r) {

		int skiframe = 0 ;

		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

		// Skip far figures unless forced.
		if (!l2r && xx - distance > 90) {
			return;
		}

        // xx - distance is how far ahead of the skier the figure stands: up to 20 gives frame 0,
        // over 20 frame 1, over 50 frame 2 and over 80 frame 3.
        if (xx - distance > 80) {
            skiframe = 3 ;
        } else if (xx - distance > 50) {
            skiframe = 2 ;
        } else if (xx - distance > 20) {
            skiframe = 1; 
        } 

		// Kind 0 is drawn three times, at (x-7, y-7), (x+5, y-9) and finally (x, y), with the
		// offsets undone step by step.
		if (skitype == 0) {
			x -= 7;
			y -= 7;
			g.drawImage(skierImages[skitype][skiframe], x, y, Graphics.BOTTOM | Graphics.HCENTER);

			y -= 2;
			x += 12;
			g.drawImage(skierImages[skitype][skiframe], x, y, Graphics.BOTTOM | Graphics.HCENTER);
			x -= 5;
			y += 9;
		}

		g.drawImage(skierImages[skitype][skiframe], x, y, Graphics.BOTTOM | Graphics.HCENTER);
	}

	/**
	 * The update method.
	 *
	 * @param graphics the graphics
	 */
	public void paint(Graphics graphics) {

        int xx1;
        
        int leftPrev = 0;
        int rightPrev = 0;
        int prevY = SCREEN_HEIGHT;
		int[] prevPoints = new int[4];
		int[] curPoints = new int[4];
        boolean firstLand = true;
		int xs = SCREEN_WIDTH / 2;
        
        // Distance of the red line; past it in run-out the sky gains snow images and pose 9
        // becomes possible.
        xx1 = hillEnd + pad * 2;

        int framesLeft = pendingFrames;

        
		// Best result for the training or cup hill, whichever is active.
		markerDistance = (game.jumpCanvas.training) ? game.model.bestScores[game.jumpCanvas.trainingHill] : game.model.bestScores[game.jumpCanvas.cupHill];

        int yPos;

		// The camera sits 5 units behind the skier, and bd is its distance.
		int bd	= distance - 5;

        if (bd < 0) {

            // Before distance 5, the row uses the fixed drop groundProfile[5] - groundProfile[0]
            // against the skier's height.
            yPos	= SCREEN_HEIGHT - (height - (groundProfile[5] - groundProfile[0]));

		} else {

			// Skier row: SCREEN_HEIGHT minus the ground height at the camera plus the skier's
			// clearance above the ground under him.
			yPos	= SCREEN_HEIGHT - (groundProfile[bd] - (groundProfile[distance] - height));

			// For the 5 units after takeoffX the takeoff step is also subtracted, matching the
			// step removed from slopeY at hillEnd.
			if (distance >= takeoffX && distance < takeoffX + 5)

				yPos -= groundProfile[takeoffX] - groundProfile[takeoffX - 1];

			// Between takeoffX and hillEnd + 5 the row may not rise above the lip row
			// SCREEN_HEIGHT - groundProfile[takeoffX - 1].
			if ( yPos < SCREEN_HEIGHT - groundProfile[takeoffX - 1]
	            	&& distance >= takeoffX && distance <= hillEnd + 5 ) {
	
                yPos = SCREEN_HEIGHT - groundProfile[takeoffX - 1];
			}
        }

        baseY	= yPos + targetDist;

		offsetX		= bd - 40;

        // Clear background.
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

        graphics.setFont(font);

        graphics.setColor(0xffffffff);

        graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.setColor(0xff000000);
        //
		// Draw the sky.
        //
		int maxY = SCREEN_HEIGHT - (scale * baseY - (scale * baseY - scale * (SCREEN_HEIGHT - slopeY[segmentCount - 1]) ) * HALF_HILL * 1000/ (slopeX[segmentCount - 1]-offsetX) / 1000 - scale * yPos);

		if (maxY > 0) {

			// After landing and past the red line the sky is lifted 18 rows, and snow images are
			// drawn at the horizon: large while more than 100 units remain to the last strip,
			// medium while more than 50, small after that.
			if (distance > xx1 && jumpState == MODE_AIR) {

				maxY -= 18;

				graphics.setClip(0, 0, SCREEN_WIDTH, maxY);

				// Copies at x 0 and 64 cover the 96-pixel width; the bottom edge sits at the
				// horizon but no lower than HORIZON_Y.
				graphics.drawImage(skyImage, 0, maxY > HORIZON_Y ? HORIZON_Y : maxY, Graphics.BOTTOM | Graphics.LEFT);
	
				graphics.drawImage(skyImage, 64, maxY > HORIZON_Y ? HORIZON_Y : maxY, Graphics.BOTTOM | Graphics.LEFT);

				maxY += 18;

				graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

				if ( distance < slopeX[segmentCount - 1] - 100 ) {
		
                    graphics.drawImage(snowLarge, xs, maxY - 3, Graphics.BOTTOM | Graphics.HCENTER);
		        	graphics.drawImage(snowLarge, xs - 10, maxY, Graphics.BOTTOM | Graphics.RIGHT);
        			graphics.drawImage(snowLarge,  xs + 10, maxY, Graphics.BOTTOM | Graphics.LEFT);

                } else if ( distance < slopeX[segmentCount - 1] - 50 ) {

					graphics.drawImage(snowMedium, xs, maxY - 3, Graphics.BOTTOM | Graphics.HCENTER);
		        	graphics.drawImage(snowMedium, xs - 15, maxY, Graphics.BOTTOM | Graphics.RIGHT);
        			graphics.drawImage(snowMedium,  xs + 15, maxY, Graphics.BOTTOM | Graphics.LEFT);

                } else {

			        graphics.drawImage(snowSmall, xs, maxY - 3, Graphics.BOTTOM | Graphics.HCENTER);
		        	graphics.drawImage(snowSmall, xs - 15, maxY, Graphics.BOTTOM | Graphics.RIGHT);
        			graphics.drawImage(snowSmall,  xs + 15, maxY, Graphics.BOTTOM | Graphics.LEFT);

                }

			} else {

				graphics.setClip(0, 0, SCREEN_WIDTH, maxY);
				
				graphics.drawImage(skyImage, 0, maxY > HORIZON_Y ? HORIZON_Y : maxY, Graphics.BOTTOM | Graphics.LEFT);
	
				graphics.drawImage(skyImage, 64, maxY > HORIZON_Y ? HORIZON_Y : maxY, Graphics.BOTTOM | Graphics.LEFT);
			}
        }

        graphics.setStrokeStyle(Graphics.SOLID);
        
        graphics.setColor(0xff000000);

		int i0;
        
        // i0 becomes the first strip beyond the camera; strips from i0 - 1 onward are drawn.
        for ( i0 = 1; slopeX[i0] <= bd; i0++ )
				;

		graphics.setColor(0xff000000);
		
        // Strips are drawn from farthest to nearest so nearer ones paint over farther ones; prevY,
        // leftPrev and rightPrev carry the previous, farther row.
        for (int i = segmentCount - 1; i >= i0 - 1; i-- ) {
        	
			// Perspective half-width HALF_HILL * heightOffsets / depth, with depth = slopeX -
			// offsetX. For heightOffsets 64, a strip at depth 45 gives 40 * 64 / 45 = 56 pixels,
			// and one at depth 145 gives 17.
			int xhalf	= HALF_HILL * heightOffsets[i] * 1000 / (slopeX[i] - offsetX) / 1000;
        	int xr2		= xs + xhalf;
        	int xl2		= xs - xhalf;
        	
        	// The same projection applied vertically: the strip's drop below the eye level scale *
        	// baseY shrinks by HALF_HILL / depth, and then the skier row scale * yPos is taken
        	// off.
        	int y		= SCREEN_HEIGHT - (scale * baseY - (scale * baseY - scale * (SCREEN_HEIGHT - slopeY[i]) ) * HALF_HILL * 1000 / (slopeX[i] - offsetX) / 1000 - scale * yPos);

			// Inrun strips are drawn as a track only while the skier is still within 5 units of
			// hillEnd.
			if (distance <= hillEnd + 5 && slopeX[i] <= hillEnd ) {
				
				// Half the track width, 280 / depth, for example 5 pixels at depth 56.
				int halfTrack = 280000 / (slopeX[i] - offsetX) / 1000;

				curPoints[0] = xs + halfTrack;
				curPoints[1] = xs - halfTrack;
				
				// The farthest inrun strip is the lip: it gets a solid crossing line, seeds the
				// rail end points and switches the stroke to dotted for the rails.
				if (firstLand) {
					
					graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

					graphics.setColor(0xff000000);
        
					graphics.drawLine(xl2, y, xr2, y);

					for (int idx = 0; idx < 2; idx++)
					
						prevPoints[idx]	= curPoints[idx];
        
        		    y++;

        		    firstLand = false ;

        		    graphics.setStrokeStyle(Graphics.DOTTED); 
				} else {

					// For the first pendingFrames strips after the lip, the band back to the
					// farther row is filled white, covering landing hill drawn behind it.
					if (framesLeft-- > 0) {

		        		graphics.setClip(leftPrev, prevY, rightPrev - leftPrev, y - prevY);

						graphics.setColor(0xffffffff);

						graphics.fillRect(leftPrev, prevY, rightPrev - leftPrev, y - prevY);

						graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

						graphics.setColor(0xff000000);
						
					}

					// Rows above the screen are skipped but still update the carried row and rail
					// ends, so the next strip joins correctly.
					if ( y < 0 ) {

						prevY	= y;
						
						leftPrev	= xl2;
						
						rightPrev	= xr2;
						
						prevPoints[0]	= curPoints[0];
						
						prevPoints[1]	= curPoints[1];
						
						continue;

					}
						
					graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
					
					for (int idx = 0; idx < 2; idx++) {

						graphics.drawLine(prevPoints[idx], prevY, curPoints[idx], y );
					
						prevPoints[idx]	= curPoints[idx];

					}

					// Figures of kinds 1 and 2 stand at both track edges; groups of kind 0 are
					// added on even strips while the left edge is on screen.
					drawSkier(graphics, 1, slopeX[i], xl2, y, true);
					
					drawSkier(graphics, 2, slopeX[i], xr2, y, true);
				
					if ( xl2 > 0 && (i == 0 || (i % 2 == 0 ))) {

						drawSkier(graphics, 0, slopeX[i] - HALF_HILL, xl2 - 20, y, true);
				
						drawSkier(graphics, 0, slopeX[i] - HALF_HILL, xr2 + 20, y, true);
				
					}
				}
			} else {

				if ( y < 0 ) {
				
					prevY	= y;
				
					leftPrev	= xl2;
					
					rightPrev	= xr2;

					continue;

				}
				// A strip wider than the screen is clamped to the full width so the texture clip
				// stays on screen.
				if (xl2 < 0) {
				
					xl2	= -1;
					xr2 = SCREEN_WIDTH;
				}
				
	        	// Even strips use markerImages[0] and odd ones markerImages[1], clipped to the
	        	// band between this row and the farther one; bands taller than 20 rows get a
	        	// second copy 20 rows lower.
	        	if ( i % 2 == 0 ) {
	
	        		graphics.setClip(xl2, prevY, xr2 - xl2, y - prevY);
	        		if (y - prevY > 20)

		        		graphics.drawImage(markerImages[0], xs, prevY + 20, Graphics.TOP | Graphics.HCENTER);

		        	graphics.drawImage(markerImages[0], xs, prevY, Graphics.TOP | Graphics.HCENTER);
	
	        		if (xl2 > 0) {

	            		drawSkier(graphics, 0, slopeX[i] - HALF_HILL, xl2 - TILE_WIDTH / 2, y, false);
	
						drawSkier(graphics, 0, slopeX[i] - HALF_HILL, xr2 + TILE_WIDTH / 2, y, false);

	        		}

				} else {

					// Odd strips past farLimit keep their texture only within four strips of the
					// camera.
					if ( slopeX[i] < farLimit || i < i0 + 4 ) {

						graphics.setClip(xl2, prevY, xr2 - xl2, y - prevY);
		        		if (y - prevY > 20)

		        			graphics.drawImage(markerImages[1], xs, prevY + 20, Graphics.TOP | Graphics.HCENTER);

		        		graphics.drawImage(markerImages[1], xs, prevY, Graphics.TOP | Graphics.HCENTER);
					}
                	// Kinds 1 and 2 stand at the farther row's edges, 10 rows lower, and are
                	// skipped when more than 90 units ahead.
                	if (leftPrev > 0) {

                		drawSkier(graphics, 1, slopeX[i], leftPrev, prevY + 10, false);

	                    drawSkier(graphics, 2, slopeX[i], rightPrev, prevY + 10, false);
            		}
				}
				
				// Red line at hillEnd + pad * 2, projected from its ground height with the same
				// formula as the strips.
				if (i == markerIndex) {
					graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
					
					int lineY = SCREEN_HEIGHT - (scale * baseY - HALF_HILL * (scale * baseY - scale * (SCREEN_HEIGHT - groundProfile[xx1] ) ) * 1000 / (xx1 - offsetX) / 1000 - scale * yPos);

		            graphics.setColor(0xffff0000);

		            graphics.drawLine(xl2, lineY, xr2, lineY);
	
				}

				// Blue line at the best distance, drawn on the strip whose span contains hillEnd +
				// markerDistance.
				if (markerDistance+hillEnd > slopeX[i] && markerDistance+hillEnd <= slopeX[i+1]) {
					graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
					
					int lineY = SCREEN_HEIGHT - (scale * baseY - HALF_HILL * (scale * baseY - scale * (SCREEN_HEIGHT - groundProfile[markerDistance + hillEnd]) ) * 1000 / (markerDistance + hillEnd - offsetX) / 1000 - scale * yPos);
		            graphics.setColor(0xff0000ff);
		            graphics.drawLine(xl2, lineY, xr2, lineY);
				}
            }
       		prevY = y;

       		leftPrev = xl2;
       		
       		rightPrev = xr2;
        }

		graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

        // Pose choice: on the inrun 0 to 2 by distance; in flight 4 to 6 by boost, 7 after the
        // landing action and 4 when stalled; in run-out 9 on a slope under 15 past the red line,
        // else 8.
        if ( jumpState == MODE_READY) {

            if (distance < 1)
                poseIndex = 0 ;
            else if (distance < 10)
                poseIndex = 1 ;
            else if (distance < 15)
            	poseIndex = 2 ;

        } else if (jumpState == MODE_AIR) {

        	if (slopeAt(distance) < 15 && distance >= xx1 )

            	poseIndex = 9 ;
            else
            	poseIndex = 8 ;
            
        } else if (jumpState == MODE_RUN) {

			poseIndex = boost / 2 + 4 ;

			if (crashed) {
				poseIndex = 7 ;
			} else if (stallFlag)
				poseIndex = 4 ;
        }

        // In flight poses 4 to 6, sparkImage moves 1.5 pixels left and half a pixel up per unit of
        // clearance above the ground.
        if (jumpState == MODE_RUN && poseIndex >= 4 && poseIndex <= 6) {

        	graphics.drawImage(sparkImage, xs - (groundProfile[distance] - height) * SCALE_X / 1000 - 5,
        		SCREEN_HEIGHT - (groundProfile[distance] - height) / 2 + 5, Graphics.HCENTER | Graphics.VCENTER);
        }

        int y2 = 0;

        int flyi = 2;

        // Unless fallen in run-out, the skier is one frame clipped out of a labelImages sheet plus
        // the digitImages frame for poseIndex, both centred on xs.
        if ( jumpState != MODE_AIR || !fallen ) {

			if ( poseIndex < 4) {

                skierPose = 0;
                skierSet = 0;

			} else if ( poseIndex < 7) {
	        	flyi = 5;
                skierPose = 0;
                skierSet = 1;
                y2 += 5;
            } else if ( poseIndex == 7 ) {
                skierPose = 1;
                skierSet = 0;
            } else if ( poseIndex == 8 ) {
                skierPose = 2;
                skierSet = 0;
            } else if ( poseIndex == 9 ) {
                skierPose = 3;
                skierSet = 0;
                y2 += 3;
            }

            // The sheet is drawn shifted left by the frame's offset so the clip box, centred on
            // xs, shows just that frame.
            int off = labelOffsets[skierPose];
    		graphics.setClip(xs - labelWidths[skierSet][skierPose] / 2,
                			SCREEN_HEIGHT - flyi - y2 - labelHeights[skierSet][skierPose] / 2,
	                		labelWidths[skierSet][skierPose], labelHeights[skierSet][skierPose]);

		    graphics.drawImage(labelImages[ skierSet ], xs - off - labelWidths[skierSet][skierPose] / 2,
        	    	SCREEN_HEIGHT - flyi - y2 + labelHeights[skierSet][skierPose] / 2, Graphics.BOTTOM | Graphics.LEFT);

        	graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        
   			graphics.drawImage(digitImages[poseIndex],
	            	xs - digitWidths[poseIndex] / 2, SCREEN_HEIGHT - flyi, 
	            	Graphics.BOTTOM | Graphics.LEFT);
                        
        } else {

            // After a fall the stage image replaces the skier and flags appear from sparkleCells.
            poseIndex = 10;

        	graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        
        	graphics.drawImage(stageImage, xs, SCREEN_HEIGHT - flyi - y2, Graphics.BOTTOM | Graphics.HCENTER);

        	// Once the counter passes 8 it is lifted to 13, so 2, 4, 6 and 8 flags appear and then
        	// 13.
        	if (sparkleCount > 8) {
        		sparkleCount = 13;
        	}
            
    		for (int i = 0; i < sparkleCount; i++) {

            	try {
        			graphics.drawImage(flagImage,
        	        	sparkleCells[i][1] * BLOCK_SIZE,
        	        	-30 + sparkleCells[i][0] * BLOCK_SIZE,
            	       	Graphics.HCENTER | Graphics.VCENTER);

				} catch (Exception e) {}
    		}
		}
        
        //
		// Show the result as a banner.
        //
		if (showResult) {

            int y3 = 28;
            
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            graphics.setColor(BANNER_COLOR);
            // Banner box two text lines tall plus 6, starting at row 31, framed in black.
            graphics.fillRect(0, 3 + y3, SCREEN_WIDTH,	lineHeight * 2	+ 6);

 			graphics.setColor(0xff000000);

 			graphics.drawLine(0, 3 + y3, SCREEN_WIDTH - 1, 3 + y3);
 			graphics.drawLine(0, lineHeight * 2 + 9 + y3, SCREEN_WIDTH - 1, lineHeight * 2 + 9 + y3);

            graphics.drawLine(0, 3 + y3, 0, lineHeight * 2 + 9 + y3); 
            graphics.drawLine(SCREEN_WIDTH - 1, 3 + y3, SCREEN_WIDTH - 1, lineHeight * 2 + 9 + y3);

			graphics.setColor(TEXT_COLOR);

            graphics.drawString(GameUtils.getText(31), SCREEN_WIDTH / 2, 6 + y3, Graphics.TOP | Graphics.HCENTER);

            graphics.drawString(GameUtils.getText(32), SCREEN_WIDTH / 2, 6 + lineHeight + y3, Graphics.TOP | Graphics.HCENTER);

            graphics.setColor(0xff000000);

			// The banner hides once 1500 ms of loop time have passed since lastAlertTime.
			if (gameLoop.frameTime - lastAlertTime > 1500) {

				showResult = false;
            }
		 }

		// During the countdown one region of pauseIcon is shown, and a second region appears once
		// countdown drops below zero.
		if (gameState == MODE_RUN) {
		
			graphics.setClip(0, 2, 13, 13);
 
			graphics.drawImage(pauseIcon, -ICON_SIZE - 2, 2, Graphics.TOP | Graphics.LEFT);

			if (countdown < 0) {

				graphics.setClip(3, 4, ICON_SIZE + 2 , ICON_SIZE + 2);
 
				graphics.drawImage(pauseIcon, 3, 2, Graphics.TOP | Graphics.LEFT);
			}

		} else {

            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

			// Gauge bar shown up to 50 units past hillEnd; the clip height is -(gauge / 1000 * 60
			// / 750), so gauge -375000 shows 30 rows above row 62.
			if (distance < hillEnd + 50) {

				graphics.setStrokeStyle(Graphics.SOLID);

				graphics.setColor(0x00000000);

	            graphics.drawRect(0, 2, ICON_SIZE + 1, ICON_SIZE * 10);

	            graphics.setClip(1, SCREEN_HEIGHT + (int)(gauge / 1000 * 60 / 750) - 3, ICON_SIZE + 1, -(int)(gauge / 1000 * 60 / 750));

	            graphics.drawImage(gaugeBar, 1, 62, Graphics.BOTTOM | Graphics.LEFT);

			}
       	} 

		if (scoreShown) {

	        // scoreMeters counts half metres: 101 gives 101 / 2 = 50 and 101 * 5 - 500 = 5, shown
	        // as 50,5m.
	        String szScore = "" + (scoreMeters / 2) + "," + (scoreMeters * 5 - (scoreMeters / 2) * 10) + "m";

            int spaceWidth = font.stringWidth(szScore) + 3;

            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            graphics.setColor(PANEL_COLOR);
	        graphics.fillRect(SCREEN_WIDTH - panelWidth, SCREEN_HEIGHT - lineHeight * 5 - 3, panelWidth, lineHeight * 5 + 3);
	        graphics.setColor(0xff000000);
	        graphics.drawRect(SCREEN_WIDTH - panelWidth, SCREEN_HEIGHT - lineHeight * 5 - 3, panelWidth - 1, lineHeight * 5 + 2);
	        graphics.setColor(PANEL_COLOR);
	        graphics.fillRect(0, SCREEN_HEIGHT - lineHeight - 3, spaceWidth, lineHeight + 3);
	        graphics.setColor(0xff000000);
	        graphics.drawRect(0, SCREEN_HEIGHT - lineHeight - 3, spaceWidth, lineHeight + 2);
	        graphics.setColor(WHITE_COLOR);

	        for (short i = 0; i < 5; i++) {
	            // Each judge shows power minus its offset, rounded down to a multiple of 5, in
	            // tenths: power 200 and offset 7 give 190, shown as 19,0.
	            short res = (short)((power - randomOffsets[i]) / 5 * 5);
	            graphics.drawString("" + (res / 10) + "," + (res - (res / 10) * 10),
	                SCREEN_WIDTH - 2, SCREEN_HEIGHT - (lineHeight * i) - 2, Graphics.RIGHT | Graphics.BOTTOM);
	        }

	        graphics.drawString(szScore, spaceWidth - 2, SCREEN_HEIGHT - 2, Graphics.RIGHT | Graphics.BOTTOM);
		} else {
			// Wind dial: the needle sheet is shifted 7 pixels per sector so the 7 by 7 clip shows
			// frame dir, 8 when calm.
			byte dir = tiltDirection();

	        graphics.setClip(76, 1, 19, 19);
	        graphics.drawImage(dialImage, 96-2, 1, Graphics.TOP | Graphics.RIGHT);
	       
	        graphics.setClip(87, 2, 7, 7);
	        graphics.drawImage(needleImage, 87 - 7 * dir, 2, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Runs on the UI thread and only records the key for the loop thread; a second press before
	 * the loop picks up the first is dropped.
	 */
	public void keyPressed(int keyCode) {
		if (!keyPending) {
			pendingKey = keyCode;
			keyPending = true;
		}
	}
	
	/**
	 * Called from the loop thread for a recorded press, and keyPending is cleared at the end
	 * whether or not the key did anything. Branch order matters: during the countdown only FIRE
	 * counts, and once the score is shown any non-soft key ends the run.
	 */
	public void handleKeyDown(int keyCode) {
		if (!quitting) {
			int gameAction = getGameAction(keyCode);
			// -7 and -6 are the soft keys.
			if (keyCode != -7 && keyCode != -6) {

				if (gameState == MODE_RUN) {

					if (countdown < 0 && gameAction == Canvas.FIRE)
						gameState = MODE_AIR;

				} else if (scoreShown) {

					gameState = MODE_READY;
                    running = false;

					restartRequested = true;

					quitting = true;

				} else if (gameAction == Canvas.DOWN) {

					if (jumpState == MODE_RUN)
						brake();

				} else if (gameAction == Canvas.UP) {

					if (jumpState == MODE_RUN)

						boost();

				} else if (gameAction == Canvas.FIRE) {

					// FIRE acts only after distance 15, so the first part of the inrun ignores it.
					if (distance > 15) {
						// On the inrun the press starts the gauge, in run-out it ends the run, and
						// in flight it is the one landing action.
						if (jumpState == MODE_READY) {
							if (!jumpPressed) {
								jumpRequested = true;
								jumpPressed = true;
							}
						} else if (jumpState == MODE_AIR) {
							if (!flyPressed) {
								flyRequested = true;
								flyPressed = true;
							}
						} else if (jumpState == MODE_RUN && !boostUsed) {
							// The landing action cuts horizontal speed to two thirds and lowers
							// airDrag by 15. Within 3 units of the ground it is too late and marks
							// a fall; otherwise it sets failed, which keeps the later touchdown
							// from counting as a fall.
							boostUsed = true;
							speedX =  speedX * 2 / 3;
							airDrag -= 15;
							if (height > groundProfile[distance] - 3) {
								fallen = true;
								crashed = true;
							} else if (!failed) {
								failed = true;
								crashed = true;
							}
						}
					}
				} else if (keyCode == Canvas.KEY_NUM0) {

					// Key 0 in flight makes the same speed cut and sets failed without the ground
					// check, costs 30 power and works once per jump.
					if (jumpState == MODE_RUN && !boostLatched) {
						boostLatched = true;
						speedX =  speedX * 2 / 3;
						airDrag -= 15;
						failed = true;
						power = (short) (power - 30);
					}

				}
			} else {
				// Soft keys save the state for restart and stop the loop, which then returns to
				// the menu.
				savedState = gameState;
				gameState = MODE_READY;
				running = false;
				exitRequested = true;
				quitting	= true;
			}
		}
		keyPending = false;
	}
	
	/**
	 * Records a release for the loop thread, dropping it if one is still waiting.
	 */
	public void keyReleased(int keyCode) {
		if (!releasePending) {
			pendingKeyCode = keyCode;
			releasePending = true;
		}
	}
	
	/**
	 * Only the first FIRE release after distance 15 counts: it stops the gauge and, if still on
	 * the inrun, launches the flight with speedY = 7 * gauge / 10, so gauge -375000 gives -262500,
	 * an upward speed.
	 */
	public void handleKeyUp(int keyCode) {
		if (getGameAction(keyCode) == Canvas.FIRE && !quitting && distance > 15) {
			if (!releaseUsed) {
	    		releaseUsed = true;
				jumpRequested = false;

				if (jumpState == MODE_READY) {
					speedY =  7 * gauge / 10;
					jumpState = MODE_RUN;

				}
			}
		}
		releasePending = false;
	}

	//
	// Hold and brake the ski.
	//

	public void brake() {

		// Steps boost down by 2, with the opposite changes to boost(); power drops by 1 on every
		// call, even at boost 0.
		if (boost > 0) {

			boost -= 2;

			resistance += 3;
	
	        airDrag -= 9;
       }

       power--;

	}

	//
	// Boost the ski.
	//

	public void boost() {

		// Raises boost by 2 up to 4, lowering resistance by 3 and raising airDrag by 9 each step;
		// once at 4, further calls cost 1 power instead.
		if (boost < 4) {

			boost += 2;

			resistance -= 3;

			airDrag += 9;

		} else {

			power--;

		}
	}

	//
	// Compute the scores.
	//

	public void submitScore() {

		// In competition, sums five judge scores and a distance term into a JumpResult; in
		// training it passes null.
		if (!game.jumpCanvas.training) {
	
			int res = 0;

			//
			// Drop the highest and the lowest judge offset.
			//
			short best = 0;

			short bestIdx = 0;

			for (short i = 0; i < 5; i++) {

				// The highest offset (the first on ties, index 0 if all are 0) is overwritten with
				// 250.
				if (randomOffsets[i] > best) {
	
					best	= randomOffsets[i];

					bestIdx	= i;

				}
			}
		
			randomOffsets[bestIdx]	= 250 ;

			// Then the lowest offset below 220 is overwritten with 250; the 250 just written never
			// qualifies. Each overwritten entry adds power - 250 to the sum.
			short worst	= 220;

			int worstIdx	= bestIdx;

			for (short i = 0; i < 5; i++) {

				if (randomOffsets[i] < worst) {

					worst	= randomOffsets[i];

					worstIdx	= i;

				}
			}

			randomOffsets[worstIdx]	= 250;

            // Offsets are redrawn right after use, ready for the next jump.
            for (short i = 0; i < 5; i++) {
				res += (short)((power - randomOffsets[i]) / 5 * 5);
	            randomOffsets[i] = (short)(random.nextInt() & 15);
			}

			// (scoreMeters / 2 - pad) * 20 adds 20 per whole metre beyond pad; with power 200 the
			// fixed part is 100 + 600 = 700. Totals below 0 become 0.
			res += (500 - 2 * power) + 600 + (scoreMeters / 2 - pad) * 20;

			if (res < 0) {
	
        		res = 0;

        	}

			JumpResult score = new JumpResult(scoreMeters, res);

			game.jumpCanvas.showResult(score);

		} else {

			game.jumpCanvas.showResult((JumpResult) null);

		}
	}
	
	/**
	 * Translates the wind tilt to a direction index.
	 *
	 * @return the byte
	 */

	public byte tiltDirection() {

		// Wind falls into eight sectors beyond ±250 on each axis. Index 8 means no strong wind,
		// and is also returned when calm.
		if (calm) return 8;

 		// With tiltX above 250 the sector is 3, 4 or 5 as tiltY is below -250, in between or above
 		// 250; with tiltX below -250 it is 1, 0 or 7; otherwise 2, 8 or 6.
 		if (tiltX > 250) {

			if (tiltY > 250) return 5;
	 		if (tiltY < -250) return 3;
			return 4; 
        }
 		if (tiltX < -250) {
		
			if (tiltY > 250) return 7;
			if (tiltY < -250) return 1;
			return 0; 
        }
		if ( tiltY < -250) return 2; 
		if ( tiltY > 250) return 6;
 		return 8;
	}
	
	/**
	 * Build terrain profile for specified data.
	 */

	private void buildTerrain() {
		
		int inp1;
		// One entry per distance unit, up to and including the last mark.
		groundProfile = new short[distanceMarks[pointCount-1] + 1] ;
		short index = 1 ;
		// Gradient in thousandths; the first is measured from (0, 0), matching groundProfile[0] =
		// 0.
		inp1 = heightMarks[index] * 1000 / distanceMarks[index] ;
		groundProfile[0] = 0 ;
		for (short idx2 = 1 ; idx2 <= distanceMarks[pointCount-1] ; idx2++) {
			// At a mark the exact height is stored and the gradient moves to the next segment;
			// between marks heights are interpolated, so marks (0, 0) and (10, 5) give gradient
			// 500 and height 2 at distance 4.
			if (idx2 == distanceMarks[index]) {
				groundProfile[idx2] = heightMarks[index] ;
				index++ ;
				if (index < pointCount) {
					inp1 = (heightMarks[index] - heightMarks[index - 1]) * 1000 / (distanceMarks[index] - distanceMarks[index - 1]) ;
				}
			} else {

				groundProfile[idx2] = (short)(heightMarks[index - 1] + inp1 * (idx2 - distanceMarks[index - 1]) / 1000) ;

			}
		}
    
        // Strips are sampled from the finished profile and takeoffX, so they are built last.
        buildSegments();
    
	}
	
	void buildHeights() {
		short xoffs = 64 ;
		int flatMode = 1 ;

		heightOffsets = new short[segmentCount] ;
		for (int i1 = 0 ; i1 < segmentCount - 1 ; i1++) {
			heightOffsets[i1] = xoffs ;
			// After the hillEnd strip each strip widens by 2; the hillEnd strip itself still gets
			// 64 and the next one 70.
			if (flatMode == 0) {
				xoffs += 2 ;
			} else if (slopeX[i1] == hillEnd) {
				flatMode = 0 ;
				xoffs = 70 ;
			}
		}
		heightOffsets[segmentCount - 1] = xoffs ;
	}
	
	void buildSegments() {
		short idx2 ;
    
	    // hillEnd is fixed 5 units past the takeoff point.
	    hillEnd = takeoffX;
	    hillEnd += 5;
		idx2 = hillEnd ;
		
		// segmentCount is the last mark / 15; the * 1000 / 1000 leaves the value unchanged.
		segmentCount = new Integer(distanceMarks[pointCount-1] * 1000 / TILE_WIDTH / 1000).shortValue() ;

		// Stepping back by 15 while above 15 gives the first sample in 1..15 that lines up with
		// hillEnd: hillEnd 105 gives 15, so samples are 15, 30, ..., 105.
		for ( ; idx2 > TILE_WIDTH ; idx2-=TILE_WIDTH) ;
		slopeY = new short[segmentCount] ;
		slopeX = new short[segmentCount] ;
		slopeY[0] = groundProfile[1] ;
		slopeX[0] = 0 ;
		for (int idx1 = 1 ; idx1 < segmentCount ; idx1++) {

	        if (idx2 == hillEnd) {

				// At hillEnd the takeoff step is subtracted, matching the shift paint applies
				// after takeoffX.
				slopeY[idx1] = groundProfile[idx2] ;
		        slopeY[idx1] -= groundProfile[takeoffX] - groundProfile[takeoffX - 1];

			} else {

	        	slopeY[idx1] = groundProfile[idx2] ;

			}
        	slopeX[idx1] = idx2 ;
			idx2 += TILE_WIDTH ;
            // markerIndex becomes the strip just before the first sample reaching takeoffX + pad *
            // 2.
            if (pad * 2 + takeoffX <= slopeX[idx1] && pad * 2 + takeoffX > slopeX[idx1 - 1]) {
            	markerIndex = idx1 - 1 ;
            }
		}
		buildHeights() ;
	}
	
	/**
	 * Reads the hill file (levelID + 1).txt: a two-character point count and one separator, then
	 * pointCount distances, pointCount heights and pointCount - 1 slope values, each ended by a
	 * space, then three characters for pad. An IOException stops reading at the point where it
	 * occurred.
	 */
	void loadLevelFile(int levelID) {
		String rc = "" ;
		InputStream stream = this.getClass().getResourceAsStream(""+(levelID+1)+".txt");
		InputStreamReader reader = new InputStreamReader(stream);
		try {
			rc += (char)reader.read() ;
			pointCount = Integer.valueOf(rc + (char)reader.read()).shortValue() ;
			rc = "" ;
			reader.read() ;
			distanceMarks = new short[pointCount] ;
			heightMarks = new short[pointCount] ;
			slopeSegs = new short[pointCount - 1] ;
			for (int idx1 = 0 ; idx1 < pointCount ; idx1++) {
				distanceMarks[idx1] = readNumber(reader) ;
			}
			for (int idx1 = 0 ; idx1 < pointCount ; idx1++) {
				heightMarks[idx1] = readNumber(reader) ;
			}
			for (int idx1 = 0 ; idx1 < pointCount - 1 ; idx1++) {
				slopeSegs[idx1] = readNumber(reader) ;
			}
			rc += (char)reader.read() ;
			rc += (char)reader.read() ;
			pad = Integer.valueOf(rc + (char)reader.read()).shortValue() ;
		} catch (IOException e) {
		} finally {
			try {
				reader.close() ;
			} catch (IOException e) {}
		}
	}
	
	/**
	 * Collects every character up to the next space, consuming that space, and parses the result;
	 * text that does not parse gives 0 because the exception is swallowed. The first character is
	 * taken unconditionally, so tokens must be separated by single spaces.
	 */
	public short readNumber(InputStreamReader reader) {
		short result = 0 ;
		int c = 97 ;
		String num = "" ;
		try {
			c = reader.read() ;
			for (;;) {
				num += (char)c ;
				c = reader.read() ;
				if (c == ' ') {
					break ;
				}
			}
			result = Integer.valueOf(num).shortValue() ;
		} catch (Exception ex) {}
		
		return result ;
	}
	
	/**
	 * Returns the slope value of the segment containing i, where a position exactly on a mark
	 * belongs to the earlier segment; i must not exceed the last mark.
	 */
	public int slopeAt(int i) {
		int z = 0 ;
		while (i > distanceMarks[z+1]) {
			z++ ;
		}
		return slopeSegs[z] ;
	}
	/**
	 * The game loop processing class.
	 *
	 */
	private static class GameLoop extends Thread {

		/** The time of the last tick. */
		private long lastTick;

		/** The time of the current frame. */
		public long frameTime;

		/** The time step. */
		private long frameDelta;

        /** The step length along the slope. */
        long distGain;

        /** The x part of the step. */
        long ballisticGain;

        /** The y part of the step. */
        long pendingGain;
        
        /**
         * Gravity weight in flight, (500 - speedY / 10000) / 2, which falls to 0 as speedY nears
         * 5000000, so the downward speed levels off.
         */
        int bonusTicks;
		
		/** The slope cell used for the angle. */
		short cellIndex;

		private long keyCode;

		/**
		 * Canvas whose fields the loop reads and writes; paint and the key callbacks use the same
		 * fields from the UI thread.
		 */
		private final SkiJumpCanvas outer;

		/**
		 * The game loop constructor.
		 *
		 * @param outer the canvas
		 */
		private GameLoop(SkiJumpCanvas outer) {
	
            this.outer = outer;

            distGain	= 0 ;

            ballisticGain	= 0 ;

			pendingGain	= 0 ;
            
		}

		/**
		 * The main game loop.
		 */

		public synchronized void run() {

			// elapsedMs and lastTick start at the same instant, so the first sleep lasts almost a
			// full 150 ms.
			outer.elapsedMs	=
				lastTick	= System.currentTimeMillis();

			while (outer.running) {

				frameTime	= System.currentTimeMillis();

                outer.elapsedMs	= frameTime - lastTick;

                   // Sleeps for what remains of a 150 ms frame, but at least 1 ms.
                   try { Thread.sleep(150 - outer.elapsedMs > 1 ? 150 - outer.elapsedMs : 1); } catch (InterruptedException e) {}

                // frameDelta is the real time since the previous tick and becomes the physics
                // step.
                frameDelta	= System.currentTimeMillis() - lastTick;

                lastTick	= System.currentTimeMillis();
                
                Thread.yield();
                
				//
				// Process deferred keys.
				//
				if (outer.keyPending) outer.handleKeyDown(outer.pendingKey) ;

				if (outer.releasePending) {
					
					outer.handleKeyUp(outer.pendingKeyCode) ;

				}
				
				// While FIRE is held on the inrun the gauge cycles through eight levels; see
				// WIND_STEP.
				if (outer.jumpRequested) {

                    outer.animFrame++;
                    
                    outer.gauge	= -WIND_STEP * outer.animFrame;
                    
                    outer.animFrame	%= 8;

				}
				
				// Physics runs only in MODE_AIR; the countdown and stopped states only handle keys
				// and timers.
				if (outer.gameState != MODE_READY && outer.gameState != MODE_RUN ) {
					//
					// Scale the time step by the play mode.
					//
					frameDelta = (int) (frameDelta * 4 / (14 - 2*outer.game.model.selectedRadio));

					// Wind random walk: each axis moves up to 255 either way and is clamped to
					// ±3000 (MAX_POWER * 12).
					if (outer.tiltTimer > RESET_TICKS) {
						// Reset the counter.
						outer.tiltTimer = 0;
						
						// Alter the wind blow direction and speed.
						if ((outer.random.nextInt() & 7) > 3)
							outer.tiltX += (outer.random.nextInt() & 255);
						else
							outer.tiltX -= (outer.random.nextInt() & 255);
						if ((outer.random.nextInt() & 7) > 3)
							outer.tiltY += (outer.random.nextInt() & 255);
						else
							outer.tiltY -= (outer.random.nextInt() & 255);

						if ( outer.tiltY > MAX_POWER * 12) outer.tiltY = MAX_POWER * 12 ;
						else if (outer.tiltY < -MAX_POWER * 12) outer.tiltY = -MAX_POWER * 12 ;
						if ( outer.tiltX > MAX_POWER * 12) outer.tiltX = MAX_POWER * 12 ;
						else if (outer.tiltX < -MAX_POWER * 12) outer.tiltX = -MAX_POWER * 12 ;

					} else {
						//
						// Bump the counter.
						//
						outer.tiltTimer++;
					}
				
					byte side = outer.tiltDirection();

                    // Each sector sets the gravity factor; on the tick the sector changes during
                    // flight, sectors 0 to 3 apply brake and 4 to 7 apply boost.
                    switch (side) {

                    	case 0 :
							outer.accel = 984;

							if (outer.jumpState == MODE_RUN && outer.previousPose != side)  {
								outer.brake();
							}
							break;
	
                    	case 1 :
							outer.accel = 920;

							if (outer.jumpState == MODE_RUN && outer.previousPose != side)  {
								outer.brake();
							}
							break;

                    	case 2 :
							outer.accel = 960;
								
							if (outer.jumpState == MODE_RUN && outer.previousPose != side)  {
								outer.brake();
							}
							break;
	
                    	case 3 :
							outer.accel = 1000;

							if (outer.jumpState == MODE_RUN && outer.previousPose != side)  {
								outer.brake();
							}
							break;
	
                    	case 4 :
							outer.accel = 1016;
								
							if (outer.jumpState == MODE_RUN && outer.previousPose != side)  {
								outer.boost();
							}
							break;
	
                    	case 5 :
							outer.accel = 1080;
								
							if (outer.jumpState == MODE_RUN && outer.previousPose != side)  {
								outer.boost();
							}
							break;
	
                    	case 6 :
							outer.accel = 1000;

							if (outer.jumpState == MODE_RUN && outer.previousPose != side)
								outer.boost();

							break;
	
                    	case 7 :
							outer.accel = 1040;

							if (outer.jumpState == MODE_RUN && outer.previousPose != side)
								outer.boost();

							break;

                    	case 8 :
							outer.accel = 1000;
						break;

						default:
							break;
                    }

					outer.previousPose = side;
					
				    // In flight the two speeds are integrated separately, the horizontal one
				    // decaying by airDrag and the vertical one gaining gravity.
				    if (outer.jumpState == MODE_RUN) {

						if (outer.stallFlag) {
							//
							// Keep the speed.
							//
							outer.airDrag = 1002;
							outer.resistance = 994;
						}
	                        
	                    // With airDrag 984, speedX 1000000 becomes 984000.
	                    outer.speedX	= (int) (outer.airDrag * outer.speedX / 1000) ;
                    
	                    //
						// Compute the vertical speed.
	                    //
 	                    
	                    if (outer.speedY < 0) {

	                    	// While rising, the climb slows by 250 * resistance * frameDelta /
	                    	// 100, which is 125000 per 50 ms step at resistance 1000.
	                    	outer.speedY = (int) (250 * outer.resistance * frameDelta / 100 + outer.speedY);

						} else {

	                    	bonusTicks	= (int)((500 - outer.speedY / 10000) / 2);
							 
	                        // With speedY 0, accel 1000, resistance 1000 and frameDelta 50:
	                        // bonusTicks is 250 and the gain is 1000 * 250 * 1000 * 50 / 100000 =
	                        // 125000, the same rate as while rising.
	                        outer.speedY = (int) (outer.accel * bonusTicks * outer.resistance * frameDelta / 100000 + outer.speedY);
                                        
	                    }
	                        
	                    //
						// Count the x distance.
	                    //
	                    
	                    outer.distanceAcc = outer.distanceAcc + outer.speedX * frameDelta / 1000;
	
	                    outer.heightAcc = outer.heightAcc + outer.speedY * frameDelta / 1000;

	                    //
						// Effective distance effective height.
	                    //
	                    
	                    outer.distance = (short)(outer.distanceAcc / 10000);
	            
	                    // The accumulators hold ten-thousandths of a unit, and distance and height
	                    // are their whole parts.
	                    outer.height = (short)(outer.heightAcc / 10000);

						// Jump length counts from takeoffX, in half metres, as the score text in
						// paint shows.
						outer.scoreMeters	= outer.distance - outer.takeoffX;
	                                
						//
						// If a score is less than 0, set it to 0.
	                    //
	                    
						if (outer.scoreMeters < 0) outer.scoreMeters = 0;

						//
						// Avoid overflow out of bound when approaching
						// the terrain end.
	                    //
						
	                   if (outer.distance > outer.groundProfile.length - 48) {
	                    	// The run stops with the score shown, and continue skips the camera
	                    	// and countdown handling for this tick.
	                    	outer.gameState		= MODE_READY;
	                    	outer.scoreShown	= true;
	           	            outer.showResult	= false;
	                        outer.distance	= (short)(outer.groundProfile.length - 48);
	            
	                        //
							// Redraw the canvas and continue.
	                        //
	                    	outer.repaint();
	                        outer.serviceRepaints();
	            
	                        continue;
	                    }

						//
						// Touching the ground.
						//
						
						if ( outer.height >= outer.groundProfile[outer.distance] && outer.speedY > 0 && (outer.distance < outer.takeoffX - 3 || outer.distance > outer.takeoffX + 2) ) {

							// Touchdown: the skier is snapped onto the ground and keeps half the
							// summed speeds as glide energy; contact from takeoffX - 3 to takeoffX
							// + 2 is ignored so the lip does not count.
							outer.height = outer.groundProfile[outer.distance] ;
							
							outer.heightAcc = outer.height * 10000 ;
	
							outer.glideEnergy = (outer.speedX + outer.speedY) >> 1;
	                        
							// Past distance 15 a touchdown ends the flight: unless failed was set
							// before it, it is a fall, costing 80 power and raising the penalty to
							// 200.
							if ( outer.distance > 15 ) {
	
	                        	outer.penalty	= 100;
	
	        					if (outer.hardMode) outer.failed = true;
	                            
	                            //
	                            // Without a proper landing the skier falls.
	                    		//
	                            
	                        	if ( !outer.failed ) {
	                                
		                            outer.fallen = true;
	                                
								}
	                        	
	                            if ( outer.fallen ) {

									outer.power	-= 80;

									GameUtils.vibrate(40, 300);
											
		                            outer.penalty	= 200;

		                        } else {

									// A clean landing short of pad * 2 - 30 costs 30 power and one
									// short of pad * 2 costs 20; otherwise a landing with crashed
									// set, which the FIRE action does, earns 10.
									if (outer.scoreMeters < outer.pad * 2 - 30 ) {

	    								outer.power -= 30;

		                            } else if (outer.scoreMeters < outer.pad * 2) {

	    								outer.power -= 20;

	                        		} else if (outer.crashed) {

	    								outer.power += 10;

									}

									// recordScore decides whether the banner shows, and it is
									// called only for clean landings.
									outer.showResult	= outer.game.model.recordScore(outer.scoreMeters);

								}
	                    
	                            if (outer.showResult) {

	            					outer.lastAlertTime = frameTime;
	            						
	            					GameUtils.playSound(2);
	            				}
	                    
	            				// Run-out starts only for touchdowns past 15; earlier contacts
	            				// leave jumpState unchanged.
	            				outer.jumpState		= MODE_AIR;

				    		}
	            
	            		}
	 				} else {
	
                        //
						// Determine the slope cell for the gravity power and
						// resistance.
                        //
						
						cellIndex = (outer.jumpState == MODE_READY && outer.distance >= outer.takeoffX && outer.distance < (outer.takeoffX + 2)) 
							? (short)(outer.takeoffX - 1) : outer.distance ;
	                    
	                    // On the first two units past takeoffX the inrun uses the slope before the
	                    // lip. The energy gain is the slope pull minus friction, 250 * sin(a) -
	                    // penalty * cos(a), with sinTable scaled by 1000000: for a = 30, penalty
	                    // 40 and frameDelta 50, (124999750 - 34641000) * 50 / 100000 = 45179.
	                    outer.glideEnergy	= outer.glideEnergy + (250 * sinTable[outer.slopeAt(cellIndex)] - outer.penalty * sinTable[90 - outer.slopeAt(cellIndex)] ) * frameDelta / 100000 ;
	                	
	                    //
						// Adjust according to angle.
	                    //
	                    
	                    distGain	= outer.glideEnergy * frameDelta / 1000;

	                    // The step along the slope splits into a horizontal part (cosine) and a
	                    // vertical part (sine), both in ten-thousandths of a unit.
	                    ballisticGain	= distGain * sinTable[90 - outer.slopeAt(cellIndex)] / 1000000;                                    

						pendingGain	= distGain * sinTable[outer.slopeAt(cellIndex)] / 1000000;
	                    
	                    //
						// Count the new jump distance and height.
	                    //
	                    
	                    outer.distanceAcc	= outer.distanceAcc + ballisticGain ;
	            
	                    outer.heightAcc		= outer.heightAcc + pendingGain ;
	            
	                    outer.distance	= (short)(outer.distanceAcc / 10000) ;
	            
	                    outer.height	= (short)(outer.heightAcc / 10000) ;
	                            
	                    //
						// Compute the current speed for next cycle.
	                    //
	                    
	                    outer.speedX	= ballisticGain * 1000 / frameDelta ;
	                    
	                    outer.speedY	= pendingGain * 1000 / frameDelta ;
	
	                    //
						// Avoid overflow when approaching the terrain end.
	                    //
	                    
	                   if (outer.distance > outer.groundProfile.length - 48) {

							// At the end of the profile the run stops as it does in flight, with
							// power also capped at 200.
							outer.glideEnergy	= 0;

							if (outer.power > MAX_POWER - 50) outer.power = MAX_POWER - 50;

							outer.scoreShown	= true;
	                        
	                        outer.distance	= (short)(outer.groundProfile.length - 48);
	                        
	                    	outer.height	= outer.groundProfile[outer.distance];
	        
	                    	outer.gameState = MODE_READY;
	            
	        	            outer.showResult	= false;
	
	                        //
	                        // Redraw the canvas and continue.
	            			//
	                        
	                    	outer.repaint();
	                        outer.serviceRepaints();
	            
	                        continue;
	                    }
	                    
	                    // Run-out ends once glide energy drops below 50000.
	                    if (outer.jumpState == MODE_AIR && outer.glideEnergy < 50000) {
			    			//
			    			// Stop the run-out when slow enough.
							//
				    		outer.glideEnergy	= 0 ;

				    		outer.gameState	= MODE_READY;
            
				            outer.showResult	= false;
	
				    		if (outer.power > MAX_POWER - 50) outer.power = MAX_POWER - 50;
			    			
	        				outer.scoreShown	= true;
			    		}
			    		

	                    //
						// Back on the start ramp.
	                    //
	                    
	                    if (outer.jumpState != MODE_READY && outer.distance < 15)
	        	        	outer.jumpState		= MODE_READY;
	                    
	            		// A FIRE press in run-out ends the jump at once, with the same cap on
	            		// power.
	            		if (outer.flyRequested) {

							outer.flyRequested	= false ;
							
							outer.glideEnergy	= 0 ;

				    		outer.gameState	= MODE_READY;
            
				            outer.showResult	= false;
	
				    		if (outer.power > MAX_POWER - 50) outer.power = MAX_POWER - 50;
			    			
	        				outer.scoreShown	= true;
			    		}

	                    //
						// Check whether the skier left the ground.
	            		//
						if ((outer.groundProfile[outer.distance] - outer.height) > 3 
	            				&& outer.jumpState != MODE_AIR) {
	        	        
	        				// The skier leaves the ground only when the ground lies more than 3
	        				// below him both here and 9 units back; otherwise he is held at the
	        				// ground height 9 units back. gustOn replaces the vertical speed with
	        				// a fixed upward -525000.
	        				if ((outer.groundProfile[outer.distance - 9] - outer.height) > 3 
	            					&& outer.jumpState != MODE_AIR) {
	        		   			//
								// Take off.
	                			//
								outer.jumpState = MODE_RUN;

								if (outer.gustOn) outer.speedY = -525000;
	        				} else {
								outer.height = outer.groundProfile[outer.distance - 9] ;
	     						outer.heightAcc = outer.height * 10000 ;
	    					}
	            		} else {
	        			//
							// Adjust the skier to ground surface.
	        		    //
	        				
							outer.height = outer.groundProfile[outer.distance] ;
	 						outer.heightAcc = outer.height * 10000 ;
						}
		        	}
				    //
				 	// Determine the current camera distance.
				    //
					
	                if (outer.jumpState == MODE_AIR && outer.distance > pillarLimits[outer.level]) {

	                    // In run-out past pillarLimits the camera value falls by 250 per unit from
	                    // targetThreshold * 1000, measured from the later of pillarLimits and the
	                    // landing point, until targetDist is no longer above lowSpeed.
	                    if (outer.targetDist > lowSpeed) {
	                   		outer.score = targetThreshold * 1000 - 250 *
	                             (outer.distance - (pillarLimits[outer.level] > outer.scoreMeters + outer.takeoffX ? pillarLimits[outer.level] : outer.scoreMeters + outer.takeoffX));
	                   	}
					} else if ( outer.distance > outer.hillEnd ) {

						if ( outer.targetDist < targetThreshold) {
	
	                   		// Past hillEnd the value rises by 250 per unit until targetDist
	                   		// reaches targetThreshold; for level 0, 20 units past hillEnd give 250
	                   		// * 20 + 27000 = 32000, so targetDist is 32.
	                   		outer.score = 250 * (outer.distance - outer.hillEnd) + 1000 * (landingBonuses[outer.level]);
	
	                     }
					 } else if (outer.distance > zeroX) {

	           			// This gives landingBonuses * 1000 at hillEnd and targetDistances * 1000
	           			// at zeroX, so the camera moves on smoothly from the start value.
	           			outer.score = speedFactors[outer.level] * (outer.hillEnd - outer.distance) + 1000 * (landingBonuses[outer.level]);
	        		 }
	                    
	                outer.targetDist	= outer.score / 1000 ;

					// Repaints while simulating or once the score is up; during the countdown the
					// repaint happens below.
					if (outer.gameState != MODE_READY && outer.gameState != MODE_RUN || outer.scoreShown) {
						outer.repaint();
						outer.serviceRepaints();
					}
				}
                    
				if (outer.gameState == MODE_RUN) {
                        
					//
					// Decrement the countdown counter.
					//
					outer.countdown--;

					if (outer.countdown == 1) {
	
						GameUtils.playSound(1);
	
					} else if (outer.countdown < 0) {

						outer.repaint();
						outer.serviceRepaints();
 
					}
				}

				// While fallen the flag counter grows by 2 per tick, and sound 3 plays once, when
				// it equals 8.
				if (outer.fallen) {
					//
					// Advance the fall animation.
					//
					outer.sparkleCount += 2;
					if (outer.sparkleCount == 8) {
						GameUtils.playSound(3);
					}
				}

				// Leaving the screen ends the loop the same way the soft keys do.
				if (!outer.isShown()) {
					//
					// Finish the game and drop to menu immediately when the game canvas
					// is off screen.
					//
					outer.savedState	= outer.gameState;
					outer.gameState	= MODE_READY;
					outer.running	= false;
					outer.exitRequested = true;
					outer.quitting	= true;
				}
               
			}

			//
			// Clean up after the game loop.
			//
			outer.jumpRequested = false;

			//
			// Check if MIDlet wants to switch to menu screen.
			//
			if (outer.exitRequested) {

				// Exit path: sprites are freed, and the model opens the menu and runs its own
				// loop.
				outer.exitRequested = false;

				outer.releaseSprites();

				outer.game.model.setStartChoice(0);

				outer.game.model.openGameMenu(0);

				outer.game.model.startLoop();

			} else if ( outer.restartRequested ) {

				// Restart path, reached by a key after the score: sprites are freed and the result
				// is submitted.
				outer.releaseSprites();

				outer.restartRequested = false;

				outer.submitScore();
			}
		}
	}
	
	/**
	 * Sine table in millionths indexed by whole degrees 0 to 90, with entry 90 equal to 1000000;
	 * index 90 - a gives the cosine, so products with it are divided by 1000000.
	 */
	static int[] sinTable = {
		0,17452,34899,52335,69756,87155,104528,121869,139173,156434,173648,190808,207911,224951,241921,258819,275637,292371,309016,325568,342020,358367,374606,390731,406736,422618,438371,453990,469471,484809,499999,515038,529919,544639,559192,573576,587785,601815,615661,629320,642787,656059,669130,681998,694658,707106,719339,731353,743144,754709,766044,777145,788010,798635,809016,819152,829037,838670,848048,857167,866025,874619,882947,891006,898794,906307,913545,920504,927183,933580,939692,945518,951056,956304,961261,965925,970295,974370,978147,981627,984807,987688,990268,992546,994521,996194,997564,998629,999390,999847,1000000
	};
}
