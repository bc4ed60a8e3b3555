// Stand-in for the host program's nlk.resio.CMapServerSettings: plain, only the members the modules call.
package nlk.resio;

import edu.uwf.utils.AppSettings;

/**
 * The settings of a server program (as opposed to those of the desktop program).
 */
public class CMapServerSettings extends AppSettings
{
}
