package nlk.cmapToGraph;

import nlk.base.StyleSheet;

/**
 * Wraps a StyleSheet object so its contents can be
 * included in a Graph Edge's object. Even when the StyleSheet
 * is null, CmapConnInfo.getStyleSheet() returns a non-null
 * StyleSheet object.
 */
public class CmapConnInfo implements HasStyleSheet
{
   StyleSheet _ss;
   /**
    * @param ss A StyleSheet object: can be null.
    */
   public CmapConnInfo(StyleSheet ss)
   {
      // A null sheet is swapped for an empty one here, so getStyleSheet callers never need a null
      // check.
      _ss = ss == null ? new StyleSheet() : ss;
   }

   /**
    * Returns a non-null StyleSheet ref.
    */
   public StyleSheet getStyleSheet()
   {
      return _ss;
   }
}
