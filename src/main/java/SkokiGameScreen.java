/*
 * Full-screen menu canvas for a ski-jump game. It plays a loading intro, then shows menu lists
 * with a pulsing bracket selector, player-name editing by multi-tap digit keys, local records and
 * server record requests. keyPressed only stores one key. The GameLoop thread calls handleKey once
 * per frame, and handleKey dispatches on screenState to the select methods, which call setMenu to
 * swap in another item array. Network requests move through networkState: a ScoreSubmitter thread
 * hands its reply back through setResponse, and parseResponse turns that reply into display lines.
 * When running is cleared, the loop ends and hands control to the screen chosen by nextScreen.
 * loadProgress reads the slots, scores and flags in the same order that saveProgress writes them.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas has no key handling of its own beyond storing keys: all drawing is driven by repaint
 * calls from GameLoop, and all state changes happen on that thread.
 */
public class SkokiGameScreen extends FullCanvas {
	
	/**
	 * Used when the loop ends, to reach menuScreen, jumpCanvas, display and the record store.
	 */
	public Skoki3D midlet; 
	
	private Display display;
	
	/**
	 * Fixed layout size used by every drawing and centering calculation; it is never read back
	 * from the device in this class.
	 */
	public int screenWidth=176;
	public int screenHeight=208;

	/**
	 * Target frame length in milliseconds; GameLoop sleeps whatever is left of it after the
	 * previous frame's work.
	 */
	final int frameDelay=90;
    
	final int timeoutMs=2000;
	
	/**
	 * GameLoop runs while this is true. Selecting an item that leaves the menus sets nextScreen
	 * and clears this flag, and the loop then performs the transition after its last frame.
	 */
	boolean running=false;
	
	/**
	 * While true, paint shows only the intro image and percentage and keyPressed drops keys;
	 * GameLoop clears it after ten frames.
	 */
	boolean introPlaying=true;
	
	private GameLoop gameLoop;
	
	/**
	 * Read by GameLoop after the loop ends: 0 exits the application, 1 resumes play, 2 starts a
	 * cup round, 3 starts training on the selected hill.
	 */
	private int nextScreen;
	
	final int modeMainMenu=0;
	final int modeGameMenu=1;
	final int modeSettingsMenu=2;
	final int modeHelpMenu=3;
	
	/**
	 * Single-slot key buffer: while a key is pending, further presses are dropped until handleKey
	 * clears the flag on the next frame.
	 */
	private boolean keyPending=false;
    private int lastKey=0;
    
    final int titleY=10;
    
    final int timeoutFrames=5;
    /**
     * True on list screens, where up and down move the highlighted row. False on text screens such
     * as help, where up and down scroll the page and no selector is drawn.
     */
    private boolean cursorBlink=true;
    /**
     * Bracket offset for drawSelector; GameLoop moves it between 5 and 10 by blinkStep, which
     * makes the selector pulse.
     */
    private int blinkPhase=5;
    private int blinkStep=1;

	final int slotOffset=50;
	
    public Image topBanner=null;
    public Image bottomBanner=null;
    private Image introImage=null;

	/**
	 * Y of the first visible row, computed in setMenu so the list block is vertically centered
	 * between the two banners.
	 */
	public int listTop;
    public final int columns=3;
    
    int lineHeight;
    
	final Font font=Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	
	/**
	 * The array currently listed. setMenu stores the caller's array itself, so writing items[i]
	 * while on the players screen changes slotNames directly.
	 */
	public String[] items;
	
	public String[] mainMenu;
	public String[] gameMenu;
	public String[] settingsMenu;
	public String[] recordsMenu;
	public String[] helpLines;
	public String[] aboutLines;
	public String[] difficultyMenu;
	public String[] slotNames;
	public String[] levelNames;
	public String[] resultLines;
	public String[] noteMenu;
	
	
	public boolean roundStarted;
	/**
	 * Index 0 gates the first game-menu entry: when it is false, selectGameItem ignores it and
	 * moveUp/moveDown skip over it.
	 */
	public boolean[] itemEnabled;
	/**
	 * Flags for the settings list; index 2 holds the sound setting that saveProgress stores.
	 */
	public boolean[] menuEnabled;
	public boolean[] slotUsed;
	public boolean[] radioStates;
	/**
	 * Flags array passed to the last setMenu call, possibly null; drawItems reads it only when
	 * dimDisabled is set.
	 */
	public boolean[] itemChecked;
	public int extraCount;
	
	public String[] bestNames;
	/**
	 * Best score per hill, stored as twice the shown value so that half points fit in an int;
	 * paint and the upload request divide by 2 and append ".5" for odd values.
	 */
	public int[] bestScores;
	
	/**
	 * Used when nextScreen is 1: 0 restores and resumes the game on menuScreen, 1 resets the round
	 * on jumpCanvas.
	 */
	public int startChoice;
	
	final int modeFirst=0;
	final int modeSecond=1;
	
	public int selectedRadio=0;
	
	/**
	 * Row within the visible page, not within items; the entry it points at is always
	 * scrollOffset+selectedIndex.
	 */
	int selectedIndex;
	int scrollOffset;
	/**
	 * Number of rows drawn, the smaller of items.length and pageSize.
	 */
	int visibleCount;	
	int screenState;
	/**
	 * Saved by setMenu before each menu change; returnToMain uses it to put the cursor back on the
	 * main-menu entry that was chosen.
	 */
	int previousIndex;
	/**
	 * Hill shown on the phone-records screen, stepped by cycleLevel over every level entry except
	 * the last.
	 */
	int levelIndex;
	
	static final int maxLabelLength=12;
	
	/**
	 * The main menu has maxMenuItems+2 entries, five in all.
	 */
	static final int maxMenuItems=3;
	boolean dimDisabled;
	
	static final int colorHighlight=0x054C;
    static final int colorWhite=0xFFFFFF;
    static final int colorSelected=0x054C;
    static final int colorLight=0XFFFFFF;
    
    static final int centerX=60;
    static final int centerY=33;
    
    /**
     * Static and set once in the constructor; setMenu subtracts both from the screen height when
     * centering the list.
     */
    public static int bottomBannerHeight;
    public static int topBannerHeight;

    static final int pageSize=7;
    
    /**
     * Screen ids from 0 to 12 are also passed to SoundPlayer.getText as the title of that screen;
     * paint uses text 11 as the title for higher ids.
     */
    static final int SCREEN_MAIN_MENU=0;
    static final int SCREEN_GAME=1;
    static final int SCREEN_SETTINGS=2;
    static final int SCREEN_HELP=3;
    static final int SCREEN_ABOUT=4;
    static final int SCREEN_RECORDS=5;
    static final int SCREEN_DIFFICULTY=6;
    static final int SCREEN_TRAINING=7;
    static final int SCREEN_PLAYERS=8;
    static final int SCREEN_NAME_EDIT=9;
    static final int SCREEN_PHONE_RECORDS=10;
    static final int SCREEN_SYNC=11;
    /**
     * Higher than the two wait states, which networkState also reuses as its own states.
     */
    static final int SCREEN_RECORD_SENT=17;
    static final int SCREEN_SYNC_REPLY=13;
    static final int SCREEN_COMMUNICATING=14;
    static final int SCREEN_SCORE_WAIT=15;
    static final int SCREEN_LIST_WAIT=16;
    
    /**
     * Edit cells for a name being typed. Edits stop at index length-2, so at most eight cells are
     * written and the last cell always stays blank.
     */
    private Character [] nameChars=new Character[9];
    private int charIndex=0;
    
	/**
	 * Parallel to digitKeyCodes: key 2 cycles through "abc", key 9 through "wxyz".
	 */
	private String[] keyLetters={"abc","def","ghi","jkl","mno","pqrs","tuv","wxyz"};
	private int[] digitKeyCodes={KEY_NUM2,KEY_NUM3,KEY_NUM4,KEY_NUM5,KEY_NUM6,KEY_NUM7,KEY_NUM8,KEY_NUM9};
 	/**
 	 * Digit key that produced the current letter. KEY_NUM0 means none, so the next digit starts a
 	 * new letter instead of cycling the current one.
 	 */
 	private int currentKey=KEY_NUM0;
 	/**
 	 * The blank cell is recognised by reference identity (==), not by character value. Cells
 	 * filled from an existing name get new Character objects, so an underscore that is part of a
 	 * name counts as a typed letter.
 	 */
 	private Character blankChar=new Character('_');
    /**
     * Group in keyLetters for the current letter, and the position within that group.
     */
    private int keyGroupIndex=0;
    private int keyCharIndex=0;
    private char[] nameBuffer=new char[nameChars.length];
    private char[] textBuffer=new char[nameChars.length];
    /**
     * Name as it was before editing; a cancel restores it.
     */
    private String savedText;
    
