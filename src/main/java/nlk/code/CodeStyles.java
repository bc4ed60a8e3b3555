/*
 * Builds the style sheets that give drawn nodes and connections their fonts, colours, insets,
 * borders and line settings, and hands callers copies of them. The static init routine looks for a
 * text file of style lines, first inside the jar and then in several directories. readCODEStyles
 * parses each line into a NodeStyle or ConnStyle and stores the result in one of the static sheet
 * fields. The public getters fill any field still null with built-in defaults and return a shallow
 * copy. Call init before the first getter so that file values replace the defaults the getters
 * would otherwise build and cache.
 */
package nlk.code;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.StringTokenizer;

import nlk.base.ExtColor;
import nlk.base.ExtInsets;
import nlk.base.StyleSheet;
import nlk.util.CMapSettings;

public class CodeStyles {

    /**
     * Cached sheets for the node kinds; each stays null until its getter builds the default or a
     * matching line in the styles file sets it, and a later line with the same key replaces an
     * earlier one.
     */
    private static StyleSheet _classNodeStyles;
    private static StyleSheet _individualNodeStyles;
    private static StyleSheet _literalNodeStyles;
    private static StyleSheet _errLiteralNodeStyles;
    private static StyleSheet _rootNodeStyles;
    private static StyleSheet _propertyNodeStyles;
    /**
     * Built only by getInternalNodeLabelStyles; the styles file has no key that sets it.
     */
    private static StyleSheet _internalNodeLabelStyles;

    /**
     * Cached sheets for the connection kinds, set from the file or from defaults in the same way
     * as the node sheets.
     */
    private static StyleSheet _classConnectionsStyles;
    private static StyleSheet _classDefConnectionsStyles;
    private static StyleSheet _classHierarchyConnectionsStyles;
    private static StyleSheet _domainRangeConnectionsStyles;
    private static StyleSheet _equivalenceConnectionStyles;
    private static StyleSheet _propertyConnectionsStyles;
    private static StyleSheet _otherConnectionsStyles;

    /**
     * These three are filled only by their getters, because readCODEStyles recognises no key for
     * them.
     */
    private static StyleSheet _biDirectionalConnectionsStyles;
    private static StyleSheet _toFromConnectionsStyles;
    private static StyleSheet _noArrowsConnectionsStyles;

    /**
     * Helper class for reading Code styles for InternalConnections.
     * <p>
     * Line color (r g b transparent)
     * <br> Line Direction
     * <br> Line Style
     * <br> Line Thickness
     * <p>
     * Line Type
     */
    public static class ConnStyle {
        /**
         * Left without access modifiers so that setConnectionStyleValues can read them directly
         * when it copies them into a sheet.
         */
        ExtColor  _lineColor;
        Integer _lineDir;
        Integer _lineStyle;
        Integer _lineThick;
        Integer _lineType;

