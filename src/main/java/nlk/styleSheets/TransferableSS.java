package nlk.styleSheets;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Vector;

import nlk.exception.InvalidParameterXcp;

/**
 * The nodes of the named style tree being dragged: a Vector of SSLeaf.
 */
public class TransferableSS implements Transferable {

	/** Flavor of a Vector of SSLeaf dragged within this program. */
	public static final DataFlavor TSS_FLAVOR = new DataFlavor(
			DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.Vector", "Named Style Sheets");

	protected Vector _leaves;

	/**
	 * @param leaves the SSLeaf nodes dragged
	 * @throws InvalidParameterXcp when there is no node or an element is not an SSLeaf
	 */
	public TransferableSS(Vector leaves) throws InvalidParameterXcp {
		// Checked here so that a receiver of TSS_FLAVOR can cast every element to SSLeaf.
		if (leaves == null || leaves.size() == 0)
			throw new InvalidParameterXcp("No style sheets to transfer");
		for (int i = 0; i < leaves.size(); i++)
			if (!(leaves.elementAt(i) instanceof SSLeaf))
				throw new InvalidParameterXcp("Not a style sheet node: " + leaves.elementAt(i));
		// The Vector itself is kept, so later changes to it show in the transfer.
		_leaves = leaves;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { TSS_FLAVOR };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return TSS_FLAVOR.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		// The same Vector is returned on every call.
		return _leaves;
	}
}