    long frameStamp;
    /**
     * Time of the current frame while a name is edited; compared with lastTypeTime, the time of
     * the last letter key, to detect a pause of more than one second.
     */
    long lastKeyTime;
    long lastTypeTime;
    /**
     * Set by handleTextKey when GameLoop must apply pendingKey to the edit cells. pendingKey
     * KEY_NUM0 means delete; a digit 2 to 9 means type.
     */
    boolean keyTyped=false;
 	int pendingKey=-6;
 	private int cycleCounter=0;
	
	String response;
	/**
	 * Written by the network thread through setResponse and read by GameLoop, so access goes
	 * through the synchronized methods.
	 */
	boolean responseReady=false;
	
	int parsedScore;

    /**
     * Also sent as the number of entries requested in the records list request.
     */
    static final int maxNameLength=25;
    /**
     * 0 when no request is active; otherwise one of four screen ids used as request states and
     * handled in GameLoop.
     */
    int networkState;
    /**
     * Hill index used in the next request and in the upload text.
     */
    int pendingLevel;

    /**
     * True when the last server reply parsed; drawItems then numbers the rows and paint draws the
     * arrow marks.
     */
    boolean showNumbers;
    /**
     * Counts intro frames from 0 to 10; paint shows ten times its value as a percentage.
     */
    private int introFrame=0;
    public ScoreSubmitter networkThread=null;
    
    /**
     * Builds the nine player slots and the nine best-score entries, then loads images and menus.
     * The banner heights are read after loadResources, so both banner images must have loaded.
     */
    SkokiGameScreen(Skoki3D midlet,Display display){
    	
    	this.midlet=midlet;
    	this.display=display;
    
    	itemEnabled=new boolean[]{false,true,true,true,true};
    	menuEnabled=new boolean[]{true,true,true,true,true};
    	radioStates=new boolean[]{true,false,false,true};
    	   	 	
    	slotNames=new String[9];
    	slotUsed = new boolean[slotNames.length];
    	
    	// Stops one short of the end because the last slot holds a text-40 entry instead of a
    	// player name.
    	for(int i=0;i<slotNames.length-1;i++){
    		slotNames[i]=SoundPlayer.getText(24)+"_"+i;
    		    		
    		slotUsed[i]=false;
    	}
    	
    	// Slot 0 and the last slot start as used; handlePlayersKey never toggles these two.
    	slotUsed[0]=true;
    	slotUsed[slotNames.length-1]=true;
    	slotNames[slotNames.length-1]=SoundPlayer.getText(40);
   
    	bestScores=new int[9];
    	bestNames=new String[9];
    	
    	for(int i=0;i<bestScores.length;i++){
    		
    		bestScores[i]=0;
    		bestNames[i]=SoundPlayer.getText(56);
    	}

    	loadResources();
    	
    	topBannerHeight=topBanner.getHeight();
    	bottomBannerHeight=bottomBanner.getHeight();
  	
    }
    
    /**
     * Draws two small arrow marks level with the soft-key labels, at y =
     * screenHeight-2-lineHeight/2. One is a downward V meeting at x=43 and the other an upward V
     * meeting at x=25. Each stroke is drawn twice, one pixel apart, to make it thicker.
     */
    public void drawIndicator(Graphics graphic){
    	
    	graphic.drawLine(40,(screenHeight-2-lineHeight/2)-2,43,(screenHeight-2-lineHeight/2)+2);
        graphic.drawLine(46,(screenHeight-2-lineHeight/2)-2,43,(screenHeight-2-lineHeight/2)+2);
        graphic.drawLine(39,(screenHeight-2-lineHeight/2)-2,43,(screenHeight-2-lineHeight/2)+2);
        graphic.drawLine(47,(screenHeight-2-lineHeight/2)-2,43,(screenHeight-2-lineHeight/2)+2);
        
        
        
        graphic.drawLine(22,(screenHeight-2-lineHeight/2)+2,25,(screenHeight-2-lineHeight/2)-2);
        graphic.drawLine(28,(screenHeight-2-lineHeight/2)+2,25,(screenHeight-2-lineHeight/2)-2);
        graphic.drawLine(21,(screenHeight-2-lineHeight/2)+2,25,(screenHeight-2-lineHeight/2)-2);
        graphic.drawLine(29,(screenHeight-2-lineHeight/2)+2,25,(screenHeight-2-lineHeight/2)-2);
    }

    /**
     * The order matters: the intro returns early, then the background and banners are drawn. The
     * name-edit and phone-records screens then draw their own soft keys and title and return.
     * Every other screen gets the shared soft-key labels, a title and the item list.
     */
    public void paint(Graphics g) {
    	
        // setColor uses only the low 24 bits of the value, so this sets black.
        g.setColor(0xFF000000);
        
        g.setFont(font);
        
        if(introPlaying){
        	   	
        	g.drawImage(introImage, 0, 0, Graphics.TOP|Graphics.LEFT);
        	g.setColor(colorLight);
        	// For example, introFrame 4 shows "40%".
        	g.drawString(SoundPlayer.getText(21)+" "+(introFrame*10)+"%",20,15,0);
        	
        	return;
        }
        
        g.setColor(26, 98, 167);
     
        g.fillRect(0,0,screenWidth,screenHeight);
         
        g.drawImage(topBanner, 0, 0, Graphics.TOP|Graphics.LEFT);
        g.drawImage(bottomBanner,0,screenHeight,Graphics.BOTTOM|Graphics.LEFT);
               
        	        
        	
        	if(screenState==SCREEN_NAME_EDIT){
        		g.drawString(SoundPlayer.getText(58),12,screenHeight-3,Graphics.BOTTOM|Graphics.LEFT);
        		// The right soft-key label depends on whether any cell has been passed yet,
        		// matching handleTextKey, where the right soft key cancels only when nothing has
        		// been typed.
        		if(charIndex>0){
        			g.drawString(SoundPlayer.getText(57),screenWidth-12,screenHeight-3,Graphics.BOTTOM|Graphics.RIGHT);
        		}
        		else{
        			g.drawString(SoundPlayer.getText(59),screenWidth-12,screenHeight-3,Graphics.BOTTOM|Graphics.RIGHT);
        		}
        		
        		g.setColor(0x000000);
        		g.drawString(SoundPlayer.getText(60),centerX,centerY,Graphics.HCENTER|Graphics.TOP);
        		drawItems(g);
        		
        		return;
        	}
        	
        	// This screen bypasses drawItems and lays out fixed rows at
        	// centerY+5+n*(lineHeight+3), alternating a label row and a value row for rows 2 to 7.
        	if(screenState==SCREEN_PHONE_RECORDS){
        		g.drawString(SoundPlayer.getText(40),screenWidth-12,screenHeight-3,Graphics.BOTTOM|Graphics.RIGHT);
        		drawIndicator(g);
        		
           		g.setColor(colorLight);
           		g.drawString(SoundPlayer.getText(62),8,centerY+5+2*(lineHeight+3),0);
           		
           		g.drawString(SoundPlayer.getText(61),8,centerY+5+4*(lineHeight+3),0);
           		
           		g.drawString(SoundPlayer.getText(63),8,centerY+5+6*(lineHeight+3),0);
           		           		
           		g.setColor(colorSelected);
           		
           		// Level names contain underscores, which are shown here as spaces.
           		g.drawString(""+levelNames[levelIndex].replace('_',' '),10,centerY+5+3*(lineHeight+3),0);
           		g.drawString(bestNames[levelIndex],10,centerY+5+5*(lineHeight+3),0);
           		
           		// The stored score is doubled: 244 is shown as "122" and 245 as "122.5".
           		if(bestScores[levelIndex]%2==0){
           			g.drawString(""+bestScores[levelIndex]/2,10,centerY+5+7*(lineHeight+3),0);
           		}
           		else{
           			g.drawString(""+bestScores[levelIndex]/2+".5",10,centerY+5+7*(lineHeight+3),0);
           		}
        		
        		g.setColor(0x000000);
        		g.drawString(SoundPlayer.getText(5),centerX,centerY,Graphics.HCENTER|Graphics.TOP);
        		
        		return;
        	}
        	// The left soft-key label is shown on every list screen. On text screens it is shown
        	// only on the screen that offers the records list.
        	if(cursorBlink){
        	    g.drawString(SoundPlayer.getText(16),12,screenHeight-3,Graphics.BOTTOM|Graphics.LEFT);
        	
        	}
        	else{
        		if(screenState==SCREEN_RECORD_SENT){
        			g.drawString(SoundPlayer.getText(69),12,screenHeight-3,Graphics.BOTTOM|Graphics.LEFT);          		       		
        		}
        	}
        	
        	// The right soft-key label is hidden on the main menu and while a request is waiting
        	// for its reply.
        	if(screenState!=SCREEN_MAIN_MENU && networkState!=SCREEN_LIST_WAIT && networkState!=SCREEN_SCORE_WAIT){
        		g.drawString(SoundPlayer.getText(40),screenWidth-12,screenHeight-3,Graphics.BOTTOM|Graphics.RIGHT);
        	
        	}
        	  	
        
            g.setColor(0x000000);
            
            // Screen ids up to 12 double as text indexes for the title.
            if(screenState<=12){
            	g.drawString(SoundPlayer.getText(screenState),centerX,centerY,Graphics.HCENTER|Graphics.TOP);
            }
            else{
            	g.drawString(SoundPlayer.getText(11),centerX,centerY,Graphics.HCENTER|Graphics.TOP);
            }
            
        	if(screenState==SCREEN_SYNC_REPLY && showNumbers){
        		drawIndicator(g);
        	}
            
        drawItems(g);
    }
    
