/*
 * SAX handler for a NapojnicaOdgovor reply. startElement raises a flag for each known element
 * name, characters appends text to the matching field while its flag is up, and endElement lowers
 * the flag. After parsing, isValid checks the collected fields and the getters expose the message
 * or error values. Flags ignore nesting, so a matching element name anywhere in the document is
 * captured, and fields are never reset between parses.
 */
package si.galsavo.fischr.response;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NapojnicaResponse extends DefaultHandler {

	/**
	 * Set once any NapojnicaOdgovor element starts and never cleared.
	 */
	private boolean validNapojnicaOdgovor = false;
    private boolean isIdPoruke;
    private boolean isDatumVrijeme;
    private boolean isSifraGreske;
    private boolean isPorukaGreske;
    private boolean isSifraPoruke;
    private boolean isPoruka;
    
    private String idPoruke = null;
	private String datumVrijeme = null;
	
	private String sifraGreske = null;
	private String porukaGreske = null;
	
	private String sifraPoruke = null;
	private String poruka = null;
	
	public NapojnicaResponse() {
		
	}
	
	/**
	 * Requires the root, IdPoruke, DatumVrijeme, SifraPoruke and Poruka, and no error element. A
	 * reply with all of these plus a SifraGreske returns false.
	 */
	public boolean isValid() {
		if(validNapojnicaOdgovor && idPoruke != null && datumVrijeme != null && 
				sifraGreske == null && porukaGreske == null &&
				sifraPoruke != null && poruka != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Null when the reply carried no PorukaGreske text.
	 */
	public String getErrorMessage() {
		return porukaGreske;
	}
	
	public String getSifraPoruke() { return sifraPoruke; }
	
	public String getPoruka() { return poruka; }
	
	public String getErrorCode() { return sifraGreske; }
	
	@Override
	public void startElement(String namespaceURI, String localName, String qname, Attributes atts) throws SAXException {
		// The local name may sit at any depth, so an inner element with this name also sets the
		// flag.
		if(localName.equals("NapojnicaOdgovor")) {
			validNapojnicaOdgovor = true;
		}
        if(localName.equals("IdPoruke")) { isIdPoruke = true; }
        if(localName.equals("DatumVrijeme")) { isDatumVrijeme = true; }
        if(localName.equals("SifraGreske")) { isSifraGreske = true; }
        if(localName.equals("PorukaGreske")) { isPorukaGreske = true; }
        if(localName.equals("SifraPoruke")) { isSifraPoruke = true; }
        if(localName.equals("Poruka")) { isPoruka = true; }
	}
		
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
        // validNapojnicaOdgovor is not lowered here, so it stays true after the root closes.
        if(localName.equals("IdPoruke")) { isIdPoruke = false; }
        if(localName.equals("DatumVrijeme")) { isDatumVrijeme = false; }
        if(localName.equals("SifraGreske")) { isSifraGreske = false; }
        if(localName.equals("PorukaGreske")) { isPorukaGreske = false; }
        if(localName.equals("SifraPoruke")) { isSifraPoruke = false; }
        if(localName.equals("Poruka")) { isPoruka = false; }
	}
	
	    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // The parser may hand one element's text over in several chunks; each is appended.
        if(isIdPoruke) { idPoruke = (idPoruke == null ? "" : idPoruke) + new String(ch, start, length); }
        // Text is kept as sent, with no trimming, so whitespace inside an element stays in the
        // value.
        if(isDatumVrijeme) { datumVrijeme = (datumVrijeme == null ? "" : datumVrijeme) + new String(ch, start, length); }
        if(isSifraGreske) { sifraGreske = (sifraGreske == null ? "" : sifraGreske) + new String(ch, start, length); }
        if(isPorukaGreske) { porukaGreske = (porukaGreske == null ? "" : porukaGreske) + new String(ch, start, length); }
        if(isSifraPoruke) { sifraPoruke = (sifraPoruke == null ? "" : sifraPoruke) + new String(ch, start, length); }
        if(isPoruka) { poruka = (poruka == null ? "" : poruka) + new String(ch, start, length); }
    }
	
}