        /**
         * Stores the given objects as they are, without checks, so a null argument ends up as a
         * null value in the sheet.
         */
        public ConnStyle(ExtColor lineColor, Integer lineDir, Integer lineStyle,
                         Integer lineThick, Integer lineType) {
            _lineColor = lineColor;
            _lineDir = lineDir;
            _lineStyle = lineStyle;
            _lineThick = lineThick;
            _lineType = lineType;
        }
        /**
         * Expects eight whitespace-separated tokens: red, green, blue, transparency flag,
         * direction, style, thickness and type. For example, "0 0 0 false 5 1 1 2" gives opaque
         * black with direction 5, style 1, thickness 1 and type 2. A missing token throws
         * NoSuchElementException, and tokens beyond the eighth are ignored.
         */
        public ConnStyle(String str) {
            if (str == null) throw new IllegalArgumentException("Null str");
            StringTokenizer tk = new StringTokenizer(str);

            int lineR = Integer.parseInt(tk.nextToken());
            int lineG = Integer.parseInt(tk.nextToken());
            int lineB = Integer.parseInt(tk.nextToken());
            // The colour is transparent only when the token reads "true" in any letter case; any
            // other word means opaque.
            boolean lineTrans = tk.nextToken().toLowerCase().equals("true");
            _lineColor = new ExtColor(lineR, lineG, lineB);
            _lineColor.setTransparent(lineTrans);

            // Each remaining integer throws NumberFormatException if its token is not a whole
            // number, and readCODEStyles catches that per line.
            _lineDir = new Integer(tk.nextToken());
            _lineStyle = new Integer(tk.nextToken());
            _lineThick = new Integer(tk.nextToken());
            _lineType = new Integer(tk.nextToken());
        }
        /**
         * Joins the five values with "; " for logging.
         */
        public String toString() {
            return _lineColor + "; "+_lineDir+"; "+_lineStyle+"; "
                +_lineThick+"; "+_lineType;
        }
    }
    /**
     * Helper class for reading Code styles for InternalConcepts.
     * <p>
     * Font Name
     * <br> Font Size
     * <br> Font Style
     * <p>
     * Insets (t,l,b,r)
     * <p>
     * BackgroundColor
     * <br> LineColor
     * <p>
     * Border Thickness
     * <br> Line Type
     * <br> Border Shape
     */
    public static class NodeStyle {
        /**
         * Read directly by setConceptStyleValues; each field maps to one sheet key there.
         */
        String _fontName;
        Integer _fontSize;
        Integer _fontStyle;
        ExtInsets   _insets;
        ExtColor  _bkgColor;
        ExtColor  _bdrColor;
        Integer _bdrThick;
        Integer _bdrType;
        Integer _bdrShape;
        /**
         * Stores the arguments unchecked; getters build their default node sheets through this
         * constructor.
         */
        public NodeStyle(String fName, Integer fSize, Integer fStyle,
                         ExtInsets insets,
                         ExtColor bkgColor, ExtColor bdrColor,
                         Integer bdrTh, Integer bdrType, Integer bdrShape) {
            _fontName = fName;
            _fontSize = fSize;
            _fontStyle = fStyle;
            _insets = insets;
            _bkgColor = bkgColor;
            _bdrColor = bdrColor;
            _bdrThick = bdrTh;
            _bdrType = bdrType;
            _bdrShape = bdrShape;
        }

        /**
         * Expects eighteen whitespace-separated tokens in this order: font name, size and style;
         * four insets; a background colour as r g b plus transparency flag; a border colour in the
         * same form; and border thickness, type and shape. The defaults in getClassNodeStyles
         * would read "Verdana 12 0 4 4 4 4 233 243 245 false 0 0 0 false 1 2 2".
         */
        public NodeStyle(String str) {
            if (str == null) throw new IllegalArgumentException("Null str");
            StringTokenizer tk = new StringTokenizer(str);

            // The font name must be a single token, because a space inside it would shift every
            // later field and break parsing.
            _fontName = tk.nextToken();
            _fontSize = new Integer(tk.nextToken());
            _fontStyle = new Integer(tk.nextToken());

            // The file gives the insets as top, left, bottom, right, and they are passed to
            // ExtInsets in that same order.
            int inTop = Integer.parseInt(tk.nextToken());
            int inLeft = Integer.parseInt(tk.nextToken());
            int inBot = Integer.parseInt(tk.nextToken());
            int inRig = Integer.parseInt(tk.nextToken());
            _insets = new ExtInsets(inTop, inLeft, inBot, inRig);

            // As in ConnStyle, only the word "true", in any case, makes the colour transparent.
            int backR = Integer.parseInt(tk.nextToken());
            int backG = Integer.parseInt(tk.nextToken());
            int backB = Integer.parseInt(tk.nextToken());
            boolean backTrans = tk.nextToken().toLowerCase().equals("true");
            _bkgColor = new ExtColor(backR, backG, backB);
            _bkgColor.setTransparent(backTrans);

            int lineR = Integer.parseInt(tk.nextToken());
            int lineG = Integer.parseInt(tk.nextToken());
            int lineB = Integer.parseInt(tk.nextToken());
            boolean lineTrans = tk.nextToken().toLowerCase().equals("true");
            _bdrColor = new ExtColor(lineR, lineG, lineB);
            _bdrColor.setTransparent(lineTrans);

            // These three follow the second colour; if fewer than eighteen tokens are present,
            // NoSuchElementException is thrown here or earlier.
            _bdrThick = new Integer(tk.nextToken());
            _bdrType = new Integer(tk.nextToken());
            _bdrShape = new Integer(tk.nextToken());

        }

        /**
         * Prints the font triple, then the insets, colours and border values, separated by "; ".
         */
        public String toString() {
            return "('"+_fontName+", "+_fontSize+", "+_fontStyle+"); "
                +_insets+"; "+_bkgColor+"; "+_bdrColor+"; "+_bdrThick
                +"; "+_bdrType+"; "+_bdrShape;
        }
    }

