/*
 * Holds the game's global settings flags, the table of display strings with the index constants
 * that select them, four tone sounds, and helpers for vibration, backlight and sound. The settings
 * flags are mutable statics that vibrate, updateLights and playSound read on every call, so
 * changing a flag takes effect from the next call. Texts are looked up by position through
 * getText, and sounds are chosen by the SOUND_ constants passed to playSound.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

public class GameUtils {
	public static final boolean debugEnabled = true;
	public static final boolean vibrationSupported = true;
	/**
	 * Mutable switches read at call time: vibrate checks vibrationEnabled, playSound checks
	 * soundEnabled and updateLights checks lightsEnabled.
	 */
	public static boolean vibrationEnabled = true;
	public static boolean soundEnabled = true;
	public static final boolean lightsSupported = true;
	public static boolean lightsEnabled = true;

	/**
	 * Each constant is a position in texts, so its value must match the string it names. Several
	 * names share a position, such as MENU_TRAINING and TRAINING_MODE at 7, and the values are not
	 * in declaration order, for example MENU_CONTINUE is 12 and PLAYERS is 8.
	 */
	public static final int MENU_MAIN = 0, MENU_GAME = 1, MENU_SETTINGS = 2, MENU_HELP = 3, MENU_ABOUT = 4,
			MENU_RECORDS = 5, LEVEL_DIFFICULTY = 6, MENU_TRAINING = 7, MENU_CONTINUE = 12, WORLD_CUP = 9,
			MENU_MOBILE = 10, MENU_SYNC = 11, PLAYERS = 8,

			MENU_SOUND = 13, MENU_VIBRATION = 14, MENU_EXIT = 15,

			CHOOSE = 16, START = 17,

			ROOKIE = 18, INTERMEDIATE = 19, EXPERT = 20,

			OK_LABEL = 21, PLAY = 22, GAME_OVER = 23, PLAYER = 24, NOBODY = 25, ELIMINATION = 26, SERIES_ONE = 27,
			SERIES_TWO = 28, ROUND_RESULTS = 29, COMMUNICATING = 30, NEW_LABEL = 31, RECORD_LABEL = 32, RANKING = 33,
			CUP_LABEL = 34, POINTS_UNIT = 35, CUP_TITLE = 36, FINISHED = 37, ELIMINATED = 38, NO_JUMP = 39,

			BACK = 40,

			CREDITS_TEXT = 70, TEXT_INDEX_77 = 77, TRAINING_MODE = 7, TEXT_INDEX_41 = 41, TEXT_INDEX_47 = 47,
			WORLD_CUP_TOUR = 9, TEXT_INDEX_56 = 56, TEXT_INDEX_57 = 57, TEXT_INDEX_58 = 58, TEXT_INDEX_59 = 59,
			TEXT_INDEX_60 = 60, TEXT_INDEX_61 = 61, TEXT_INDEX_62 = 62, TEXT_INDEX_63 = 63, TEXT_INDEX_64 = 64,
			TEXT_INDEX_65 = 65, TEXT_INDEX_67 = 67, TEXT_INDEX_68 = 68, CREDITS_INDEX = 69;

	/**
	 * Order matters: getText returns the entry at the given position, so inserting or removing an
	 * entry shifts every later constant out of line with its string.
	 */
	public static final String[] texts = { "menu główne", "gra", "ustawienia", "pomoc", "o grze", "rekordy",
			"trudność", "trening", "gracze", "puchar świata", "komórka", "synchronizuj", "kontynuuj", "dźwięk",
			"wibracje", "wyjście", "wybierz", "start", "nowicjusz", "stażysta", "ekspert", "OK", "graj", "Koniec Gry!",
			"gracz", "<nikt>", "eliminacje", "seria I", "seria II", "wyniki po turze", "trwa komunikacja", "NOWY",
			"REKORD!", "klasyfikacja", "puchar świata", " pkt", "puchar świata", "zakończony", "odpada", "NK",
			"powrót", "Gra wyprodukowana", "przez", "Studio Example", "www.studio.example", "Wszelkie prawa", "zastrzeżone.",
			"Karpacz K85", "Kuusamo K95", "Hakuba K185", "Sapporo K115", "Neustadt K120", "Zakopane K90",
			"Harrahov K170", "Lahti K105", "M. Everest K300", "brak", "usuń", "zapisz", "anuluj", "edycja", "nick:",
			"nazwa skoczni:", "odległość:", "twoje miejsce:", "błąd", "połączenia!", "rekord wysłano.", "wył.",
			"dalej", "Gra", "wyprodukowana", "przez", "Studio Example", "www.studio.example", "Wszelkie prawa",
			"zastrzeżone.", "Wygraj", "Puchar Świata.", "Aby tego", "dokonać musisz", "najpierw", "potrenować,",
			"bo trening czyni", "mistrza.", "", "Aby stać się", "Mistrzem", "wystarczą trzy", "klawisze:",
			"5 - to dzięki ", "niemu ruszysz", "gdy będzie", "zielone światło,", "on da Ci siłę do", "wybicia i długiego",
			"lotu, a także", "możliwość", "zakończenia go", "pięknym ", "telemarkiem.", "Nim także", "akceptujesz",
			"poszczególne", "etapy", "Pucharu Świata", "oraz skocznie", "podczas treningu.", "2/8 oraz joy",
			" - góra/dół -", "pozycja w locie", "0 - lądowanie", "bez telemarku", "", "POWODZENIA!!!", "", "", "" };

	static final byte[] soundDataMenu = new byte[] { 0x02, 0x4A, 0x3A, 0x40, 0x04, 0x00, (byte) 0xC5, 0x1C, 0x69,
			(byte) 0x84, 0x20, 0x6A, 0x06, 0x20, 0x41, (byte) 0x85, 0x60, 0x41, (byte) 0x84, 0x58, 0x41, (byte) 0x88,
			0x35, 0x02, 0x10, 0x49, (byte) 0xA8, 0x10, (byte) 0x81, (byte) 0xA6, 0x18, (byte) 0x81, 0x06, 0x11,
			(byte) 0x81, 0x08, 0x11, (byte) 0x81, 0x36, 0x10, (byte) 0x81, 0x38, 0x18, 0x61, (byte) 0xA6, 0x10,
			(byte) 0x81, (byte) 0xA8, 0x18, (byte) 0x81, 0x06, 0x15, (byte) 0x81, 0x06, 0x11, 0x61, 0x06, 0x20,
			(byte) 0xD4, 0x08, 0x41, 0x26, (byte) 0xA0, 0x42, 0x06, (byte) 0x98, 0x62, 0x04, 0x18, 0x46, 0x04, 0x20,
			0x46, 0x04, (byte) 0xD8, 0x42, 0x04, (byte) 0xE0, 0x61, (byte) 0x86, (byte) 0x98, 0x42, 0x06,
			(byte) 0xA0, 0x62, 0x04, 0x18, 0x56, 0x04, 0x18, 0x45, (byte) 0x84, 0x18, (byte) 0x83, 0x50, 0x21, 0x04,
			(byte) 0x9A, (byte) 0x81, 0x08, 0x1A, 0x61, (byte) 0x88, 0x10, 0x61, 0x18, 0x10, (byte) 0x81, 0x18, 0x13,
			0x61, 0x08, 0x13, (byte) 0x81, (byte) 0x86, 0x1A, 0x61, 0x08, 0x1A, (byte) 0x81, (byte) 0x88, 0x10, 0x61,
			0x58, 0x10, 0x61, 0x16, 0x10, 0x62, 0x0D, 0x40, (byte) 0x84, 0x12, 0x6A, 0x04, 0x20, 0x69, (byte) 0x86,
			0x20, 0x41, (byte) 0x84, 0x60, 0x42, 0x04, 0x60, 0x4D, (byte) 0x80, 0x00 };

	static byte[] soundDataHit = new byte[] { 0x02, 0x4A, 0x3A, 0x40, 0x04, 0x00, 0x0B, 0x1C, (byte) 0x83, 0x50, 0x21,
			0x03, 0x50, 0x00 };

	static byte[] soundDataJump = new byte[] { 0x02, 0x4A, 0x3A, 0x40, 0x04, 0x00, 0x11, 0x1E, (byte) 0x82, 0x30, 0x21,
			0x04, (byte) 0x91, (byte) 0x82, 0x08, (byte) 0xA0, 0x00 };

	static byte[] soundDataLand = new byte[] { 0x02, 0x4A, 0x3A, 0x40, 0x04, 0x00, 0x17, 0x1C, 0x49, (byte) 0x88,
			0x2B, 0x04, (byte) 0x91, 0x62, 0x0A, 0x40, (byte) 0xE3, 0x09, (byte) 0xC0, (byte) 0xDA, 0x00, 0x00 };

	/**
	 * Each Sound is built once when the class loads, from the tone data above, and playSound
	 * reuses it.
	 */
	static Sound menuSound = new Sound(soundDataMenu, Sound.FORMAT_TONE);
	static Sound hitSound = new Sound(soundDataHit, Sound.FORMAT_TONE);
	static Sound jumpSound = new Sound(soundDataJump, Sound.FORMAT_TONE);
	static Sound landSound = new Sound(soundDataLand, Sound.FORMAT_TONE);

	/**
	 * Selectors for playSound. A value outside 0 to 3 still stops all sounds but plays nothing.
	 */
	static final int SOUND_LANDING = 3, SOUND_MENU = 0, SOUND_JUMP = 2, SOUND_HIT = 1;

	/**
	 * Backlight level used when lights are on. 100 is the top of the range that
	 * DeviceControl.setLights accepts.
	 */
	static final int LIGHT_INTENSITY = 100;

	/**
	 * Does nothing when vibration is switched off. Any exception from startVibra is swallowed, so
	 * a device that cannot vibrate does not interrupt the caller.
	 */
	public static final void vibrate(int frequency, long duration) {
		if (vibrationEnabled)
			try {
				DeviceControl.startVibra(frequency, duration);
			} catch (IllegalStateException e) {
			} catch (Exception e) {
			}
	}

	public static final void updateLights() {
		// Light 0 is set to LIGHT_INTENSITY when lightsEnabled is true and to 0 otherwise, so
		// calling this after changing the flag applies the new setting.
		DeviceControl.setLights(0, lightsEnabled ? LIGHT_INTENSITY : 0);
	}

	/**
	 * There is no range check: an id below 0, or equal to or above texts.length, throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final String getText(final int id) {
		return texts[id];
	}

	public static void playSound(int type) {
		// All four sounds are stopped before the soundEnabled check. At most one sound therefore
		// plays at a time, and switching sound off also silences anything still playing.
		menuSound.stop();
		hitSound.stop();
		jumpSound.stop();
		landSound.stop();

		if (!soundEnabled)
			return;

		if (type == SOUND_MENU) {
			// The menu tune uses gain 180 and a loop count of 0, which the Nokia Sound API treats
			// as repeating until stopped. The effects below play once at the full gain of 255.
			menuSound.setGain(180);
			menuSound.play(0);
		} else {
			switch (type) {
			case SOUND_HIT:
				hitSound.setGain(255);
				hitSound.play(1);
				break;

			case SOUND_JUMP:
				jumpSound.setGain(255);
				jumpSound.play(1);
				break;

			case SOUND_LANDING:
				landSound.setGain(255);
				landSound.play(1);
				break;
			}
		}
	}
}
