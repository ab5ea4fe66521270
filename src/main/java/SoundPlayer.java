/*
 * Holds the game's shared static settings, the screen-state and text-index constants, the Polish
 * UI string table and five sound effects. loadSounds has to run before isSoundPlaying or
 * playSound, because both call getState on the Sound fields that loadSounds assigns. playSound
 * stops all five sounds before starting the requested one, so each call leaves at most that sound
 * playing, and soundEnabled only decides whether the new one starts. getText maps a TEXT_, LEVEL_
 * or STATE_ constant to its entry in TEXTS.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Apart from the empty constructor every member is static, so callers use the class name and need
 * no instance.
 */
public class SoundPlayer {

    public SoundPlayer(){
    }
    
    public static final boolean debugEnabled = false;
    public static boolean soundMuted = false;
    public static final boolean trueFlag = true;
    
    // Sound playback is skipped when false
    public static boolean soundEnabled = true; 
    
    /**
     * turnOffLights sets this to false and then derives the backlight level from it.
     */
    public static boolean lightsOn = true;       //FALSE - Podświetlenie wyłączone
    public static final boolean alwaysOn = true;
    	
    // ------------------------------------------------------------------------
    
    public static final int STATE_MAIN_MENU = 0;
    
    /**
     * Like STATE_MAIN_MENU above, each STATE_ value from 0 to 7 equals the TEXTS index of that
     * screen's title, so getText(STATE_SETTINGS) returns entry 2.
     */
    public static final int STATE_GAME = 1; 

    public static final int STATE_SETTINGS = 2;

    public static final int STATE_HELP = 3; 

    public static final int STATE_ABOUT = 4;

    public static final int STATE_RECORDS = 5;

    public static final int STATE_DIFFICULTY = 6;

    public static final int STATE_TRAINING = 7;
    // ------------------------------------------------------------------------

    public static final int TEXT_CONTINUE = 12;
    /**
     * Each TEXT_ and LEVEL_ value is an index into TEXTS: TEXT_CONTINUE 12 selects entry 12 and
     * LEVEL_EXPERT 20 selects entry 20. The three difficulty names sit next to each other at 18,
     * 19 and 20.
     */
    public static final int TEXT_WORLD_CUP = 9;
    public static final int TEXT_PHONE = 10;
    public static final int TEXT_SYNC = 11;
    public static final int TEXT_PLAYERS = 8;
    public static final int TEXT_SOUND = 13;
    public static final int TEXT_VIBRATION = 14;
    public static final int TEXT_EXIT = 15;
    public static final int TEXT_CHOOSE = 16;
    public static final int TEXT_START = 17;
    public static final int LEVEL_BEGINNER = 18;
    public static final int LEVEL_TRAINEE = 19;
    public static final int LEVEL_EXPERT = 20;
    public static final int TEXT_LOADING = 21;
    public static final int TEXT_PLAY = 22;
    public static final int TEXT_GAME_OVER = 23;
    public static final int TEXT_PLAYER = 24;
    public static final int TEXT_NOBODY = 25;
    public static final int TEXT_ELIMINATIONS = 26;
    public static final int TEXT_SERIES_ONE = 27;
    public static final int TEXT_SERIES_TWO = 28;
    public static final int TEXT_ROUND_RESULTS = 29;
    public static final int TEXT_COMMUNICATING = 30;
    
    public static final int TEXT_NEW = 31;
    public static final int TEXT_RECORD = 32;
    public static final int TEXT_RANKING = 33;
    public static final int TEXT_RANKING_TITLE = 34;
    public static final int TEXT_POINTS = 35;
    public static final int TEXT_CUP = 36;
    public static final int TEXT_CUP_FINISHED = 37;
    public static final int TEXT_ELIMINATED = 38;
    public static final int TEXT_NK = 39;
    public static final int TEXT_BACK = 40;
    /**
     * Index of the first line of the about text. Entries 42 to 46 continue it, and none of them
     * has a constant of its own.
     */
    public static final int TEXT_ABOUT_FIRST = 41;
    /**
     * Start of the help text, which runs through entry 103. Its empty strings at 77 and 102 act as
     * blank lines.
     */
    public static final int TEXT_HELP_FIRST = 70;