    /**
     * Draws the visible page of items starting at scrollOffset. The selector appears only when a
     * cursor is shown. When dimDisabled is set, entries whose flag is false are drawn in the dark
     * color instead of white.
     */
    void drawItems(Graphics g) {
		
    	// Width of "25." is the widest row number, since lists from the server are capped at 25
    	// rows. Numbers are right-aligned to that width, and names start just after it.
    	int templateWidth=font.stringWidth("25."); 
    	int i;
    	
        for(i=0;i<visibleCount;i++){
        	        	
        		if((i==selectedIndex) && cursorBlink){
        			drawSelector(g,listTop+i*(lineHeight+3)+lineHeight/2);
        			g.setColor(colorWhite);
        			
        			if(dimDisabled){
        			
        				if(!itemChecked[i+scrollOffset]){
        					g.setColor(colorSelected);
        				}
        			}
        				       		
        		}
        		else{
        			g.setColor(colorWhite);
        			if(dimDisabled){
                        
        				if(!itemChecked[i+scrollOffset]){
        					g.setColor(colorSelected);
        				}
        			}
        		}
        	
          		
        	if(screenState==SCREEN_SYNC_REPLY && showNumbers){
          		g.drawString((i+scrollOffset+1)+".",templateWidth+3,listTop+i*(lineHeight+3),Graphics.TOP|Graphics.RIGHT);
          		g.drawString(items[i+scrollOffset],templateWidth+6,listTop+i*(lineHeight+3),Graphics.TOP|Graphics.LEFT);
          	}
        	else{
        		g.drawString(items[i+scrollOffset],screenWidth/2,listTop+i*(lineHeight+3),Graphics.HCENTER|Graphics.TOP);	
        	}
        	
        }
    }

    /**
     * Draws four corner brackets at x = screenWidth/2 ± (50+blinkPhase) and y ± blinkPhase, each a
     * vertical tick followed by a 2-pixel horizontal tick. With width 176, the left brackets move
     * between x=33 and x=28 as blinkPhase runs from 5 to 10.
     */
    void drawSelector(Graphics g, int y) {
        int bracketWidth=2;

        g.setColor(0xFFF4);
        
        g.drawLine(screenWidth/2-50-blinkPhase, y-blinkPhase, screenWidth/2-50-blinkPhase, y-blinkPhase-bracketWidth);
        g.drawLine(screenWidth/2-50-blinkPhase, y-blinkPhase-bracketWidth, screenWidth/2-50-blinkPhase+bracketWidth, y-blinkPhase-bracketWidth);
        
        g.drawLine(screenWidth/2+50+blinkPhase, y-blinkPhase, screenWidth/2+50+blinkPhase, y-blinkPhase-bracketWidth);
        g.drawLine(screenWidth/2+50+blinkPhase, y-blinkPhase-bracketWidth, screenWidth/2+50+blinkPhase-bracketWidth, y-blinkPhase-bracketWidth);
        
        g.drawLine(screenWidth/2-50-blinkPhase, y+blinkPhase, screenWidth/2-50-blinkPhase, y+blinkPhase+bracketWidth);
        g.drawLine(screenWidth/2-50-blinkPhase, y+blinkPhase+bracketWidth, screenWidth/2-50-blinkPhase+bracketWidth, y+blinkPhase+bracketWidth);
        
        g.drawLine(screenWidth/2+50+blinkPhase, y+blinkPhase, screenWidth/2+50+blinkPhase, y+blinkPhase+bracketWidth);
        g.drawLine(screenWidth/2+50+blinkPhase, y+blinkPhase+bracketWidth, screenWidth/2+50+blinkPhase-bracketWidth, y+blinkPhase+bracketWidth);
    }

    /**
     * Loads the three images and builds every fixed menu array from SoundPlayer texts, then opens
     * the main menu. Image failures are swallowed here. setMenu itself calls topBanner.getHeight,
     * so a missing banner fails at that point.
     */
    void loadResources() {
       
        try {
            topBanner = Image.createImage("/mt.png");
            bottomBanner = Image.createImage("/mb.png");
            introImage=Image.createImage("/t.png");
            
          
        } catch (Exception e) {
            // resources missing
        }
        
        // Must be set before setMenu, which uses it to compute listTop.
        lineHeight=font.getHeight();
        
        mainMenu = new String[maxMenuItems+2];
        mainMenu[0] = SoundPlayer.getText(1);
        mainMenu[1] = SoundPlayer.getText(2);
        mainMenu[2] = SoundPlayer.getText(3);
        mainMenu[3] = SoundPlayer.getText(4);
        mainMenu[4] = SoundPlayer.getText(15);

        gameMenu = new String[5];
        gameMenu[0] = SoundPlayer.getText(SoundPlayer.TEXT_CONTINUE);
        gameMenu[1] = SoundPlayer.getText(SoundPlayer.STATE_TRAINING);
        gameMenu[2] = SoundPlayer.getText(SoundPlayer.TEXT_WORLD_CUP);
        gameMenu[3] = SoundPlayer.getText(SoundPlayer.STATE_RECORDS);
        gameMenu[4] = SoundPlayer.getText(SoundPlayer.TEXT_BACK);
       
        settingsMenu = new String[3+1];
        
        settingsMenu[0] = SoundPlayer.getText(SoundPlayer.TEXT_PLAYERS);
        settingsMenu[1] = SoundPlayer.getText(SoundPlayer.TEXT_DIFFICULTY);
        settingsMenu[2] = SoundPlayer.getText(SoundPlayer.TEXT_SOUND);
        settingsMenu[3] = SoundPlayer.getText(SoundPlayer.TEXT_BACK);
        
        recordsMenu=new String[3];
        recordsMenu[0] = SoundPlayer.getText(SoundPlayer.TEXT_PHONE);
		recordsMenu[1] = SoundPlayer.getText(SoundPlayer.TEXT_SYNC);
		recordsMenu[2] = SoundPlayer.getText(SoundPlayer.TEXT_BACK);

        difficultyMenu = new String[4];
        difficultyMenu[0] = SoundPlayer.getText(SoundPlayer.LEVEL_BEGINNER);
        difficultyMenu[1] = SoundPlayer.getText(SoundPlayer.LEVEL_TRAINEE);
        difficultyMenu[2] = SoundPlayer.getText(SoundPlayer.LEVEL_EXPERT);
        difficultyMenu[3] = SoundPlayer.getText(SoundPlayer.TEXT_BACK);
        
        noteMenu=new String[1];
        noteMenu[0]=SoundPlayer.getText(30);
        int k=37;
        // Help text is 37 consecutive texts from TEXT_HELP_FIRST, shown as a scrolling page.
        helpLines=new String[k];
       
        for(int i=0;i<k;i++){
        	
        	helpLines[i]=SoundPlayer.getText(SoundPlayer.TEXT_HELP_FIRST+i);
        }
        
        aboutLines = new String[6];
        
        for(int i=0;i<aboutLines.length;i++){
        	
        	aboutLines[i]=SoundPlayer.getText(SoundPlayer.TEXT_ABOUT_FIRST+i);
        }
        // Nine hill names from texts 47 to 55, plus a last entry with text 40 that the training,
        // records and sync screens treat as "go back".
        levelNames=new String[10];
        
        for(int i=0;i<levelNames.length-1;i++){
        	
        	levelNames[i]=SoundPlayer.getText(47+i);
        }
        
        levelNames[levelNames.length-1]=SoundPlayer.getText(40);
        
        setMenu(mainMenu, null, false, SCREEN_MAIN_MENU, 0,true);
    }

    
    /**
     * Drops the menu arrays and banners. paint and setMenu dereference them, so loadResources must
     * run again before the canvas is shown or a menu is set.
     */
    void releaseResources() {
        // clear references for GC
        topBanner = null;
        bottomBanner = null;
        mainMenu = null;
        gameMenu = null;
        settingsMenu = null;
        recordsMenu=null;
        difficultyMenu=null;
        helpLines=null;
        aboutLines=null;
        resultLines=null;
        levelNames=null;
        noteMenu=null;
    }

