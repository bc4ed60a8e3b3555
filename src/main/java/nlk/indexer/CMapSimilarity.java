package nlk.indexer;

import org.apache.lucene.search.DefaultSimilarity;

/**
 * The scoring of the concept-map index. A concept map repeats its labels in
 * several fields, so the number of times a term occurs counts only once:
 * a map is found by having the term, not by repeating it.
 */
public class CMapSimilarity extends DefaultSimilarity {

	public float tf(float freq) {
		// Any count above zero gives 1, e.g. freq 5 scores like freq 1.
		return freq > 0 ? 1.0f : 0.0f;
	}
}
