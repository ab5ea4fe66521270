/*
 * Sets up the game's MIDlet: it builds the jump-result canvas, the menu screen and the game model,
 * restores saved progress and any unfinished competition, and starts the model's loop. Two record
 * stores each keep one latest record: the main store holds the model's progress and the backup
 * store holds the JumpCanvas state. saveState writes both stores, and destroyApp calls it with
 * force set.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Skoki3D extends MIDlet {

	public static final String MAIN_STORE_NAME = "skoki3dl";
	public static final String BACKUP_STORE_NAME = "skoki3dlB";

	public boolean started = false;

	public int tickCount = 0;

	public boolean soundOn = false;

	public boolean dirty = false;

	public boolean hasSave;

	public GameCanvas menuScreen;
	public SkokiGameScreen model;
	public JumpCanvas jumpCanvas;

	public Display display = Display.getDisplay(this);
	/**
	 * Seeded from the clock, so each run gives a different sequence.
	 */
	public static final Random RANDOM = new Random(System.currentTimeMillis());


	/**
	 * The result lies between 0 and Integer.MAX_VALUE; for example, -1 becomes Integer.MAX_VALUE.
	 */
	public static final int nextRandom() {
		int r = RANDOM.nextInt();
		// clear the sign bit (negating Integer.MIN_VALUE would leave it negative)
		return r & Integer.MAX_VALUE;
	}

	public Skoki3D() {
		SoundPlayer.lightsOn = true;
		SoundPlayer.turnOffLights();
		SoundPlayer.loadSounds(this);
		jumpCanvas = new JumpCanvas(this);
		menuScreen = new GameCanvas(this);
		model = new SkokiGameScreen(this, display);
		model.loadResources();
		// Saved state is restored after the model has loaded its resources and before the loop
		// starts.
		validateState();
		SoundPlayer.turnOffLights();

		model.startLoop();

	}

	public void startApp() {

	}

	public void pauseApp() {

	}

	public void destroyApp(boolean unconditional) {
		saveState(true);
		model.releaseResources();
		menuScreen.unloadImages();
		notifyDestroyed();
	}

	public void validateState() {
		if (!model.loadProgress()) {
			return;

		}
		// The JumpCanvas state is read only after the model's progress has loaded successfully.
		if (!jumpCanvas.loadState()) {
			return;

		}
	}

	public void saveState(boolean force) {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(byteOut);

		if (model != null) {
			model.saveProgress(dataOut, force);
			writeRecord(byteOut.toByteArray(), MAIN_STORE_NAME);
		}

		byteOut = null;
		dataOut = null;
		byteOut = new ByteArrayOutputStream();
		new DataOutputStream(byteOut);

		// The backup record is written while a round is running, or always when forced, because &&
		// binds tighter than ||.
		if (model.itemEnabled[0] && model.roundStarted || force) {
			byteOut = new ByteArrayOutputStream();
			dataOut = new DataOutputStream(byteOut);
			jumpCanvas.saveState(dataOut);
			writeRecord(byteOut.toByteArray(), BACKUP_STORE_NAME);
		}
	}

	/**
	 * Keeps one record per store by deleting the newest record, at ID getNextRecordID() - 1,
	 * before adding the new one. Errors close the store and are dropped, so the caller is not told
	 * when a write fails.
	 */
	public void writeRecord(byte data[], String name) {
		if (data == null || name == null)
			throw new NullPointerException("byte = " + data + "name = " + name);
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() != 0)
				store.deleteRecord(store.getNextRecordID() - 1);
			store.addRecord(data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception e) {
			try {
				if (store != null)
					store.closeRecordStore();
			} catch (Exception closeError) {
			}
			return;
		}
	}

	/**
	 * Returns null when the store is empty or cannot be read; opening with true creates an empty
	 * store on first use.
	 */
	public byte[] readRecord(String name) {
		if (name == null)
			throw new NullPointerException("name = " + name);
		byte data[] = null;
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() != 0)
				data = store.getRecord(store.getNextRecordID() - 1);
			store.closeRecordStore();
		} catch (Exception e) {
			data = null;
		}
		return data;
	}

}