    // Tries the known locations of the styles file, one after another
    static void init() {
        // Each attempt below is tried only when the one before it threw. A failure in the last
        // attempt reaches the outer catch, which logs it, so the method itself never throws.
        msgnoh("\n\nReading CODE styles");

	try {
	    // Styles packed in jar with this .class file
	    InputStream is = CodeStyles.class.getResourceAsStream("styles/codestyles.txt");
	    try {
		readCODEStyles(is);
		msg("CODE Styles FOUND in JAR location!");
	    } catch (Exception e) {
		msg("CODE Styles NOT FOUND in JAR location");
		// The application settings supply the working directory used by the next two attempts.
		CMapSettings settings =
		    (CMapSettings)CodeMod._mod._core.getAppSettings();
		try {
		    String path = settings.getWorkingDirectory();
		    path += File.separator;
		    msg("Trying "+path);
		    readCODEStyles(path);
		    msg("CODE Styles FOUND in Build location!"+path);
		} catch (Exception e1) {
		    msg("Styles file not in Build location:\n"+e1);
		    try {
			// This fallback builds its path from the working directory again before the relative
			// path is tried.
			readCODEStyles(settings.getWorkingDirectory()+File.separator);
			msg("CODE Styles FOUND in Mac Bundle location!!");
		    } catch (Exception e2) {
			msg("CODE Styles not in Mac Bundle location:\n"+e2);
			// This relative path is resolved against the process's current directory.
			readCODEStyles(".."+File.separator+"nlk"+File.separator+"code"
				       +File.separator+"styles"+File.separator);
			msg("CODE Styles FOUND in cvs location!!");
		    }
		}
	    }
	} catch (Exception e) {
	    msg("Coudn't find styles file:\n" +e);
	    e.printStackTrace();
	}
	msgnoh("\n\n");
    }

