package nlk.indexer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Vector;

/**
 * A template (or a matching proposition) being dragged onto a map: the search
 * result it was found as and the graphical entities of its map, the root
 * concept first. It is dragged within this program, so the data are handed
 * over as they are.
 */
public class TransferableTemplate implements Transferable {

	/** the graphical entities of the template (a Vector) */
	public static final DataFlavor _templateFlavor = new DataFlavor(
			DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.Vector", "Template entities");

	/** the SearchResult the template was found as */
	public static final DataFlavor _templateSRFlavor = new DataFlavor(
			DataFlavor.javaJVMLocalObjectMimeType + ";class=nlk.indexer.SearchResult", "Template search result");

	/** the TransferableTemplate itself */
	public static final DataFlavor _transferableTemplateFlavor = new DataFlavor(
			DataFlavor.javaJVMLocalObjectMimeType + ";class=nlk.indexer.TransferableTemplate", "Template");

	/**
	 * The order in which the flavors are offered: the whole template first.
	 */
	private static final DataFlavor[] FLAVORS = {
		_transferableTemplateFlavor, _templateFlavor, _templateSRFlavor
	};

	private SearchResult _searchResult;
	private Vector _entities;

	public TransferableTemplate(SearchResult sr, Vector entities) {
		_searchResult = sr;
		_entities = entities;
	}

	public DataFlavor[] getTransferDataFlavors() {
		// A copy, so callers cannot change the shared array.
		return FLAVORS.clone();
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		for (int i = 0; i < FLAVORS.length; i++)
			if (FLAVORS[i].equals(flavor))
				return true;
		return false;
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		// Local-object flavors: the objects themselves are returned, so the drop target works on
		// the same Vector and result the drag holds.
		if (_templateFlavor.equals(flavor))
			return _entities;
		if (_templateSRFlavor.equals(flavor))
			return _searchResult;
		if (_transferableTemplateFlavor.equals(flavor))
			return this;
		throw new UnsupportedFlavorException(flavor);
	}
}
