/*
 * Sends one HTTP request to the game server and hands the decoded reply to game.model.setResponse.
 * run calls send with the method chosen at construction: GET appends the payload to the URL path,
 * while POST writes it as modified UTF-8 bytes without their length prefix. The reply must have
 * status 200 and a Content-Length from 0 to 65535. Its body is read in full and decoded by
 * formatBytes, and failures report the string "error" through the same setResponse call.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class ServerRequest implements Runnable {
	private Skoki3D game;
	private String payload;
	private String response;
	private boolean post;

	public ServerRequest(Skoki3D game, boolean post, String payload) {
		this.payload = payload;
		this.post = post;
		this.game = game;
	}

	/**
	 * Synchronized, so two calls on the same instance never have their connections open at the
	 * same time.
	 */
	public synchronized void send(boolean post) {
		String url = "http://games.studio.example:8080/gamma/req";
		HttpConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		StringBuffer retVal = new StringBuffer();
		try {

			if (!post) {
				// For GET, the payload becomes a path segment exactly as given, with no escaping
				// applied here.
				url += "/" + payload;
			}
			String enc = System.getProperty("microedition.encoding");
			conn = (HttpConnection) Connector.open(url, Connector.READ_WRITE);

			if (!post) {
				conn.setRequestMethod(HttpConnection.GET);

			} else {
				conn.setRequestMethod(HttpConnection.POST);
				String message = payload;
				System.out.println(message);
				// For example, a payload of "ab" is sent as the two bytes 61 62, and
				// Content-Length is set from that byte count.
				byte[] postData = encodeString(message);
				System.out.println("");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
				System.out.println(enc);
				conn.setRequestProperty("Accept", "application/octet-stream");
				conn.setRequestProperty("Content-Length", Integer.toString(postData.length));
				out = conn.openOutputStream();
				out.write(postData);
				out.flush();
			}

			System.out.print("Connecting  " + url);

			// getResponseCode sends the request and waits for the status. Any status other than
			// 200 becomes an IOException and so ends in "error".
			int rc = conn.getResponseCode();
			if (rc != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP response code: " + rc);
			}

			in = conn.openInputStream();
			System.out.print("Connected\nReciving\n");

			String lenField = conn.getHeaderField("Content-Length");
			if (lenField == null) {
				throw new IOException("Missing Content-Length");
			}
			int len;
			try {
				len = Integer.parseInt(lenField.trim());
			} catch (NumberFormatException nfe) {
				throw new IOException("Invalid Content-Length: " + lenField);
			}
			// the body is decoded as modified UTF-8 behind a 16-bit length prefix
			if (len < 0 || len > 0xFFFF) {
				throw new IOException("Invalid Content-Length: " + len);
			}
			System.out.println(len);
			byte data[] = new byte[len];
			// the body may arrive in several chunks
			new DataInputStream(in).readFully(data);
			response = formatBytes(data);

		} catch (IOException x) {
			game.model.setResponse("error");
			return;
		} finally {
			// The streams and the connection are closed on every path. A failure while closing
			// also reports "error" and returns before the final setResponse.
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
				if (conn != null)
					conn.close();
			} catch (IOException ex) {
				game.model.setResponse("error");
				return;
			}
		}

		game.model.setResponse(response);
	}

	/**
	 * Prefixing the byte count lets readUTF consume exactly these bytes. For example, 3 bytes
	 * become 00 03 followed by the bytes. Input that is not valid modified UTF-8 makes readUTF
	 * throw, and the method then returns "error".
	 */
	private String formatBytes(byte[] bytes) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		String txt = "";
		for (int i = 0; i < bytes.length; i++) {
			txt += bytes[i] + "|";
		}
		System.out.println(txt);
		String utfString = null;
		try {
			// prefix the length so the bytes can be read back as modified UTF-8
			dos.writeShort(bytes.length);
			dos.write(bytes);
			dos.flush();
			baos.flush();
			byte[] utfBytes = baos.toByteArray();
			DataInputStream isInput = new DataInputStream(new ByteArrayInputStream(utfBytes));
			utfString = isInput.readUTF();

		} catch (IOException e) {
			e.printStackTrace();
			utfString = "error";
		}
		return utfString;

	}

	private byte[] encodeString(String s) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeUTF(s);
			dos.flush();
			baos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] bytes = baos.toByteArray();

		// strip first 2 bytes(short)
		byte[] nbytes = new byte[bytes.length - 2];
		System.arraycopy(bytes, 2, nbytes, 0, bytes.length - 2);
		String txt = "";
		for (int i = 0; i < nbytes.length; i++) {
			txt += nbytes[i] + "|";
		}
		System.out.println(txt);
		return nbytes;
	}

	/**
	 * When this Runnable is started on its own Thread, the network call in send runs on that
	 * thread rather than on the creator's.
	 */
	public void run() {
		System.out.println("HTTPCON start");
		send(post);
	}
}
