/*
 * Reads an XML service description into a CmapService tree using Commons Digester. Both parse
 * methods install the same rules on a new Digester and return the root object built from the
 * cmapservice element.
 */
package nlk.code.layout;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

/**
 * This class parses cmapservice data using the
 * Jakarta Commons Digester package.
 */
public class ServiceParser 
{

    /**
     * Attributes of each element are copied onto bean properties of the same name. menu elements
     * become Menu objects passed to addMenu. option elements become Option objects, and each
     * nested value becomes a Value passed to that option's addValue.
     */
    private void addRules(Digester digester) 
    {
        // don't validate against the DTD
        digester.setValidating(false);
        
        // Add entry point
        digester.addObjectCreate("cmapservice", CmapService.class);
        digester.addSetProperties("cmapservice");
        
        digester.addObjectCreate("cmapservice/menu",Menu.class);
        digester.addSetProperties("cmapservice/menu");
        digester.addSetNext("cmapservice/menu", "addMenu");
            
		digester.addObjectCreate("cmapservice/option",Option.class);
		digester.addSetProperties("cmapservice/option");
		
		digester.addObjectCreate("cmapservice/option/value",Value.class);
		digester.addSetProperties("cmapservice/option/value");
		digester.addSetNext("cmapservice/option/value", "addValue");
        
		// Set-next acts when the option element ends, so the Option handed to addOption already
		// holds all its values.
		digester.addSetNext("cmapservice/option", "addOption");
    }

    public CmapService parse(String fileName) throws IOException, SAXException 
    {
        Digester digester = new Digester();
        addRules(digester);
        CmapService service = (CmapService) digester.parse(fileName);

        System.out.println("Done.");
        return service;
    }
    

    public CmapService parse(InputStream istream) throws IOException, SAXException 
    {
        Digester digester = new Digester();
        addRules(digester);
        CmapService service = (CmapService) digester.parse(istream);

        System.out.println("Done.");
        return service;
    }
    

    /**
     * Parses LayoutOptions.xml from the current working directory. Any exception is swallowed, so
     * the final message prints whether or not parsing worked.
     */
    public static void main(String[] args) 
    {

        ServiceParser parser = new ServiceParser();
        try
        {
	        parser.parse("LayoutOptions.xml");
        }
        catch (Exception e)
        {
        }
        System.out.println("Done.");

    }

}
