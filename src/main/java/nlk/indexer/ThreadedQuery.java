package nlk.indexer;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;
import java.util.Vector;

/**
 * Serves one streamed query ("queryThread2", sent by RemoteQueryThread) on a
 * socket: reads the header, then the query, the accounts, the list of
 * servers, the first hit wanted and the number of hits wanted; searches the
 * local index with the accounts' permissions and writes the XML results in
 * Vectors of at most BATCH_SIZE, then closes the connection (the client
 * reads the end of the stream as the end of the results).
 */
public class ThreadedQuery extends Thread {

	public static final int BATCH_SIZE = 30;

	private Socket _socket;

	private static boolean isAllowedClass(String name) {
		// Only the types a streamed query sends (a String, Vectors, Integers and arrays) and this
		// program's own classes may be read; any other class stops the read with an
		// InvalidClassException.
		return name.equals("java.lang.String") || name.equals("java.lang.Integer")
				|| name.equals("java.lang.Number") || name.equals("java.util.Vector")
				|| name.equals("[Ljava.lang.Object;") || name.equals("[Ljava.lang.String;")
				|| name.startsWith("nlk.");
	}

	/** Reads a streamed query's objects, refusing every class the query does not send */
	public static ObjectInputStream queryInput(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!isAllowedClass(desc.getName()))
					throw new InvalidClassException(desc.getName(), "class not allowed");
				return super.resolveClass(desc);
			}
		};
	}

	public ThreadedQuery(Socket socket, int num) {
		super("ThreadedQuery-" + num);
		_socket = socket;
	}

	public void run() {
		try {
			InputStream in = _socket.getInputStream();
			// The header is one length byte (0 to 255) followed by that many bytes.
			int len = in.read();
			if (len < 0)
				throw new EOFException("no header");
			byte[] header = new byte[len];
			new DataInputStream(in).readFully(header);
			System.out.println("ThreadedQuery: request " + new String(header));

			// The output stream's header is flushed before the input stream is made, whose
			// constructor blocks until the client's header arrives; the other order can leave both
			// sides waiting.
			ObjectOutputStream oos = new ObjectOutputStream(_socket.getOutputStream());
			oos.flush();
			ObjectInputStream ois = queryInput(in);
			String query = (String) ois.readObject();
			Vector accounts = (Vector) ois.readObject();
			Vector servers = (Vector) ois.readObject();
			int lastHit = ((Integer) ois.readObject()).intValue();
			int maxHits = ((Integer) ois.readObject()).intValue();

			CMQuery.init();
			// e.g. lastHit 20 and maxHits 10 asks for the first 30 hits; a maxHits of 0 or less
			// passes -1.
			int wanted = (maxHits > 0) ? lastHit + maxHits : -1;
			Vector hits = CMQuery.submitLocalXML(query, null, wanted, accounts, new CMDocScore());
			Vector batch = new Vector();
			// Hits before lastHit are skipped; e.g. 75 hits from 0 go out as batches of 30, 30 and
			// 15.
			for (int i = lastHit; i < hits.size(); i++) {
				batch.add(hits.elementAt(i));
				if (batch.size() == BATCH_SIZE) {
					oos.writeObject(batch);
					batch = new Vector();
				}
			}
			// With no hits, no batch is written and the client sees only the end of the stream.
			if (batch.size() > 0)
				oos.writeObject(batch);
			oos.flush();
		} catch (Exception e) {
			System.out.println("ThreadedQuery: " + e);
			e.printStackTrace();
		} finally {
			try {
				// Closing marks the end of the results for the client, also after an error.
				_socket.close();
			} catch (Exception e) {
			}
		}
	}
}