    /**
     * Wraps the stream in a reader that uses the platform's default charset and hands it to the
     * shared parser.
     */
    private static void readCODEStyles(InputStream is) throws Exception {
	BufferedReader inf = new BufferedReader( new InputStreamReader(is));
	readCODEStyles(inf);
    }
    /**
     * The path must already end with a separator, because the file name is appended to it
     * directly; a missing file throws FileNotFoundException to the caller.
     */
    private static void readCODEStyles(String path) throws Exception {
	String filename = "codestyles.txt";
	File file = new File(path+filename);
	BufferedReader inf = new BufferedReader(new FileReader(file));
	readCODEStyles(inf);
    }
    /**
     * Reads lines until end of input. Blank lines and lines starting with "//" are skipped, and
     * every other line is parsed as a key followed by a value. A bad line is logged and skipped,
     * so one faulty entry does not stop the others from loading. The reader is closed only after
     * the loop ends normally.
     */
    private static void readCODEStyles(BufferedReader inf) throws Exception {
	for (;;) {
	    String line = inf.readLine();
	    if (line == null) break;
	    line = line.trim();
	    if (line.equals("")) continue;
	    // The key is matched in lower case, so "ClassNode" and "classnode" select the same sheet.
	    String lcLine = line.toLowerCase();
	    if (lcLine.startsWith("//")) {
		continue;
	    }
	    try {
		// A line with no space gives -1 here, so substring throws and the catch below logs the
		// line as unparseable.
		int keyEndIndex = lcLine.indexOf(" ");
		String key = lcLine.substring(0, keyEndIndex);
		// The value comes from the original line rather than the lower-cased copy, which keeps the
		// case of the font name.
		String value = line.substring(keyEndIndex).trim();
		// Each recognised key parses its value first and only then creates a fresh sheet. A parse
		// failure therefore leaves the previous sheet for that key in place.
		if (key.equals("classnode")) {
		    NodeStyle cNodeStyle = new NodeStyle(value);
		    _classNodeStyles = new StyleSheet();
		    setConceptStyleValues(_classNodeStyles, cNodeStyle);
		    continue;
		}
		if (key.equals("individualnode")) {
		    NodeStyle iNodeStyle = new NodeStyle(value);
		    _individualNodeStyles = new StyleSheet();
		    setConceptStyleValues(_individualNodeStyles, iNodeStyle);
		    continue;
		}
		if (key.equals("literalnode")) {
		    NodeStyle lNodeStyle = new NodeStyle(value);
		    _literalNodeStyles = new StyleSheet();
		    setConceptStyleValues(_literalNodeStyles, lNodeStyle);
		    continue;
		}
		if (key.equals("errliteralnode")) {
		    NodeStyle lNodeStyle = new NodeStyle(value);
		    _errLiteralNodeStyles = new StyleSheet();
		    setConceptStyleValues(_errLiteralNodeStyles, lNodeStyle);
		    continue;
		}
		if (key.equals("rootnode")) {
		    NodeStyle rNodeStyle = new NodeStyle(value);
		    _rootNodeStyles = new StyleSheet();
		    setConceptStyleValues(_rootNodeStyles, rNodeStyle);
		    continue;
		}
		if (key.equals("propertynode")) {
		    NodeStyle pNodeStyle = new NodeStyle(value);
		    _propertyNodeStyles = new StyleSheet();
		    setConceptStyleValues(_propertyNodeStyles, pNodeStyle);
		    continue;
		}
		// The seven connection keys follow the same pattern as the six node keys above, using
		// ConnStyle instead.
		if (key.equals("classconnection")) {
		    ConnStyle cConnStyle = new ConnStyle(value);
		    _classConnectionsStyles = new StyleSheet();
		    setConnectionStyleValues( _classConnectionsStyles, cConnStyle);
		    continue;
		}
		if (key.equals("classdefconnection")) {
		    ConnStyle cConnStyle = new ConnStyle(value);
		    _classDefConnectionsStyles = new StyleSheet();
		    setConnectionStyleValues(_classDefConnectionsStyles, cConnStyle);
		    continue;
		}
		if (key.equals("equivalentconnection")) {
		    ConnStyle cConnStyle = new ConnStyle(value);
		    _equivalenceConnectionStyles = new StyleSheet();
		    setConnectionStyleValues(_equivalenceConnectionStyles, cConnStyle);
		    continue;
		}
		if (key.equals("classhierarchyconnection")) {
		    ConnStyle cConnStyle = new ConnStyle(value);
		    _classHierarchyConnectionsStyles = new StyleSheet();
		    setConnectionStyleValues( _classHierarchyConnectionsStyles, cConnStyle);
		    continue;
		}
		if (key.equals("domainrangeconnection")) {
		    ConnStyle cConnStyle = new ConnStyle(value);
		    _domainRangeConnectionsStyles = new StyleSheet();
		    setConnectionStyleValues( _domainRangeConnectionsStyles, cConnStyle);
		    continue;
		}
		if (key.equals("propertyconnection")) {
		    ConnStyle cConnStyle = new ConnStyle(value);
		    _propertyConnectionsStyles = new StyleSheet();
		    setConnectionStyleValues( _propertyConnectionsStyles, cConnStyle);
		    continue;
		}
		if (key.equals("otherconnection")) {
		    ConnStyle cConnStyle = new ConnStyle(value);
		    _otherConnectionsStyles = new StyleSheet();
		    setConnectionStyleValues( _otherConnectionsStyles, cConnStyle);
		    continue;
		}

		// Reached only when no key matched; the line is reported and ignored.
		msgnoh("Not yet processed style:\n" + line);
	    } catch (Exception e) {
		// Catches parse errors for this line only, so the loop goes on with the next line.
		msg("Couldn't parse style from:\n" + line +"\n"+ e.getMessage());
		e.printStackTrace();
	    }
	}
	// Closing happens only when the loop ends normally; an exception from readLine leaves the
	// method before this point.
	inf.close();

    }

        /////////////////////////////////////////////////////////////////////////
    //
    //                        DEFAULT STYLES
    //
    /////////////////////////////////////////////////////////////////////////


    /**
     * @return the default style sheet suitable for InternalNodes of type 'type'.
     * @throws Exception if 'type' is not a known node type
     */
    public static StyleSheet getNodeStyles(String type) throws Exception {
        // Matching is exact and case-sensitive. Four of the accepted strings, for example "things
        // which", all map to the class node sheet. A null type throws NullPointerException, and
        // any other string throws the checked Exception.
        if (type.equals("Class"))
            return getClassNodeStyles();
        else if (type.equals("individual"))
            return getIndividualNodeStyles();
        else if (type.equals("literal"))
            return getLiteralNodeStyles();
        else if (type.equals("AnyOfClass"))
            return getClassNodeStyles();
        else if (type.equals("things which"))
            return getClassNodeStyles();
        else if (type.equals("OneOfClass"))
            return getClassNodeStyles();
        else
            throw new Exception("Invalid node type");
    }

