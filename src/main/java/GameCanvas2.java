/*
 * Drives the screens between jumps, for either a tournament or a single-player training run. A
 * thread started from showNotify repaints about every 100 ms, and key presses and finishJump move
 * the screen through states held in boolean flags. In tournament mode the canvas keeps a
 * Competition, records each JumpResult into it through applyJump, and shows in turn the jump
 * result, the round standings and the overall ranking. To leave, code sets one of the request
 * flags and clears running; once the loop ends, run hands control to the model's game menu or to
 * menuScreen. saveGame and loadGame write and read the same field order, so a change to one must
 * be mirrored in the other.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas2 extends FullCanvas
  implements Runnable
{
	public static final byte DOWN_ACTION = 6;
	public static final byte MARGIN = 6;
	public static final byte ITEM_SPACING = 22;
	public static final byte ROW_SPACING = 22;
	public static final byte LEFT_ACTION = 2;
	public static final byte FOOTER_Y = 70;
	public static final byte TITLE_Y = 30;
	public static final byte DOWN_KEY = 2;
	public static final byte ICON_Y = 20;
	public static final byte MENU_GAP = 27;
	public static final byte MENU_STEP = 27;
	public static final int BACKGROUND_COLOR = 0xFF0022DD;
	/**
	 * Index of the first jumper drawn in the ranking lists; UP and DOWN change it, and any other
	 * key on a list resets it to 0.
	 */
	byte scrollOffset = 0;
	/**
	 * drawResults draws visibleRows - 1 rows, so 4 gives three jumpers per page.
	 */
	byte visibleRows = 4;
	byte rowHeight = 10;
	public static int screenWidth;
	public static int screenHeight;
	int selectedIndex = 0;
	/**
	 * Counts used by applyJump: elimination end disables the last smallStep jumpers, series one
	 * sorts jumperCount - smallStep and disables penaltyStep, and turn end sorts jumperCount -
	 * penaltyStep; with 30 jumpers that is 25 and 20.
	 */
	byte smallStep = 5;
	byte penaltyStep = 10;
	public static final int RESET_DELAY = 10;
	/**
	 * True in training, where game stays null, so every path that reads game checks this flag
	 * first.
	 */
	boolean singlePlayer = false;
	/**
	 * Keeps run looping; clearing it ends the thread after the current pass, and showNotify starts
	 * a new thread only while it is false.
	 */
	boolean running = false;
	boolean ready = true;
	boolean showingResult = false;
	boolean showingJudgement = false;
	boolean roundFinished = false;
	/**
	 * Set together with roundFinished at cup end; the judgement and ranking screens clear their
	 * own flags in turn, then roundOver alone shows the finished message and the next key exits.
	 */
	boolean roundOver = false;
	int selectedLevel = 1;
	JumpResult lastJump = null;
	/**
	 * Last recorded jump, shown on the result screen and written by saveGame, which needs it
	 * non-null in tournament mode.
	 */
	JumpResult currentJump = null;
	private int gameAction;
	private long lastFrameTime;
	private long now;
	private long elapsed;
	/**
	 * Set to 10 on each state change and lowered by one per loop pass, never below zero.
	 */
	private int repaintDelay = 1;
	/**
	 * Height of the small proportional font, the unit for all vertical text layout.
	 */
	private int lineHeight = 2;
	Skoki3D midlet;

	public Competition game = null;
	/**
	 * currentPlayer, nextPlayer and jumpStyle copy game.currentIndex, turnCounter and state; run
	 * refreshes them each pass, and nextPlayer also picks the level to load and the level name
	 * drawn.
	 */
	int currentPlayer;
	int nextPlayer;
	int jumpStyle;
	private Thread thread;
	/**
	 * exitRequested, menuRequested and resultRequested choose what run does after its loop ends;
	 * each is set in the same step that clears running.
	 */
	boolean exitRequested = false;
	boolean menuRequested = false;
	boolean resultRequested = false;
	int exitCode;
	/**
	 * Asks the loop to restart menuScreen on a level during its next pass.
	 */
	boolean needsLoad = false;

	public GameCanvas2(Skoki3D m)
	{
		midlet = m;
		// Screen size is kept in static fields, so the last canvas constructed sets it for all
		// readers.
		screenHeight = getHeight();
        screenWidth = getWidth();
        lineHeight = Font.getFont(Font.FACE_PROPORTIONAL, 0, Font.SIZE_SMALL).getHeight();
	}

	public void run()
	{
		lastFrameTime = System.currentTimeMillis();
		while (running)
		{
			now = System.currentTimeMillis();
			elapsed = now-lastFrameTime;
			if (elapsed < 100)
			{
				try
				{
					// While the model's third menu option is enabled, each pass that sleeps first
					// sets lightsOn and calls turnOffLights.
					if(midlet.model.menuEnabled[2])
					{
						SoundPlayer.lightsOn = true;
						SoundPlayer.turnOffLights();
					}
					// elapsed is measured from the end of the previous pass, so it covers only the
					// loop turnaround; each pass therefore sleeps close to 100 ms on top of its
					// repaint work, and never less than 1 ms.
					thread.sleep(100-elapsed > 1 ? 100-elapsed : 1);
				}
				catch(InterruptedException ex)
				{
				}
			}
			
			repaintDelay = (repaintDelay > 0 ? repaintDelay - 1 : 0);
			if (!singlePlayer)
			{
				currentPlayer = game.currentIndex;
				nextPlayer = game.turnCounter;
				jumpStyle = game.state;
			}
			// endRound, the training back key, and paint when no jumper can go all set this flag;
			// menuScreen is reset, then started on selectedLevel in training or on the turn
			// counter in a tournament.
			if (needsLoad)
			{
				needsLoad = false;
				midlet.menuScreen.resetRound();
				midlet.menuScreen.resetTurn();
				if (singlePlayer)
					midlet.menuScreen.startLevel(selectedLevel);
				else
					midlet.menuScreen.startLevel(nextPlayer);
			}
			// Skips drawing when a key handler has cleared running during this pass.
			if (running)
			{
				repaint();
				serviceRepaints();
			}
			lastFrameTime = System.currentTimeMillis();
		}
		// At most one follow-up runs, checked in this order; the menu and result requests both
		// return to menuScreen after loading its images and starting its thread.
		if (exitRequested)
		{
			exitRequested = false;
			midlet.model.openGameMenu(exitCode);
			midlet.model.startLoop();
		} else if (menuRequested) {
			menuRequested = false;
			midlet.menuScreen.loadImages(4);
			midlet.menuScreen.startGameThread();
			midlet.display.setCurrent(midlet.menuScreen);
		} else if (resultRequested) {
			resultRequested = false;
			midlet.menuScreen.loadImages(4);
			midlet.menuScreen.startGameThread();
			midlet.display.setCurrent(midlet.menuScreen);
		}
	}

	/**
	 * Clears every screen flag for a fresh start; a tournament gets a new Competition built from
	 * the chosen nations with 8 passed as a count, while training leaves game null.
	 */
	public void startGame(boolean single, int level, boolean[] selectedNations, String[] flagNames)
	{
		midlet.model.roundStarted = true;
		midlet.model.itemEnabled[0] = true;
		roundFinished = false;
		roundOver = false;
		showingResult = false;
		showingJudgement = false;
		selectedLevel = level;
		singlePlayer = single;
		game = null;
		clearRound();
		if (!single)
			game = new Competition(selectedNations, 8, flagNames, midlet);
		repaintDelay = 10;
	}

	public void clearRound()
	{
	}

	public void restartRound()
	{
		midlet.model.roundStarted = true;
		midlet.model.itemEnabled[0] = true;
		clearRound();
		repaintDelay = 10;
	}

	/**
	 * If game.canJump holds, the loop is stopped so that run starts the level for nextPlayer and
	 * shows menuScreen; otherwise a 0/0 JumpResult is scored through applyJump without the result
	 * screen.
	 */
	public void endRound() {
		currentPlayer = game.currentIndex;
		selectedIndex = currentPlayer;

		nextPlayer = game.turnCounter;
		jumpStyle = game.state;

		if (game.canJump()) {
			resultRequested = true;
			needsLoad = true;
			running = false;
		} else {
			JumpResult judgment = new JumpResult(0, 0);
			applyJump(judgment, false);
		}
	}

	public void finishJump(JumpResult result)
	{
		clearRound();

		// Training has no scoring, so the canvas is only shown again; a tournament jump is
		// recorded and its result screen is shown.
		if (singlePlayer) {
			repaintDelay = 10;
			midlet.display.setCurrent(this);
		} else {
			applyJump(result, true);
		}
	}

		private void applyJump(JumpResult result, boolean show)
		{
			currentJump = result;

			// At the first jumper of a turn, scores reset except in series two, and jumpAll runs
			// for trackLength before this jump is recorded.
			if ((game.currentIndex == 0) && (game.state != Competition.stateSeriesTwo)) {
				game.resetScores();
			}

			if (game.currentIndex == 0) {
				game.jumpAll(midlet.menuScreen.trackLength);
			}

			int eval = game.recordJump(currentJump);
			// recordJump's return value picks the standings step; any value not listed records the
			// jump without changing the screen flags set here.
			switch (eval) {
			case Competition.resultEliminationsEnd:
				game.enableAll();
				game.sortResults(game.jumperCount, false);
				game.disableLast(smallStep);
				showingJudgement = true;
				roundOver = false;
				roundFinished = false;
				break;
			case Competition.resultSeriesOneEnd:
				game.enableAll();
				game.sortResults(game.jumperCount - smallStep, false);
				game.disableLast(penaltyStep);
				showingJudgement = true;
				roundOver = false;
				roundFinished = false;
				break;
			// Cup end is the only case that sets roundOver, and it also adds placement points over
			// the full field.
			case Competition.resultCupEnd:
				game.sortResults(game.jumperCount, false);
				game.addPlacementPoints();
				roundOver = true;
				roundFinished = true;
				showingJudgement = true;
				break;
			case Competition.resultTurnEnd:
				game.sortResults(game.jumperCount - penaltyStep, false);
				game.addPlacementPoints();
				roundFinished = true;
				showingJudgement = true;
				roundOver = false;
				break;
			}

			// show is false when endRound scores a 0/0 jump, so paint goes straight to any
			// standings instead of a result screen.
			showingResult = show;
			repaintDelay = 10;
			midlet.display.setCurrent(this);
		}

	public boolean loadGame()
	{
		// Record layout: a training flag, then either an int level, or the current jump, four turn
		// ints, four screen flags, the nation names and each jumper.
		byte[] b = midlet.readRecord("skoki3dlB");
		DataInputStream dis = null;
		if (b == null)
			return false;

		ByteArrayInputStream bis = new ByteArrayInputStream(b);

		dis = new DataInputStream(bis);

		// Cleared before reading, so a failed load never leaves an old Competition in place.
		roundOver = false;
		game = null;
		try
		{
			singlePlayer = dis.readBoolean();
			if (!singlePlayer)
			{
				game = new Competition();
				currentJump = new JumpResult();
				currentJump.distance = dis.readInt();
				currentJump.points = dis.readInt();

				currentPlayer = dis.readInt();
				game.currentIndex = currentPlayer;

				jumpStyle = dis.readInt();
				game.state = jumpStyle;

				nextPlayer = dis.readInt();
				game.turnCounter = nextPlayer;

				int tmpCountryCount = dis.readInt();
				game.selectedCount = tmpCountryCount;

				int tmpWorld = dis.readInt();
				game.turnLength = tmpWorld;

				boolean tmpRunning = dis.readBoolean();
				roundOver = tmpRunning;

				boolean tmpShowingResults = dis.readBoolean();
				showingResult = tmpShowingResults;

				boolean tmpExitType = dis.readBoolean();
				showingJudgement = tmpExitType;

				boolean resultsFinished = dis.readBoolean();
				roundFinished = resultsFinished;

				game.selectedNames = new String[game.selectedCount];
				for (int i = 0; i < game.selectedCount; i++)
				{
					int length = dis.readInt();
					char ch[] = new char[length];
					for (int j = 0; j < length; j++)
					{
						ch[j] = dis.readChar();
					}
					game.selectedNames[i] = null;
					game.selectedNames[i] = new String(ch);
				}

				// jumperCount is static, so loading replaces it for every Competition.
				Competition.jumperCount = dis.readInt();
				game.jumpers = new Jumper[Competition.jumperCount];
				for (int i = 0; i < Competition.jumperCount; i++)
				{
					// Each jumper starts blank, then takes every saved field, its name included,
					// from the stream.
					game.jumpers[i] = new Jumper("", false);
					game.jumpers[i].placePoints = dis.readShort();
					game.jumpers[i].totalDistance = dis.readShort();
					game.jumpers[i].points = dis.readShort();
					game.jumpers[i].computer = dis.readBoolean();
					game.jumpers[i].enabled = dis.readBoolean();
					int length = dis.readInt();
					char chars[] = new char[length];
					for (int j = 0; j < length; j++)
					{
						chars[j] = dis.readChar();
					}
					game.jumpers[i].name = null;
					game.jumpers[i].name = new String(chars);
				}
				// a tournament record carries no selected level
				return true;
			}
			selectedLevel = dis.readInt();
			return true;
		}
		catch (Exception e)
		{
			// A short or damaged record ends here; fields read before the failure keep their new
			// values and false is returned.
			e.printStackTrace();
		}
		return false;
	}

	public void saveGame(DataOutputStream dos)
	{
		try
		{
			// Field order must match loadGame exactly, because the reader relies on position
			// alone.
			dos.writeBoolean(singlePlayer);
			if (!singlePlayer)
			{
				dos.writeInt(currentJump.distance);
				dos.writeInt(currentJump.points);

				int currentPlayer = game.currentIndex;
				dos.writeInt(currentPlayer);

				int jumpStyle = game.state;
				dos.writeInt(jumpStyle);

				int nextPlayer = game.turnCounter;
				dos.writeInt(nextPlayer);

				int tmpCountryCount = game.selectedCount;
				dos.writeInt(tmpCountryCount);

				int tmpWorld = game.turnLength;
				dos.writeInt(tmpWorld);

				boolean tmpRunning = roundOver;
				dos.writeBoolean(tmpRunning);

				boolean tmpShowingResults = showingResult;
				dos.writeBoolean(tmpShowingResults);

				boolean tmpExitType = showingJudgement;
				dos.writeBoolean(tmpExitType);

				boolean resultsFinished = roundFinished;
				dos.writeBoolean(resultsFinished);

				for (int i = 0; i < game.selectedCount; i++)
				{

					// Each name is an int character count followed by two bytes per char, matching
					// the readChar loop in loadGame.
					dos.writeInt(game.selectedNames[i].length());
					dos.writeChars(game.selectedNames[i]);
				}

				dos.writeInt(Competition.jumperCount);

				for (int i = 0; i < Competition.jumperCount; i++)
				{
					// writeShort keeps only the low 16 bits, so values outside -32768..32767 come
					// back changed from readShort.
					dos.writeShort(game.jumpers[i].placePoints);
					dos.writeShort(game.jumpers[i].totalDistance);
					dos.writeShort(game.jumpers[i].points);

					dos.writeBoolean(game.jumpers[i].computer);
					dos.writeBoolean(game.jumpers[i].enabled);
					dos.writeInt(game.jumpers[i].name.length());

					dos.writeChars(game.jumpers[i].name);
				}
				return;
			}
			
			dos.writeInt(selectedLevel);
		}
		catch (Exception e)
		{
			// Failures are only printed; the caller gets no signal, and the stream may hold a
			// partial record.
			e.printStackTrace();
		}
	}

	/**
	 * Draws one screen, chosen in this priority: cup finished, single jump result, round
	 * standings, overall ranking, then the HUD.
	 */
	public void paint(Graphics g)
	{
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, 0, Font.SIZE_SMALL));
		g.setColor(26, 98, 167);
		g.fillRect(0, 0, screenWidth, screenHeight);

		g.drawImage(midlet.model.topBanner, 0, 0, Graphics.LEFT | Graphics.TOP);
		g.drawImage(midlet.model.bottomBanner, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);


		if ((roundOver) && (!roundFinished))
		{
			g.setColor(255, 255, 255);
			g.drawString(SoundPlayer.getText(SoundPlayer.TEXT_CUP), screenWidth / 2, screenHeight / 2 - 2 * (lineHeight + 3), Graphics.TOP | Graphics.HCENTER);
			g.drawString(SoundPlayer.getText(SoundPlayer.TEXT_CUP_FINISHED), screenWidth / 2, screenHeight / 2 - (lineHeight + 3), Graphics.TOP | Graphics.HCENTER);
		} else if (showingResult) {
			g.setColor(0, 0, 0);


			g.setColor(255, 255, 255);
			g.drawString(new StringBuffer().append("").append(game.selectedNames[selectedIndex]).toString(), screenWidth / 2, 30, Graphics.TOP | Graphics.HCENTER);
			g.setColor(0, 0, 0);
			// Points are held in tenths: 1234 prints as 123.4 followed by the points label.
			g.drawString(new StringBuffer().append("").append(currentJump.points / 10).append(".").append(currentJump.points - currentJump.points / 10 * 10).append(" ").append(SoundPlayer.getText(SoundPlayer.TEXT_POINTS)).toString(), screenWidth / 2, 30 + lineHeight + 3 * 3, Graphics.TOP | Graphics.HCENTER);

			g.setColor(255, 255, 255);

			// distance is kept in half metres
			if (currentJump.distance % 2 == 0) {
				g.drawString(new StringBuffer().append("").append(currentJump.distance / 2).append(" m").toString(), screenWidth / 2, 30 + 2 * (lineHeight + 3 * 3), Graphics.TOP | Graphics.HCENTER);
			} else {
				// Odd half-metre values add .5 to the whole part; 247 shows as 123.5 m.
				g.drawString(new StringBuffer().append("").append(currentJump.distance / 2).append(".5 m").toString(), screenWidth / 2, 30 + 2 * (lineHeight + 3 * 3), Graphics.TOP | Graphics.HCENTER);
			}

			g.setColor(26, 98, 167);

			g.drawString(SoundPlayer.getText(SoundPlayer.TEXT_NEXT), 12, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(SoundPlayer.getText(SoundPlayer.TEXT_BACK), screenWidth - 12, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
		} else if (showingJudgement) {
			g.setColor(0, 0, 0);
			drawResults(g, false);
		} else if (roundFinished) {
			g.setColor(0, 0, 0);
			drawResults(g, true);
		} else {
			// needsLoad makes the next loop pass start the level for nextPlayer while this screen
			// shows the eliminated text.
			if ((!singlePlayer) && (!game.canJump())) {
				needsLoad = true;
				g.setColor(0, 0, 0);
				g.drawString(SoundPlayer.getText(SoundPlayer.TEXT_ELIMINATED), screenWidth / 2, 30 + 3 * lineHeight + 9 * 3, Graphics.TOP | Graphics.HCENTER);
			}
			drawHud(g);
		}
	}

	protected void keyPressed(int keyCode)
   {
     gameAction = getGameAction(keyCode);
     // On the cup-finished screen any key exits with code 1 and clears the model's round flags.
     if ((roundOver) && (!roundFinished))  {
       midlet.model.roundStarted = false;
       midlet.model.itemEnabled[0] = false;
       exitCode = 1;
       exitRequested = true;
       running = false;
       roundOver = false;
       return;
     }

     // Key code -7 leaves with exit code 0 from any other screen.
     if (keyCode == -7)
     {
       midlet.model.setStartChoice(1);
       exitCode = 0;
       exitRequested = true;
       running = false;
     }
     else
     {
       // Any key only dismisses the result screen; the standings, if set, show next.
       if (showingResult) {
         showingResult = false;
         repaintDelay = 10;
         return;
       }

       if ((showingJudgement) || (roundFinished)) {
         switch (gameAction) {
         case Canvas.DOWN:
           // Scrolls while scrollOffset + 3 < jumperCount; with 10 jumpers it stops at 7, showing
           // ranks 8 to 10.
           if (scrollOffset + visibleRows - 1 < game.jumperCount) {
             scrollOffset = (byte)(scrollOffset + 1);
           }break;
         case Canvas.UP:
           if (scrollOffset > 0) {
             scrollOffset = (byte)(scrollOffset - 1);
           }
           break;
           // Any other key leaves the list. Leaving the round standings re-sorts by ranking when
           // roundFinished is also set, and leaving the ranking re-sorts normally; in both cases
           // every jumper's totalDistance is zeroed.
           default:
             scrollOffset = 0;
             if (showingJudgement) {
               showingJudgement = false;
               if (roundFinished) {
                 game.sortResults(game.jumperCount, true);
               }
               else {
                 game.sortResults(game.jumperCount, false);
               }
             }
             else if (roundFinished) {
               roundFinished = false;
               game.sortResults(game.jumperCount, false);
             }
             for (int i = 0; i < game.jumperCount; i++)
               game.jumpers[i].totalDistance = 0;
         }
         if (game.canJump())
           repaintDelay = 10;

       } else if (gameAction == 8 || keyCode == -6)
       {
         // Game action 8 or key code -6 on the HUD: training returns to menuScreen, restarting
         // selectedLevel, while a tournament goes through endRound.
         if (singlePlayer)
         {
           menuRequested = true;
           needsLoad = true;
           running = false;
         }
         else if (!singlePlayer)
           endRound();
       }
     }
  }

	protected void hideNotify() {
	}

	/**
	 * A new loop thread starts on a show when none runs. hideNotify does not stop it, so only a
	 * cleared running flag ends a loop, and a show while it runs lets it go on alone.
	 */
	protected void showNotify() {
		if (running)
			return;
		thread = null;
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Lists visibleRows - 1 jumpers starting at scrollOffset, at y = 2*(i+1)*(lineHeight+3); with
	 * lineHeight 12 the rows sit at 30, 60 and 90.
	 */
	public final void drawResults(Graphics g, boolean all)
	{
		g.setColor(0, 0, 0);

		if (all)
			g.drawString(SoundPlayer.getText(SoundPlayer.TEXT_RANKING_TITLE), screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
		else {
			g.drawString(SoundPlayer.getText(SoundPlayer.TEXT_ROUND_RESULTS), screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
		}

		g.setColor(255, 255, 255);

		for (int i = 0; i < visibleRows - 1; i++)
		{
			if (i > game.jumperCount) {
				g.drawString("ZA DALEKO PANOWIE", 10, 2 * (i) * (lineHeight + 3), 0);
			}
			else {
				g.drawString(new StringBuffer().append("").append(i + scrollOffset + 1).toString(), 10, 2 * (i + 1) * (lineHeight + 3), 0);
				g.drawString(new StringBuffer().append("").append(game.jumpers[(i + scrollOffset)].name).toString(), screenWidth / 4 - 5, 2 * (i + 1) * (lineHeight + 3), Graphics.LEFT | Graphics.TOP);
				// Round standings show distance, with points one line lower, for enabled jumpers
				// and the TEXT_NK label for disabled ones; the ranking shows placePoints.
				if (!all) {
					if (game.jumpers[(i + scrollOffset)].enabled) {
						if (game.jumpers[(i + scrollOffset)].totalDistance % 2 == 0)
							g.drawString(new StringBuffer().append("").append(game.jumpers[(i + scrollOffset)].totalDistance / 2).toString(), screenWidth - 12, 2 * (i + 1) * (lineHeight + 3), Graphics.RIGHT | Graphics.TOP);
						else {
							g.drawString(new StringBuffer().append("").append(game.jumpers[(i + scrollOffset)].totalDistance / 2).append(".5").toString(), screenWidth - 12, 2 * (i + 1) * (lineHeight + 3), Graphics.RIGHT | Graphics.TOP);
						}
						g.drawString(new StringBuffer().append("").append(game.jumpers[(i + scrollOffset)].points / 10).append(".").append(game.jumpers[(i + scrollOffset)].points - game.jumpers[(i + scrollOffset)].points / 10 * 10).toString(), screenWidth - 12, 2 * (i + 1) * (lineHeight + 3) + lineHeight, Graphics.RIGHT | Graphics.TOP);
					} else {
						g.drawString(SoundPlayer.getText(SoundPlayer.TEXT_NK), screenWidth - 20, 2 * (i + 1) * (lineHeight + 3), Graphics.RIGHT | Graphics.TOP);
					}
				} else {
					g.drawString(new StringBuffer().append("").append(game.jumpers[(i + scrollOffset)].placePoints).toString(), screenWidth - 30, 2 * (i + 1) * (lineHeight + 3), 0);
				}
			}
		}
		g.setColor(26, 98, 167);
		g.drawString(SoundPlayer.getText(SoundPlayer.TEXT_NEXT), 12, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString(SoundPlayer.getText(SoundPlayer.TEXT_BACK), screenWidth - 12, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Shows the level name, the jumper or slot name, and a phase label: series by jumpStyle 1 to 3
	 * in a tournament, the training label otherwise.
	 */
	public final void drawHud(Graphics g)
	{
		String styleText = null;
		g.setColor(255, 255, 255);

		if (!singlePlayer) {
			g.drawString(new StringBuffer().append("").append(midlet.model.levelNames[nextPlayer].replace('_', ' ')).toString(), screenWidth / 2, 30 + lineHeight + 3 * 3, Graphics.TOP | Graphics.HCENTER);
			g.drawString(new StringBuffer().append("").append(game.selectedNames[currentPlayer]).toString(), screenWidth / 2, 30, Graphics.TOP | Graphics.HCENTER);

			g.setColor(170, 170, 136);
			if (jumpStyle == 1)
				styleText = SoundPlayer.getText(SoundPlayer.TEXT_ELIMINATIONS);
			else if (jumpStyle == 2)
				styleText = SoundPlayer.getText(SoundPlayer.TEXT_SERIES_ONE);
			else if (jumpStyle == 3)
				styleText = SoundPlayer.getText(SoundPlayer.TEXT_SERIES_TWO);
			g.drawString(new StringBuffer().append("").append(styleText).toString(), screenWidth / 2, 30 + 2 * lineHeight + 6 * 3, Graphics.TOP | Graphics.HCENTER);
		} else {
			g.drawString(new StringBuffer().append("").append(midlet.model.levelNames[selectedLevel].replace('_', ' ')).toString(), screenWidth / 2, 30 + lineHeight + 3 * 3, Graphics.TOP | Graphics.HCENTER);
			g.drawString(new StringBuffer().append("").append(midlet.model.slotNames[0]).toString(), screenWidth / 2, 30, Graphics.TOP | Graphics.HCENTER);

			g.setColor(170, 170, 136);
			styleText = SoundPlayer.getText(SoundPlayer.STATE_TRAINING);
			g.drawString(new StringBuffer().append("").append(styleText).toString(), screenWidth / 2, 30 + 2 * lineHeight + 6 * 3, Graphics.TOP | Graphics.HCENTER);
		}

		g.setColor(26, 98, 167);
		g.drawString(SoundPlayer.getText(SoundPlayer.TEXT_START), 12, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString(SoundPlayer.getText(SoundPlayer.TEXT_BACK), screenWidth - 12, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
	}
}
