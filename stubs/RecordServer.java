// Stand-in for the game's online record server, which is served nowhere. It keeps the records it
// is sent in memory and answers the two requests the game makes from what it has stored.

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A small HTTP server on this machine. The game reaches it as its HTTP proxy
 * (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT), so each request line carries the game's
 * whole URL, payload spaces included.
 * <ul>
 * <li>PMAXX/R/name/Skoki3Dhill/distance stores a record and answers INF/OK/place.</li>
 * <li>GMRR/R/0/Skoki3Dhill/count/0/R answers GMRR-OK=n=name=distance=... with the hill's
 * records, best first.</li>
 * </ul>
 */
public class RecordServer extends Thread {

	private static final String PATH = "/gamma/req/";

	private final ServerSocket socket;
	private final Map<String, List<String[]>> hills = new HashMap<String, List<String[]>>();

	public RecordServer(int port) throws IOException {
		socket = new ServerSocket(port);
		setDaemon(true);
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public static void main(String[] args) throws IOException {
		RecordServer server = new RecordServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("record server on port " + server.getPort());
		server.run();
	}

	public void run() {
		while (!socket.isClosed()) {
			try (Socket client = socket.accept()) {
				serve(client);
			} catch (IOException e) {
				// a broken client or the closed socket; the loop condition decides
			}
		}
	}

	public void close() throws IOException {
		socket.close();
	}

	private void serve(Socket client) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
		String line = in.readLine();
		while (true) {
			String header = in.readLine();
			if (header == null || header.isEmpty()) {
				break;
			}
		}
		String body = line == null ? null : answer(requestPath(line));
		String status = body == null ? "400 Bad Request" : "200 OK";
		byte[] bytes = (body == null ? "" : body).getBytes("US-ASCII");
		OutputStream out = client.getOutputStream();
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/plain\r\nContent-Length: " + bytes.length
				+ "\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
		out.write(bytes);
		out.flush();
	}

	/** Everything between the method and the final HTTP/1.x, from the game's path on. */
	static String requestPath(String requestLine) {
		int end = requestLine.lastIndexOf(" HTTP/1.");
		String target = requestLine.substring(requestLine.indexOf(' ') + 1, end < 0 ? requestLine.length() : end);
		int at = target.indexOf(PATH);
		return at < 0 ? target : target.substring(at + PATH.length());
	}

	synchronized String answer(String payload) {
		String[] part = payload.split("/", -1);
		if (part.length == 5 && part[0].equals("PMAXX")) {
			List<String[]> records = records(part[3]);
			double distance = Double.parseDouble(part[4]);
			int place = 1;
			for (String[] record : records) {
				if (Double.parseDouble(record[1]) > distance) {
					place++;
				}
			}
			records.add(place - 1, new String[] { part[2], part[4] });
			return "INF/OK/" + place;
		}
		if (part.length == 7 && part[0].equals("GMRR")) {
			List<String[]> records = records(part[3]);
			int count = Math.min(records.size(), Integer.parseInt(part[4]));
			StringBuilder reply = new StringBuilder("GMRR-OK=").append(count).append('=');
			for (String[] record : records.subList(0, count)) {
				reply.append(record[0]).append('=').append(record[1]).append('=');
			}
			return reply.toString();
		}
		return null;
	}

	/** The stored records of a hill, best first; the key is the hill as the game names it. */
	private List<String[]> records(String hill) {
		List<String[]> records = hills.get(hill);
		if (records == null) {
			records = new ArrayList<String[]>();
			hills.put(hill, records);
		}
		return records;
	}
}
