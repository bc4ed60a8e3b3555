// Stand-in for the host program's nlk.wsServer.util.XmlMapEncoder: plain, only the members the modules call.
package nlk.wsServer.util;

import nlk.base.ConceptMap;
import nlk.xml.CXLExporter;

/**
 * Encodes a concept map as XML text (CXL) for the web services.
 */
public class XmlMapEncoder {

	protected ConceptMap _cmap;

	public XmlMapEncoder(ConceptMap cmap) {
		_cmap = cmap;
	}

	public String getEncodedMap() throws Exception {
		return CXLExporter.getEncodedMap(_cmap);
	}
}
