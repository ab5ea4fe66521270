/*
 * Shows the screens between jumps of a jump competition or a demo run: the last jump's score, the
 * series results, the final ranking, an acknowledgment prompt and a preview of the next jump.
 * startGame, resumeGame or loadState prepare the state, and submitRecord feeds each finished jump
 * through applyResult into the Competition. showNotify starts a thread that ticks about every 100
 * ms, copies the board's entrant, turn and state, and repaints. The flags awaitingAck,
 * showingScore, showingStats and gameOver, tested by paint in that order, choose the screen, and
 * keyPressed steps through them. A key handler ends the loop by clearing running after setting one
 * of three request flags, and run then hands control to the game menu or the menu screen.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameMenuCanvas extends FullCanvas implements Runnable {

    public static final byte bevel         = 6;
    public static final byte margin        = 6;
    public static final byte panelTop      = 22;
    public static final byte panelLeft     = 22;
    public static final byte shadowDepth   = 2;
    public static final byte stepSize      = 0x46;
    public static final byte iconSize      = 3;
    public static final byte borderWidth   = 2;
    public static final byte columnGap     = 20;
    public static final byte hudHeight     = 27;
    public static final byte hudMargin     = 27;
    public static final int   backgroundColor = 0xFF0022DD;
    private int gameAction;
    byte scrollOffset       = 0;

    /**
     * Tick timing for run: the loop measures the time since the last repaint and sleeps out the
     * rest of a 100 ms period.
     */
    private long lastTickTime;
    private long nowTime;
    private long tickElapsed;
    /**
     * Counts down by one each tick and stops at zero; handlers reload it with repaintDelay.
     */
    private int idleTicks = 1;
    /**
     * Rows per results page; drawResults draws one fewer, and the scroll limit in keyPressed uses
     * the same value.
     */
    byte visibleRows        = 3;
    byte rowSpacing         = 10;
    /**
     * Replaced in the constructor by the small proportional font's height, which sets every line
     * spacing in paint.
     */
    private int fontHeight = 2;
    /**
     * Layout size used for all drawing, fixed here rather than read from the canvas.
     */
    public int width        = 96;
    public int height       = 65;

    Skoki3D game;
    boolean isDemo;
    int selectedRow;
    int currentRow;
    int turnIndex;
    int roundState;
    boolean awaitingAck;
    /**
     * Used as entrant counts in applyResult, not as cursor steps in the code shown.
     */
    byte cursorStep;
    byte cursorStepLarge;
    boolean gameOver;
    int levelIndex;
    boolean showingScore;
    boolean showingStats;
    boolean enabled;
    /**
     * Null in demo mode; tournament paths read it without a null check, so startGame or loadState
     * must set it first.
     */
    public Competition board;
    public static final int repaintDelay = 10;
    /**
     * Loop condition of run; showNotify refuses a second thread while it is true.
     */
    boolean running;
    JumpResult lastRecord;
    JumpResult currentRecord;
    boolean exitRequested;
    boolean returnRequested;
    boolean quitRequested;
    /**
     * Passed to game.model.openGameMenu after the loop ends: 0 from key code -7 and 1 from
     * acknowledging the final prompt.
     */
    int exitCode;
    private Thread loopThread;
    /**
     * When set, the loop's next pass resets the menu screen's round and turn, starts a level, and
     * clears the flag.
     */
    boolean needsRedraw;

    /**
     * Starts on the playing screen with no board; the font measured here is the one paint selects,
     * so fontHeight matches the drawn text.
     */
    public GameMenuCanvas(Skoki3D skoki3d) {
        selectedRow = 0;
        isDemo = false;
        cursorStep = 5;
        cursorStepLarge = 10;
        awaitingAck = false;
        gameOver = false;
        running = false;
        enabled = true;
        showingScore = false;
        showingStats = false;
        board = null;
        levelIndex = 1;
        exitRequested = false;
        returnRequested = false;
        quitRequested = false;
        needsRedraw = false;
        lastRecord = null;
        currentRecord = null;
        game = skoki3d;
        javax.microedition.lcdui.Font font = Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL);
        fontHeight = font.getHeight();
    }

    /**
     * Body of the loop thread started by showNotify. Each pass waits out the rest of a 100 ms
     * tick, for example sleeping 70 ms when 30 ms have passed, with at least 1 ms; a pass that
     * took 100 ms or more does not sleep at all.
     */
    public void run() {
        lastTickTime = System.currentTimeMillis();
        while(running) {
            nowTime = System.currentTimeMillis();
            tickElapsed = nowTime - lastTickTime;
            if(tickElapsed < 100L) {
                try {
					// Light updates happen only during the wait and only while menu item 2 is
					// enabled.
					if(game.model.menuEnabled[2]) {
                        GameUtils.lightsEnabled = true;
                        GameUtils.updateLights();
                    }
                    Thread.sleep(100L - tickElapsed > 1L ? 100L - tickElapsed : 1L);
                } catch(InterruptedException cancelledevent) {}
            }

            idleTicks = idleTicks > 0 ? idleTicks - 1 : 0;
            // drawPlaying reads these copies, so they are refreshed from the board every tick.
            if(!isDemo) {
                currentRow = board.currentIndex;
                turnIndex = board.turnCounter;
                roundState = board.state;
            }
            // Handled before the running check, so a request that also cleared running during the
            // sleep still gets the menu screen reset and its level started before the hand-off
            // below; demo starts levelIndex, a tournament the turn index.
            if(needsRedraw) {
                needsRedraw = false;
                game.menuScreen.resetRound();
                game.menuScreen.resetTurn();
                if(isDemo) {
                    game.menuScreen.startLevel(levelIndex);
                } else {
                    game.menuScreen.startLevel(turnIndex);
                }
            }
            if(!running) {
                break;
            }
            repaint();
            serviceRepaints();
            lastTickTime = System.currentTimeMillis();
        }
        // Only the first set request is served, in the order exit, return, quit, and its flag is
        // cleared so a later loop does not repeat it. An exit reopens the game menu with exitCode;
        // return and quit both bring back the menu screen.
        if(exitRequested) {
            exitRequested = false;
            game.model.openGameMenu(exitCode);
            game.model.startLoop();
        } else if(returnRequested) {
            returnRequested = false;
            game.menuScreen.loadImages(4);
            game.menuScreen.startGameThread();
            game.display.setCurrent(game.menuScreen);
        }
        else if(quitRequested) {
            quitRequested = false;
            game.menuScreen.loadImages(4);
            game.menuScreen.startGameThread();
            game.display.setCurrent(game.menuScreen);
        }
    }

    /**
     * Clears all screen flags so paint starts on the playing screen. A tournament builds a
     * Competition from the selection and names and copies its entrant, turn and state at once, so
     * these fields are current before the loop copies them; demo keeps board null and uses level.
     */
    public void startGame(boolean demo, int level, boolean selected[], String names[]) {
        game.model.roundStarted = true;
        game.model.itemEnabled[0] = true;
        levelIndex = level;
        isDemo = demo;
        awaitingAck = false;
        gameOver = false;
        showingStats = false;
        showingScore = false;
        board = null;
        clearState();
        if(!demo) {
            board = new Competition(selected, 8, names, game);
            currentRow = board.currentIndex;
            turnIndex = board.turnCounter;
            roundState = board.state;
        }
        idleTicks = repaintDelay;
    }

    public void clearState() {
    }

    /**
     * Marks the round as started again but keeps the board, the screen flags and the level as they
     * are.
     */
    public void resumeGame() {
        game.model.roundStarted = true;
        game.model.itemEnabled[0] = true;
        clearState();
        idleTicks = repaintDelay;
    }

    /**
     * Called from keyPressed when FIRE is pressed on the tournament playing screen. If the board
     * can take another jump, it ends the loop with quitRequested, and needsRedraw asks the loop to
     * start the turn's level; otherwise it records a zeroed result for the current entrant without
     * the score screen.
     */
    public void finishRound() {
        selectedRow = currentRow = board.currentIndex;
        turnIndex = board.turnCounter;
        roundState = board.state;
        if(board.canJump()) {
            quitRequested = true;
            needsRedraw = true;
            running = false;
        } else {
            applyResult(new JumpResult(0, 0), false);
        }
    }

    /**
     * Entry point after a jump ends. Demo has no board, so the canvas is just shown again; a
     * tournament passes the result to applyResult with the score screen on.
     */
    public void submitRecord(JumpResult jumpresult) {
        clearState();
        if(isDemo) {
            idleTicks = repaintDelay;
            game.display.setCurrent(this);
        } else {
            applyResult(jumpresult, true);
        }
    }

    /**
     * Records one jump and picks the next screen from the board's verdict. A verdict other than
     * the four handled leaves the stats, ranking and prompt flags as they were, so the score
     * screen, if asked for, or the playing screen follows.
     */
    private void applyResult(JumpResult result, boolean showScore) {
        currentRecord = result;
        // Scores are reset at the start of each round, index 0, except in the stateSeriesTwo state.
        // Jumps for all entrants are generated only at that start.
        if(board.currentIndex == 0 && board.state != Competition.stateSeriesTwo) {
            board.resetScores();
        }
        if(board.currentIndex == 0) {
            board.jumpAll(game.menuScreen.trackLength);
        }
        switch(board.recordJump(currentRecord)) {
        case Competition.resultTurnEnd:
            // With the constructor's cursorStepLarge of 10, the sort covers all but the last ten
            // entries; placement points are then added, and the ranking page follows the stats
            // page.
            board.sortResults(Competition.jumperCount - cursorStepLarge, false);
            board.addPlacementPoints();
            gameOver = true;
            showingStats = true;
            awaitingAck = false;
            break;

        case Competition.resultSeriesOneEnd:
            // All entrants are enabled again, the sort covers all but the last cursorStep entries,
            // and disableLast runs with cursorStepLarge; disabled entrants show text 39 in place
            // of scores on the stats page.
            board.enableAll();
            board.sortResults(Competition.jumperCount - cursorStep, false);
            board.disableLast(cursorStepLarge);
            showingStats = true;
            awaitingAck = false;
            gameOver = false;
            break;

        case Competition.resultEliminationsEnd:
            board.enableAll();
            board.sortResults(Competition.jumperCount, false);
            board.disableLast(cursorStep);
            showingStats = true;
            awaitingAck = false;
            gameOver = false;
            break;

        case Competition.resultCupEnd:
            // The only verdict here that sets awaitingAck. Since gameOver is set too, the prompt
            // stays hidden until keyPressed clears gameOver on leaving the ranking page; the next
            // key then exits with code 1.
            board.sortResults(Competition.jumperCount, false);
            board.addPlacementPoints();
            awaitingAck = true;
            gameOver = true;
            showingStats = true;
            break;
        }
        // Set after the switch so the score screen, which paint tests before stats and ranking,
        // comes first; finishRound passes false to skip it.
        showingScore = showScore;
        idleTicks = repaintDelay;
        game.display.setCurrent(this);
    }

    /**
     * Rebuilds state from the stored record, reading fields in exactly the order saveState writes
     * them, so a change to one must be made to the other. Returns false when readRecord gives null
     * or reading throws; fields read before a failure keep their new values.
     */
    public boolean loadState() {
        byte abyte0[] = game.readRecord("skoki3dlB");
		if(abyte0 == null) {
            return false;
        }
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
        DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
        awaitingAck = false;
        board = null;
        try {
			isDemo = datainputstream.readBoolean();
			if(!isDemo) {
                board = new Competition();
				currentRecord = new JumpResult();
				currentRecord.distance = datainputstream.readInt();
                currentRecord.points = datainputstream.readInt();
                // Each value goes to both the board and the canvas copy, so paint and keyPressed
                // agree before the first tick.
                currentRow = board.currentIndex = datainputstream.readInt();
                roundState = board.state = datainputstream.readInt();
                turnIndex = board.turnCounter = datainputstream.readInt();
                board.selectedCount = datainputstream.readInt();
                board.turnLength = datainputstream.readInt();
				awaitingAck = datainputstream.readBoolean();
				showingScore = datainputstream.readBoolean();
                showingStats = datainputstream.readBoolean();
                gameOver = datainputstream.readBoolean();
                // Names are stored as a char count followed by that many two-byte chars, the
                // layout writeChars produces.
                board.selectedNames = new String[board.selectedCount];
                for(int i = 0; i < board.selectedCount; i++) {
					int j = datainputstream.readInt();
					char ac1[] = null;
					ac1 = new char[j];
                    for(int l1 = 0; l1 < j; l1++) {
                        ac1[l1] = datainputstream.readChar();
                    }
					board.selectedNames[i] = null;
					board.selectedNames[i] = new String(ac1);
				}
				// jumperCount is static, so this also sets the Competition.jumperCount used by the
				// sorts and the key handler.
				board.jumperCount = datainputstream.readInt();
                board.jumpers = new Jumper[board.jumperCount];
                for(int j = 0; j < board.jumperCount; j++)
                {
                    // Each entrant starts as a blank Jumper, and the stored fields then overwrite
                    // its scores, flags and name.
                    board.jumpers[j] = new Jumper("", false);
                    board.jumpers[j].placePoints = datainputstream.readShort();
                    board.jumpers[j].totalDistance = datainputstream.readShort();
                    board.jumpers[j].points = datainputstream.readShort();
                    board.jumpers[j].computer = datainputstream.readBoolean();
                    board.jumpers[j].enabled = datainputstream.readBoolean();
                    int k = datainputstream.readInt();
                    char ac[] = null;
                    ac = new char[k];
                    for(int k1 = 0; k1 < k; k1++) {
                        ac[k1] = datainputstream.readChar();
                    }
                    board.jumpers[j].name = null;
                    board.jumpers[j].name = new String(ac);
                }
                // a tournament record ends here; the level index is stored only in demo mode
                return true;
            }
            // A demo record holds only the level index after the flag.
            levelIndex = datainputstream.readInt();
            return true;
        } catch(Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the demo flag, then either the level index or the full tournament state. Exceptions
     * are printed and swallowed, so a failure can leave a partial record in the stream with no
     * sign to the caller.
     */
    public void saveState(DataOutputStream dataoutputstream) {
        try {
            dataoutputstream.writeBoolean(isDemo);
            if(!isDemo) {
                dataoutputstream.writeInt(currentRecord.distance);
                dataoutputstream.writeInt(currentRecord.points);
                dataoutputstream.writeInt(board.currentIndex);
                dataoutputstream.writeInt(board.state);
                dataoutputstream.writeInt(board.turnCounter);
                dataoutputstream.writeInt(board.selectedCount);
                dataoutputstream.writeInt(board.turnLength);
                dataoutputstream.writeBoolean(awaitingAck);
                dataoutputstream.writeBoolean(showingScore);
                dataoutputstream.writeBoolean(showingStats);
                dataoutputstream.writeBoolean(gameOver);
                for(int i = 0; i < board.selectedCount; i++) {
                    dataoutputstream.writeInt(board.selectedNames[i].length());
                    dataoutputstream.writeChars(board.selectedNames[i]);
                }

                dataoutputstream.writeInt(board.jumperCount);
                for(int j = 0; j < board.jumperCount; j++)
                {
					// Stored as shorts, so values must fit in 16 bits to come back unchanged.
					dataoutputstream.writeShort(board.jumpers[j].placePoints);
					dataoutputstream.writeShort(board.jumpers[j].totalDistance);
					dataoutputstream.writeShort(board.jumpers[j].points);
					dataoutputstream.writeBoolean(board.jumpers[j].computer);
					dataoutputstream.writeBoolean(board.jumpers[j].enabled);
					dataoutputstream.writeInt(board.jumpers[j].name.length());
					dataoutputstream.writeChars(board.jumpers[j].name);
                }
                return;
            }
            dataoutputstream.writeInt(levelIndex);
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Draws one of five screens, chosen by the flags in a fixed order: acknowledgment prompt, last
     * score, series stats, final ranking, then the playing preview.
     */
    public void paint(Graphics g) {
        g.setFont(Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL));
        g.setColor(26, 98, 167);
        g.fillRect(0, 0, width, height);
        g.drawImage(game.model.bottomBanner, 0, height, 36);
        if(awaitingAck && !gameOver) {
            g.setColor(0xffffff);
            g.drawString(GameUtils.getText(36), width / 2, height / 2 - 2 * (fontHeight + 1), 17);
            g.drawString(GameUtils.getText(37), width / 2, height / 2 - 1 * (fontHeight + 1), 17);
        } else if(showingScore) {
            g.setColor(0);
            g.setColor(0xffffff);
            g.drawString("" + board.selectedNames[selectedRow], width / 2, 3, 17);
            g.setColor(0);
            
            // Points are tenths and distance is in halves of a metre: points 173 prints as "17.3"
            // followed by text 35, and distance 245 prints as "122.5 m".
            g.drawString(""+(currentRecord.points / 10)+"." 
            		+ (currentRecord.points - (currentRecord.points / 10)*10)+" "+GameUtils.getText(35), width / 2, 3 + fontHeight + 3 * 1, 17);
            g.setColor(0xffffff);
            if(currentRecord.distance % 2 == 0)
				g.drawString("" + (currentRecord.distance / 2) + " m", width / 2, 3 + 2 * (fontHeight + 3 * 1), 17);
            else
				g.drawString("" + (currentRecord.distance / 2) + ".5 m", width / 2, 3 + 2 * (fontHeight + 3 * 1), 17);
            
            g.setColor(26, 98, 167);
            g.drawString(GameUtils.getText(69), 4, height - 2, 36);
            g.drawString(GameUtils.getText(40), width - 4, height - 2, 40);			
        } 
        else if (showingStats) {
            g.setColor(0);
            drawResults(g, false);
        } 
        else if(gameOver) {
            g.setColor(0);
            drawResults(g, true);
        } 
        else {
            // When the board can take no jump, each paint shows text 38 and sets needsRedraw, so
            // the loop's next pass restarts the menu screen's level.
            if(!isDemo && !board.canJump()) {
            	needsRedraw = true;
				g.setColor(0);
				g.drawString(GameUtils.getText(38), width / 2, 3 + 3 * fontHeight + 9 * 1, 17);
            }
            drawPlaying(g);
        }
    }

    /**
     * Moves the screen flags forward one key press at a time. The prompt test comes first, so any
     * key on the prompt, even -7, exits with code 1; key code -7 on any other screen exits with
     * code 0 after setting start choice 1.
     */
    protected void keyPressed(int i) {
    	
		gameAction = getGameAction(i);
		if(awaitingAck && !gameOver)
        {
			game.model.roundStarted = false;
            game.model.itemEnabled[0] = false;
            exitCode = 1;
            exitRequested = true;
            running = false;
			awaitingAck = false;
            return;
        }
        if(i == -7)
        {
            game.model.setStartChoice(1);
            exitCode = 0;
            exitRequested = true;
            running = false;
            return;
        }
        if(showingScore)
        {
            showingScore = false;
            idleTicks = repaintDelay;
            return;
        }
        // On the stats and ranking pages UP and DOWN scroll and other keys advance. Leaving stats
        // during a final keeps gameOver, so the ranking page follows, sorted with the flag true;
        // leaving the ranking returns to the playing screen.
        if(showingStats || gameOver)
        {
			if(gameAction == Canvas.UP)
			{
                if(scrollOffset > 0)
                {
                	--scrollOffset;
                }
            } 
            else if(gameAction == Canvas.DOWN)
            {
                // With visibleRows 3, two rows show; for 10 entrants the offset stops at 8,
                // showing rows 9 and 10.
                if(scrollOffset + visibleRows - 1 < board.jumperCount)
                {
                    ++scrollOffset;
                }
            } else
            {
                scrollOffset = 0;
                if(showingStats)
                {
                    showingStats = false;
                    if(gameOver)
                    {
                        board.sortResults(Competition.jumperCount, true);
                    } else
                    {
                        board.sortResults(Competition.jumperCount, false);
                    }
                } else
                if(gameOver)
                {
                    gameOver = false;
                    board.sortResults(Competition.jumperCount, false);
                }
                // Every entrant's distance total is zeroed each time a page is left, after the
                // sort above.
                for(int j = 0; j < Competition.jumperCount; j++)
                {
                    board.jumpers[j].totalDistance = 0;
                }

            }
        } else
        {
            // On the playing screen only FIRE or key code -6 acts: demo asks run to return to the
            // menu screen, and a tournament goes through finishRound. Either way the method
            // returns here.
            if(gameAction == Canvas.FIRE || i == -6)
            {
                if(isDemo)
                {
                    returnRequested = true;
                    needsRedraw = true;
                    running = false;
                } else
                if(!isDemo)
                {
                    finishRound();
                }
            }
            return;
        }
        // Reached only from the stats and ranking pages, scroll keys included.
        if(board.canJump())
        {
            idleTicks = repaintDelay;
        }
    }

    protected void hideNotify() {
    }

    /**
     * A show starts a fresh loop thread when none runs. hideNotify does not clear running, so a
     * loop ends only when a handler sets running to false, and a show while it runs lets it go on.
     */
    protected void showNotify() {
        if(running) {
            return;
        }
        loopThread = null;
        running = true;
        loopThread = new Thread(this);
        loopThread.start();
    }

    
    /**
     * Draws one results page from scrollOffset, each entrant taking two text lines: rank and name
     * on the left, and on the right placement points for the ranking, distance over points for an
     * enabled entrant, or text 39 for a disabled one. With fontHeight 12, rows begin at y 17 and
     * 43.
     */
    public final void drawResults(Graphics g, boolean ranking) {
        g.setColor(0);
        if(ranking) {
            g.drawString(GameUtils.getText(34), width / 2, 1, 17);
        } else {
            g.drawString(GameUtils.getText(29), width / 2, 1, 17);
        }
        g.setColor(0xffffff);
        int i = 1 + fontHeight + 4;
        for(int j = 0; j < visibleRows - 1; j++) {
            if(j > board.jumperCount) {
                g.drawString("ZA DALEKO PANOWIE", 10, 2 * j * (fontHeight + 1), 0);
            } else {
                g.drawString("" + (j + scrollOffset + 1) + "." + board.jumpers[j + scrollOffset].name, 1, i + 2 * j * (fontHeight + 1), 20);
                if(ranking) {
                    g.drawString("" + board.jumpers[j + scrollOffset].placePoints, width - 3, i + 2 * j * (fontHeight + 1), 24);
                } else if(board.jumpers[j + scrollOffset].enabled) {
					// totalDistance is in halves, and points is in tenths. For example, 45
					// prints as "22.5", and points 173 prints as "17.3".
					if(board.jumpers[j + scrollOffset].totalDistance % 2 == 0)
						g.drawString("" + (board.jumpers[j + scrollOffset].totalDistance / 2), width - 3, i + 2 * j * (fontHeight + 1), 24);
					else
						g.drawString("" + (board.jumpers[j + scrollOffset].totalDistance / 2) + ".5", width - 3, i + 2 * j * (fontHeight + 1), 24);
                    g.drawString("" + (board.jumpers[j + scrollOffset].points / 10) + "." + (board.jumpers[j + scrollOffset].points - (board.jumpers[j + scrollOffset].points / 10)*10), width - 3, i + 2 * j * (fontHeight + 1) + fontHeight, 24);
                } else
                {
                    g.drawString(GameUtils.getText(39), width - 3, i + 2 * j * (fontHeight + 1), 24);
                }
            }
        }

        g.setColor(26, 98, 167);
        g.drawString(GameUtils.getText(69), 4, height - 2, 36);
        g.drawString(GameUtils.getText(40), width - 4, height - 2, 40);
    }

    
    /**
     * Preview of the next jump: the level name with underscores shown as spaces, under a jumper's
     * name. A tournament names the current entrant and labels round states 1 to 3 with texts 26 to
     * 28; demo uses slot 0's name, the level index and text 7.
     */
    public final void drawPlaying(Graphics g) {
        String s = null;
        g.setColor(0xffffff);
        if(!isDemo) {
            g.drawString("" + game.model.levelNames[turnIndex].replace('_', ' '), width / 2, 3 + fontHeight + 3 * 1, 17);
            g.drawString("" + board.selectedNames[currentRow], width / 2, 3, 17);
            g.setColor(0xaaaa88);
            if(roundState == 1) {
                s = GameUtils.getText(26);
            } else if(roundState == 2) {
                s = GameUtils.getText(27);
            } else if(roundState == 3) {
                s = GameUtils.getText(28);
            }
            g.drawString("" + s, width / 2, 3 + 2 * fontHeight + 6 * 1, 17);
        } else {
            g.drawString("" + game.model.levelNames[levelIndex].replace('_', ' '), width / 2, 3 + fontHeight + 3 * 1, 17);
            g.drawString("" + game.model.slotNames[0], width / 2, 3, 17);
            g.setColor(0xaaaa88);
            g.drawString(GameUtils.getText(7), width / 2, 3 + 2 * fontHeight + 6 * 1, 17);
        }
        g.setColor(26, 98, 167);
        g.drawString(GameUtils.getText(17), 4, height - 2, 36);
        g.drawString(GameUtils.getText(40), width - 4, height - 2, 40);
    }
}