    // Second names: TEXT_DIFFICULTY shares 6 with STATE_DIFFICULTY, TEXT_FINISHED shares 37 with
    // TEXT_CUP_FINISHED, and TEXT_WORLD_CUP_TOUR shares 9 with TEXT_WORLD_CUP.
    public static final int TEXT_DIFFICULTY = 6;
    public static final int TEXT_FINISHED = 37;
    /**
     * Index of the first hill name. Entries 47 to 55 are nine hills in a row, so hill k counted
     * from 0 is TEXT_FIRST_HILL + k; for example, k = 2 gives entry 49.
     */
    public static final int TEXT_FIRST_HILL = 47;
    public static final int TEXT_WORLD_CUP_TOUR = 9;
    public static final int TEXT_NO_RECORD = 56;

    public static final int TEXT_DELETE = 57;
    public static final int TEXT_SAVE = 58;

    public static final int TEXT_CANCEL = 59;
    public static final int TEXT_EDIT = 60;

    public static final int TEXT_NICK = 61;
    public static final int TEXT_HILL_NAME = 62;

    public static final int TEXT_DISTANCE = 63;
    public static final int TEXT_YOUR_PLACE = 64;

    /**
     * Entry 66 continues this message as a second line and has no constant of its own.
     */
    public static final int TEXT_ERROR = 65;
    public static final int TEXT_RECORD_SENT = 67;
    public static final int TEXT_OFF = 68;
    public static final int TEXT_NEXT = 69;

    /**
     * First line of the pause panel.
     */
    public static final int TEXT_PAUSED = 107;

    // ****************************************************************************
    