    /**
     * Runs on the UI thread and only records the key. The keyPending check keeps a second press
     * from overwriting one that GameLoop has not yet handled.
     */
    public void keyPressed(int keyCode) {
    	
        if(!keyPending && !introPlaying){
        	
            lastKey=keyCode;
            keyPending=true;
        }
    }
    
    //from GameLoop.run
    public void handleKey(int keyCode) {
    	
    	
    	// The name-edit, phone-records and players screens use their own key handling, each
    	// clearing keyPending itself.
    	if(screenState==SCREEN_NAME_EDIT){
    		
    		handleTextKey();
    		keyPending = false;
    		return;
    	}
    	
    	if(screenState==SCREEN_PHONE_RECORDS){
    		
    		cycleLevel();
    		keyPending = false;
    		return;
    	}
    	
    	if (screenState==SCREEN_PLAYERS) {
            handlePlayersKey();
            keyPending = false;
            return;
        }
    	
    	int action;

        // On any screen but the main menu, the right soft key jumps to the last entry and fires
        // it. For example, on the 37-line help page this gives selectedIndex 7 and scrollOffset
        // 29, which points at entry 36.
        if(lastKey==-7 && screenState!=SCREEN_MAIN_MENU){  // right soft key selects the last item
        
            
           action = Canvas.FIRE;  
        	selectedIndex=items.length-1>pageSize ? pageSize: items.length-1;
        	
        	scrollOffset=items.length-1 > pageSize ? items.length-1- pageSize : 0;
        }
        else if(lastKey==-6){
        	
            
           // The left soft key fires the current entry.
           action = Canvas.FIRE;
        }
        else{
        
        	action = getGameAction(lastKey);
        }
        
        // Up and down move the cursor on list screens and scroll the page on text screens.
        if(action==Canvas.UP){
        	
        	if(cursorBlink){
        	    moveUp();
        	}
        	else{
            scrollUp();
        	}
        }
        else if(action==Canvas.DOWN){
        	
        	if(cursorBlink){
            moveDown();
        	}
        	else{
        		scrollDown();	
        	}
        }
        
        else if(action==Canvas.FIRE){
        	
        	switch(screenState){
        	
        	case SCREEN_MAIN_MENU:
        		selectMainItem();
        		break;
        	case SCREEN_GAME:
        		selectGameItem();
        		break;
            case SCREEN_SETTINGS:
        		selectSettingsItem();
        		break;
        	case SCREEN_HELP:
        	case SCREEN_ABOUT:
        		returnToMain();
        		break;
        	case SCREEN_RECORDS:
        		selectRecordsItem();
        		break;
        	case SCREEN_DIFFICULTY:
        		selectDifficultyItem();
        		break;
        	case SCREEN_TRAINING:
        		selectTrainingHill();
        		break;
        	case SCREEN_PLAYERS:
        		handlePlayersKey();
        		break;
        	case SCREEN_SYNC:
        		submitScore();
        		break;
        	    	
        	// Fire on the list reply returns to the records menu and drops the parsed lines.
        	case SCREEN_SYNC_REPLY:        		
        		setMenu(recordsMenu, null, false, SCREEN_RECORDS, 1,true);
        		resultLines=null;
        		System.gc();
        		
        		break;
        		
        	// After a score reply, any fire except the right soft key starts the records-list
        	// request for the same hill, by setting networkState for GameLoop to act on.
        	case SCREEN_RECORD_SENT:        		
        		if(lastKey!=-7){
        		setMenu(noteMenu, null, false, SCREEN_COMMUNICATING,0,false);
        		setResponseReady(false);
        		networkState=SCREEN_SYNC_REPLY;
        		}
        		else{
        			setMenu(recordsMenu, null, false, SCREEN_RECORDS, 1,true);
            		resultLines=null;
            		System.gc();
            		
        		}
        		break;
        	}
        }
    	
        // Cleared last, so keys pressed while this handler runs are dropped.
        keyPending=false;
    }
    
    /**
     * Maps one key on the name-edit screen. The left soft key confirms, the right soft key cancels
     * or deletes, and digits 2 to 9 are queued for GameLoop to turn into letters; other keys do
     * nothing.
     */
    void handleTextKey(){
    	
    	getGameAction(pendingKey);
    	
    	if(lastKey==-6){
    		
    		
    		// Moves past a filled cell before the buffer is copied; this touches only the cursor,
    		// not the text saved.
    		if(!(nameChars[charIndex]==blankChar) && charIndex<nameChars.length-2){
    			
    			charIndex++;
    		}
    		
    		pendingKey=-6;
    		
        	for(int i=0;i<nameChars.length;i++){
        		
        		nameBuffer[i] = nameChars[i].charValue();
        	}
            
        	// Blank cells and underscores both become spaces and the ends are trimmed. A default
        	// name such as text 24 + "_3" is saved with a space, and an all-blank name becomes
        	// text 25.
        	String nameText = new String(nameBuffer).replace('_',' ').trim();
            if (nameText.length() == 0) nameText = SoundPlayer.getText(25);
            // items is slotNames on this screen, so this stores the edited name into the slot.
            items[scrollOffset+selectedIndex] = nameText;

        	screenState=SCREEN_PLAYERS;	
    	}
    	
    	else if(lastKey==-7){
    		
    		// The right soft key cancels only when nothing is typed (cursor at 0 on a blank cell).
    		// Otherwise it queues a delete, which GameLoop applies.
    		if(charIndex==0 && nameChars[charIndex]==blankChar){
    			
    			if(!(nameChars[charIndex]==blankChar) && charIndex<nameChars.length-2){
        			
        			charIndex++;
        		}
    			
    			pendingKey=-7;
    			
    			// Restores the name shown before editing, or text 25 if it was empty.
    			if(savedText.length()>0){
    				items[scrollOffset+selectedIndex]=savedText;
    			}
    			else{
    			    items[scrollOffset+selectedIndex] = SoundPlayer.getText(25);
    			}

            	screenState=SCREEN_PLAYERS;
    		}
    		else{
        		pendingKey = KEY_NUM0;
        	keyTyped=true;
    		}
        	
    	}
    	
    	else if(lastKey==KEY_NUM2 ||lastKey==KEY_NUM3 ||
            	lastKey==KEY_NUM4 ||lastKey==KEY_NUM5 ||lastKey==KEY_NUM6 ||lastKey==KEY_NUM7 ||lastKey==KEY_NUM8 ||lastKey==KEY_NUM9){
    	   
        	pendingKey = lastKey;
        	keyTyped=true;
            
        }
    	
    }
    
