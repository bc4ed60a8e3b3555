/*
 * Holds graph layout attributes as strings with defaults, plus fixed arrays listing the allowed
 * choices for some of them. An object is built either empty, keeping every default, or from a
 * Hashtable of attribute names to values. It is then read or changed through getters and setters,
 * or directly, since every field is public.
 */
package nlk.code.layout;

import java.util.Enumeration;
import java.util.Hashtable;

public class LayoutSettings
{
	public String ranksep = "0.25";
	public String center = "true";
	public String rankdir = "TB";
	public String fixedsize="true";
	public String mode="ipsep";
	public String model="subset";
	public String orientation="landscape";
	public String overlap="false";
	public String splines="false";
	public String pack="scale";
	public String scale="100";
	/**
	 * Timeout is the only numeric field and has neither an accessor nor a Hashtable key, so it
	 * changes only by assigning the field directly.
	 */
	public int timeout = 30;
	public String algorithm = "dot";
	public String[] algorithmOptions= { "dot", "neato", "circo", "twopi" };
	public String[] splinesOptions={"false","true"};
	/**
	 * Entries in the rankdir and overlap option arrays pair a value with a readable label,
	 * separated by "|"; the part before the bar has the same form as the field default, for
	 * example "TB".
	 */
	public String[] rankdirOptions={"TB|Top to Bottom","LR|Left to Right","BT|Bottom to Top","RL|Right to Left"};
	public String[] modeOptions={"ipsep","major","KK","hier"};
	public String[] modelOptions={"subset","circuit"};
	public String[] overlapOptions={"true|retain overlaps",
				       "scale|overlaps are removed by uniformly scaling in x and y",
					"scalexy|x and y are separately scaled to remove overlaps",
				       "orthoxy|overlaps are moved by optimizing two constraint problems, one for the x axis and one for the y.",
				       "orthoyx|overlaps are moved by optimizing two constraint problems, one for the x axis and one for the y.",
				       "ortho|the technique is similar to \"orthoxy\" except a heuristic is used to reduce the bias between the two passes.",
				       "ortho_yx|the technique is the same as \"ortho\", except the roles of x and y are reversed.",
				       "portho|except only pseudo-orthogonal ordering is enforced",
				       "porthoxy|except only pseudo-orthogonal ordering is enforced",
				       "portho_yx|except only pseudo-orthogonal ordering is enforced",
				       "compress|the layout will be scaled down as much as possible without introducing any overlaps",
				       "ipsep|if the layout is done by neato with mode=\"ipsep\", the overlap removal constraints are incorporated into the layout algorithm itself.",
					"vpsc|if the layout is done by neato with mode=\"ipsep\", overlap removal is similarly to \"ortho\", except quadratic optimization is used to minimize node displacement."};
	public LayoutSettings()
	{
	}
	/**
	 * Copies recognised entries of atts over the defaults. Each key is tested on its own, so the
	 * Hashtable's iteration order does not matter. Only center, algorithm, ranksep, rankdir, mode,
	 * model, overlap and scale are recognised; any other key, such as fixedsize or splines, is
	 * ignored and that field keeps its default. Values are not checked against the option arrays.
	 */
	public LayoutSettings(Hashtable atts)
	{
		Enumeration keys = atts.keys();
		while (keys.hasMoreElements())
		{
			String key = (String) keys.nextElement();
			// Key and value are both cast to String, so a non-String entry throws
			// ClassCastException here rather than being skipped.
			String value = (String)atts.get(key);
			if (key.equals("center"))
			{
				center = value;
			}
			else if (key.equals("algorithm"))
			{
				algorithm = value;
			}
			else if (key.equals("ranksep"))
			{
				ranksep = value;
			}
			else if (key.equals("rankdir"))
			{
				rankdir = value;
			}
			else if (key.equals("mode"))
			{
				mode = value;
			}
			else if (key.equals("model"))
			{
				model = value;
			}
			else if (key.equals("overlap"))
			{
				overlap = value;
			}
			else if (key.equals("scale"))
			{
				scale = value;
			}
		}
	}

	/**
	 * The accessors below store and return the reference exactly as given, with no validation;
	 * passing null replaces the default with null.
	 */
	public String getRanksep() {
		return ranksep;
	}
	public void setRanksep(String aRanksep) {
		ranksep = aRanksep;
	}
	public String getCenter() {
		return center;
	}
	public void setCenter(String aCenter) {
		center = aCenter;
	}

	public String getRankdir() {
		return rankdir;
	}
	public void setRankdir(String aRankdir) {
		rankdir = aRankdir;
	}
	public String getFixedsize() {
		return fixedsize;
	}
	public void setFixedsize(String aFixedsize) {
		fixedsize = aFixedsize;
	}
	public String getMode() {
		return mode;
	}
	public void setMode(String aMode) {
		mode = aMode;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String aModel) {
		model = aModel;
	}
	public String getOrientation() {
		return orientation;
	}
	public void setOrientation(String aOrientation) {
		orientation = aOrientation;
	}
	public String getAlgorithm() {
		return algorithm;
	}
	public void setAlgorithm(String aAlgorithm) {
		algorithm = aAlgorithm;
	}
	public String getSplines() {
		return splines;
	}
	public void setSplines(String aSplines) {
		splines = aSplines;
	}
	public String getOverlap() {
		return overlap;
	}
	public void setOverlap(String aOverlap) {
		overlap = aOverlap;
	}
	public String getScale() {
		return scale;
	}
	public void setScale(String aScale) {
		scale = aScale;
	}
}
