package nlk.mom;

import java.awt.Dimension;

import nlk.base.DrawingContext;
import nlk.base.MIMEType;
import nlk.util.i18nWrapper;

/**
 * Constants shared by the "map of maps" (MOM) classes.
 */
public class Mom {
	/**
	 * Static fields are set in textual order, so the wrapper must stay above the constants that
	 * call getstr on it; placed after them, it would still be null.
	 */
	private static i18nWrapper _i18n = new i18nWrapper("nlk.mom.encodings.Mom");

	/** Name of the feature: dialog titles and the popup menu item. */
	public static final String MOM_TXT = _i18n.getstr("mom_txt");

	/** Start of the name of a new MOM, followed by the folder's name. */
	public static final String MOM_RNAME = _i18n.getstr("mom_rname");

	/** Label of the node that gathers the links of a map to other maps. */
	public static final String LINKS2_TXT = _i18n.getstr("links2_txt");

	/** MIME type of concept maps. */
	public static final MIMEType V3CMAP_MT = CMapWrapper.V3CMAP_MT;

	/** MIME type of knowledge models. */
	public static final MIMEType V3KMODEL = CMapWrapper.V3KMODEL;

	/** Drawing context used to measure the MOM's concepts. */
	public static final DrawingContext DRWC = new DrawingContext();

	/** Size of the dialogs' buttons. */
	public static final Dimension BUTTON_SIZE = new Dimension(90, 25);
}
