/*
 * Reads a billing response from the XML stream into a single Catalog. A msg tag supplies its text,
 * numeric type and url, and each multichoice tag becomes a BillingItem collected into its items.
 * update walks the parser's events while a stack of open tag names tracks nesting, then dispatches
 * the catalog with END to listeners; this happens even after a parse error has been reported
 * through notifyError.
 */
package app.de;

import java.io.InputStream;
import java.util.Stack;
import java.util.Vector;

public final class BillingResponseParser extends StreamScreen
{
    public BillingResponseParser(InputStream _stream)
    {
        super(_stream);
    }

    public final void update()
    {
        // Stays null until a msg tag is seen, and a later msg tag replaces it.
        Catalog catalog = null;
        Vector choices = new Vector();
        // Holds the names of open tags; the event that closes the outermost tag leaves it empty.
        Stack stack = new Stack();
        try
        {
            XmlParser szml = new XmlParser();
            szml.setInput(stream, "UTF-8");
            szml.next();
            // Type 2 events open a tag and push its name, type 3 events close one and pop it, and
            // type 0 only advances; the loop ends on type 1.
            while(szml.eventType != 1) 
            {
                if(szml.eventType == 0)
                    szml.next();
                else
                if(szml.eventType == 2)
                {
                    String tag = szml.name;
                    stack.push(tag);
                    // A discovery tag is only pushed and passed over, and its attributes are not
                    // read.
                    if(tag.equals("discovery"))
                        szml.next();
                    else
                    {
                    if(tag.equals("msg"))
                    {
                        Debug.logLine((new StringBuffer()).append("--- Tag MESSAGE is present ---").toString());
                        catalog = new Catalog();
                        int attrCount = szml.attributeCount;
                        for(int i = 0; i < attrCount; i++)
                        {
                            if(szml.getAttributeName(i) != null)
                            {
                                String attrName;
                                if((attrName = szml.getAttributeName(i)).equals("text"))
                                    catalog.text = szml.getAttributeValue(i);
                                else
                                    if(attrName.equals("type"))
                                    {
                                        try
                                        {
                                            // When parsing throws NumberFormatException, the type
                                            // falls back to 1.
                                            catalog.type = ImageUtil.parseIntStrict(szml.getAttributeValue(i));
                                        }
                                        catch(NumberFormatException e1)
                                        {
                                            catalog.type = 1;
                                        }
                                    } else
                                    {
                                        
                                        if(attrName.equals("url"))
                                        {                                        	
                                            // The url attribute is stored in the catalog's title
                                            // field.
                                            catalog.title = szml.getAttributeValue(i);
                                        } else
                                        if(attrName.equals("browserhandover"))
                                            szml.getAttributeValue(i).equals("true");
                                    }
                            }
                            Debug.logLine((new StringBuffer()).append("--- Attribute: ").append(szml.getAttributeName(i)).append(" Value: ").append(szml.getAttributeValue(i)).append(" ---").toString());
                          
                        }

                    
                    } else
                    if(tag.equals("multichoice"))
                    {
                       // parseChoice returns null when the tag lacks text or url, and that result
                       // is added as it is.
                       BillingItem pos= parseChoice(szml);
                       choices.addElement(pos);
                      
                    }
                    szml.next();
                    }
                } else
                if(szml.eventType == 3)
                {
                    stack.pop();
                    // When the outermost tag closes, skip is used instead of next.
                    if(stack.isEmpty())
                        szml.skip();
                    else
                        szml.next();
                }
            }
        }
        catch(Exception e)
        {
            // The error is reported with a description, and control then falls through to the
            // dispatch below.
            notifyError("BillingCommand.execute ",
            		new ErrorInfo(
            				this,e,
            				describeError((Throwable) e, (Object) null)
            				));
            e.printStackTrace();
           
        }
       
	    catalog.items = choices;
	    dispatch(catalog, "END");
        
    }

    /**
     * Builds an item from the current tag's attributes. browserhandover is true only for the exact
     * value true, and a repeated attribute keeps its last value. Returns null unless both text and
     * url are present.
     */
    private BillingItem parseChoice(XmlParser szml)
    {
    	String text = null;
    	String url = null;
    	BillingItem pos = null;
        boolean isBrowserhandover=false;
        int attribs = szml.attributeCount;
        
    	for (int j = 0; j < attribs; j++) 
    	{
    		if (szml.getAttributeName(j) != null) {
    			String an;
    			
    			
    			if ((an = szml.getAttributeName(j)).equals("text")) {
    				text = szml.getAttributeValue(j);
    				
    			} else if (an.equals("url")) 
    			{
    				url = szml.getAttributeValue(j);    				
    			}
    			else if (an.equals("browserhandover")) 
    			{
    				isBrowserhandover = szml.getAttributeValue(j).equals("true");    				
    			}
    		}
    	}
    	if ((text != null) && (url != null)) {
    		BillingItem att;
    		att = new BillingItem(text, url,isBrowserhandover);
    		pos = att;
    	}

        return pos;
    }

}
