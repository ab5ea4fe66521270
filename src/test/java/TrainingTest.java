/*
 * Flies training jumps through the running game and checks the nine hill files offline. The first
 * test lands a charged take-off with a telemark for a record, then lets a second jump crash. The
 * second test loads each hill into a fresh GameCanvas and checks its profile.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Training jumps on the hills, and the hill files they read. */
public class TrainingTest {

	private static Skoki3D game;

	@BeforeClass
	public static void start() {
		game = Phone.start();
	}

	/** Starts the jump from the standings screen and waits for the green light. */
	static GameCanvas jumpFromStandings(Skoki3D game) {
		Phone.press(game.jumpCanvas, Phone.FIRE);
		GameCanvas jump = game.menuScreen;
		Phone.waitFor("the countdown", () -> Phone.shown(jump) && jump.state == 1);
		// Each poll presses FIRE once before checking, so FIRE repeats through the countdown until
		// the start is taken.
		Phone.waitFor("the start", () -> {
			Phone.press(jump, Phone.FIRE);
			return jump.state == 2;
		});
		return jump;
	}

	@Test
	public void trainingJumpsSetARecordAndGoBackToTheGameMenu() {
		Phone.choose(0);
		Phone.choose(1);
		Phone.choose(0);
		JumpCanvas standings = game.jumpCanvas;
		Phone.waitFor("the standings", () -> Phone.shown(standings));
		assertTrue(standings.training);
		assertEquals(0, standings.trainingHill);

		// a charged take-off released at the edge, and a telemark before touching down
		GameCanvas jump = jumpFromStandings(game);
		// FIRE is held from a little way down the in-run and released three units before the edge.
		Phone.waitFor("the in-run", () -> jump.distanceTraveled > 16);
		Phone.hold(jump, Phone.FIRE);
		Phone.waitFor("the edge", () -> jump.distanceTraveled >= jump.startOffset - 3);
		Phone.release(jump, Phone.FIRE);
		Phone.waitFor("the flight", () -> jump.jumpPhase == 1);
		// distances at the current position minus heightReached is the gap to the slope, and once
		// it is under 15 FIRE sets the telemark.
		Phone.waitFor("the ground", () -> jump.distances[jump.distanceTraveled] - jump.heightReached < 15);
		Phone.press(jump, Phone.FIRE);
		Phone.waitFor("the landing", () -> jump.jumpPhase == 2);
		assertFalse(jump.crashed);
		int record = game.model.bestScores[0];
		// bestScores keeps half metres and trackLength is K in metres, so the landing must lie
		// within 40% of K: for K 90, between 108 and 252.
		assertTrue("landed at " + record, record > 0.6 * 2 * jump.trackLength && record < 1.4 * 2 * jump.trackLength);
		assertTrue(jump.newRecord);
		assertEquals(game.model.slotNames[0], game.model.bestNames[0]);
		Phone.waitFor("the stop", () -> jump.finished);
		Phone.press(jump, Phone.FIRE);
		Phone.waitFor("the standings", () -> Phone.shown(standings));

		// an unassisted run with no telemark crashes short of K and sets no record
		GameCanvas again = jumpFromStandings(game);
		// With no take-off and no telemark, the jump either crashes or never leaves phase 0.
		Phone.waitFor("the stop", () -> again.finished || again.jumpPhase == 2);
		assertTrue(again.crashed || again.jumpPhase == 0);
		Phone.waitFor("the stop", () -> again.finished);
		assertEquals(record, game.model.bestScores[0]);
		Phone.press(again, Phone.FIRE);
		Phone.waitFor("the standings", () -> Phone.shown(standings));

		Phone.press(standings, Phone.SOFT_RIGHT);
		Phone.waitFor("the game menu", () -> Phone.shown(game.model) && game.model.screenState == 1);
		assertTrue(game.model.itemEnabled[0]);
	}

	@Test
	public void everyHillFileHasItsDropAndItsKLineOnTheLandingSlope() {
		for (int hill = 0; hill < 9; hill++) {
			GameCanvas canvas = new GameCanvas(game);
			canvas.startLevel(hill);
			int k = canvas.trackLength;
			assertTrue(game.model.levelNames[hill].endsWith("K" + k));
			// distance counts from the end of the drop, in half metres
			assertTrue(canvas.getSegmentIndex(canvas.startOffset) >= 85);
			// For K 90 the angle is read 180 half metres past the drop and must lie between 30 and
			// 45 degrees.
			int angle = canvas.getSegmentIndex(canvas.startOffset + 2 * k);
			assertTrue(game.model.levelNames[hill] + " K line at " + angle + " degrees", angle > 30 && angle < 45);
			assertTrue(canvas.getSegmentIndex(canvas.startOffset + 2 * k * 5 / 4) > 30);
			// The profile must run more than 88 entries past 1.5 K, which is 270 half metres for K
			// 90.
			assertTrue(canvas.distances.length - 88 > canvas.startOffset + 2 * k * 3 / 2);
		}
	}
}