    /**
     * Main-menu actions. Entry 0 opens the game menu with the first entry dimmed when disabled and
     * the cursor on row 1. Entry 4 ends the loop with nextScreen 0, which exits the application.
     */
    void selectMainItem(){
    	
    	switch(selectedIndex){
    	
    	case 0:
    	{setMenu(gameMenu, itemEnabled, true,SCREEN_GAME,1,true);}
    	break;

    	case 1:
    	{setMenu(settingsMenu, menuEnabled, true,SCREEN_SETTINGS,0,true);}
    	break;
    	
    	case 2:
    		
        	{setMenu(helpLines, null, false,SCREEN_HELP,0,false);
        	}
    	break;
    	
    	case 3:
    		
    		{setMenu(aboutLines, null, false,SCREEN_ABOUT,0,false);}
    		break;
    		
    	case 4:
    		nextScreen=0;
        	running=false;
        	break;	
    	}
    	
    }
    
    void selectGameItem(){
    	
    	switch(selectedIndex){
    	
    	case 0:
    		// Continue works only after setStartChoice or loadProgress has enabled it.
    		if(itemEnabled[0]){
            	
            	nextScreen = 1;

            	running = false;
            }
    		break;
    	case 1:
    	{	
    		
    		setMenu(levelNames, null, false,SCREEN_TRAINING,0,true);
    		
          
    	}
    	break;
    	
    	case 2:
    		nextScreen = 2;
    		running = false;
    	break;
    	
    	case 3:
    		setMenu(recordsMenu, null, false,SCREEN_RECORDS,0,true);
    		
            break;
    		
    	case 4:	
    		setMenu(mainMenu, null,false, SCREEN_MAIN_MENU,0,true);
    	
    	    break;
    	}
    	
    }
    
    /**
     * Settings actions. Entry 2 toggles itemChecked[2], which on this screen is the menuEnabled
     * array passed to setMenu, so the sound flag that saveProgress writes changes with it.
     */
    void selectSettingsItem(){
    	
    	switch(selectedIndex){
    	
    	case 0:
    		setMenu(slotNames, slotUsed, true, SCREEN_PLAYERS, 0,true);        		
    		break;
    		 
    	case 1:
    		                               		
                setMenu(difficultyMenu, radioStates, true, SCREEN_DIFFICULTY,0,true);
               
            break;
    			
    	case 2:
    		
         	itemChecked[selectedIndex]=!itemChecked[selectedIndex];
         	
         	SoundPlayer.soundEnabled=itemChecked[selectedIndex];
         	
         	SoundPlayer.playSound(0);
            
            break;
    			
           
    		
    	case 3:
    		
    		setMenu(mainMenu, null,false, SCREEN_MAIN_MENU,1,true);
    	
    		break;
    	}
    	
    }
    
    void selectTrainingHill(){
    	
    	// The last level entry is the back entry; any other row starts training on that hill,
    	// which GameLoop reads back as selectedIndex+scrollOffset.
    	if(scrollOffset + selectedIndex == levelNames.length-1){
    		
    		setMenu(gameMenu, itemEnabled, true,SCREEN_GAME,1,true);
    		
    	}
    	else{
    		
    		nextScreen=3;
 
        	running=false;
  
    	}
    	
    }
    
    /**
     * Players screen. The checks run in a fixed order: the back entry first, then the right soft
     * key, then the toggle, then up and down. Any other key starts editing the selected slot's
     * name.
     */
    void handlePlayersKey(){
    	
        int index = scrollOffset + selectedIndex;
        int action=getGameAction(lastKey);
        
        if(index==slotNames.length-1){
            if (action==Canvas.FIRE || lastKey==-6) {
                setMenu(settingsMenu, menuEnabled, true, SCREEN_SETTINGS, 0,true);
                return;
            }
        }
        
        if(lastKey==-7){
        	    	
                setMenu(settingsMenu, menuEnabled, true, SCREEN_SETTINGS, 0,true);
                return;
            
        }
        
        // left soft key or fire (but not key 5) toggles the slot
        if (lastKey==-6 || (lastKey!=KEY_NUM5 && action==Canvas.FIRE)) {
            // Slot 0 and the back entry cannot be switched off.
            if (index == slotNames.length - 1 || index == 0) {
                return;
            }
            
            slotUsed[index] = !slotUsed[index];
            return;
        }

        if (action==Canvas.UP) {
            moveUp();
            return;
        }
        
        if (action==Canvas.DOWN) {
            moveDown();
            return;
        }
        
        // A label starting with '<' is treated as empty, so editing starts from a blank name.
        if (items[index].charAt(0)=='<') {
            items[index] = "";
        }

        // Puts the cursor after the existing text, capped at cell 7: "Anna" gives 4, and a
        // nine-letter name gives 7.
        charIndex = items[index].length();
        

        if(charIndex>nameChars.length-2){
        	
        	charIndex=nameChars.length-2;
        }

        for(int i=0;i<nameChars.length;i++){
        	
        	nameChars[i]=blankChar;
        }
        
        // Existing letters become new Character objects, so none of them equals blankChar by
        // reference, including underscores.
        for(int i=0;i<items[index].length();i++){
        	
        	nameChars[i]=new Character(items[index].charAt(i));
        	
        }
        
        for(int i=0;i<nameChars.length;i++){
        	
        	textBuffer[i]=nameChars[i].charValue();
        }
        
        // While editing, the entry shows the raw cells, with underscores marking blank positions.
        String nameText = new String(textBuffer);
        
        savedText=items[index];
        
        items[index] = nameText;

        screenState=SCREEN_NAME_EDIT;
    }

    /**
     * Phone-records browsing. The left soft key does nothing, the right soft key or fire returns
     * to the records menu, and the directions step through hills 0 to levelNames.length-2 with
     * wraparound; with ten level names, stepping back from 0 gives 8.
     */
    void cycleLevel(){
    	
    	int action=getGameAction(lastKey);
    	
    	if(lastKey==-6){
            
            return;
        }
    	
    	if(lastKey==-7 ||action==Canvas.FIRE){
       	
            setMenu(recordsMenu, null, false, SCREEN_RECORDS, 0,true);
                
           return;
   	
       }
    	
    	if (action==Canvas.LEFT || action==Canvas.UP ) {
            levelIndex = (levelIndex == 0) ? levelNames.length-2 : levelIndex-1;
        } 
	        else if (action==Canvas.RIGHT || action==Canvas.DOWN) {
	        levelIndex = (levelIndex == levelNames.length-2) ? 0 : levelIndex+1;
	        }
	     
    }
    
    /**
     * Called from the network thread. The synchronized setter pairs with isResponseReady, so
     * GameLoop sees the response before the flag.
     */
    public synchronized void setResponse(String serverResponse) {
        response = new String(serverResponse);
        responseReady = true;
    }
    
    /**
     * Records-menu actions. Entry 0 switches to the phone-records screen without setMenu, so items
     * still holds the records menu while that screen is shown.
     */
    void selectRecordsItem(){
    	
    	switch(selectedIndex){
    	
    	case 0:
    		levelIndex=0;
    		screenState=SCREEN_PHONE_RECORDS;
    		
    		break;
    	case 1:
    		setMenu(levelNames, null, false, SCREEN_SYNC,0,true);
    		break;
    	
    	case 2:setMenu(gameMenu, itemEnabled, true,SCREEN_GAME,3,true);
    	}
    }
    
    synchronized boolean isResponseReady() {
        return responseReady;
    }

    synchronized void setResponseReady(boolean f) {
        responseReady = f;
    }

    /**
     * Parses a score-upload reply, then shows it: success goes to a screen whose fire key requests
     * the records list.
     */
    void showScoreReply(int level) {
    	
    	showNumbers=parseResponse(true);
    	
     	// A successful score reply lands on the screen whose fire key fetches the list and whose
     	// right soft key goes back.
     	setMenu(resultLines, null, false,showNumbers ? SCREEN_RECORD_SENT : SCREEN_SYNC_REPLY,1,false);
    }

    void showListReply(int level) {
    	showNumbers=parseResponse(false);
    	
    	setMenu(resultLines, null, false,SCREEN_SYNC_REPLY,1,false);
    }