    public static final String [] TEXTS = 
    {
        // 00
        /* 00 */ "menu g\u0142\u00f3wne",
        /* 01 */ "gra",
        /* 02 */ "ustawienia",
        /* 03 */ "pomoc",
        /* 04 */ "o grze",
        /* 05 */ "rekordy",
        /* 06 */ "trudno\u015b\u0107",
        /* 07 */ "trening",
        /* 08 */ "gracze",
        /* 09 */ "puchar \u015bwiata",

        // 10
        /* 10 */ "kom\u00f3rka",
        /* 11 */ "synchronizuj",
        /* 12 */ "kontynuuj",
        /* 13 */ "d\u017awi\u0119k",
        /* 14 */ "wibracje",
        /* 15 */ "wyj\u015bcie",
        /* 16 */ "wybierz",
        /* 17 */ "start",
        /* 18 */ "nowicjusz",
        /* 19 */ "sta\u017cysta",

        // 20
        /* 20 */ "ekspert",
        /* 21 */ "\u0142adowanie",
        /* 22 */ "graj",
        /* 23 */ "Koniec Gry!",
        /* 24 */ "gracz",
        /* 25 */ "<nikt>",
        /* 26 */ "eliminacje",
        /* 27 */ "seria I",
        /* 28 */ "seria II",
        /* 29 */ "wyniki po turze",

        // 30
        /* 30 */ "trwa komunikacja...",
        /* 31 */ "NOWY",
        /* 32 */ "REKORD!",
        /* 33 */ "klasyfikacja",
        /* 34 */ "puchar \u015bwiata",
        /* 35 */ " pkt",
        /* 36 */ "puchar \u015bwiata",
        /* 37 */ "zako\u0144czony",
        /* 38 */ "odpada",
        /* 39 */ "NK",

        // 40
        /* 40 */ "powr\u00f3t",
        /* 41 */ "Gra wyprodukowana",
        /* 42 */ "przez",
        /* 43 */ "Example Studio",
        /* 44 */ "www.studio.example",
        /* 45 */ "Wszelkie prawa",
        /* 46 */ "zastrze\u017cone.",
        /* 47 */ "Karpacz K85",
        /* 48 */ "Kuusamo K95",
        /* 49 */ "Hakuba K185",

        // 50
        /* 50 */ "Sapporo K115",
        /* 51 */ "Neustadt K120",
        /* 52 */ "Zakopane K90",
        /* 53 */ "Harrahov K170",
        /* 54 */ "Lahti K105",
        /* 55 */ "M. Everest K300",
        /* 56 */ "brak",
        /* 57 */ "usu\u0144",
        /* 58 */ "zapisz",
        /* 59 */ "anuluj",

        // 60
        /* 60 */ "edycja",
        /* 61 */ "nick:",
        /* 62 */ "nazwa skoczni:",
        /* 63 */ "odleg\u0142o\u015b\u0107:",
        /* 64 */ "twoje miejsce:",
        /* 65 */ "b\u0142\u0105d",
        /* 66 */ "po\u0142\u0105czenia!",
        /* 67 */ "rekord wys\u0142ano.",
        /* 68 */ "wy\u0142.",
        /* 69 */ "dalej",

        // 70
        /* 70 */ "Wygraj", 
        /* 71 */ "Puchar \u015awiata.", 
        /* 72 */ "Aby tego",
        /* 73 */ "dokona\u0107 musisz",
        /* 74 */ "najpierw potrenowa\u0107,",
        /* 75 */ "bo trening czyni",
        /* 76 */ "mistrza.",
        /* 77 */ "",
        /* 78 */ "Aby sta\u0107 si\u0119",
        /* 79 */ "Mistrzem",

        // 80
        /* 80 */ "wystarcz\u0105 trzy",
        /* 81 */ "klawisze:",
        /* 82 */ "5 - to dzi\u0119ki niemu",
        /* 83 */ "ruszysz gdy b\u0119dzie",
        /* 84 */ "zielone \u015bwiat\u0142o, on",
        /* 85 */ "da Ci si\u0142\u0119 do",
        /* 86 */ "wybicia i d\u0142ugiego",
        /* 87 */ "lotu, a tak\u017ce",
        /* 88 */ "mo\u017cliwo\u015b\u0107",
        /* 89 */ "zako\u0144czenia go",

        // 90
        /* 90 */ "pi\u0119knym telemarkiem.",
        /* 91 */ "Nim tak\u017ce",
        /* 92 */ "akceptujesz",
        /* 93 */ "poszczeg\u00f3lne etapy",
        /* 94 */ "Pucharu \u015awiata",
        /* 95 */ "oraz skocznie",
        /* 96 */ "podczas treningu.",
        /* 97 */ "2/8 oraz joy",
        /* 98 */ " - g\u00f3ra/d\u00f3\u0142 -",
        /* 99 */ "pozycja w locie",

        // 100
        /* 100 */ "0 - l\u0105dowanie",
        /* 101 */ "bez telemarku",
        /* 102 */ "",
        /* 103 */ "POWODZENIA!!!",
        /* 104 */ "",
        /* 105 */ "",
        /* 106 */ "",
        /* 107 */ "gra wstrzymana",
        /* 108 */ "",
        /* 109 */ "naci\u015bnij 5/fire",
        /* 110 */ "aby kontynuowa\u0107"
    };    

    // ****************************************************************************
    
    // ****************************************************************************
    // OBSŁUGA DŹWIĘKU
    // ****************************************************************************
    
    static Sound menuSound;
    /**
     * Each Sound below is paired with a byte array. loadSounds fills that array only while it
     * builds the Sound and then sets the field back to null.
     */
    static byte[] menuSoundData;
    
    static Sound recordSound;
    static byte[] recordSoundData;

    static Sound applauseSound;
    static byte[] applauseSoundData;
    
    static Sound fallSound;
    static byte[] fallSoundData;

