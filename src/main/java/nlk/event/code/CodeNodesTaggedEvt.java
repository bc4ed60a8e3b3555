/*
 * Subtype of CMapEntityModifiedEvt that adds no state of its own; its three constructors only
 * forward a module, or null, and an optional undoable flag to the parent.
 */
package nlk.event.code;

import core.base.Module;

import nlk.event.cmap.CMapEntityModifiedEvt;

public class CodeNodesTaggedEvt extends CMapEntityModifiedEvt {

   /**
    * The no-argument form hands a null module to the parent.
    */
   public CodeNodesTaggedEvt() {
      super(null);
   }
   
   public CodeNodesTaggedEvt(Module module) {
      super(module);
   }

   public CodeNodesTaggedEvt(Module module, boolean undoable) {
      super(module, undoable);
   }
   
}
