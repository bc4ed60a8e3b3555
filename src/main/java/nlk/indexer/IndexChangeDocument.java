package nlk.indexer;

import java.io.Serializable;
import java.util.Date;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;

/**
 * One record of the change journal: an added or deleted Document, a delete by
 * term, or a new MasterACL, with the time of the change.
 */
public class IndexChangeDocument implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _operation;
	private Document _doc = null;
	private Term _search = null;
	private MasterACL _macl = null;
	private Date _time;
	/** number of documents the delete removed, -1 when not known */
	private int _count = -1;

	/**
	 * A record sets only one of Document, term or MasterACL; the others stay null.
	 */
	public IndexChangeDocument(String operation, Document doc, Date time) {
		_operation = operation;
		_doc = doc;
		_time = time;
	}

	public IndexChangeDocument(String operation, Term search, Date time) {
		_operation = operation;
		_search = search;
		_time = time;
	}

	/**
	 * count is the number of documents removed by the delete.
	 */
	public IndexChangeDocument(String operation, Term search, Date time, int count) {
		this(operation, search, time);
		_count = count;
	}

	public IndexChangeDocument(String operation, MasterACL macl, Date time) {
		_operation = operation;
		_macl = macl;
		_time = time;
	}

	public String getOperation() {
		return _operation;
	}

	public Document getDoc() {
		return _doc;
	}

	/**
	 * Returns the term of a delete. A deleted Document is deleted by its
	 * unique key, so its "rid" term is returned.
	 */
	public Term getSearch() {
		// A Document without rid, with no term given, gives null.
		if (_search == null && _doc != null && _doc.get("rid") != null)
			return new Term("rid", _doc.get("rid"));
		return _search;
	}

	/** the MasterACL of a "macl" record */
	public MasterACL getMACL() {
		return _macl;
	}

	/** true when the record deletes by a search term rather than by a Document */
	public boolean isSearch() {
		// A Document record gives false even when getSearch returns its rid term.
		return _search != null;
	}

	public Date getTime() {
		return _time;
	}
}
