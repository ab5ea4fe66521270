/*
 * Checks the Competition scoring model directly, with no emulator. Each test builds a fresh field
 * through twoPlayers, then feeds jumps or sets scores by hand, and reads the jumpers back, finding
 * a human one through player. The tests cover recordJump's return codes, both sort orders with
 * placement points, the cut that canJump follows, and the computer jumpers' scores.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules of a competition that the World Cup rests on. */
public class CompetitionTest {

	/** Two players, "ann" and "bob", out of four slots; the last slot is the back entry. */
	private static Competition twoPlayers(int turns) {
		// Slot 1 is off, so only ann and bob are selected, and the field holds 28 computer jumpers
		// beside them.
		return new Competition(new boolean[] { true, false, true, true }, turns, new String[] { "ann", "x", "bob", "back" }, null);
	}

	private static Jumper player(Competition competition, String name) {
		for (Jumper jumper : competition.jumpers) {
			if (!jumper.computer && jumper.name.equals(name)) {
				return jumper;
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void recordJumpCountsPlayersThenStatesThenTurns() {
		Competition competition = twoPlayers(2);
		assertEquals(2, competition.selectedCount);
		assertEquals(28, competition.npcCount);
		int[] codes = new int[12];
		for (int i = 0; i < codes.length; i++) {
			// Twelve jumps are two players times three states times two turns, and jump i goes 100
			// + i.
			codes[i] = competition.recordJump(new JumpResult(100 + i, 10));
		}
		// The second player's jump closes each state. The third state closes the turn, and on the
		// last turn it closes the cup instead.
		assertArrayEquals(new int[] { 1, Competition.resultEliminationsEnd, 1, Competition.resultSeriesOneEnd, 1, Competition.resultTurnEnd,
				1, Competition.resultEliminationsEnd, 1, Competition.resultSeriesOneEnd, 1, Competition.resultCupEnd }, codes);
		assertEquals(Competition.stateEliminations, competition.state);
		assertEquals(0, competition.turnCounter);
		// distance goes to totalDistance, points to points, each to the player whose turn it was
		assertEquals(100 + 102 + 104 + 106 + 108 + 110, player(competition, "ann").totalDistance);
		assertEquals(60, player(competition, "bob").points);
	}

	@Test
	public void sortResultsRanksByPointsThenDistanceAndKeepsEnabledWithTheSlot() {
		Competition competition = twoPlayers(8);
		for (Jumper jumper : competition.jumpers) {
			jumper.points = 5;
		}
		player(competition, "ann").points = 50;
		player(competition, "bob").points = 50;
		player(competition, "bob").totalDistance = 9;
		player(competition, "bob").placePoints = 1;
		competition.jumpers[0].placePoints = 7;
		competition.jumpers[0].enabled = false;
		// Ann and bob tie on 50 points, so bob's distance of 9 against ann's 0 puts him first.
		// Slot 0's enabled flag stays with the slot rather than moving with its jumper.
		competition.sortResults(Competition.jumperCount, false);
		assertEquals("bob", competition.jumpers[0].name);
		assertEquals("ann", competition.jumpers[1].name);
		assertFalse(competition.jumpers[0].enabled);
		assertTrue(competition.jumpers[1].enabled);

		// With true the order follows placePoints, which travel with the jumper: the 7 given to
		// slot 0's earlier jumper beats bob's 1.
		competition.sortResults(Competition.jumperCount, true);
		assertEquals(7, competition.jumpers[0].placePoints);
		assertEquals("bob", competition.jumpers[1].name);

		// First place gains 100 (7 → 107) and second gains 80 (1 → 81). The tenth ends at 26 and
		// the eleventh at 0.
		competition.addPlacementPoints();
		assertEquals(107, competition.jumpers[0].placePoints);
		assertEquals(81, competition.jumpers[1].placePoints);
		assertEquals(26, competition.jumpers[9].placePoints);
		assertEquals(0, competition.jumpers[10].placePoints);
	}

	@Test
	public void canJumpFollowsTheCutAfterTheFirstState() {
		Competition competition = twoPlayers(8);
		// the players fill the last slots, so cutting five cuts both
		competition.disableLast(5);
		// The cut is ignored in the eliminations but holds from series one until enableAll.
		assertTrue(competition.canJump());
		competition.recordJump(new JumpResult());
		competition.recordJump(new JumpResult());
		assertEquals(Competition.stateSeriesOne, competition.state);
		assertFalse(competition.canJump());
		competition.enableAll();
		assertTrue(competition.canJump());
		// canJump goes by the selected name, and a name that matches no jumper gives false.
		competition.selectedNames[0] = "nobody";
		assertFalse(competition.canJump());
	}

	@Test
	public void jumpAllScoresTheComputerJumpersOnly() {
		Competition competition = twoPlayers(8);
		competition.jumpAll((short) 120);
		for (Jumper jumper : competition.jumpers) {
			if (jumper.computer) {
				// These bounds allow two jumps of 90 to 129 each.
				assertTrue(jumper.totalDistance >= 2 * 90 && jumper.totalDistance <= 2 * 129);
				assertTrue(jumper.points >= 0 && jumper.points % 10 == 0);
			} else {
				assertEquals(0, jumper.totalDistance);
				assertEquals(0, jumper.points);
			}
		}
		competition.resetScores();
		assertEquals(0, competition.jumpers[0].totalDistance);
	}
}
