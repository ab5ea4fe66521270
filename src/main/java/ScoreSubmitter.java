/*
 * Sends one HTTP request to a fixed game server on its own thread and passes the reply text to
 * game.model.setResponse. The constructor stores the game, the GET/POST choice and the payload.
 * Starting the thread calls run, which calls sendRequest with the stored flag. For GET the payload
 * is appended to the URL path; for POST it is encoded by textToBytes and written as the body. The
 * reply body is sized by its Content-Length header, read in full and decoded by bytesToText, and
 * an I/O failure reports the string "error" instead.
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
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public class ScoreSubmitter extends Thread 
{

    // bytesToText decodes the body with readUTF, which takes at most 65535 bytes
    private static final int MAX_BODY_LENGTH = 0xFFFF;

    private Skoki3D game;
    private String result;
    private boolean isPost;
    private String payload;

    /**
     * Only stores the arguments for run; no connection is made until the thread is started.
     */
    public ScoreSubmitter(Skoki3D game, boolean isPost, String payload) 
    {
        this.payload = payload;
        this.isPost = isPost;
        this.game = game;
    }

    /**
     * The method comes from the post argument, not the isPost field, so a direct call can choose
     * differently from the constructor. The method is synchronized on this submitter, so two calls
     * on one instance run one after the other.
     */
    public synchronized void sendRequest(boolean post) 
    {
        String serverLocal = null;
        serverLocal = "http://games.studio.example:8080/gamma/req";
        HttpConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        StringBuffer response = new StringBuffer();

        try 
        {
            // For GET the payload becomes a path segment as it stands, with no URL encoding:
            // payload "top" gives the base URL followed by "/top".
            if (!post) serverLocal = new StringBuffer().append(serverLocal).append("/").append(payload).toString();
            String enc = "";
            // The platform encoding is read only so it can be printed below; textToBytes does the
            // body encoding.
            enc = System.getProperty("microedition.encoding");

            conn = (HttpConnection) Connector.open(serverLocal, Connector.READ_WRITE); // otwarcie polaczenia        
                                                    
            if (!post) 
            {
                conn.setRequestMethod(HttpConnection.GET); 
            } 
            else 
            {
                conn.setRequestMethod(HttpConnection.POST); 
                String string2Submit = payload;
                System.out.println(string2Submit);
                byte[] bytes2Submit = textToBytes(string2Submit);
                System.out.println();
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); 

                conn.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
                System.out.println(enc);
                conn.setRequestProperty("Accept", "application/octet-stream");
                // This is the byte count after textToBytes has stripped the 2-byte length prefix,
                // so it matches exactly what is written next.
                conn.setRequestProperty("Content-Length", Integer.toString(bytes2Submit.length));
                
                os = ((OutputConnection) conn).openOutputStream();
                os.write(bytes2Submit);
                os.flush();
            }

            System.out.print("Connecting  " + serverLocal);
            // getResponseCode sends the request and waits for the status line; any code other than
            // 200 goes to the error path.
            int rc = conn.getResponseCode();
            if (rc != HttpConnection.HTTP_OK) 
            {
                throw new IOException("HTTP response code: " + rc);
            }
            
            is = ((InputConnection) conn).openInputStream();
            System.out.print("Connected\nReciving\n");
	
            String header = conn.getHeaderField("Content-Length");
            if (header == null) 
            {
                throw new IOException("Missing Content-Length");
            }
            int len;
            try 
            {
                len = Integer.parseInt(header.trim());
            } 
            catch (NumberFormatException nfe) 
            {
                throw new IOException("Invalid Content-Length: " + header);
            }
            // The 65535 cap keeps the body within what bytesToText can pass to readUTF. A length
            // of 0 gives an empty buffer and an empty result string.
            if (len < 0 || len > MAX_BODY_LENGTH) 
            {
                throw new IOException("Invalid Content-Length: " + len);
            }
            System.out.println(len);
            byte[] buff = new byte[len];
            // the body may arrive in several chunks
            int off = 0;
            // A read may return fewer bytes than asked, so off advances until len bytes are in. If
            // the stream ends early, the unread tail of buff stays as zero bytes.
            while (off < len) 
            {
                int count = is.read(buff, off, len - off);
                if (count < 0) break;
                off += count;
            }
            
            result = bytesToText(buff); 
        } 
        catch (IOException e) 
        {
            // Connect errors, a non-200 status and a bad Content-Length all end here. The return
            // skips the final setResponse(result), but the finally block still closes the streams
            // first.
            game.model.setResponse("error");
            return;
        } 
        finally 
        {
            try 
            {
                if (is != null) {is.close();}
                if (os != null) {os.close();}
                if (conn != null) {conn.close();}
                
            } 
            catch (IOException ioe) 
            {
                // A failure while closing also reports "error", even after a successful read, and
                // result is then not delivered.
                game.model.setResponse("error");
                return;
            }
        }
        game.model.setResponse(result);
    }
    
    /**
     * Decodes the raw body as modified UTF-8 by rebuilding the length-prefixed form that
     * DataInputStream.readUTF reads. Before that it prints each byte value followed by "|".
     */
    private String bytesToText(byte[] byte_string) 
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        String tmp = "";

        for (int i = 0; i < byte_string.length; i++) 
        {
            tmp += byte_string[i] + "|";
        }
        
        System.out.println(tmp);

        String finalString = null;
        
        try 
        {
            // Prepends the 2-byte length that readUTF expects; 3 body bytes become 00 03 followed
            // by the body. Bytes that are not valid modified UTF-8 make readUTF throw, and "error"
            // is returned.
            dos.writeShort(byte_string.length);
            dos.write(byte_string);
            dos.flush();
            baos.flush();
            byte[] byteArray = baos.toByteArray();
            ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
            DataInputStream dis = new DataInputStream(bais);
            finalString = dis.readUTF();
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
            finalString = "error";
        }
        
        return finalString;
    }

    /**
     * The inverse of bytesToText. writeUTF emits a 2-byte big-endian length followed by modified
     * UTF-8, and the copy drops those first two bytes. For "a=1" the stream is 00 03 61 3D 31, so
     * the returned array is the 3 bytes 61 3D 31.
     */
    private byte[] textToBytes(String string2Submit) 
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(string2Submit);
            dos.flush();
            baos.flush();
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
        byte[] byteArray = baos.toByteArray();

        byte[] bytes2Submit = new byte[byteArray.length - 2];
        System.arraycopy(byteArray, 2, bytes2Submit, 0, byteArray.length - 2);
        String tmp = "";
        for (int i = 0; i < bytes2Submit.length; i++) 
        {
            tmp += bytes2Submit[i] + "|";
        }

        System.out.println(tmp);
       
        return bytes2Submit;
    }

    /**
     * Thread entry point; it uses the isPost value given to the constructor.
     */
    public void run() 
    {
        System.out.println("HTTPCON start");     
        sendRequest(isPost);
    }
}
