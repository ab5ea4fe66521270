import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules of a competition that the World Cup rests on. */
public class CompetitionTest {

	/** Two players, "ann" and "bob", out of four slots; the last slot is the back entry. */
	private static Competition twoPlayers(int turns) {
		return new Competition(new boolean[] { true, false, true, true }, turns, new String[] { "ann", "x", "bob", "back" }, null);
	}

	private static Jumper player(Competition competition, String name) {
		for (Jumper jumper : competition.jumpers) {
			if (!jumper.isDefault && jumper.name.equals(name)) {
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
			codes[i] = competition.recordJump(new JumpResult(100 + i, 10));
		}
		assertArrayEquals(new int[] { 1, Competition.resultNextA, 1, Competition.resultNextB, 1, Competition.resultContinue,
				1, Competition.resultNextA, 1, Competition.resultNextB, 1, Competition.resultEnd }, codes);
		assertEquals(Competition.stateFirst, competition.state);
		assertEquals(0, competition.turnCounter);
		// distance goes to windScore, points to distancePoints, each to the player whose turn it was
		assertEquals(100 + 102 + 104 + 106 + 108 + 110, player(competition, "ann").windScore);
		assertEquals(60, player(competition, "bob").distancePoints);
	}

	@Test
	public void sortResultsRanksByPointsThenDistanceAndKeepsEnabledWithTheSlot() {
		Competition competition = twoPlayers(8);
		for (Jumper jumper : competition.jumpers) {
			jumper.distancePoints = 5;
		}
		player(competition, "ann").distancePoints = 50;
		player(competition, "bob").distancePoints = 50;
		player(competition, "bob").windScore = 9;
		player(competition, "bob").placePoints = 1;
		competition.jumpers[0].placePoints = 7;
		competition.jumpers[0].enabled = false;
		competition.sortResults(Competition.jumperCount, false);
		assertEquals("bob", competition.jumpers[0].name);
		assertEquals("ann", competition.jumpers[1].name);
		assertFalse(competition.jumpers[0].enabled);
		assertTrue(competition.jumpers[1].enabled);

		competition.sortResults(Competition.jumperCount, true);
		assertEquals(7, competition.jumpers[0].placePoints);
		assertEquals("bob", competition.jumpers[1].name);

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
		assertTrue(competition.canJump());
		competition.recordJump(new JumpResult());
		competition.recordJump(new JumpResult());
		assertEquals(Competition.stateSecond, competition.state);
		assertFalse(competition.canJump());
		competition.enableAll();
		assertTrue(competition.canJump());
		competition.selectedNames[0] = "nobody";
		assertFalse(competition.canJump());
	}

	@Test
	public void jumpAllScoresTheComputerJumpersOnly() {
		Competition competition = twoPlayers(8);
		competition.jumpAll((short) 120);
		for (Jumper jumper : competition.jumpers) {
			if (jumper.isDefault) {
				assertTrue(jumper.windScore >= 2 * 90 && jumper.windScore <= 2 * 129);
				assertTrue(jumper.distancePoints >= 0 && jumper.distancePoints % 10 == 0);
			} else {
				assertEquals(0, jumper.windScore);
				assertEquals(0, jumper.distancePoints);
			}
		}
		competition.resetScores();
		assertEquals(0, competition.jumpers[0].windScore);
	}
}