    /**
     * Turns response into resultLines and reports success. Score replies must start with "INF";
     * list replies must start with "GMRR-OK". Any other reply, and any exception in list parsing,
     * gives the same two-line failure text.
     */
    boolean parseResponse(boolean isScoreRequest){
    	
    	if(isScoreRequest){
    		
    		if(response.startsWith("INF")){
    			
    				    			
    			try{
    	    		// Drops everything up to the first '/', then parses what follows the next '/'.
    	    		// For example, "INF/a/42" becomes "a/42" and gives parsedScore 42.
    	    		response=response.substring(response.indexOf("/")+1, response.length());
    	    	    			
    	    		parsedScore=Integer.parseInt(response.substring(response.indexOf("/")+1, response.length()));
    	    	
    			}
    	    	catch (Exception e){
    	    		
    	    		// If parsing fails, parsedScore keeps its previous value and that value is
    	    		// still shown.
    	    		System.out.println(response);
    	    	}
    			
    			resultLines = null;
    			resultLines = new String[]{SoundPlayer.getText(67),"",SoundPlayer.getText(64),parsedScore+" "};
    			return true;
    	    	
    		}
    		else{
    					
    			resultLines = null;
    			resultLines = new String[]{SoundPlayer.getText(65),SoundPlayer.getText(66)};
    		
    			return false;
    			}
    	}
    	
    	if(response==null){
    		
    		resultLines=null;
    	    resultLines = new String[]{SoundPlayer.getText(65),SoundPlayer.getText(66)};
    		return false;
    	
    	}
    	
    		String goodStart="GMRR-OK";
    		String typedName="";
    		
    		String typedScore="";
    		int nGames=0;
    		String winDate=null;
    		
    	
    	try{
    		
        	// A reply shorter than seven characters throws here and ends in the catch below as a
        	// failure.
        	if(response.substring(0,7).equals(goodStart)){
        		
        		resultLines = null;
        		
        		// The list format is a count after the first '=', then name=second-field= pairs.
        		// For "GMRR-OK=2=ann=d1=bob=d2=" the count is 2 and the rows are "ann______d1" and
        		// "bob______d2".
        		String workString=response.substring(response.indexOf("=")+1, response.length());
        		
        		nGames=Integer.parseInt(workString.substring(0,workString.indexOf("=")));
        		
        		// At most 25 rows are taken. The array always has 25 rows, and unused rows keep
        		// placeholder text 56.
        		if(nGames>25){
        			nGames=25;
        		}
        		
        		resultLines=new String[25];
        		
        		for(int i=0;i<25;i++){
        		
        			resultLines[i]=SoundPlayer.getText(56);
        		}
        	
        		workString=workString.substring(workString.indexOf("=")+1,workString.length());
        		
        		for(int i=0;i<nGames;i++){
        			
        			// A missing '=' makes indexOf return -1, so substring throws and the whole
        			// reply counts as a failure.
        			typedName=workString.substring(0,workString.indexOf("="));
        			
        			workString=workString.substring(workString.indexOf("=")+1,workString.length());
        		
            		winDate=workString.substring(0, workString.indexOf("="));
            		
            		workString=workString.substring(workString.indexOf("=")+1,workString.length());
            	
        			resultLines[i]=typedName;
        			
        			String nSpaces=new String();
        			        			
        			// Pads names shorter than nine characters with underscores to nine; longer
        			// names are not cut.
        			for(int j=typedName.length();j<9;j++){
        				
        				resultLines[i]+="_";
        			}
        			
        			resultLines[i]+=winDate;
        		}
        	}
        	else{
        		resultLines = new String[]{SoundPlayer.getText(65),SoundPlayer.getText(66)};
        		return false;
        	}
        	 	      
        	return true;

        	
    	}
    	catch (Exception e){
    		
    		resultLines=null;
    	    resultLines = new String[]{SoundPlayer.getText(65),SoundPlayer.getText(66)};
    		return false;
  	
    	}
    	
    }

    /**
     * Sync screen fire. The back entry returns to the records menu. Any other row shows the
     * waiting screen and sets networkState so GameLoop starts the upload for that hill.
     */
    void submitScore() {
        
        int index = scrollOffset+selectedIndex;

        if(index==levelNames.length-1){
        	
        	setMenu(recordsMenu, null, false, SCREEN_RECORDS, 1,true);
        	
        	
        }
        else{
        	
        	setMenu(noteMenu, null, false, SCREEN_COMMUNICATING,0,false);
        	// Cleared before the request starts, so an older reply cannot be taken as this
        	// request's answer.
        	setResponseReady(false);
        	pendingLevel=index;
        	networkState=SCREEN_RECORD_SENT;
        }
    }

    /**
     * Difficulty is a radio group: entries 0 to 2 clear all three flags and set the chosen one,
     * and entry 3 returns to settings with the cursor on row 1.
     */
    void selectDifficultyItem(){
    	
    	
        switch(selectedIndex){
        
        case 0:
        case 1:
        case 2:
        	for(int i=0;i<=2;i++){
        		radioStates[i]=false;
        	}
        	radioStates[selectedIndex]=true;
        	selectedRadio=selectedIndex;
        	break;
        	
        case 3:
    		setMenu(settingsMenu, menuEnabled, true,SCREEN_SETTINGS,1,true);
    	
    	break;
        }
    }
    
    void returnToMain() {
         
         setMenu(mainMenu, null, false, SCREEN_MAIN_MENU,previousIndex,true);
    }

    /**
     * Scrolls one line up, and from the top wraps to the last page with the cursor on its last
     * row. With 37 lines and 7 rows this gives scrollOffset 30 and selectedIndex 6.
     */
    private void scrollUp() {
        if(scrollOffset>0){
        	scrollOffset--;
        } 
        else{
        	int top=items.length-visibleCount;
        	scrollOffset=top>= 0 ? top : 0;
        	selectedIndex=top>=0 ? visibleCount-1 : items.length-1;
        }
    }

    /**
     * Scrolls one line down, and from the last page wraps to the top with the cursor on row 0.
     */
    private void scrollDown() {
        if(scrollOffset+visibleCount<items.length){
        	scrollOffset++;
        } 
        else{
        	scrollOffset=0;
        	selectedIndex=0;
        }
    }
    
    /**
     * Moves the cursor up, scrolling when it is on row 0.
     */
    private void moveUp(){
    	
    	if(selectedIndex>0){
    		selectedIndex--;
    	}
    	else{
    		
    		scrollUp();
    	}
    	
    	// On the game menu with its first entry disabled, landing on row 0 wraps to the last entry
    	// instead.
    	if(screenState==SCREEN_GAME && selectedIndex==0){
    		
    		selectedIndex=( itemEnabled[0]) ? 0 : gameMenu.length-1; 
    	}
  
    }
    
    private void moveDown(){
    	
    	// Number of rows on this page: visibleCount, or fewer when the list ends before the page
    	// is full.
    	int visibleThisPage=(items.length-scrollOffset>=visibleCount) ? visibleCount : items.length-scrollOffset;  
    	
    	if(selectedIndex<visibleThisPage-1){
    		selectedIndex++;
    	}
    	else{
    		
    		scrollDown();
    	}
    	
    	// On the game menu with its first entry disabled, landing on row 0 skips to row 1.
    	if(screenState==SCREEN_GAME && selectedIndex==0){
    		
    		selectedIndex=(itemEnabled[0]) ? 0 : 1;
    	}
    }
    
    /**
     * running must be true before the thread starts, or the loop would exit at once; each call
     * creates a new GameLoop.
     */
    public void startLoop() {
    	
    	gameLoop=null;
    	
        running = true;
        gameLoop = new GameLoop(this);
        gameLoop.start();
        display.setCurrent(this);
    }

    /**
     * Frame thread for the canvas. Each frame it steps the intro or the network state, handles the
     * one pending key, advances the blink and name-edit state, and repaints. After running is
     * cleared, it performs the screen change chosen by nextScreen.
     */
    public static class GameLoop extends Thread{
        private final SkokiGameScreen owner;
    /**
     * Time the previous frame's sleep ended, used to size the next sleep.
     */
    private long lastFrameTime;
    private long currentTime;
    private long elapsedTime;

    /**
     * 0 after start and whenever the canvas is hidden; sound 0 plays on the first shown frame
     * after that, and the counter then stays at 1.
     */
    private int idleCounter;
    
    public GameLoop(SkokiGameScreen owner){
    this.owner=owner;
    
    idleCounter=0;
    }
    