    /**
     * @return the current default style sheet suitable for regular Class
     * InternalNodes.
     */
    public static StyleSheet getClassNodeStyles() {
        // Builds the default only when neither an earlier call nor the styles file has set the
        // field, so values from the file take precedence.
        if (_classNodeStyles == null) {
            NodeStyle nodeStyle = new NodeStyle(
                                                "Verdana", new Integer(12), new Integer(0), // Font Info
                                                new ExtInsets(4,4,4,4), // Insets
                                                new ExtColor(233,243, 245), // Background Color
                                                new ExtColor(Color.black), // Line Color
                                                new Integer(1),new Integer(2),new Integer(2)); // Line Thickness, Type, Shape


            _classNodeStyles = new StyleSheet();
            setConceptStyleValues( _classNodeStyles, nodeStyle );
        }
        // Returns a new sheet so that callers can add or replace keys without changing the cached
        // one. The value objects themselves are shared with the cache.
        return copyStyleSheet(_classNodeStyles);
    }

    /**
     * @return the current default style sheet suitable for
     * individual InternalNodes.
     */
    public static StyleSheet getIndividualNodeStyles() {
        if (_individualNodeStyles == null) {
            NodeStyle nodeStyle = new NodeStyle(
                                                "Verdana", new Integer(12), new Integer(0), // Font Info
                                                new ExtInsets(4,4,4,4), // Insets
                                                new ExtColor(233,243, 245), // Background Color
                                                new ExtColor(Color.black), // Line Color
                                                new Integer(1),new Integer(2),new Integer(1)); // Line Thickness, Type, Shape


            _individualNodeStyles = new StyleSheet();
            setConceptStyleValues( _individualNodeStyles, nodeStyle );
        }
        return copyStyleSheet(_individualNodeStyles);
    }

    /**
     * @return the current default style sheet suitable for
     * literal InternalNodes.
     */
    public static StyleSheet getLiteralNodeStyles() {
        // The literal defaults build both colours from the same string argument and use line type
        // 1, whereas the class and individual defaults use black borders with type 2.
        if (_literalNodeStyles == null) {
            NodeStyle nodeStyle = new NodeStyle(
                                                "Verdana", new Integer(12), new Integer(0), // Font Info
                                                new ExtInsets(4,4,4,4), // Insets
                                                new ExtColor("1255"), // Background Color
                                                new ExtColor("1255"), // Line Color
                                                new Integer(1),new Integer(1),new Integer(1)); // Line Thickness, Type, Shape


            _literalNodeStyles = new StyleSheet();
            setConceptStyleValues( _literalNodeStyles, nodeStyle );
        }
        return copyStyleSheet(_literalNodeStyles);
    }

    /**
     * @return the current default style sheet suitable for
     * InternalNodes that hold erroneous literals.
     */
    public static StyleSheet getErrLiteralNodeStyles() {
        // Has the same defaults as getLiteralNodeStyles but its own cache, so the file can style
        // the two kinds differently through errliteralnode and literalnode.
        if (_errLiteralNodeStyles == null) {
            NodeStyle nodeStyle = new NodeStyle(
                                                "Verdana", new Integer(12), new Integer(0), // Font Info
                                                new ExtInsets(4,4,4,4), // Insets
                                                new ExtColor("1255"), // Background Color
                                                new ExtColor("1255"), // Line Color
                                                new Integer(1),new Integer(1),new Integer(1)); // Line Thickness, Type, Shape


            _errLiteralNodeStyles = new StyleSheet();
            setConceptStyleValues( _errLiteralNodeStyles, nodeStyle );
        }
        return copyStyleSheet(_errLiteralNodeStyles);
    }

    /**
     * @return the current default style sheet suitable for
     * root InternalNodes.
     */
    public static StyleSheet getRootNodeStyles() {
        // Differs from the class defaults in font style 1, a pink background (255, 204, 204) and
        // border thickness 3.
        if (_rootNodeStyles == null) {
            NodeStyle nodeStyle = new NodeStyle(
                                                "Verdana", new Integer(12), new Integer(1), // Font Info
                                                new ExtInsets(4,4,4,4), // Insets
                                                new ExtColor(255, 204, 204), // Background Color
                                                new ExtColor(Color.black), // Line Color
                                                new Integer(3),new Integer(2),new Integer(1)); // Line Thickness, Type, Shape


            _rootNodeStyles = new StyleSheet();
            setConceptStyleValues( _rootNodeStyles, nodeStyle );
        }
        return copyStyleSheet(_rootNodeStyles);
    }