    static Sound lightSound;
    static byte[] lightSoundData;

    /**
     * Upper bound on each sound resource. loadSounds stores at most 20000 bytes per file, so a
     * longer file is cut off at that length.
     */
    static final int SOUND_BUFFER_SIZE = 20000;

    /**
     * Type codes for playSound and isSoundPlaying. Those methods compare against the literal
     * numbers, which match these values: 0 menu, 1 light, 2 record, 3 fall, 4 applause.
     */
    static final int SOUND_FALL = 3;
    static final int SOUND_MENU = 0;
    static final int SOUND_RECORD = 2;
    static final int SOUND_LIGHT = 1;
    static final int SOUND_APPLAUSE = 4;

    static final int VOLUME_MAX = 100;

    public static final void vibrate(int frequency, long duration) {
    }

    /**
     * lightsOn is cleared first, so the conditional yields 0 and the call is
     * DeviceControl.setLights(0, 0). In the Nokia UI API, light 0 is the display backlight and
     * level 0 switches it off.
     */
    public static final void turnOffLights() {
	    lightsOn = false;
	    DeviceControl.setLights(0, (lightsOn ? 100 : 0));
    }

    /**
     * The index must lie between 0 and 110, the bounds of TEXTS; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String getText(int index) {
        return TEXTS[index];
    }

    /**
     * Only types 0 (menu) and 4 (applause) are checked against their Sound's real state; every
     * other type returns true whatever its sound is doing.
     */
    public static boolean isSoundPlaying(int type) {
	if (type == 0) {
	    if (menuSound.getState() != Sound.SOUND_PLAYING) {
		return false;
	    }
	    else {
		return true;
	    }
	}
        if (type == 4) {
	    if (applauseSound.getState() != Sound.SOUND_PLAYING) {
		return false;
	    }
	    else {
		return true;
	    }
	}
	return true;
    }

    /**
     * Each loop calls stop until its sound leaves the playing state. All five sounds are therefore
     * silenced before anything starts, and this also happens when sound is disabled.
     */
    public static void playSound(int type) {
        while (menuSound.getState() == Sound.SOUND_PLAYING) {
            menuSound.stop();
        }
        while (recordSound.getState() == Sound.SOUND_PLAYING) {
            recordSound.stop();
        }
        while (applauseSound.getState() == Sound.SOUND_PLAYING) {
            applauseSound.stop();
        }
        while (fallSound.getState() == Sound.SOUND_PLAYING) {
            fallSound.stop();
        }
        while (lightSound.getState() == Sound.SOUND_PLAYING) {
            lightSound.stop();
        }

        // The stops come before this check, so with soundEnabled false a call still silences
        // whatever was playing and starts nothing.
        if (!soundEnabled) {
	        return;
	    }
        
        // In the Nokia Sound API the play argument is the loop count, and 0 means repeat without
        // end. The menu and applause sounds loop until stopped; record, fall and light play once.
        if (type == 0 && menuSound.getState() != Sound.SOUND_PLAYING) {
            menuSound.play(0);
        }
        
        if (type == 2 && recordSound.getState() != Sound.SOUND_PLAYING) {
            recordSound.play(1);
        }
        
        if (type == 4 && applauseSound.getState() != Sound.SOUND_PLAYING) {
            applauseSound.play(0);
        }
        
        if (type == 3 && fallSound.getState() != Sound.SOUND_PLAYING) {
            fallSound.play(1);
        }
        
        if (type == 1 && lightSound.getState() != Sound.SOUND_PLAYING) {
            lightSound.play(1);
        }        
    }

    // ----------------------------------------------------------------------------

