package nlk.indexer;

/**
 * An object interested in events of the server's index, registered with
 * CMIndex.addIndexListener.
 */
public interface IndexListener {
}