    /**
     * @return the current default style sheet suitable for
     * property InternalNodes.
     */
    public static StyleSheet getPropertyNodeStyles() {
        // Uses smaller insets of 1 on each side and a red border.
        if (_propertyNodeStyles == null) {
            NodeStyle nodeStyle = new NodeStyle(
                                                "Verdana", new Integer(12), new Integer(0), // Font Info
                                                new ExtInsets(1,1,1,1), // Insets
                                                new ExtColor("1255"), // Background Color
                                                new ExtColor(Color.red), // Line Color
                                                new Integer(1),new Integer(1),new Integer(1)); // Line Thickness, Type, Shape


            _propertyNodeStyles = new StyleSheet();
            setConceptStyleValues( _propertyNodeStyles, nodeStyle );
        }
        return copyStyleSheet(_propertyNodeStyles);
    }

    /**
     * @return the current default style sheet suitable for
     * labels of InternalNodes.
     */
    public static StyleSheet getInternalNodeLabelStyles() {
        // No file key sets this sheet, so it always holds these built-in values.
        if (_internalNodeLabelStyles == null) {
	    _internalNodeLabelStyles = new StyleSheet();
	    // Black made transparent gives the label no visible background fill.
	    ExtColor c = new ExtColor(0,0,0);
	    c.setTransparent(true);
	    _internalNodeLabelStyles.put(
		"nlk.base.graphicalconcept.background.color",c);
	    _internalNodeLabelStyles.put(
		"nlk.base.graphicalconcept.border.has.shadow", new Boolean(false));
	    _internalNodeLabelStyles.put(
		"nlk.base.graphicalconcept.line.type", new Integer(1));
	    // Both width and height are stored as -1 here, unlike the node sheets, which set no size
	    // at all.
	    _internalNodeLabelStyles.put(
		"nlk.base.graphicalconcept.width", new Integer(-1));
	    _internalNodeLabelStyles.put(
		"nlk.base.graphicalconcept.height", new Integer(-1));
	    _internalNodeLabelStyles.put(
		"nlk.base.graphicalconcept.insets",
		new ExtInsets(4, 4, 4, 4));
	    _internalNodeLabelStyles.put(
		"nlk.base.graphicalconcept.text.color",
		new ExtColor(Color.black));
	    _internalNodeLabelStyles.put(
	   	"nlk.base.graphicalconcept.text.font.name",
		"Verdana");
	    _internalNodeLabelStyles.put(
		"nlk.base.graphicalconcept.text.font.size",
		new Integer(12));
	    _internalNodeLabelStyles.put(
		"nlk.base.graphicalconcept.text.font.style",
		new Integer(0));
	    _internalNodeLabelStyles.put(
		"nlk.base.graphicalconcept.text.horizontal_alignment",
		new Integer(1));
            _internalNodeLabelStyles.put(
                "nlk.base.graphicalconcept.text.vertical_alignment",
                new Integer(1));
            _internalNodeLabelStyles.put(
                "nlk.base.graphicalconcept.text.drawing_mode",
                new Integer(1));

        }
        return copyStyleSheet(_internalNodeLabelStyles);
    }

    /**
     * @return the current default style sheet suitable for
     * bidirectional connections.
     */
    public static StyleSheet getBiDirectionalConnectionsStyles() {
        // The connection getters below share one pattern: build once with fixed values, cache, and
        // return a copy. They differ only in colour, direction, style, thickness and type.
        if (_biDirectionalConnectionsStyles== null) {
            _biDirectionalConnectionsStyles = new StyleSheet();
            setConnectionStyleValues(
                _biDirectionalConnectionsStyles, new ExtColor(Color.black),
                new Integer(3), new Integer(1), new Integer(1), new Integer(2));
        }
        return copyStyleSheet(_biDirectionalConnectionsStyles);
    }
    /**
     * Has the same values as getClassConnectionsStyles but a separate cache, and no file key sets
     * it.
     */
    public static StyleSheet getToFromConnectionsStyles(){

        if (_toFromConnectionsStyles== null) {
            _toFromConnectionsStyles = new StyleSheet();
            setConnectionStyleValues(
                _toFromConnectionsStyles, new ExtColor(Color.black),
                new Integer(5), new Integer(1), new Integer(1), new Integer(2));
        }
        return copyStyleSheet(_toFromConnectionsStyles);
    }
    /**
     * Differs from getToFromConnectionsStyles only in a direction value of 4 instead of 5.
     */
    public static StyleSheet getNoArrowsConnectionsStyles(){

        if (_noArrowsConnectionsStyles== null) {
            _noArrowsConnectionsStyles = new StyleSheet();
            setConnectionStyleValues(
                _noArrowsConnectionsStyles, new ExtColor(Color.black),
                new Integer(4), new Integer(1), new Integer(1), new Integer(2));
        }
        return copyStyleSheet(_noArrowsConnectionsStyles);
    }

