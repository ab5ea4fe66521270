/*
 * Checks what survives an exit. The first test changes names, records, difficulty and sound,
 * leaves a World Cup after one fed jump, exits and compares the new game with the old one. The
 * second round-trips JumpCanvas.saveState through the backup store and saveProgress through the
 * main store, calling the load methods directly.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** Leaving the game saves its progress, and the next start restores it. */
public class ProgressTest {

	@Test
	public void exitSavesProgressAndTheWorldCupAndTheNextStartRestoresThem() {
		Skoki3D game = Phone.start();
		SkokiGameScreen model = game.model;
		// These values are set straight on the model, so only the save at exit can carry them to
		// the new instance.
		model.slotNames[2] = "ala";
		model.slotUsed[2] = true;
		model.bestNames[4] = "ola";
		model.bestScores[4] = 233;
		// The path runs through the settings: difficulty, then expert at entry 2 and back through
		// entry 3, then entry 2, after which sound must be off, then entry 3 back to the main
		// menu.
		Phone.choose(1);
		Phone.choose(1);
		Phone.choose(2);
		Phone.choose(3);
		Phone.choose(2);
		assertFalse(SoundPlayer.soundEnabled);
		Phone.choose(3);

		// a World Cup with two players, left at its standings after the first jump
		Phone.choose(0);
		Phone.choose(2);
		JumpCanvas standings = game.jumpCanvas;
		Phone.waitFor("the standings", () -> Phone.shown(standings) && standings.round != null);
		// Feeds the first player's jump directly, which moves currentIndex to the second player.
		standings.showResult(new JumpResult(190, 1234));
		Competition round = standings.round;
		assertEquals(1, round.currentIndex);
		// FIRE leaves the shown result, then the right soft key returns to the game menu.
		Phone.press(standings, Phone.FIRE);
		Phone.press(standings, Phone.SOFT_RIGHT);
		Phone.waitFor("the game menu", () -> Phone.shown(model) && model.screenState == 1);
		Phone.choose(4);

		Skoki3D next = Phone.exitAndStartAgain();
		assertNotSame(game, next);
		SkokiGameScreen restored = next.model;
		assertArrayEquals(model.slotNames, restored.slotNames);
		assertArrayEquals(model.slotUsed, restored.slotUsed);
		assertEquals("ola", restored.bestNames[4]);
		assertEquals(233, restored.bestScores[4]);
		// Expert is radio 2, and the fourth flag stays on whatever the difficulty.
		assertEquals(2, restored.selectedRadio);
		assertArrayEquals(new boolean[] { false, false, true, true }, restored.radioStates);
		assertFalse(restored.menuEnabled[2]);
		assertFalse(SoundPlayer.soundEnabled);
		// The unfinished cup keeps the continue entry on across the restart.
		assertTrue(restored.itemEnabled[0]);

		Phone.choose(0);
		Phone.choose(0);
		JumpCanvas again = next.jumpCanvas;
		Phone.waitFor("the standings", () -> Phone.shown(again));
		assertFalse(again.training);
		assertEquals(1, again.round.currentIndex);
		assertEquals(round.state, again.round.state);
		assertArrayEquals(new String[] { "gracz_0", "ala" }, again.round.selectedNames);
		assertEquals(190, again.currentResult.distance);
		assertEquals(1234, again.currentResult.points);
		for (int i = 0; i < Competition.jumperCount; i++) {
			assertEquals(round.jumpers[i].name, again.round.jumpers[i].name);
			assertEquals(round.jumpers[i].computer, again.round.jumpers[i].computer);
			assertEquals(round.jumpers[i].enabled, again.round.jumpers[i].enabled);
			assertEquals(round.jumpers[i].points, again.round.jumpers[i].points);
			assertEquals(round.jumpers[i].totalDistance, again.round.jumpers[i].totalDistance);
		}
	}

	@Test
	public void aTrainingStateAndAnUnchangedProgressReadBackAsWritten() {
		Skoki3D game = Phone.start();
		// before any game, as after training, no competition is saved; a new one is
		JumpCanvas saved = new JumpCanvas(game);
		// -1 saves the canvas as built, 6 starts training on hill 6, and 0 starts a cup from two
		// slots of which only the first is used.
		for (int hill : new int[] { -1, 6, 0 }) {
			if (hill > 0) {
				saved.startRound(true, hill, null, null);
			} else if (hill == 0) {
				saved.startRound(false, 0, new boolean[] { true, false }, new String[] { "ann", "back" });
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			saved.saveState(new DataOutputStream(bytes));
			// loadState reads the backup store, so the bytes are written there first.
			game.writeRecord(bytes.toByteArray(), Skoki3D.BACKUP_STORE_NAME);
			JumpCanvas loaded = new JumpCanvas(game);
			assertTrue(loaded.loadState());
			// A canvas with no cup, whether just built or training, loads with training set.
			assertEquals(hill != 0, loaded.training);
			if (loaded.round == null) {
				assertEquals(saved.trainingHill, loaded.trainingHill);
			} else {
				assertArrayEquals(new String[] { "ann" }, loaded.round.selectedNames);
			}
		}

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		game.model.saveProgress(new DataOutputStream(bytes), false);
		game.writeRecord(bytes.toByteArray(), Skoki3D.MAIN_STORE_NAME);
		game.model.itemEnabled[0] = false;
		// loadProgress reads the main store just written, and the continue flag must come back
		// off.
		assertTrue(game.model.loadProgress());
		assertFalse(game.model.itemEnabled[0]);
	}
}
