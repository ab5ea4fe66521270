/*
 * Drives the running game through Phone, pressing keys on the menu screen and reading its state.
 * The tests cover the start past the loading screen, the help and about pages, and the records
 * browser reached through the game menu. All tests share one game, and each leaves it on the main
 * menu, from which the next test's Phone.choose counts entries.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

/** The start of the game and the pages reached from the main menu. */
public class MenuTest {

	private static Skoki3D game;

	@BeforeClass
	public static void start() {
		// Phone.start returns only once the intro has ended and the menu canvas is shown.
		game = Phone.start();
	}

	@Test
	public void startPassesTheLoadingScreenAndShowsTheMainMenu() {
		SkokiGameScreen menu = game.model;
		assertFalse(menu.introPlaying);
		assertEquals(menu.SCREEN_MAIN_MENU, menu.screenState);
		// These five entries are the indexes that Phone.choose uses: 0 game, 2 help, 3 about, 4
		// exit.
		assertArrayEquals(new String[] { "gra", "ustawienia", "pomoc", "o grze", "wyjście" }, menu.items);
		// every image stage ran: the last one loads the rabbit frames and the start light
		assertEquals(2, game.menuScreen.rabbitFrames.length);
		int index = menu.selectedIndex;
		// UP then DOWN lands on the starting entry. One more DOWN moves on, wrapping after the
		// fifth.
		Phone.press(menu, Phone.UP);
		Phone.press(menu, Phone.DOWN);
		assertEquals(index, menu.selectedIndex);
		Phone.press(menu, Phone.DOWN);
		assertEquals((index + 1) % 5, menu.selectedIndex);
	}

	@Test
	public void helpScrollsAndAboutShowsItsTextsThenBothGoBack() {
		SkokiGameScreen menu = game.model;
		Phone.choose(2);
		// screenState doubles as a text id, so the page title reads back through
		// SoundPlayer.getText.
		assertEquals("pomoc", SoundPlayer.getText(menu.screenState));
		// Help holds texts 70 to 106, which makes 37 lines.
		assertEquals(37, menu.items.length);
		assertEquals(SoundPlayer.getText(70), menu.items[0]);
		assertEquals(SoundPlayer.getText(106), menu.items[36]);
		Phone.press(menu, Phone.DOWN);
		Phone.press(menu, Phone.DOWN);
		// On help the arrow keys move scrollOffset, not the selection.
		assertEquals(2, menu.scrollOffset);
		Phone.press(menu, Phone.UP);
		assertEquals(1, menu.scrollOffset);
		Phone.press(menu, Phone.SOFT_RIGHT);
		assertEquals(menu.SCREEN_MAIN_MENU, menu.screenState);
		// Going back restores the selection to the entry that opened the page.
		assertEquals(2, menu.selectedIndex);

		Phone.choose(3);
		assertEquals("o grze", SoundPlayer.getText(menu.screenState));
		assertArrayEquals(new String[] { SoundPlayer.getText(41), SoundPlayer.getText(42), SoundPlayer.getText(43),
				SoundPlayer.getText(44), SoundPlayer.getText(45), SoundPlayer.getText(46) }, menu.items);
		Phone.press(menu, Phone.SOFT_RIGHT);
		assertEquals(menu.SCREEN_MAIN_MENU, menu.screenState);
		assertEquals(3, menu.selectedIndex);
	}

	@Test
	public void phoneRecordsCycleTheNineHillsAndGoBack() {
		SkokiGameScreen menu = game.model;
		menu.bestScores[8] = 401;
		menu.bestNames[8] = "ola";
		Phone.choose(0);
		Phone.choose(3);
		assertEquals("rekordy", SoundPlayer.getText(menu.screenState));
		Phone.choose(0);
		assertEquals(menu.SCREEN_PHONE_RECORDS, menu.screenState);
		assertEquals(0, menu.levelIndex);
		// A hill with no record shows the name brak.
		assertEquals("brak", menu.bestNames[menu.levelIndex]);
		// LEFT from the first hill wraps to the ninth. RIGHT and DOWN step forward, and UP steps
		// back.
		Phone.press(menu, Phone.LEFT);
		assertEquals(8, menu.levelIndex);
		assertEquals("ola", menu.bestNames[menu.levelIndex]);
		Phone.press(menu, Phone.RIGHT);
		Phone.press(menu, Phone.DOWN);
		assertEquals(1, menu.levelIndex);
		Phone.press(menu, Phone.UP);
		assertEquals(0, menu.levelIndex);
		Phone.press(menu, Phone.FIRE);
		assertEquals(menu.SCREEN_RECORDS, menu.screenState);
		Phone.choose(0);
		Phone.press(menu, Phone.SOFT_RIGHT);
		assertEquals(menu.SCREEN_RECORDS, menu.screenState);
		// Entry 2 of the records menu and then entry 4 lead back to the main menu.
		Phone.choose(2);
		Phone.choose(4);
		assertEquals(menu.SCREEN_MAIN_MENU, menu.screenState);
	}
}
