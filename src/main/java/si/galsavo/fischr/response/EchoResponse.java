/*
 * SAX handler that gathers the text inside EchoResponse elements into response. startElement
 * raises a flag, characters appends while it is up, and endElement lowers it. response stays null
 * if no such text arrives and is never reset, so a second parse with the same instance appends to
 * the earlier text.
 */
package si.galsavo.fischr.response;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EchoResponse extends DefaultHandler {
	
    /**
     * True only between the start and end tags of EchoResponse.
     */
    private boolean isEchoResponse;
	
	private String response;
	
	public EchoResponse() {
		
	}
	
	public String getResponse() {
		return response;
	}
	
	public void setResponse(String response) {
		this.response = response;
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qname, Attributes atts) throws SAXException {
		// Matching uses localName, which SAX fills in only when the parser is namespace-aware.
		if(localName.equals("EchoResponse")) {
			isEchoResponse = true;
		}
	}
		
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if(localName.equals("EchoResponse")) {
            isEchoResponse = false;
        }
	}
	
	    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if(isEchoResponse) {
        	// The parser may hand the text over in several chunks; each is appended.
        	response = (response == null ? "" : response) + new String(ch, start, length);
        }
    }
	
}
