/*
 * SAX handler that reads a business-premises reply. startElement raises a flag per known element
 * name, characters appends text to the matching field while the flag is up, and endElement lowers
 * it. isValid then requires the root, a message id and timestamp, and no error code or message.
 * Fields and the root flag are never reset, so an instance serves one parse.
 */
package si.galsavo.fischr.response;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a PoslovniProstorOdgovor reply; validPoslovniProstorOdgovor records that root
 * element.
 */
public class PoslovniProstorResponse extends DefaultHandler {
		
	private boolean validPoslovniProstorOdgovor = false;
	
    private boolean isIdPoruke;
    private boolean isDatumVrijeme;
    private boolean isSifraGreske;
    private boolean isPorukaGreske;
    
    private String idPoruke = null;
	private String datumVrijeme = null;
	
	private String sifraGreske = null;
	private String porukaGreske = null;
	
	public PoslovniProstorResponse() {
		
	}
	
	/**
	 * Example: a reply with IdPoruke and DatumVrijeme but also a PorukaGreske fails, as does one
	 * missing DatumVrijeme.
	 */
	public boolean isValid() {
		if(validPoslovniProstorOdgovor && idPoruke != null && datumVrijeme != null && 
				sifraGreske == null && porukaGreske == null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Null unless a PorukaGreske element carried text.
	 */
	public String getErrorMessage() {
		return porukaGreske;
	}
	
	/**
	 * Null unless a SifraGreske element carried text.
	 */
	public String getErrorCode() { return sifraGreske; }
	
	@Override
	public void startElement(String namespaceURI, String localName, String qname, Attributes atts) throws SAXException {
		// Matched by localName at any depth, which requires a namespace-aware parser.
		if(localName.equals("PoslovniProstorOdgovor")) {
			validPoslovniProstorOdgovor = true;
		}
        if(localName.equals("IdPoruke")) { isIdPoruke = true; }
        if(localName.equals("DatumVrijeme")) { isDatumVrijeme = true; }
        if(localName.equals("SifraGreske")) { isSifraGreske = true; }
        if(localName.equals("PorukaGreske")) { isPorukaGreske = true; }
	}
		
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
        // Only the per-field flags are lowered. The root flag stays set.
        if(localName.equals("IdPoruke")) { isIdPoruke = false; }
        if(localName.equals("DatumVrijeme")) { isDatumVrijeme = false; }
        if(localName.equals("SifraGreske")) { isSifraGreske = false; }
        if(localName.equals("PorukaGreske")) { isPorukaGreske = false; }
	}
	
	    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // The parser may hand one element's text over in several chunks; each is appended.
        if(isIdPoruke) { idPoruke = (idPoruke == null ? "" : idPoruke) + new String(ch, start, length); }
        // Values are stored untrimmed, so whitespace inside an element becomes part of them.
        if(isDatumVrijeme) { datumVrijeme = (datumVrijeme == null ? "" : datumVrijeme) + new String(ch, start, length); }
        if(isSifraGreske) { sifraGreske = (sifraGreske == null ? "" : sifraGreske) + new String(ch, start, length); }
        if(isPorukaGreske) { porukaGreske = (porukaGreske == null ? "" : porukaGreske) + new String(ch, start, length); }
    }
	
}