    /**
     * Runs until owner.running is cleared; while the canvas is not shown, it only plays sound 100
     * and polls every 300 ms.
     */
    public synchronized void run() {
    		
    	// Backdated by 100 ms, so the first frame sleeps only 1 ms.
    	lastFrameTime=System.currentTimeMillis()-100;
    	
    	owner.introFrame=0;
    	
    	idleCounter=0;
    	
    	while(owner.running){

    		if(owner.isShown()){
            
    		currentTime=System.currentTimeMillis();
            elapsedTime=currentTime-lastFrameTime;
            
            try{
            	// Sleeps the rest of the 90 ms frame: if the last frame took 30 ms it sleeps 60,
            	// and past 89 ms it sleeps 1.
            	Thread.sleep((owner.frameDelay-elapsedTime>1) ? (owner.frameDelay-elapsedTime) : 1);
            }
            catch(InterruptedException e){}
            
            lastFrameTime=System.currentTimeMillis();
                
                if(owner.introPlaying){
                	
                	owner.repaint();
                	owner.serviceRepaints();
                                	
                	// Spreads menuScreen's image loading over the ten intro frames, one call per
                	// frame with indexes 0 to 9.
                	if(owner.introFrame<=9){
                	owner.midlet.menuScreen.loadImages(owner.introFrame);
                	}
                	owner.introFrame++;
                	
                	// After ten frames the intro ends and its image is released; keys are accepted
                	// from then on.
                	if(owner.introFrame>=10){
                		owner.introPlaying=false;
                		owner.introImage=null;
                	}
                	continue;
                }
            
                if (idleCounter++ == 0) {
                	SoundPlayer.playSound(0);
                	}
                
                else {
                    idleCounter = 1;
                }
  	
                // networkState reuses screen ids as a small state machine. 0 is idle. SCREEN_RECORD_SENT
                // starts the score upload and moves to SCREEN_SCORE_WAIT to wait. SCREEN_SYNC_REPLY starts
                // the list request and moves to SCREEN_LIST_WAIT to wait. The state changes in the same
                // frame, so each sender thread is started once per request.
                if((owner.networkState==SCREEN_RECORD_SENT)){
                
                    // Uploads the stored best for the hill as name, "Skoki3D" plus level name, and
                    // score. A stored 245 is sent as "122.5".
                    if(owner.bestScores[owner.pendingLevel]%2==0){
                		
                		owner.networkThread=new ScoreSubmitter(owner.midlet,false,"PMAXX/R/"+owner.bestNames[owner.pendingLevel]+"/Skoki3D"+owner.levelNames[owner.pendingLevel]+"/"+owner.bestScores[owner.pendingLevel]/2);
                		}
                	else{
                		owner.networkThread=new ScoreSubmitter(owner.midlet,false,"PMAXX/R/"+owner.bestNames[owner.pendingLevel]+"/Skoki3D"+owner.levelNames[owner.pendingLevel]+"/"+owner.bestScores[owner.pendingLevel]/2+".5");	
                	}
                		owner.networkThread.start();
                	 owner.networkState = SCREEN_SCORE_WAIT;
            }
            else if(owner.networkState==SCREEN_SYNC_REPLY) {
            	
                // Requests up to maxNameLength entries for the hill named by pendingLevel.
                owner.networkThread=new ScoreSubmitter(owner.midlet,false,"GMRR/R/0/Skoki3D"+owner.levelNames[owner.pendingLevel]+"/"+(maxNameLength)+"/"+"0"+"/"+"R");
            	owner.networkThread.start();
                owner.networkState = SCREEN_LIST_WAIT;
            }
            
            else if (owner.networkState == SCREEN_SCORE_WAIT) {
                // The reply is polled once per frame; once it is shown, networkState returns to 0.
                if (owner.isResponseReady()) {
                    owner.showScoreReply(owner.pendingLevel);
                    owner.networkState = 0;
                    owner.networkThread = null;
                }
            }
            else if (owner.networkState == SCREEN_LIST_WAIT) {
                if (owner.isResponseReady()) {
                    owner.showListReply(owner.pendingLevel);
                    owner.networkState = 0;
                    owner.networkThread = null;
                }
            }

                // process and apply input
            if(owner.keyPending){              
                // At most one key is handled per frame.
                owner.handleKey(owner.lastKey);
            }

        //get new values for cursor
            if(owner.cursorBlink){
            	// blinkPhase runs 5, 6, up to 10, then back down to 5, with the step reversing at
            	// each end.
            	owner.blinkPhase+=owner.blinkStep;
            
            	if(owner.blinkPhase==10) owner.blinkStep=-1;
            	if(owner.blinkPhase==5) owner.blinkStep=1;
            }
            	if(owner.screenState==SCREEN_NAME_EDIT){
            		
            	
            		owner.lastKeyTime=System.currentTimeMillis();
            		owner.cycleCounter++;
            		owner.cycleCounter%=6;
            		
            		// Multi-tap timeout: more than one second after the last letter, a filled cell
            		// is left behind and currentKey is reset, so the same digit starts a new
            		// letter.
            		if((owner.lastKeyTime-owner.lastTypeTime)>1000){
            			
            			if(!(owner.nameChars[owner.charIndex]==owner.blankChar) && owner.charIndex<owner.nameChars.length-2){
            				
            			owner.currentKey=KEY_NUM0;
            			
            			owner.charIndex++;
            			
            			owner.cycleCounter=0;
            			}
            		}
            		
            		if(owner.keyTyped){
            			owner.cycleCounter=0;
            			// Delete: a filled current cell is blanked in place, with the cursor
            			// stepping forward then back; on a blank cell the cursor moves back one
            			// and blanks that cell. At cell 0 the cell is blanked in place.
            			if(owner.pendingKey==KEY_NUM0){
            				
            				owner.currentKey = KEY_NUM0;
                			
                			if(!(owner.nameChars[owner.charIndex]==owner.blankChar)){
                				
                				owner.charIndex++;
                			}
                			
                			if(owner.charIndex>0){
                				
                				owner.charIndex--;
                			}
                			
                			owner.nameChars[owner.charIndex] = owner.blankChar;     			
            			}
            			else{
            				owner.lastTypeTime=System.currentTimeMillis();
            				// The same digit again cycles within its group: key 2 pressed four
            				// times gives a, b, c, then a again.
            				if(owner.currentKey == owner.pendingKey){
            					owner.keyCharIndex++;
            					if(owner.keyCharIndex == owner.keyLetters[owner.keyGroupIndex].length()){owner.keyCharIndex = 0;}
            					owner.nameChars[owner.charIndex] = new Character(owner.keyLetters[owner.keyGroupIndex].charAt(owner.keyCharIndex));
            				}
            				else{
            					// A different digit first leaves a filled cell, then looks up its
            					// group by searching digitKeyCodes; handleTextKey queues only
            					// digits 2 to 9, so the search always finds one.
            					if(!(owner.nameChars[owner.charIndex]==owner.blankChar) && owner.charIndex<owner.nameChars.length-2){
                 					owner.charIndex++;
                 				}
            					
            					owner.keyGroupIndex = 0;
            					while(owner.digitKeyCodes[owner.keyGroupIndex] != owner.pendingKey){owner.keyGroupIndex++;}
            					
            					owner.keyCharIndex = 0;
            					owner.nameChars[owner.charIndex] = new Character(owner.keyLetters[owner.keyGroupIndex].charAt(owner.keyCharIndex));
            					owner.currentKey = owner.pendingKey;
                 			}
            			}
            			
            			owner.keyTyped=false;
            			
        	        	for(int i=0;i<owner.nameChars.length;i++){
        	        		
        	        		owner.textBuffer[i] = owner.nameChars[i].charValue();
        	        	}
        	            
        	        	String nameText = new String(owner.textBuffer);
        	            
        	            
        	            // Mirrors the cells into the listed entry so paint shows the name being
        	            // typed, with underscores at blank cells.
        	            owner.items[owner.scrollOffset+owner.selectedIndex] = nameText;
            		}
            	
            	}
            

            owner.repaint();
            owner.serviceRepaints();
            
    		}
    		else{
    			// Hidden canvas: plays sound 100 and resets idleCounter, so sound 0 plays again
    			// when the canvas is shown.
    			SoundPlayer.playSound(100);
                idleCounter=0;
          	  
    			try{
              		Thread.sleep(300);
              	}
              	catch(InterruptedException e){}
    		}
            
    	}
    	
    	
    	//leaving loop
       	owner.repaint();
        owner.serviceRepaints();
    	
        SoundPlayer.playSound(100);
        
    	// Continue: startChoice 0 restores the paused game on menuScreen, and 1 resets the round
    	// on jumpCanvas.
    	if(owner.nextScreen==1){
            
        	if(owner.startChoice==0){

                owner.midlet.menuScreen.exiting=false;
                owner.midlet.menuScreen.restoreState();
                owner.midlet.menuScreen.startGameThread();
                owner.midlet.display.setCurrent(owner.midlet.menuScreen);
        	}
        	else if(owner.startChoice==1){
        		
                owner.midlet.menuScreen.exiting=false;
            	owner.midlet.jumpCanvas.resetRound();
            	owner.midlet.display.setCurrent(owner.midlet.jumpCanvas);
            
        	}
    	}
    	
    	else if (owner.nextScreen==3){
    		
    		// The training hill is the absolute index of the row chosen on the level list.
    		owner.midlet.jumpCanvas.startRound(true,owner.selectedIndex+owner.scrollOffset,null,null);
			owner.midlet.display.setCurrent(owner.midlet.jumpCanvas);
    	}
    	
    	else if (owner.nextScreen==2){
    	
    		// A new cup round disables continue until setStartChoice enables it again. The slot
    		// arrays are passed in, including the final back entry.
    		owner.itemEnabled[0]=false;
    		
    		owner.midlet.jumpCanvas.startRound(false,0,owner.slotUsed,owner.slotNames);
			owner.midlet.display.setCurrent(owner.midlet.jumpCanvas);
		
    	}
    	else if (owner.nextScreen==0){
    		
    		// Exit chosen from the main menu.
    		owner.midlet.destroyApp(true);							
            owner.midlet.notifyDestroyed();
    	}
    	
    }
    
    }
    
