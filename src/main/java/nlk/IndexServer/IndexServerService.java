package nlk.IndexServer;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import edu.uwf.exception.GenericXcp;
import edu.uwf.io.CommHelper;
import edu.uwf.server.Service;
import nlk.IndexServer.index.ISIndex;
import nlk.IndexServer.search.ResourceQuery;
import nlk.indexer.CMapAnalyzer;
import nlk.indexer.IndexChangeDocument;
import nlk.indexer.IndexChangeTracker;
import nlk.indexer.ThreadedQuery;

import org.apache.lucene.index.IndexWriter;

/**
 * An index server of this machine. It keeps the indexes that servers send it (ISRHClient's
 * SendThread: a full encoded index, "T", or the changes since the last send, "C") in a folder,
 * one subfolder per server id, and answers streamed queries ("queryThread2", RemoteQueryThread)
 * over all of them with the project's ResourceQuery on an ISIndex. Requests by "function.name": indexContainsList, heartbeat,
 * serverIndexStatus.
 */
public class IndexServerService extends Service {

	public static final String SERVICE_NAME = "IndexServerService";

	protected File _dir;
	protected ISIndex _isi;
	/** server id -> the short report of its last send or heartbeat */
	protected Hashtable _reports = new Hashtable();

	public IndexServerService(File dir) {
		_dir = dir;
		_dir.mkdirs();
		_isi = new ISIndex(dir.getPath());
	}

	public boolean initService() {
		return true;
	}

	public boolean okToStopService() {
		return true;
	}

	public Hashtable getAttributes() {
		return new Hashtable();
	}

	public String getServiceType() {
		return "indexer";
	}

	public synchronized Serializable requestToService(Serializable request, boolean local) {
		Hashtable m = (Hashtable) request;
		String fn = (String) m.get("function.name");
		String sid = (String) m.get("server.id");
		if ("indexContainsList".equals(fn)) {
			Vector ids = new Vector();
			String[] names = _dir.list();
			for (int i = 0; names != null && i < names.length; i++)
				ids.add(names[i]);
			return ids;
		} else if ("heartbeat".equals(fn)) {
			_reports.put(sid, m.get("shortRep"));
			return "Good";
		} else if ("serverIndexStatus".equals(fn)) {
			Object report = _reports.get(sid);
			return report == null ? "none" : (String) report;
		}
		return new GenericXcp("Function Not Found");
	}

	public void handleRequest(CommHelper commHelper, boolean local) {
		Socket s = commHelper.getSocket();
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			String header = readString(in);
			if (header == null) // a status check that only connected
				return;
			if (header.equals("queryThread2")) {
				ObjectInputStream ois = ThreadedQuery.queryInput(in);
				String query = (String) ois.readObject();
				Vector accounts = (Vector) ois.readObject();
				Vector servers = (Vector) ois.readObject();
				int lastHit = ((Integer) ois.readObject()).intValue();
				int maxHits = ((Integer) ois.readObject()).intValue();
				ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
				new ResourceQuery(_isi, query, null, null, _dir.getPath(), null, accounts, servers,
						oos, true, lastHit, maxHits).run();
				oos.flush();
				return;
			}
			String sid = readString(in).replace(':', 'a');
			int mode = in.read();
			if (mode == 'N') {
				StringBuffer report = new StringBuffer();
				for (int c = in.read(); c != 'X' && c >= 0; c = in.read())
					report.append((char) c);
				_reports.put(sid, report.toString());
				mode = in.read();
			}
			if (mode == 'T')
				receiveIndex(sid, in);
			else if (mode == 'C')
				receiveChanges(sid, in);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			commHelper.closeConnection();
		}
	}

	/**
	 * Replaces the server's index by the files of the jar that follows (unpacked beside the
	 * folder first, swapped in once no query reads the indexes), then reopens the indexes.
	 */
	protected synchronized void receiveIndex(String sid, InputStream in) throws Exception {
		File part = new File(_dir.getPath() + ".part");
		clear(part);
		part.mkdirs();
		JarInputStream jar = new JarInputStream(in);
		byte[] buf = new byte[8192];
		for (JarEntry e = jar.getNextJarEntry(); e != null; e = jar.getNextJarEntry()) {
			FileOutputStream out = new FileOutputStream(new File(part, new File(e.getName()).getName()));
			for (int n = jar.read(buf); n > 0; n = jar.read(buf))
				out.write(buf, 0, n);
			out.close();
		}
		File target = new File(_dir, sid);
		ISIndex old = _isi;
		old.getReplaceLock();
		try {
			clear(target);
			if (!part.renameTo(target))
				throw new Exception("IndexServerService: could not install the index of " + sid);
			_isi = new ISIndex(_dir.getPath());
			old.getUpdater().closeSearcher();
		} finally {
			old.releaseReplaceLock();
		}
		System.out.println("IndexServerService: received the index of " + sid);
	}

	/**
	 * Applies the change journal that follows (IndexChangeTracker's records: documents added,
	 * terms deleted, the MasterACL) to the server's index, then reopens the indexes.
	 */
	protected synchronized void receiveChanges(String sid, InputStream in) throws Exception {
		File target = new File(_dir, sid);
		IndexWriter w = new IndexWriter(target.getPath(), new CMapAnalyzer(), false,
				IndexWriter.MaxFieldLength.LIMITED);
		try {
			ObjectInputStream ois = new ObjectInputStream(in);
			// only the classes the records hold (Object[] and Map$Entry[] are read by ArrayList, Vector, Hashtable)
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("nlk.indexer.IndexChangeDocument;"
					+ "org.apache.lucene.document.Document;org.apache.lucene.document.AbstractField;"
					+ "org.apache.lucene.document.Field;org.apache.lucene.index.Term;nlk.indexer.MasterACL;"
					+ "nlk.indexer.ProjectACLLink;nlk.base.ObjectId;nlk.base.ProjectACL;nlk.base.ProjectAclInfo;"
					+ "nlk.base.ProjectAuthenticator;java.util.Date;java.util.ArrayList;java.util.Vector;"
					+ "java.util.Hashtable;java.util.Map$Entry;java.lang.Object;!*"));
			for (;;) {
				IndexChangeDocument icd;
				try {
					icd = (IndexChangeDocument) ois.readObject();
				} catch (EOFException e) {
					break;
				}
				if (IndexChangeTracker.ADD.equals(icd.getOperation()))
					w.updateDocument(icd.getSearch(), icd.getDoc());
				else if (IndexChangeTracker.DEL.equals(icd.getOperation()))
					w.deleteDocuments(icd.getSearch());
				else if (IndexChangeTracker.MACL.equals(icd.getOperation())) {
					ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(new File(target, "macl.obj")));
					oos.writeObject(icd.getMACL());
					oos.close();
				}
			}
		} finally {
			w.close();
		}
		ISIndex old = _isi;
		old.getReplaceLock();
		try {
			_isi = new ISIndex(_dir.getPath());
			old.getUpdater().closeSearcher();
		} finally {
			old.releaseReplaceLock();
		}
		System.out.println("IndexServerService: applied the changes of " + sid);
	}

	protected static void clear(File dir) {
		File[] old = dir.listFiles();
		for (int i = 0; old != null && i < old.length; i++)
			old[i].delete();
		dir.delete();
	}

	/** @return the string of the length byte and bytes that follow, or null at the end of the stream */
	protected static String readString(DataInputStream in) throws Exception {
		int len = in.read();
		if (len < 0)
			return null;
		byte[] b = new byte[len];
		in.readFully(b);
		return new String(b);
	}
}
