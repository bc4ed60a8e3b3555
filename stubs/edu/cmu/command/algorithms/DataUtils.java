// Stand-in for the COMMAND library's edu.cmu.command.algorithms.DataUtils: plain, only the members the modules call.
package edu.cmu.command.algorithms;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Reads conversation data files.
 */
public class DataUtils {
	/**
	 * Reads a comma-separated file: header lines up to and including "END_HEADER", then a line of
	 * column names, then one message a line.
	 */
	public static ConversationData loadConversationDataCsv(URL url) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
		try {
			String line;
			while ((line = in.readLine()) != null && !line.trim().equals("END_HEADER"))
				;
			if (line == null)
				throw new IOException("No END_HEADER line in " + url);
			line = in.readLine();
			if (line == null)
				throw new IOException("No column line after END_HEADER in " + url);
			ConversationData data = new ConversationData(line.split(",", -1));
			while ((line = in.readLine()) != null) {
				if (line.trim().length() > 0)
					data.addRow(line.split(",", -1));
			}
			return data;
		} finally {
			in.close();
		}
	}
}