    /**
     * Switches the listed menu. It saves the old cursor row, stores the given array and flags
     * themselves, resets the scroll to the top, and recenters the list. initialIndex counts from
     * the first row.
     */
    public void setMenu(String[] entryLabels,boolean[] enabledFlags,boolean dimDisabledItems,int stateID,int initialIndex,boolean enableCursor){
    	
    	previousIndex=selectedIndex;
    	
    	this.screenState=stateID;
    	
    	cursorBlink=enableCursor;
    	
    	this.items=entryLabels;
    	
    	    	
        this.itemChecked=enabledFlags;
        
        dimDisabled=dimDisabledItems;

        this.selectedIndex=initialIndex;
        
    	scrollOffset=0;
    	
    	visibleCount=items.length > pageSize ? pageSize : items.length;
		
       // Centers the block of rows between the banners. For example, with 5 rows of height 16 and
       // banners 30 pixels high: (208-30-30-80-12)/2+30 = 58.
       listTop=(screenHeight-bottomBannerHeight-topBannerHeight-visibleCount*lineHeight-(visibleCount-1)*3)/2+(topBanner.getHeight());
    	
    }
    
    /**
     * Passes no flags and no dimming, so the first entry is drawn normally; moveUp and moveDown
     * still read itemEnabled[0].
     */
    public void openGameMenu(int selected){
    
    	setMenu(gameMenu, null, false,SCREEN_GAME,selected,true);
    }  
    
    /**
     * Enables the first game-menu entry and records which of the two resume paths GameLoop takes.
     */
    public void setStartChoice (int choice){
    	
    	itemEnabled[0]=true;
    	
    	startChoice=choice;
    }
	
	 /**
	  * Training takes the hill and the name from the training fields, using slot 0's name. A cup
	  * round takes them from the round's current player. Only a strictly higher score replaces the
	  * best, so a tie keeps the earlier holder.
	  */
	 public boolean recordScore(int score){
	    	
		 	String name=null;
		 	int hill;
		 	
	    	if(midlet.jumpCanvas.training){
	    		
	    		hill=midlet.jumpCanvas.trainingHill;
	    		
	    		 // In training the name comes from slot 0.
	    		 name = new String(slotNames[0]);

	    	}
	    	
	    	else{
	    		
	    		hill=midlet.jumpCanvas.cupHill;
	    		
	    		name =midlet.jumpCanvas.round.selectedNames[midlet.jumpCanvas.round.currentIndex];
	    	}
	    	
	    	if(score>bestScores[hill]){
	    		
	    		bestScores[hill] =score;
	    		bestNames[hill] = name;
	    		return true;
	    	}
	    	return false;
	    }
	    
	    /**
	     * Reads the store written by saveProgress, in the same field order. It returns false when
	     * there is no data or a read fails; fields read before the failure keep their new values.
	     */
	    public boolean loadProgress(){
	    	 
	    	 byte[] loadedData=null;
	    	

	    	loadedData=midlet.readRecord(Skoki3D.MAIN_STORE_NAME);
	    	 
	    	if(loadedData!=null){
	    		
	    		ByteArrayInputStream bis = new ByteArrayInputStream(loadedData);
	    	    DataInputStream dis = new DataInputStream(bis);
	    	    
	    	    char[] tmp;
	    	    
	    	    try{
	    	    	
	            	// Only the eight player slots are stored; the last, back entry keeps its
	            	// built-in label.
	            	for(int j=0;j<8;j++){
	            	byte tempByte=dis.readByte();
	            	    tmp=new char[tempByte];
	            	    
	            	    for(int i=0;i<tempByte;i++){
	            	    	tmp[i]=dis.readChar();
	            	    }
	            	    
		           
	            	    slotUsed[j]=dis.readBoolean();
	            	    slotNames[j] = null;
	                    slotNames[j] = new String(tmp);
	                     tmp=null;
	            	}
	            
	      
	            
	            // The stored count drives both loops, so it must not exceed the nine score
	            // entries.
	            byte numOfScores = dis.readByte();
	          
	            for (int i = 0; i<numOfScores; i++) {
	                
	                bestScores[i] = dis.readInt();
	            }
	            for (int i = 0; i<numOfScores; i++) {
	                byte bytesCount = dis.readByte();
	                tmp = new char[bytesCount];
	                for (int j = 0; j<bytesCount; j++) {
	                    tmp[j] = dis.readChar();
	                }
	                bestNames[i] = null;
	                bestNames[i] = new String(tmp);
	                tmp = null;
	            }
	            
	           
	            // The flag written from saveProgress's noChanges; true enables the first game-menu
	            // entry and selects the jumpCanvas resume path.
	            if(dis.readBoolean()){
	            	
	            	itemEnabled[0]=true;
	            	startChoice=1;
	            	
	            }

	            selectedRadio=dis.readByte();
	            
	            // The defaults have index 0 set among the difficulty flags, so clearing it and
	            // setting the stored choice leaves exactly one of 0 to 2 set.
	            radioStates[0]=false;
	            
	            radioStates[selectedRadio]=true;
	            
	            menuEnabled[2]=dis.readBoolean();
	            
	            SoundPlayer.soundEnabled=menuEnabled[2];

	            SoundPlayer.turnOffLights();
	            tmp = null;
	                 
	            return true;
	    	    }
	    	    
	    	    catch(Exception e){
	    	    	
	    	    	return false;
	    	    }
	    	}	    	
	    	else{
	    		return false;
	    	}	    	
	    }
	    
	    /**
	     * Writes eight slots as a length byte, UTF-16 chars and a used flag, then the score count,
	     * the scores and the names, then the noChanges flag, the difficulty and the sound flag.
	     * Names are counted in a single byte, and errors are printed with the stream left partly
	     * written.
	     */
	    public void saveProgress(DataOutputStream dos,boolean noChanges) {
	    
	    try{
	    	
	    	for(int i=0;i<8;i++){
	    		dos.writeByte(slotNames[i].length());
		        
	 		   	dos.writeChars(slotNames[i]);
	 		   	
		        dos.writeBoolean(slotUsed[i]);
	    	}
		   	
	        dos.writeByte(bestScores.length);
	     
	        	        	        
		        for (int i = 0; i<bestScores.length; i++) {
		        	
		            dos.writeInt(bestScores[i]);
		            
		        }
	        
		        for (int i = 0; i<bestScores.length; i++) {
		        
		            dos.writeByte(bestNames[i].length());
		            dos.writeChars(bestNames[i]);
		        }
		        
		        // Writes noChanges itself; loadProgress reads it back to enable continue.
		        if(!noChanges){
		        
		           dos.writeBoolean(false);
		        }
	        
		        else{
		        	
		           dos.writeBoolean(true);
		        }
		        
	           dos.writeByte(selectedRadio);
	
	           dos.writeBoolean(menuEnabled[2]);

	        } 
	        
        catch (Exception e) {
           e.printStackTrace();
        }
    }
}
