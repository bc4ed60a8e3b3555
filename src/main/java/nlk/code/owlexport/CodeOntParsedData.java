/*
 * Two public methods accept an argument and do nothing; a private helper prints messages prefixed
 * with the class name.
 */
package nlk.code.owlexport;

public class CodeOntParsedData  {
  
  public void addOntHeaderData ( Object arg ){
  }
  
  public void addCmapParsedData ( Object arg ){
  }
  
  private static void msg( String s ) {
    msgnoh( "CodeOntParsedData: "+ s );
  }
  
  private static void msgnoh( String s ) {
    System.out.println( s );
  }
}