    public static void loadSounds(Skoki3D game) {
	// The five WAV resources load the same way, each in its own try. An IOException in one block
	// leaves that Sound field unassigned, and the remaining blocks still run.
	try {
            InputStream is = game.getClass().getResourceAsStream("/sound/menu.wav");
            DataInputStream dis = new DataInputStream(is);
            byte [] read = new byte[SOUND_BUFFER_SIZE];
            // Reads until the stream ends or SOUND_BUFFER_SIZE bytes are stored, in as many chunks
            // as the stream gives. Only that count is copied into the exact-size array.
            int i = 0, n;
            while ((n = dis.read(read, i, read.length - i)) > 0) i += n;
            dis.close();
            // Once 20000 bytes are stored the requested length is 0, so read returns 0 and the
            // loop above stops. Only the i bytes actually read are copied, so an empty resource
            // gives a zero-length array.
            menuSoundData = new byte[i];
            for (int j = 0; j < i; j++) {
                menuSoundData[j] = read[j];
            }
            // Format 5 is Sound.FORMAT_WAV in the Nokia Sound API, matching the .wav resources.
            menuSound = new Sound(menuSoundData,5);

            // Only the Sound object is kept in a static field; clearing the data field drops this
            // class's own reference to the bytes.
            menuSoundData = null;
            is = null;
	    } catch (IOException ioe) {}

	     try {
            // Same steps as the menu block, for the record sound that playSound type 2 plays once.
            InputStream is = game.getClass().getResourceAsStream("/sound/record.wav");
            DataInputStream dis = new DataInputStream(is);
            byte [] read = new byte[SOUND_BUFFER_SIZE];
            int i = 0, n;
            while ((n = dis.read(read, i, read.length - i)) > 0) i += n;
            dis.close();
            recordSoundData = new byte[i];
            for (int j = 0; j < i; j++) {
                recordSoundData[j] = read[j];
            }
            recordSound = new Sound(recordSoundData,5);
            
            recordSoundData = null;
            is = null;
	    } catch (IOException ioe) {}

	     try {
            // Same steps again for the applause sound, which playSound type 4 loops until stopped
            // and which isSoundPlaying checks for type 4.
            InputStream is = game.getClass().getResourceAsStream("/sound/aplaus.wav");
            DataInputStream dis = new DataInputStream(is);
            byte [] read = new byte[SOUND_BUFFER_SIZE];
            int i = 0, n;
            while ((n = dis.read(read, i, read.length - i)) > 0) i += n;
            dis.close();
            applauseSoundData = new byte[i];
            for (int j = 0; j < i; j++) {
              applauseSoundData[j] = read[j];
            }
            applauseSound = new Sound(applauseSoundData,5);
	    
            applauseSoundData = null;
            is = null;
	    } catch (IOException ioe) {}

	     try {
            // Same steps for the fall sound, which playSound type 3 plays once.
            InputStream is = game.getClass().getResourceAsStream("/sound/fall.wav");
            DataInputStream dis = new DataInputStream(is);
            byte [] read = new byte[SOUND_BUFFER_SIZE];
            int i = 0, n;
            while ((n = dis.read(read, i, read.length - i)) > 0) i += n;
            dis.close();
            fallSoundData = new byte[i];
            for (int j = 0; j < i; j++) {
              fallSoundData[j] = read[j];
            }	
            fallSound = new Sound(fallSoundData,5);
	    
            fallSoundData = null;
            is = null;
	    } catch (IOException ioe) {}
	    
	    try {
            // Same steps for the light sound, which playSound type 1 plays once. This is the last
            // of the five fields that playSound stops on each call.
            InputStream is = game.getClass().getResourceAsStream("/sound/light.wav");
            DataInputStream dis = new DataInputStream(is);
            byte [] read = new byte[SOUND_BUFFER_SIZE];
            int i = 0, n;
            while ((n = dis.read(read, i, read.length - i)) > 0) i += n;
            dis.close();
            lightSoundData = new byte[i];
            for (int j = 0; j < i; j++) {
              lightSoundData[j] = read[j];
            }	
            lightSound = new Sound(lightSoundData,5);
	    
            lightSoundData = null;
            is = null;
	    } catch (IOException ioe) {}
    }
    
}
