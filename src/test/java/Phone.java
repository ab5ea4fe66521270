import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: starts Skoki3D once per JVM in MicroEmulator's headless host and presses keys on
 * its screens the way a player does. The game runs on its own threads and wall-clock time, so
 * every step waits for a state instead of sleeping.
 */
final class Phone {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

	private static Skoki3D game;

	private Phone() {
	}

	static synchronized Skoki3D start() {
		if (game == null) {
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", "Skoki3D" });
			waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != null);
			game = (Skoki3D) MIDletBridge.getCurrentMIDlet();
			waitFor("the main menu", () -> !game.model.introPlaying && shown(game.model));
		}
		return game;
	}

	/** Leaves the game through the main menu's exit, then lets the phone start it again. */
	static synchronized Skoki3D exitAndStartAgain() {
		choose(4);
		waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() == null);
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		waitFor("the next start", () -> MIDletBridge.getCurrentMIDlet() instanceof Skoki3D);
		game = (Skoki3D) MIDletBridge.getCurrentMIDlet();
		waitFor("the main menu", () -> !game.model.introPlaying && shown(game.model));
		return game;
	}

	static boolean shown(Canvas screen) {
		return game.display.getCurrent() == screen && screen.isShown();
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Presses and releases a key on the screen once it is shown, and waits until it was handled. */
	static void press(Canvas screen, int keyCode) {
		hold(screen, keyCode);
		release(screen, keyCode);
	}

	static void hold(Canvas screen, int keyCode) {
		waitFor("screen " + screen.getClass().getName(), () -> shown(screen) && !flag(screen, "keyPending"));
		key(screen, "keyPressed", keyCode);
		waitFor("key " + keyCode + " handled", () -> !flag(screen, "keyPending"));
	}

	static void release(Canvas screen, int keyCode) {
		if (screen instanceof GameCanvas) {
			key(screen, "keyReleased", keyCode);
			// a press that ends the jump stops the loop, which then handles no release
			waitFor("release handled", () -> !flag(screen, "releasePending") || !flag(screen, "running"));
		}
	}

	/** Goes back through the menus to the main menu. */
	static void mainMenu() {
		SkokiGameScreen menu = game.model;
		while (menu.screenState != menu.SCREEN_MAIN_MENU) {
			press(menu, SOFT_RIGHT);
		}
	}

	/** Chooses entry index of the menu shown on the game's menu screen. */
	static void choose(int index) {
		SkokiGameScreen menu = game.model;
		waitFor("menu " + menu.screenState, () -> shown(menu));
		while (menu.scrollOffset + menu.selectedIndex != index) {
			press(menu, menu.scrollOffset + menu.selectedIndex < index ? DOWN : UP);
		}
		press(menu, FIRE);
	}

	/** Calls the screen's own key handler, as the phone's keypad does. */
	private static void key(Canvas screen, String handler, int keyCode) {
		try {
			Method method = Canvas.class.getDeclaredMethod(handler, int.class);
			method.setAccessible(true);
			method.invoke(screen, keyCode);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static boolean flag(Object screen, String name) {
		try {
			Field field = screen.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.getBoolean(screen);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
