/*
 * Drives the game through the settings and the in-game keys. It times the in-run on novice and on
 * expert, toggles sound, leaves and continues both a jump and a World Cup, and hides a running
 * jump behind another screen. Each test starts from the main menu, and the helpers build on
 * TrainingTest.jumpFromStandings to reach a running training jump on the first hill.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;

/** Difficulty, sound, continuing a left game, and the pause of a hidden jump. */
public class SettingsTest {

	private Skoki3D game;
	private SkokiGameScreen menu;

	@Before
	public void mainMenu() {
		game = Phone.start();
		menu = game.model;
		Phone.mainMenu();
	}

	/** From the main menu: a training jump on the first hill, started and running. */
	private GameCanvas trainingJump() {
		// Main menu entry 0 is the game, then training is at 1 and the first hill at 0.
		Phone.choose(0);
		Phone.choose(1);
		Phone.choose(0);
		Phone.waitFor("the standings", () -> Phone.shown(game.jumpCanvas));
		return TrainingTest.jumpFromStandings(game);
	}

	/** Milliseconds of the in-run from the green light to the edge, then leaves the jump. */
	private long inRunTime() {
		GameCanvas jump = trainingJump();
		// Timing starts once jumpFromStandings has seen the green light and stops at startOffset,
		// the edge. Polling every 10 ms limits its precision.
		long start = System.currentTimeMillis();
		Phone.waitFor("the edge", () -> jump.distanceTraveled >= jump.startOffset);
		long time = System.currentTimeMillis() - start;
		// Leaving the jump returns to the game menu, then to the main menu for the next helper
		// call.
		Phone.press(jump, Phone.SOFT_RIGHT);
		Phone.waitFor("the game menu", () -> Phone.shown(menu));
		Phone.mainMenu();
		return time;
	}

	private void chooseDifficulty(int level) {
		Phone.choose(1);
		Phone.choose(1);
		Phone.choose(level);
		Phone.mainMenu();
	}

	@Test
	public void expertIsExclusiveAndSpeedsUpTheJump() {
		chooseDifficulty(0);
		long novice = inRunTime();
		chooseDifficulty(2);
		assertEquals(2, menu.selectedRadio);
		// Choosing expert clears the other levels, and the fourth flag stays on either way.
		assertArrayEquals(new boolean[] { false, false, true, true }, menu.radioStates);
		long expert = inRunTime();
		// The in-run must be at least 10% faster: with 2000 ms on novice, expert must stay under
		// 1800 ms.
		assertTrue(novice + " ms for a novice, " + expert + " ms for an expert", expert < novice * 0.9);
		chooseDifficulty(0);
		assertArrayEquals(new boolean[] { true, false, false, true }, menu.radioStates);
	}

	@Test
	public void soundTogglesTheSoundFlag() {
		// Settings, then sound, which starts off. FIRE switches it on and starts sound 0.
		Phone.choose(1);
		Phone.choose(2);
		assertFalse(SoundPlayer.soundEnabled);
		assertFalse(menu.menuEnabled[2]);
		assertFalse(SoundPlayer.isSoundPlaying(0));
		Phone.press(menu, Phone.FIRE);
		assertTrue(SoundPlayer.soundEnabled);
		assertTrue(menu.menuEnabled[2]);
		assertTrue(SoundPlayer.isSoundPlaying(0));
	}

	@Test
	public void continueResumesTheLeftJumpAndTheLeftStandings() {
		GameCanvas jump = trainingJump();
		Phone.waitFor("the in-run", () -> jump.distanceTraveled > 30);
		Phone.press(jump, Phone.SOFT_RIGHT);
		Phone.waitFor("the game menu", () -> Phone.shown(menu) && menu.screenState == 1);
		int left = jump.distanceTraveled;
		// Leaving a jump switches on continue and puts the selection on it.
		assertTrue(menu.itemEnabled[0]);
		assertEquals(0, menu.selectedIndex);
		Phone.choose(0);
		Phone.waitFor("the jump", () -> Phone.shown(jump));
		assertEquals(2, jump.state);
		// The same canvas resumes in the in-run state from where it stopped, not from the start.
		assertTrue(jump.distanceTraveled >= left && jump.distanceTraveled < jump.startOffset);
		// the resumed jump takes keys: FIRE charges the take-off
		Phone.hold(jump, Phone.FIRE);
		Phone.waitFor("the power bar", () -> jump.powerBar < 0);
		Phone.release(jump, Phone.FIRE);
		Phone.press(jump, Phone.SOFT_RIGHT);
		Phone.waitFor("the game menu", () -> Phone.shown(menu));

		Phone.mainMenu();
		Phone.choose(0);
		Phone.choose(2);
		JumpCanvas standings = game.jumpCanvas;
		Phone.waitFor("the standings", () -> Phone.shown(standings) && standings.round != null);
		Competition round = standings.round;
		Phone.press(standings, Phone.SOFT_RIGHT);
		Phone.waitFor("the game menu", () -> Phone.shown(menu) && menu.screenState == 1);
		Phone.choose(0);
		Phone.waitFor("the standings", () -> Phone.shown(standings));
		// Continue reopens the same Competition object rather than building a new cup.
		assertSame(round, standings.round);
		Phone.press(standings, Phone.SOFT_RIGHT);
		Phone.waitFor("the game menu", () -> Phone.shown(menu));
	}

	@Test
	public void aHiddenJumpPausesUntilFire() throws InterruptedException {
		GameCanvas jump = trainingJump();
		Phone.waitFor("the in-run", () -> jump.distanceTraveled > 20);
		// Showing a Form hides the jump canvas, which moves it into pause state 4.
		game.display.setCurrent(new Form("call"));
		Phone.waitFor("the pause", () -> jump.state == 4 && !jump.isShown());
		game.display.setCurrent(jump);
		Phone.waitFor("the jump", () -> Phone.shown(jump));
		int paused = jump.distanceTraveled;
		// a few frames pass with the pause panel up
		Thread.sleep(600);
		assertEquals(4, jump.state);
		// While paused the distance does not advance, even with the canvas shown again.
		assertEquals(paused, jump.distanceTraveled);
		Phone.press(jump, Phone.FIRE);
		assertEquals(2, jump.state);
		Phone.waitFor("the run to go on", () -> jump.distanceTraveled > paused);
		Phone.press(jump, Phone.SOFT_RIGHT);
		Phone.waitFor("the game menu", () -> Phone.shown(menu));
	}
}
