import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The player slots of the settings: switching them on and off and typing their names. */
public class PlayersTest {

	private static final int KEY_2 = '2', KEY_3 = '3', KEY_4 = '4', KEY_5 = '5';

	private Skoki3D game;
	private SkokiGameScreen menu;

	@Before
	public void playerSlots() {
		game = Phone.start();
		menu = game.model;
		Phone.mainMenu();
		Phone.choose(1);
		Phone.choose(0);
		assertEquals(menu.SCREEN_PLAYERS, menu.screenState);
	}

	private void press(int... keys) {
		for (int key : keys) {
			Phone.press(menu, key);
		}
	}

	private void expectName(int slot, String name) {
		Phone.waitFor("name " + name + ", not " + menu.slotNames[slot], () -> name.equals(menu.slotNames[slot]));
	}

	/** Opens editing with a digit, which is not typed, and deletes the old name's letters. */
	private void clearName(int slot, int key) {
		press(key);
		assertEquals(menu.SCREEN_NAME_EDIT, menu.screenState);
		for (int letters = menu.slotNames[slot].replace("_", "").length() + 1; letters > 0; letters--) {
			press(Phone.SOFT_RIGHT);
		}
		expectName(slot, "_________");
	}

	@Test
	public void slotsSwitchAndTakeTypedNamesForTheWorldCup() {
		assertArrayEquals(menu.slotNames, menu.items);
		Phone.choose(1);
		assertTrue(menu.slotUsed[1]);
		press(Phone.SOFT_LEFT);
		assertFalse(menu.slotUsed[1]);
		press(Phone.SOFT_LEFT);
		press(Phone.UP, Phone.FIRE);
		assertTrue(menu.slotUsed[0]);

		// the right soft key on an empty name cancels the editing
		press(Phone.DOWN);
		clearName(1, KEY_2);
		press(Phone.SOFT_RIGHT);
		assertEquals(menu.SCREEN_PLAYERS, menu.screenState);
		expectName(1, "gracz_1");

		clearName(1, KEY_2);
		press(KEY_2, KEY_5, KEY_5, KEY_5, KEY_2);
		expectName(1, "ala______");
		press(Phone.SOFT_LEFT);
		expectName(1, "ala");

		press(Phone.DOWN);
		clearName(2, KEY_3);
		press(Phone.SOFT_LEFT);
		expectName(2, "<nikt>");

		Phone.mainMenu();
		Phone.choose(0);
		Phone.choose(2);
		Phone.waitFor("the standings", () -> Phone.shown(game.jumpCanvas) && game.jumpCanvas.round != null);
		assertArrayEquals(new String[] { "gracz_0", "ala" }, game.jumpCanvas.round.selectedNames);
		Phone.press(game.jumpCanvas, Phone.SOFT_RIGHT);
		Phone.waitFor("the game menu", () -> Phone.shown(menu));
	}

	@Test
	public void multiTapCyclesWrapsMovesOnAndDeletes() throws InterruptedException {
		Phone.choose(3);
		clearName(3, KEY_4);
		press(KEY_2, KEY_2, KEY_2, KEY_2);
		expectName(3, "a________");
		// the player pauses for over a second, and the same key starts the next letter
		Thread.sleep(1300);
		press(KEY_2, KEY_3, KEY_3);
		expectName(3, "aae______");
		// delete clears the letter under the cursor, then steps back
		press(Phone.SOFT_RIGHT);
		expectName(3, "aa_______");
		press(Phone.SOFT_RIGHT);
		expectName(3, "a________");
		press(Phone.SOFT_LEFT);
		expectName(3, "a");
	}
}
