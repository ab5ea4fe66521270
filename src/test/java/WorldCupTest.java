import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** A whole World Cup of eight hills, with the player's results fed to the standings screen. */
public class WorldCupTest {

	private static int enabled(Competition round) {
		int count = 0;
		for (Jumper jumper : round.jumpers) {
			count += jumper.enabled ? 1 : 0;
		}
		return count;
	}

	@Test
	public void worldCupRunsEightHillsWithCutsAndClassificationThenEnds() {
		Skoki3D game = Phone.start();
		Phone.choose(0);
		Phone.choose(2);
		JumpCanvas standings = game.jumpCanvas;
		Phone.waitFor("the standings", () -> Phone.shown(standings) && standings.round != null);
		Competition round = standings.round;
		assertFalse(standings.training);
		assertEquals(1, round.selectedCount);
		assertEquals(29, round.npcCount);

		int series = 0, cutSeen = 0, classifications = 0;
		while (!standings.cupFinished || standings.showingRanking) {
			boolean atStatus = !standings.showingResult && !standings.showingStandings && !standings.showingRanking;
			if (!atStatus) {
				if (standings.showingRanking && !standings.showingStandings) {
					classifications++;
				}
				Phone.press(standings, Phone.FIRE);
				continue;
			}
			assertEquals(series / 3, round.turnCounter);
			assertEquals(series % 3 + 1, round.state);
			if (series == 1) {
				// the eliminations cut the field to 25
				assertEquals(25, enabled(round));
			} else if (series == 2) {
				assertEquals(20, enabled(round));
			}
			if (round.canJump()) {
				// nothing on the first hill's eliminations, far and well after that
				standings.showResult(series == 0 ? new JumpResult(0, 0) : new JumpResult(250, 2500));
			} else {
				// a player who is cut goes on without a jump
				cutSeen++;
				Phone.press(standings, Phone.FIRE);
			}
			series++;
			assertTrue(series <= 24);
		}
		assertEquals(24, series);
		assertEquals(2, cutSeen);
		assertEquals(8, classifications);
		assertEquals("gracz_0", round.jumpers[0].name);
		assertEquals(7 * 100, round.jumpers[0].placePoints);
		// fed results and cut players set the shown standings current again, and one loop runs on
		assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(thread -> Arrays.stream(thread.getStackTrace())
				.anyMatch(frame -> frame.getClassName().equals("JumpCanvas") && frame.getMethodName().equals("run"))).count());

		Phone.press(standings, Phone.FIRE);
		Phone.waitFor("the game menu", () -> Phone.shown(game.model) && game.model.screenState == 1);
		assertFalse(game.model.itemEnabled[0]);
	}
}