    public static StyleSheet getClassConnectionsStyles(){

        if (_classConnectionsStyles== null) {
            _classConnectionsStyles = new StyleSheet();
            setConnectionStyleValues(
                _classConnectionsStyles, new ExtColor(Color.black),
                new Integer(5), new Integer(1), new Integer(1), new Integer(2));
        }
        return copyStyleSheet(_classConnectionsStyles);
    }
    /**
     * Uses style 3 and thickness 3 where the plain class connection uses 1 and 1.
     */
    public static StyleSheet getClassDefConnectionStyles(){
        if (_classDefConnectionsStyles== null) {
            _classDefConnectionsStyles = new StyleSheet();
            setConnectionStyleValues(
                _classDefConnectionsStyles, new ExtColor(Color.black),
                new Integer(5), new Integer(3), new Integer(3), new Integer(2));
        }
        return copyStyleSheet(_classDefConnectionsStyles);

    }
    /**
     * Matches the class-definition defaults except for a red line colour.
     */
    public static StyleSheet getEquivalenceConnectionStyles(){
        if (_equivalenceConnectionStyles== null) {
            _equivalenceConnectionStyles = new StyleSheet();
            setConnectionStyleValues(
                _equivalenceConnectionStyles, new ExtColor(Color.red),
                new Integer(5), new Integer(3), new Integer(3), new Integer(2));
        }
        return copyStyleSheet(_equivalenceConnectionStyles);

    }
    public static StyleSheet getPropertyConnectionsStyles(){
        if (_propertyConnectionsStyles== null) {
            _propertyConnectionsStyles = new StyleSheet();
            setConnectionStyleValues(
                _propertyConnectionsStyles, new ExtColor(Color.black),
                new Integer(5), new Integer(1), new Integer(1), new Integer(2));
        }
        return copyStyleSheet(_propertyConnectionsStyles);
    }
    /**
     * Uses a dark grey line of 70, 70, 70 instead of black.
     */
    public static StyleSheet getOtherConnectionsStyles(){
        if (_otherConnectionsStyles== null) {
            _otherConnectionsStyles = new StyleSheet();
            setConnectionStyleValues(
                _otherConnectionsStyles,
                new ExtColor(70,70,70),
                new Integer(5), new Integer(1), new Integer(1), new Integer(2));
        }
        return copyStyleSheet(_otherConnectionsStyles);
    }
    /**
     * Uses thickness 2 and type 4 where most connection defaults use 1 and 2.
     */
    public static StyleSheet getDomainRangeConnectionsStyles(){
        if (_domainRangeConnectionsStyles== null) {
            _domainRangeConnectionsStyles = new StyleSheet();
            setConnectionStyleValues(
                _domainRangeConnectionsStyles,
                new ExtColor(Color.black),
                new Integer(5), new Integer(1), new Integer(2), new Integer(4));
        }
        return copyStyleSheet(_domainRangeConnectionsStyles);
    }
    /**
     * Has the same defaults as class connections, but the classhierarchyconnection key in the file
     * can change it independently.
     */
    public static StyleSheet getClassHierarchyConnectionsStyles(){
        if (_classHierarchyConnectionsStyles== null) {
            _classHierarchyConnectionsStyles = new StyleSheet();
            setConnectionStyleValues( _classHierarchyConnectionsStyles,
                                      new ExtColor(Color.black),
                                      new Integer(5), new Integer(1), new Integer(1), new Integer(2));
        }
        return copyStyleSheet(_classHierarchyConnectionsStyles);
    }


    ///////////////////////////////////////////////////////////////////////////
    //
    //
    //                 UTILITY METHODS
    //
    ///////////////////////////////////////////////////////////////////////////



    private static void setConceptStyleValues(StyleSheet sheet,
                                              NodeStyle nodeStyle) {
        // Checks both arguments before any key is written, so a null never leaves the sheet half
        // filled.
        if ( sheet == null ) {
            throw new IllegalArgumentException("Null StyleSheet");
        }
        if ( nodeStyle == null ) {
            throw new IllegalArgumentException("Null NodeStyle");
        }

        // Unpacks the parsed style into the flat overload, which holds the one list of node keys.
        setConceptStyleValues(sheet,nodeStyle._fontName,
                              nodeStyle._fontSize,nodeStyle._fontStyle,
                              nodeStyle._insets,nodeStyle._bkgColor,
                              nodeStyle._bdrColor,nodeStyle._bdrThick,
                              nodeStyle._bdrType,nodeStyle._bdrShape);

    }

