/*
 * Checks the record upload and the list download against a local RecordServer that the game
 * reaches as its HTTP proxy. sendRecord puts a record on the first hill, walks to the sync screen
 * and waits out the request. The tests then read the reply texts: a place and a list, a connection
 * error with nothing listening, and an error for an empty reply or a failed list.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

/** Sending a hill's record to the record server and reading its list back. */
public class RecordSyncTest {

	private static Skoki3D game;

	@BeforeClass
	public static void start() {
		game = Phone.start();
	}

	/**
	 * The proxy properties hold for the whole JVM, so each test sets its own port before any
	 * request.
	 */
	private static void useProxyPort(int port) {
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", Integer.toString(port));
	}

	/** From the main menu to the sync list, then sends the record of the first hill. */
	private static SkokiGameScreen sendRecord(String name, int halfMetres) {
		SkokiGameScreen menu = game.model;
		menu.bestNames[0] = name;
		menu.bestScores[0] = halfMetres;
		Phone.choose(0);
		Phone.choose(3);
		Phone.choose(1);
		Phone.choose(0);
		// While the request runs, the list shows only the waiting text.
		assertArrayEquals(new String[] { "trwa komunikacja..." }, menu.items);
		// Both a reply and an error replace the noteMenu array, so this wait covers either
		// outcome.
		Phone.waitFor("the reply", () -> menu.networkState == 0 && menu.items != menu.noteMenu);
		return menu;
	}

	private static void backToMainMenu(SkokiGameScreen menu) {
		Phone.choose(2);
		Phone.choose(4);
		assertEquals(menu.SCREEN_MAIN_MENU, menu.screenState);
	}

	@Test
	public void syncSendsTheRecordShowsItsPlaceAndListsTheHill() throws Exception {
		// Port 0 lets the server take a free port.
		RecordServer server = new RecordServer(0);
		server.start();
		useProxyPort(server.getPort());
		try {
			SkokiGameScreen menu = sendRecord("ann", 171);
			// Alone on the list, ann takes first place.
			assertArrayEquals(new String[] { "rekord wysłano.", "", "twoje miejsce:", "1 " }, menu.items);
			Phone.press(menu, Phone.SOFT_RIGHT);
			assertEquals(menu.SCREEN_RECORDS, menu.screenState);
			backToMainMenu(menu);

			sendRecord("bob", 100);
			// Bob's 100 half metres rank below ann's 171.
			assertEquals("2 ", menu.items[3]);
			Phone.press(menu, Phone.FIRE);
			Phone.waitFor("the list", () -> menu.networkState == 0 && menu.items != menu.noteMenu);
			assertTrue(menu.showNumbers);
			// Names are padded with underscores before the distance in metres, so 171 half metres
			// shows as 85.5 and 100 as 50. An empty place reads brak.
			assertEquals("ann______85.5", menu.items[0]);
			assertEquals("bob______50", menu.items[1]);
			assertEquals("brak", menu.items[2]);
			Phone.press(menu, Phone.DOWN);
			assertEquals(1, menu.scrollOffset);
			Phone.press(menu, Phone.SOFT_RIGHT);
			assertEquals(menu.SCREEN_RECORDS, menu.screenState);
			backToMainMenu(menu);
		} finally {
			server.close();
		}
	}

	@Test
	public void withoutTheServerTheSyncShowsAConnectionError() throws Exception {
		int closedPort;
		// Binding a free port and closing it leaves a port where nothing listens, so the
		// connection fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		useProxyPort(closedPort);
		SkokiGameScreen menu = sendRecord("ann", 171);
		assertArrayEquals(new String[] { "błąd", "połączenia!" }, menu.items);
		Phone.press(menu, Phone.FIRE);
		assertEquals(menu.SCREEN_RECORDS, menu.screenState);
		backToMainMenu(menu);
	}

	@Test
	public void anEmptyReplyOrAListErrorShowsTheConnectionError() throws Exception {
		// The first request gets an empty reply. After that, payloads starting with GMRR get an
		// error and all others are answered normally.
		RecordServer server = new RecordServer(0) {
			private boolean first = true;

			@Override
			synchronized String answer(String payload) {
				boolean empty = first;
				first = false;
				return empty ? "" : payload.startsWith("GMRR") ? "GMRR-ERROR busy" : super.answer(payload);
			}
		};
		server.start();
		useProxyPort(server.getPort());
		try {
			SkokiGameScreen menu = sendRecord("ann", 171);
			assertArrayEquals(new String[] { "błąd", "połączenia!" }, menu.items);
			Phone.press(menu, Phone.FIRE);
			backToMainMenu(menu);

			sendRecord("ann", 171);
			// The second send gets the normal answer, which places ann first.
			assertEquals("1 ", menu.items[3]);
			Phone.press(menu, Phone.FIRE);
			Phone.waitFor("the list", () -> menu.networkState == 0 && menu.items != menu.noteMenu);
			assertArrayEquals(new String[] { "błąd", "połączenia!" }, menu.items);
			// A failed list leaves the numbering off.
			assertFalse(menu.showNumbers);
			Phone.press(menu, Phone.FIRE);
			backToMainMenu(menu);
		} finally {
			server.close();
		}
	}
}
