/*
 * Runs the screen shown between ski jumps: it shows the next jumper and hill, a single jump
 * result, the standings or the classification ranking, and it turns key presses into requests that
 * the other screens act on. A worker thread started in showNotify repaints about every 100 ms.
 * That thread also handles the one key that keyPressed buffered, and during a cup it copies the
 * competition's index, turn and series into local fields. Requests are flags: handleKey or
 * advanceRound sets running to false, and run then opens the menu or starts the jump screen
 * according to exitToMenu, trainingJumpRequested or cupJumpRequested. Finished jumps come back
 * through showResult, which passes them to the Competition and chooses which list to show.
 * saveState and loadState write and read the same field order, so an unfinished cup can be
 * restored on the next start.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class JumpCanvas extends FullCanvas implements Runnable {

	public static final byte MARGIN = 6;
	public static final byte DOWN_KEY = 6;
	public static final byte ITEM_SPACING = 22;
	public static final byte ITEM_HEIGHT_TOTAL = 22;
	public static final byte TEXT_OFFSET = 2;
	public static final byte LIST_TOP = 70;
	public static final byte LIST_BOTTOM = 70;
	public static final byte LINE_GAP = 2;
	public static final byte TITLE_Y = 20;
	public static final byte BUTTON_ROW = 27;
	public static final byte BUTTON_ROW_Y = 27;
	public static final int BACKGROUND_COLOR = 0xff0022dd;
	/**
	 * Index of the first jumper row shown in the standings lists; UP and DOWN in handleKey move
	 * it, and any other key resets it to 0.
	 */
	byte scrollOffset = 0;
	/**
	 * Only visibleRows - 1 rows, that is 3, are drawn, and the same count bounds the scroll limit.
	 */
	byte visibleRows = 4;
	byte maxRows = 10;
	public static final int SCREEN_WIDTH = 176;
	public static final int SCREEN_HEIGHT = 208;
	int selectedIndex = 0;

	/**
	 * Cut sizes used by applyResult; they set how many places are sorted and how many jumpers are
	 * disabled after the eliminations and after series I.
	 */
	byte firstCut = 5;
	byte secondCut = 10;
	public static final int LIST_SIZE = 10;

	/**
	 * True for a training jump, where round stays null; false during a cup.
	 */
	boolean training = true;
	boolean running = false;
	boolean active = true;
	boolean showingResult = false;
	boolean showingStandings = false;
	boolean showingRanking = false;
	boolean cupFinished = false;
	/**
	 * Index into levelNames for the training hill; it is saved only in training.
	 */
	int trainingHill = 1;

	JumpResult bestResult = null;
	JumpResult currentResult = new JumpResult();

	private int gameAction;
	private long lastFrameTime;
	private long nowTime;
	private long elapsedTime;
	private int state = 1;
	/**
	 * Replaced in the constructor by the height of the medium proportional font; every text row is
	 * spaced from it.
	 */
	private int lineHeight = 2;

	Skoki3D skiJump;

	public Competition round = null;

	/**
	 * Copies of round.currentIndex, turnCounter and state, refreshed each frame during a cup and
	 * read by drawStatus and by the hill load.
	 */
	int currentPlayer;
	int cupHill;
	int series;

	private Thread thread;

	/**
	 * Exit requests, read once by run after its loop ends; exitCode is passed to openGameMenu.
	 */
	boolean exitToMenu = false;
	boolean trainingJumpRequested = false;
	boolean cupJumpRequested = false;
	int exitCode;

	/**
	 * Makes the next frame reset the jump screen and load a hill; paint also sets it whenever the
	 * current cup jumper cannot jump.
	 */
	boolean hillLoadRequested = false;

	/**
	 * One-key buffer: keyPressed fills it only when it is empty, and every path through handleKey
	 * empties it, so keys pressed while one is waiting are dropped.
	 */
	int pendingKey = 0;
	boolean keyPending = false;

	public JumpCanvas(Skoki3D game) {
		skiJump = game;
		lineHeight = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
				Font.SIZE_MEDIUM).getHeight();
	}

	/**
	 * Frame loop of about 100 ms that polls every 300 ms while hidden. Once running is false, one
	 * exit runs: first exitToMenu, then trainingJumpRequested, then cupJumpRequested.
	 */
	public void run() {
		// Frames are timed from here, and lastFrameTime is reset after each painted frame, so the
		// sleep below fills the rest of 100 ms.
		lastFrameTime = System.currentTimeMillis();

		while (running) {
			if (!isShown()) {
				try {
					// While another screen is current, the loop only waits; it neither paints nor
					// handles keys.
					thread.sleep(300);
				} catch (Exception iex) {
				}
			} else {

				nowTime = System.currentTimeMillis();
				elapsedTime = nowTime - lastFrameTime;

				// Example: a frame that took 30 ms sleeps 70 ms, one that took 99 ms sleeps the
				// minimum of 1 ms, and one of 100 ms or more does not sleep.
				if (elapsedTime < 100) {
					try {

						// When menuEnabled[2] is set, SoundPlayer.lightsOn is set and
						// turnOffLights is called before each short sleep.
						if (skiJump.model.menuEnabled[2]) {
							SoundPlayer.lightsOn = true;
							SoundPlayer.turnOffLights();

						}
						thread.sleep(100 - elapsedTime > 1 ? 100 - elapsedTime : 1);
					} catch (InterruptedException ex) {
					}
				}
				// The buffered key is handled here on the loop thread, before the frame is
				// painted, so its flag changes take effect in the same frame.
				if (keyPending) {
					handleKey(pendingKey);
				}

				// round is null when training is set, so its fields are copied only during a
				// competition.
				if (!training) {
					currentPlayer = round.currentIndex;
					cupHill = round.turnCounter;
					series = round.state;
				}
				// The jump screen loads trainingHill in training, else cupHill.
				if (hillLoadRequested) {
					hillLoadRequested = false;
					// The jump screen's round and turn are reset before the hill is loaded.
					skiJump.menuScreen.resetRound();
					skiJump.menuScreen.resetTurn();
					if (training) {
						skiJump.menuScreen.startLevel(trainingHill);
					} else {
						skiJump.menuScreen.startLevel(cupHill);
					}
				}
				// handleKey or advanceRound may have ended the loop in this frame; in that case no
				// further paint is done.
				if (running) {
					repaint();
					serviceRepaints();
				}
				lastFrameTime = System.currentTimeMillis();
			}
		}

		// Each flag is cleared before it is acted on, so the next loop started by showNotify does
		// not repeat the exit.
		if (exitToMenu) {
			exitToMenu = false;
			skiJump.model.openGameMenu(exitCode);
			skiJump.model.startLoop();

		} else if (trainingJumpRequested) {
			trainingJumpRequested = false;
			// The jump screen's own thread is started before that screen becomes current; this
			// loop's thread then ends.
			skiJump.menuScreen.startGameThread();
			skiJump.display.setCurrent(skiJump.menuScreen);
		} else if (cupJumpRequested) {
			cupJumpRequested = false;

			skiJump.menuScreen.startGameThread();
			skiJump.display.setCurrent(skiJump.menuScreen);
		}

	}

	/**
	 * With isTraining true no Competition is built and round stays null; every later use of round
	 * depends on training being false.
	 */
	public void startRound(boolean isTraining, int hill, boolean[] flags, String[] names) {
		// These two flags make Skoki3D.saveState write the backup record; handleKey clears them
		// when a cup ends.
		skiJump.model.roundStarted = true;
		skiJump.model.itemEnabled[0] = true;
		trainingHill = hill;
		training = isTraining;
		// All display flags are cleared, so paint falls through to drawStatus.
		cupFinished = false;
		showingRanking = false;
		showingStandings = false;
		showingResult = false;
		round = null;
		onReset();
		if (!training) {
			round = new Competition(flags, 8, names, skiJump); // rozpoczecie rundy
			// The copies are set here because the loop refreshes them only while it runs.
			currentPlayer = round.currentIndex;
			cupHill = round.turnCounter;
			series = round.state;
		}

		state = 10;
	}

	public void onReset() {
	}

	/**
	 * Does the same as the start of startRound, but keeps the current mode, hill and competition.
	 */
	public void resetRound() {
		skiJump.model.roundStarted = true;
		skiJump.model.itemEnabled[0] = true;
		onReset();
		state = 10;

	}

	public void advanceRound() {
		// selectedIndex follows the current jumper, so a single result shown later names that
		// jumper.
		selectedIndex = currentPlayer = round.currentIndex;

		cupHill = round.turnCounter;
		series = round.state;
		// If the current jumper can jump, the loop ends and run starts the jump screen on cupHill;
		// otherwise a zero result is recorded without showing the single result screen.
		if (round.canJump()) {

			cupJumpRequested = true;
			hillLoadRequested = true;
			running = false;

		} else {
			applyResult(new JumpResult(0, 0), false);
		}
	}

	/**
	 * Called with a finished jump. In training it only returns to this screen; in a cup it records
	 * the result and shows it.
	 */
	public void showResult(JumpResult result) {
		onReset();

		if (!training) {
			applyResult(result, true);
		} else {
			state = 10;
			skiJump.display.setCurrent(skiJump.jumpCanvas);

		}

	}

	/**
	 * At position 0 the scores are reset, unless the series is the last, and the computer jumpers
	 * jump before the result is added.
	 */
	private void applyResult(JumpResult result, boolean showResult) {
		currentResult = result;
		if (round.currentIndex == 0 && round.state != Competition.stateSeriesTwo) {
			round.resetScores();
		}
		if (round.currentIndex == 0) {
			round.jumpAll(skiJump.menuScreen.trackLength);
		}

		// With Competition.jumperCount 30, the end of a turn ranks 30 - 10 = 20; the end of series I
		// ranks 25 and cuts 10; the end of the eliminations ranks all 30 and cuts 5.
		switch (round.recordJump(currentResult)) {
		// At the end of the cup, the standings are shown first, a key then shows the ranking, and
		// a further key shows the cup-finished notice, following the flag checks in paint and
		// handleKey.
		case Competition.resultCupEnd:
			round.sortResults(Competition.jumperCount, false);
			round.addPlacementPoints();
			cupFinished = true;
			showingRanking = true;
			showingStandings = true;
			break;
		case Competition.resultTurnEnd:
			round.sortResults(Competition.jumperCount - secondCut, false);
			round.addPlacementPoints();
			showingRanking = true;

			showingStandings = true;
			cupFinished = false;
			break;
		// enableAll runs before the sort, so every jumper is ranked before disableLast applies the
		// cut.
		case Competition.resultSeriesOneEnd:
			round.enableAll();
			round.sortResults(Competition.jumperCount - firstCut, false);
			round.disableLast(secondCut);

			showingStandings = true;
			cupFinished = false;
			showingRanking = false;
			break;
		case Competition.resultEliminationsEnd:
			round.enableAll();

			round.sortResults(Competition.jumperCount, false);
			round.disableLast(firstCut);

			showingStandings = true;
			cupFinished = false;
			showingRanking = false;
			break;
		default:
			break;
		}

		// showingResult is set last and is checked first in paint, so the single result is shown
		// ahead of any standings set above.
		showingResult = showResult;
		state = 10;
		skiJump.display.setCurrent(skiJump.jumpCanvas);

	}

	public boolean loadState() {

		// Returns false with nothing changed when there is no backup record.
		byte[] data = skiJump.readRecord(skiJump.BACKUP_STORE_NAME);
		DataInputStream dataIn = null;
		if (data == null) {
			return false;
		}
		dataIn = new DataInputStream(new ByteArrayInputStream(data));
		cupFinished = false;
		round = null;
		try {
			// Fields are read in the order that saveState writes them; if the record is short or
			// damaged, an exception makes the method return false, keeping whatever was read up to
			// that point.
			training = dataIn.readBoolean();
			if (!training) {
				round = new Competition();
				currentResult = new JumpResult();
				currentResult.distance = dataIn.readInt();
				currentResult.points = dataIn.readInt();
				round.currentIndex = currentPlayer = dataIn.readInt();
				round.state = series = dataIn.readInt();
				round.turnCounter = cupHill = dataIn.readInt();
				round.selectedCount = dataIn.readInt();
				round.turnLength = dataIn.readInt();
				cupFinished = dataIn.readBoolean();
				showingResult = dataIn.readBoolean();
				showingStandings = dataIn.readBoolean();
				showingRanking = dataIn.readBoolean();
				// Each name is stored as an int length followed by that many chars, which matches
				// writeChars in saveState.
				round.selectedNames = new String[round.selectedCount];
				for (int i = 0; i < round.selectedCount; i++) {
					char[] data2 = new char[dataIn.readInt()];
					for (int j = 0; j < data2.length; j++)
						data2[j] = dataIn.readChar();
					round.selectedNames[i] = null;
					round.selectedNames[i] = new String(data2);
				}
				// jumperCount is static, so loading it changes the count seen by every use of
				// Competition.
				Competition.jumperCount = dataIn.readInt();
				round.jumpers = new Jumper[Competition.jumperCount];
				for (int i = 0; i < Competition.jumperCount; i++) {
					// Each jumper is built with an empty name and then filled field by field from
					// the record.
					round.jumpers[i] = new Jumper("", false);
					round.jumpers[i].placePoints = dataIn.readShort();
					round.jumpers[i].totalDistance = dataIn.readShort();
					round.jumpers[i].points = dataIn.readShort();
					round.jumpers[i].computer = dataIn.readBoolean();
					round.jumpers[i].enabled = dataIn.readBoolean();
					char[] data2 = new char[dataIn.readInt()];
					for (int j = 0; j < data2.length; j++)
						data2[j] = dataIn.readChar();
					round.jumpers[i].name = null;
					round.jumpers[i].name = new String(data2);
					data2 = null;
				}
				// the training hill is only stored in training
				return true;
			}
			trainingHill = dataIn.readInt();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Field order must match loadState; trainingHill is written only when no competition is
	 * running.
	 */
	public void saveState(DataOutputStream dataOut) {
		try {
			// The first boolean selects which of the two layouts follows it.
			dataOut.writeBoolean(training);
			if (!training) {
				dataOut.writeInt(currentResult.distance);
				dataOut.writeInt(currentResult.points);
				dataOut.writeInt(round.currentIndex);
				dataOut.writeInt(round.state);
				dataOut.writeInt(round.turnCounter);
				dataOut.writeInt(round.selectedCount);
				dataOut.writeInt(round.turnLength);
				dataOut.writeBoolean(cupFinished);
				dataOut.writeBoolean(showingResult);
				dataOut.writeBoolean(showingStandings);
				dataOut.writeBoolean(showingRanking);
				// Example: the name "ABC" is written as the int 3 followed by six bytes, because
				// writeChars uses two bytes per char.
				for (int i = 0; i < round.selectedCount; i++) {
					dataOut.writeInt(round.selectedNames[i].length());
					dataOut.writeChars(round.selectedNames[i]);
				}
				dataOut.writeInt(Competition.jumperCount);
				for (int i = 0; i < Competition.jumperCount; i++) {
					dataOut.writeShort(round.jumpers[i].placePoints);
					dataOut.writeShort(round.jumpers[i].totalDistance);
					dataOut.writeShort(round.jumpers[i].points);
					dataOut.writeBoolean(round.jumpers[i].computer);
					dataOut.writeBoolean(round.jumpers[i].enabled);
					dataOut.writeInt(round.jumpers[i].name.length());
					dataOut.writeChars(round.jumpers[i].name);
				}
				return;
			}
			dataOut.writeInt(trainingHill);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Screens in priority order: cup-finished notice, single result, standings, ranking, status.
	 */
	public void paint(Graphics g) {

		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
				Font.SIZE_MEDIUM));

		// The whole screen is cleared to the background colour before the banners and text are
		// drawn.
		g.setColor(26, 98, 167);
		g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

		g.drawImage(skiJump.model.topBanner, 0, 0, Graphics.LEFT | Graphics.TOP);
		g.drawImage(skiJump.model.bottomBanner, 0, SCREEN_HEIGHT, Graphics.LEFT
				| Graphics.BOTTOM);

		// Two centred text lines are drawn above the middle of the screen, lineHeight + 3 pixels
		// apart.
		if (cupFinished && !showingRanking) {

			g.setColor(0xffffff);
			g.drawString(
					SoundPlayer.getText(36), (SCREEN_WIDTH / 2),
					SCREEN_HEIGHT / 2 - 2 * (lineHeight + 3), Graphics.HCENTER
							| Graphics.TOP);
			g.drawString(
					SoundPlayer.getText(37), (SCREEN_WIDTH / 2),
					SCREEN_HEIGHT / 2 - (lineHeight + 3), Graphics.HCENTER
							| Graphics.TOP);
		} else

		if (showingResult) {

			g.setColor(0x000000);
			g.setColor(0xffffff);
			g.drawString("" + round.selectedNames[selectedIndex], (SCREEN_WIDTH / 2), LIST_TOP,
					Graphics.HCENTER | Graphics.TOP);

			// Example: 1234 points show as "123.4".
			g.setColor(0x000000);
			// points are kept in tenths
			g.drawString(
					"" + currentResult.points / 10 + "." + (currentResult.points - (currentResult.points / 10) * 10) + " "
							+ SoundPlayer.getText(35), (SCREEN_WIDTH / 2), LIST_TOP
							+ lineHeight + 3 * 3, Graphics.HCENTER
							| Graphics.TOP);

			g.setColor(0xffffff);

			// distances are kept in half metres
			if ((currentResult.distance % 2) == 0) {
				// Example: a distance of 250 shows as "125 m", and the odd value 251 takes the
				// else branch and shows as "125.5 m".
				g.drawString("" + (currentResult.distance / 2) + " m", (SCREEN_WIDTH / 2), LIST_TOP
						+ 2 * (lineHeight + 3 * 3), Graphics.HCENTER
						| Graphics.TOP);
			} else {
				g.drawString("" + (currentResult.distance / 2) + ".5 m", (SCREEN_WIDTH / 2), LIST_TOP
						+ 2 * (lineHeight + 3 * 3), Graphics.HCENTER
						| Graphics.TOP);
			}

			// The soft-key captions are drawn at the bottom corners.
			g.setColor(26, 98, 167);
			g.drawString(SoundPlayer.getText(69), MARGIN * 2, SCREEN_HEIGHT
					- 3, Graphics.BOTTOM | Graphics.LEFT);

			g.drawString(SoundPlayer.getText(40), SCREEN_WIDTH - MARGIN * 2,
					SCREEN_HEIGHT - 3, Graphics.BOTTOM | Graphics.RIGHT);

		} else if (showingStandings) {

			g.setColor(0x000000);
			drawResults(g, false);
		} else if (showingRanking) {

			g.setColor(0x000000);
			drawResults(g, true);
		} else {
			// paint sets hillLoadRequested here, so the next frame resets the jump screen and
			// reloads the hill while the notice line is shown.
			if (!training && !round.canJump()) {
				hillLoadRequested = true;

				g.setColor(0x000000);
				g.drawString(SoundPlayer.getText(38), (SCREEN_WIDTH / 2),
						LIST_TOP + 3 * lineHeight + 9 * 3, Graphics.HCENTER | Graphics.TOP);

			}
			drawStatus(g);
		}
	}

	/**
	 * Only stores the key code; the key is acted on later in run.
	 */
	public void keyPressed(int keyCode) {
		if (!keyPending) {
			pendingKey = keyCode;
			keyPending = true;
		}
	}

	/**
	 * Any key leaves the cup-finished notice with exit code 1 and clears the competition flags. The right
	 * soft key leaves with code 0, and any key closes a single result.
	 */
	protected void handleKey(int keyCode) {
		gameAction = getGameAction(keyCode);

		// This check comes before the soft-key check, so any key, including the right soft key,
		// ends a finished cup with exit code 1.
		if (cupFinished && !showingRanking) {
			// Clearing these flags stops Skoki3D.saveState from writing the backup record unless
			// it is forced.
			skiJump.model.roundStarted = false;
			skiJump.model.itemEnabled[0] = false;

			exitCode = 1;
			exitToMenu = true;
			running = false;
			cupFinished = false;
			keyPending = false;
			return;
		}

		// right soft key
		if (keyCode == -7) {

			skiJump.model.setStartChoice(1);

			exitCode = 0;
			exitToMenu = true;
			running = false;
			keyPending = false;
			return;
		}

		if (showingResult) {
			showingResult = false;
			state = 10;
			keyPending = false;
			return;
		}

		// On the standings and ranking screens, UP and DOWN scroll, and any other action leaves
		// the current list.
		if (showingStandings || showingRanking) {
			switch (gameAction) {
			case UP:
				if (scrollOffset > 0) {

					scrollOffset--;

				}
				break;
			case DOWN:
				// Example: with 30 jumpers, DOWN stops once scrollOffset + 3 reaches 30, at offset
				// 27, so rows 28 to 30 are the last ones shown.
				if ((scrollOffset + (visibleRows - 1)) < Competition.jumperCount)
					scrollOffset++;

				break;
			default:
				scrollOffset = 0;

				// Leaving the standings while the ranking is still due sorts with true before the
				// ranking is drawn; in every other case the sort uses false.
				if (showingStandings) {
					showingStandings = false;
					if (showingRanking) {
						round.sortResults(Competition.jumperCount, true);
					} else {
						round.sortResults(Competition.jumperCount, false);
					}
				} else if (showingRanking) {
					showingRanking = false;
					round.sortResults(Competition.jumperCount, false);
				}
				// totalDistance is cleared for every jumper once a list is left.
				for (int i = 0; i < Competition.jumperCount; i++) {
					round.jumpers[i].totalDistance = 0;
				}
			}
		} else {
			// fire or left soft key
			if ((gameAction == FIRE) || (keyCode == -6)) {
				// A training jump ends the loop so that run shows the jump screen; in a cup,
				// advanceRound decides.
				if (training) {
					trainingJumpRequested = true;
					hillLoadRequested = true;
					running = false;
				} else if (!training) {
					advanceRound();
				}

			}
			keyPending = false;
			return;
		}
		if (round.canJump())
			state = 10;

		keyPending = false;
	}

	protected void hideNotify() {

	}

	/**
	 * A new loop thread starts each time the screen is shown; the previous one ends when running
	 * goes false. The host also notifies a screen that is set current again while shown, and
	 * then the running loop goes on alone, or two loops would handle each key.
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
	 * Draws three rows from scrollOffset, each 2 * (lineHeight + 3) pixels apart. The ranking list
	 * shows the classification points instead of distance and points.
	 */
	public final void drawResults(Graphics g, boolean ranking) {
		// The title uses text 34 for the ranking and text 29 for the standings.
		g.setColor(0x000000);
		if (ranking)
			g.drawString(SoundPlayer.getText(34),
					60, 33, Graphics.HCENTER | Graphics.TOP);
		else
			g.drawString(SoundPlayer.getText(29),
					60, 33, Graphics.HCENTER | Graphics.TOP);

		g.setColor(0xffffff);
		// Row i is drawn at topBannerHeight - 10 + 2 * (i + 1) * (lineHeight + 3); with a
		// lineHeight of 15, the first row lies 36 pixels below topBannerHeight - 10.
		for (int i = 0; i < (visibleRows - 1); i++) {
			if (i > Competition.jumperCount) {
				g.drawString("ZA DALEKO PANOWIE", 10, SkokiGameScreen.topBannerHeight - 10 + 2
						* i * (lineHeight + 3), 0);
			} else {
				g.drawString("" + (i + scrollOffset + 1), 10, SkokiGameScreen.topBannerHeight - 10
						+ 2 * (i + 1) * (lineHeight + 3), 0);
				g.drawString(""
						+ round.jumpers[i + scrollOffset].name, 39,
						SkokiGameScreen.topBannerHeight - 10 + 2
						* (i + 1) * (lineHeight + 3), Graphics.LEFT
						| Graphics.TOP);

				if (!ranking) {
					// Disabled jumpers show text 39 in place of their distance and points.
					if (round.jumpers[i + scrollOffset].enabled) {
						// totalDistance is kept in half metres, as in paint, so 183 shows as
						// "91.5".
						if ((round.jumpers[i + scrollOffset].totalDistance % 2) == 0) {

							g.drawString("" + (round.jumpers[i + scrollOffset].totalDistance / 2), SCREEN_WIDTH
									- 2 * MARGIN, SkokiGameScreen.topBannerHeight - 10 + 2 * (i + 1)
									* (lineHeight + 3), Graphics.TOP
									| Graphics.RIGHT);

						} else {
							g.drawString("" + (round.jumpers[i + scrollOffset].totalDistance / 2) + ".5", SCREEN_WIDTH
									- 2 * MARGIN, SkokiGameScreen.topBannerHeight - 10 + 2 * (i + 1)
									* (lineHeight + 3), Graphics.TOP
									| Graphics.RIGHT);
						}
						// Points are drawn one lineHeight below the distance and are kept in
						// tenths, so 1234 shows as "123.4".
						g.drawString("" + (round.jumpers[i + scrollOffset].points / 10) + "."
								+ (round.jumpers[i + scrollOffset].points - (round.jumpers[i + scrollOffset].points / 10) * 10), SCREEN_WIDTH
										- 2 * MARGIN, SkokiGameScreen.topBannerHeight - 10 + 2 * (i + 1)
										* (lineHeight + 3) + lineHeight, Graphics.TOP
										| Graphics.RIGHT);
					} else {
						g.drawString(SoundPlayer.getText(39), 156,
								SkokiGameScreen.topBannerHeight - 10 + 2 * (i + 1)
								* (lineHeight + 3), Graphics.TOP
								| Graphics.RIGHT);
					}
				} else {
					// The ranking shows placePoints at a fixed x of 146.
					g.drawString(""
							+ round.jumpers[i + scrollOffset].placePoints, 146,
							SkokiGameScreen.topBannerHeight - 10 + 2 * (i + 1) * (lineHeight + 3),
							0);
				}
			}
		}
		g.setColor(26, 98, 167);
		g.drawString(SoundPlayer.getText(69), MARGIN * 2,
				SCREEN_HEIGHT - 3, Graphics.BOTTOM
						| Graphics.LEFT);

		g.drawString(SoundPlayer.getText(40), SCREEN_WIDTH
				- MARGIN * 2, SCREEN_HEIGHT - 3, Graphics.BOTTOM
				| Graphics.RIGHT);
	}

	/**
	 * Underscores in level names are drawn as spaces. Series 1 to 3 select the caption line.
	 */
	public final void drawStatus(Graphics g) {
		String seriesName = null;
		g.setColor(0xffffff);

		// In a cup, the hill comes from levelNames[cupHill] and the jumper from
		// selectedNames[currentPlayer], both taken from the loop's copies.
		if (!training) {
			g.drawString(""
					+ skiJump.model.levelNames[cupHill].replace('_', ' '),
					SCREEN_WIDTH / 2, LIST_TOP + lineHeight + 3 * 3,
					Graphics.HCENTER | Graphics.TOP);
			g.drawString("" + round.selectedNames[currentPlayer], (SCREEN_WIDTH / 2),
					LIST_TOP, Graphics.HCENTER | Graphics.TOP);
			g.setColor(0xaaaa88);
			if (series == 1) {
				seriesName = SoundPlayer.getText(SoundPlayer.TEXT_ELIMINATIONS);
			} else if (series == 2) {
				seriesName = SoundPlayer.getText(SoundPlayer.TEXT_SERIES_ONE);
			} else if (series == 3) {
				seriesName = SoundPlayer.getText(SoundPlayer.TEXT_SERIES_TWO);
			}
			g.drawString("" + seriesName, (SCREEN_WIDTH / 2), LIST_TOP + 2
					* lineHeight + 6 * 3, Graphics.HCENTER | Graphics.TOP);

		} else
		{
			g.drawString(""
					+ skiJump.model.levelNames[trainingHill].replace('_', ' '),
					SCREEN_WIDTH / 2, LIST_TOP + lineHeight + 3 * 3,
					Graphics.HCENTER | Graphics.TOP);
			// In training, the first slot name is shown as the jumper.
			g.drawString(
					"" + skiJump.model.slotNames[0], (SCREEN_WIDTH / 2),
					LIST_TOP, Graphics.HCENTER | Graphics.TOP);
			g.setColor(0xaaaa88);
			g.drawString(SoundPlayer.getText(7), (SCREEN_WIDTH / 2),
					LIST_TOP + 2 * lineHeight + 6 * 3, Graphics.HCENTER
							| Graphics.TOP);

		}
		// Unlike the lists, the left soft key here shows text 17.
		g.setColor(26, 98, 167);
		g.drawString(SoundPlayer.getText(17), MARGIN * 2, SCREEN_HEIGHT
				- 3, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString(SoundPlayer.getText(40), SCREEN_WIDTH - MARGIN * 2,
				SCREEN_HEIGHT - 3, Graphics.BOTTOM
						| Graphics.RIGHT);
	}

}