    /**
     * Writes nine keys into the sheet and overwrites any existing values under them. It does not
     * check the values, so a null argument is stored as given.
     */
    private static void setConceptStyleValues(StyleSheet sheet,
                                              String fontName, Integer fontSize, Integer fontStyle,
                                              ExtInsets insets,
                                              ExtColor bkgColor, ExtColor bdrColor,
                                              Integer bdrThickness, Integer bdrType, Integer bdrShape
                                              ) {
        if ( sheet == null ) {
            throw new IllegalArgumentException("Null stylesheet");
        }
        sheet.put("nlk.base.graphicalconcept.text.font.name", fontName);
        sheet.put("nlk.base.graphicalconcept.text.font.size", fontSize);
        sheet.put("nlk.base.graphicalconcept.text.font.style", fontStyle);

        sheet.put("nlk.base.graphicalconcept.insets", insets );

        sheet.put("nlk.base.graphicalconcept.background.color",bkgColor);

        sheet.put("nlk.base.graphicalconcept.line.color", bdrColor);
        sheet.put("nlk.base.graphicalconcept.line.thickness",bdrThickness);
        sheet.put("nlk.base.graphicalconcept.line.type",bdrType);
        sheet.put("nlk.base.graphicalconcept.border.shape",bdrShape);

    }

    /**
     * Checks both arguments, then unpacks the ConnStyle into the five-value overload below.
     */
    private static void setConnectionStyleValues(StyleSheet sheet,
                                                 ConnStyle connStyle) {
        if ( sheet == null ) {
            throw new IllegalArgumentException("Null StyleSheet");
        }
        if ( connStyle == null ) {
            throw new IllegalArgumentException("Null ConnStyle");
        }

        setConnectionStyleValues(sheet,connStyle._lineColor,
                                 connStyle._lineDir,
                                 connStyle._lineStyle,
                                 connStyle._lineThick,
                                 connStyle._lineType);

    }


    /**
     * Writes the five connection keys, overwriting earlier values; the values are not checked.
     */
    private static void setConnectionStyleValues(StyleSheet sheet,
                                                 ExtColor lineColor, Integer lineDirection,
                                                 Integer lineStyle, Integer lineThickness,
                                                 Integer lineType) {

        if ( sheet == null ) {
            throw new IllegalArgumentException("Null stylesheet");
        }
        sheet.put("nlk.base.graphicalconnection.line.color", lineColor);
        sheet.put("nlk.base.graphicalconnection.direction", lineDirection);
        sheet.put("nlk.base.graphicalconnection.line.style", lineStyle );
        sheet.put("nlk.base.graphicalconnection.line.thickness", lineThickness );
        sheet.put("nlk.base.graphicalconnection.line.type", lineType);

    }


    // copies all entries into a new sheet; the values themselves are shared
    private static StyleSheet copyStyleSheet( StyleSheet sS) {
        // Walks getAllKeys, so every key in the source sheet appears in the copy. Mutating a
        // shared value such as an ExtColor would therefore also change the cached sheet.
        StyleSheet copiedSheet = new StyleSheet();
        Enumeration e = sS.getAllKeys();
        while ( e.hasMoreElements() ) {
            String key = (String)e.nextElement();
            copiedSheet.put(key, sS.get(key) );
        }
        return copiedSheet;
    }


    /**
     * Prints one line per key, tab-separated from its value, under a heading naming the sheet. A
     * null value would throw when toString is called on it.
     */
    public static void dumpStyleSheet(StyleSheet s, String which) {
        msgnoh("Style Sheet: "+ which);
        Enumeration e = s.getKeys();
        while ( e.hasMoreElements() ) {
            String key = (String)e.nextElement();
            Object o = s.get(key);
            msgnoh("   "+key+":\t"+o.toString());
        }
    }


    /**
     * Prefixes output with "CodeStyle: " to mark messages from this class.
     */
    private static void msg(String s) {
        System.out.println("CodeStyle: " + s);
    }
    /**
     * Prints the text as given, with no prefix, for headings and dumped sheets.
     */
    private static void msgnoh(String s) {
        System.out.println(s);
    }
}
