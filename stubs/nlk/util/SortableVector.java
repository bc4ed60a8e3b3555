// Stand-in for the host program's nlk.util.SortableVector: plain, only the members the modules call.
package nlk.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * A Vector that can sort its elements by their text (toString). Elements whose text is null
 * come first.
 */
public class SortableVector extends Vector {

	public SortableVector() {
		super();
	}

	public SortableVector(int initialCapacity) {
		super(initialCapacity);
	}

	public synchronized void sort() {
		Collections.sort(this, new Comparator() {
			public int compare(Object a, Object b) {
				String sa = a == null ? null : a.toString();
				String sb = b == null ? null : b.toString();
				if (sa == null)
					return sb == null ? 0 : -1;
				if (sb == null)
					return 1;
				return sa.compareTo(sb);
			}
		});
	}
}
