/*
 * SAX handler that reads a RacunOdgovor reply and its Jir value. startElement raises a flag per
 * known element name, characters appends text into the matching field while the flag is up, and
 * endElement lowers it. isValid requires the root, message id, timestamp and Jir, and no error
 * code or message. Nothing is reset between parses, so a reused instance keeps and extends earlier
 * values.
 */
package si.galsavo.fischr.response;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RacunResponse extends DefaultHandler {
	
	/**
	 * Set when any RacunOdgovor element starts and never cleared.
	 */
	private boolean validRacunOdgovor = false;
	
    private boolean isIdPoruke;
    private boolean isDatumVrijeme;
    private boolean isSifraGreske;
    private boolean isPorukaGreske;
    private boolean isJIR;
    
    private String idPoruke = null;
	private String datumVrijeme = null;
	
	private String sifraGreske = null;
	private String porukaGreske = null;
	
	private String jir = null;
	
	public RacunResponse() {
		
	}
	
	/**
	 * Example: a reply with IdPoruke, DatumVrijeme and Jir is valid; adding SifraGreske or
	 * dropping Jir makes it invalid.
	 */
	public boolean isValid() {
		if(validRacunOdgovor && idPoruke != null && datumVrijeme != null && 
				sifraGreske == null && porukaGreske == null &&
				jir != null) {
			return true;
		}
		return false;
	}
	
	public String getErrorMessage() {
		return porukaGreske;
	}
	
	/**
	 * Null when no Jir text arrived, which also makes isValid false.
	 */
	public String getJIR() {
		return jir;
	}
	
	public String getErrorCode() { return sifraGreske; }
	
	@Override
	public void startElement(String namespaceURI, String localName, String qname, Attributes atts) throws SAXException {
		if(localName.equals("RacunOdgovor")) {
			validRacunOdgovor = true;
		}
        if(localName.equals("IdPoruke")) { isIdPoruke = true; }
        if(localName.equals("DatumVrijeme")) { isDatumVrijeme = true; }
        if(localName.equals("SifraGreske")) { isSifraGreske = true; }
        if(localName.equals("PorukaGreske")) { isPorukaGreske = true; }
        // The match is case-sensitive, so "JIR" or "jir" would not be captured.
        if(localName.equals("Jir")) { isJIR = true; }
	}
		
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
        if(localName.equals("IdPoruke")) { isIdPoruke = false; }
        if(localName.equals("DatumVrijeme")) { isDatumVrijeme = false; }
        if(localName.equals("SifraGreske")) { isSifraGreske = false; }
        if(localName.equals("PorukaGreske")) { isPorukaGreske = false; }
        // Root flag is not lowered when RacunOdgovor closes.
        if(localName.equals("Jir")) { isJIR = false; }
	}
	
	    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // The parser may hand one element's text over in several chunks; each is appended.
        if(isIdPoruke) { idPoruke = (idPoruke == null ? "" : idPoruke) + new String(ch, start, length); }
        // Text is appended untrimmed, so whitespace inside an element is kept in the value.
        if(isDatumVrijeme) { datumVrijeme = (datumVrijeme == null ? "" : datumVrijeme) + new String(ch, start, length); }
        if(isSifraGreske) { sifraGreske = (sifraGreske == null ? "" : sifraGreske) + new String(ch, start, length); }
        if(isPorukaGreske) { porukaGreske = (porukaGreske == null ? "" : porukaGreske) + new String(ch, start, length); }
        if(isJIR) { jir = (jir == null ? "" : jir) + new String(ch, start, length); }
    }
	
}
