/*
 * Builds DOM request documents for four message types: an echo text, an invoice, a
 * business-premises registration and an invoice with a tip. Each public convert method first calls
 * initDocument to replace the shared doc field with an empty namespace-aware document.
 * getRootElement then adds the prefixed root, and createChild appends child elements in call
 * order, so the output order follows the order of the calls. Amounts go through formatFloat and
 * timestamps through getDateTimeString. The returned Document is the object held in doc until the
 * next convert call replaces it.
 */
package si.galsavo.fischr.ejb;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import si.galsavo.fischr.util.PoslovniProstorData;
import si.galsavo.fischr.util.RequestDataPorez;
import si.galsavo.fischr.util.TaxRequestData;

@Stateless
@LocalBean
public class XmlConverter implements XmlConverterLocal {
	/**
	 * Target of getRootElement and createChild; it is valid only after initDocument has run in the
	 * current convert call.
	 */
	private Document doc;
	/**
	 * Prepended to every element name; only the root binds it to ns, while children carry it as
	 * part of a plain name.
	 */
	private String nsPrefix = "tns:";
	private String ns = "http://www.apis-it.hr/fin/2012/types/f73";
	/**
	 * Shared by all instances and used only to draw the hex digits of generated message ids.
	 */
	private static SecureRandom random = new SecureRandom();

	public XmlConverter() {
	}
	
	/**
	 * The root gets no Id attribute because getRootElement receives null.
	 */
	public Document convertEchoRequest(String message) throws ParserConfigurationException {
		initDocument();
		Element rootElement = getRootElement("EchoRequest", null);
		rootElement.setTextContent(message);
	
		return doc;
	}
	
	public Document convertTaxRequest(TaxRequestData data) 
					throws ParserConfigurationException {
		initDocument();
		
		// The Id value is the fragment a signer references, so passing RacunZahtjev to the signer
		// yields the reference #RacunZahtjev.
		Element rootElement = getRootElement("RacunZahtjev", "RacunZahtjev");
		Element headerElement = createChild(rootElement, "Zaglavlje", null);
		// A null string from the data becomes an empty-text element rather than a missing one, so
		// every header and invoice field is always present.
		createChild(headerElement, "IdPoruke", (data.getIdPoruke() == null ? "" : data.getIdPoruke()));
		createChild(headerElement, "DatumVrijeme", getCurrentDateTimeString());
		
		Element racunElement = createChild(rootElement, "Racun", null);
		createChild(racunElement, "Oib", (data.getOIB() == null ? "" : data.getOIB()));
		createChild(racunElement, "USustPdv", (data.getUSustavuPDV() ? "true" : "false"));
		// Without an issue time, the moment of conversion is written instead.
		createChild(racunElement, "DatVrijeme", 
				getDateTimeString(data.getDatVrijemeIzdavanja() == null ? new Date() : data.getDatVrijemeIzdavanja()));
		createChild(racunElement, "OznSlijed", (data.getOznakaSlijednosti() == null ? "" : data.getOznakaSlijednosti().code()));

			Element brojRacunaElement = createChild(racunElement, "BrRac", null);
			// Primitive ints are written in plain decimal with no grouping, so 1234 stays 1234.
			createChild(brojRacunaElement, "BrOznRac", new Integer(data.getBrojcanaOznakaRacuna()).toString());
			createChild(brojRacunaElement, "OznPosPr", (data.getOznakaPoslovnogProstora() == null ? "" : data.getOznakaPoslovnogProstora().toString()));
			createChild(brojRacunaElement, "OznNapUr", new Integer(data.getOznakaNaplatnogUredaja()).toString());
			
		Element pdvElement = createChild(racunElement, "Pdv", null);
		if (data.getPDV() == null || data.getPDV().size() <= 0) {	// Without tax rates a single zero entry is sent
			Element porez = createChild(pdvElement, "Porez", null);
			createChild(porez, "Stopa", formatFloat(BigDecimal.ZERO));
			createChild(porez, "Osnovica", formatFloat(BigDecimal.ZERO));
			createChild(porez, "Iznos", formatFloat(BigDecimal.ZERO));
		}
		else {
			for (RequestDataPorez racunPdv:data.getPDV()) {
				Element porez = createChild(pdvElement, "Porez", null);
				createChild(porez, "Stopa", formatFloat(racunPdv.getPoreznaStopa()));
				createChild(porez, "Osnovica", formatFloat(racunPdv.getOsnovica()));
				createChild(porez, "Iznos", formatFloat(racunPdv.getPorez()));
			}
		}
		
		Element pnpElement = createChild(racunElement, "Pnp", null);
		// An absent or empty PNP list also yields one Porez block with 0.00 in all three fields,
		// as in the PDV branch.
		if (data.getPNP() == null || data.getPNP().size() <= 0) {
			Element porez = createChild(pnpElement, "Porez", null);
			createChild(porez, "Stopa", formatFloat(BigDecimal.ZERO));
			createChild(porez, "Osnovica", formatFloat(BigDecimal.ZERO));
			createChild(porez, "Iznos", formatFloat(BigDecimal.ZERO));
		}
		else {
			for (RequestDataPorez racunPnp:data.getPNP()) {
				Element porez = createChild(pnpElement, "Porez", null);
				createChild(porez, "Stopa", formatFloat(racunPnp.getPoreznaStopa()));
				createChild(porez, "Osnovica", formatFloat(racunPnp.getOsnovica()));
				createChild(porez, "Iznos", formatFloat(racunPnp.getPorez()));
			}
		}
		
		// A null total is written as 0.00 rather than left empty.
		createChild(racunElement, "IznosUkupno", formatFloat(data.getIznos() == null ? BigDecimal.ZERO : data.getIznos()));
		createChild(racunElement, "NacinPlac", (data.getNacinPlacanja() == null ? "" : data.getNacinPlacanja().code()));
		createChild(racunElement, "OibOper", (data.getOIBOperatera() == null ? "" : data.getOIBOperatera()));
		createChild(racunElement, "ZastKod", (data.getZastitniKod() == null ? "" : data.getZastitniKod()));
		createChild(racunElement, "NakDost", (data.isNaknadnaDostava() ? "true" : "false"));
		
		return doc;
	}
	
	public Document convertPoslovniProstorRequest(PoslovniProstorData pp) 
					throws ParserConfigurationException {
		initDocument();
		
		// The Id value poslovniProstorId is the fragment to reference when this request is signed.
		Element rootElement = getRootElement("PoslovniProstorZahtjev", "poslovniProstorId");
		Element headerElement = createChild(rootElement, "Zaglavlje", null);
		// Each premises request gets a fresh random id in 8-4-4-4-12 hex form, while the invoice
		// requests take their id from the data.
		createChild(headerElement, "IdPoruke", getUUID());
		createChild(headerElement, "DatumVrijeme", getCurrentDateTimeString());
		
		Element ppElement = createChild(rootElement, "PoslovniProstor", null);
		// These values are passed without null checks; a null leaves an empty element because
		// createChild then sets no text.
		createChild(ppElement, "Oib", pp.getOib());
		createChild(ppElement, "OznPoslProstora", pp.getOznPoslProstora());
		
		Element adresniPodatakElement = createChild(ppElement, "AdresniPodatak", null);
			Element adresaElement = createChild(adresniPodatakElement, "Adresa", null);
			createChild(adresaElement, "Ulica", pp.getAdresaUlica());
			createChild(adresaElement, "KucniBroj", pp.getAdresaKucniBroj());
			// The optional house-number suffix is omitted entirely when it is null or empty.
			if (pp.getAdresaKucniBrojDodatak() != null && !pp.getAdresaKucniBrojDodatak().equals(""))
				createChild(adresaElement, "KucniBrojDodatak", pp.getAdresaKucniBrojDodatak());
			createChild(adresaElement, "BrojPoste", pp.getAdresaBrojPoste());
			createChild(adresaElement, "Naselje", pp.getAdresaNaselje());
			createChild(adresaElement, "Opcina", pp.getAdresaOpcina());
		createChild(ppElement, "RadnoVrijeme", pp.getRadnoVrijeme());
		createChild(ppElement, "DatumPocetkaPrimjene", pp.getDatumPocetkaPrimjene());
		
		// The closing mark Z is written only for Boolean.TRUE; null or false omit the element.
		if (pp.getOznakaZatvaranja() != null && pp.getOznakaZatvaranja() == true) createChild(ppElement, "OznakaZatvaranja", "Z");
		createChild(ppElement, "SpecNamj", pp.getSpecNamj());
		
		return doc;
	}
	
	/**
	 * Repeats the invoice structure of convertTaxRequest under a NapojnicaZahtjev root with that
	 * Id, then adds a Napojnica block as the last child of Racun.
	 */
	public Document convertTipRequest(TaxRequestData data) 
			throws ParserConfigurationException {
		initDocument();
		
		Element rootElement = getRootElement("NapojnicaZahtjev", "NapojnicaZahtjev");
		Element headerElement = createChild(rootElement, "Zaglavlje", null);
		createChild(headerElement, "IdPoruke", (data.getIdPoruke() == null ? "" : data.getIdPoruke()));
		createChild(headerElement, "DatumVrijeme", getCurrentDateTimeString());
		
		Element racunElement = createChild(rootElement, "Racun", null);
			createChild(racunElement, "Oib", (data.getOIB() == null ? "" : data.getOIB()));
			createChild(racunElement, "USustPdv", (data.getUSustavuPDV() ? "true" : "false"));
			createChild(racunElement, "DatVrijeme", 
					getDateTimeString(data.getDatVrijemeIzdavanja() == null ? new Date() : data.getDatVrijemeIzdavanja()));
			createChild(racunElement, "OznSlijed", (data.getOznakaSlijednosti() == null ? "" : data.getOznakaSlijednosti().code()));
	
			Element brojRacunaElement = createChild(racunElement, "BrRac", null);
			createChild(brojRacunaElement, "BrOznRac", new Integer(data.getBrojcanaOznakaRacuna()).toString());
			createChild(brojRacunaElement, "OznPosPr", (data.getOznakaPoslovnogProstora() == null ? "" : data.getOznakaPoslovnogProstora().toString()));
			createChild(brojRacunaElement, "OznNapUr", new Integer(data.getOznakaNaplatnogUredaja()).toString());
			
			Element pdvElement = createChild(racunElement, "Pdv", null);
			if (data.getPDV() == null || data.getPDV().size() <= 0) {	// Without tax rates a single zero entry is sent
				Element porez = createChild(pdvElement, "Porez", null);
				createChild(porez, "Stopa", formatFloat(BigDecimal.ZERO));
				createChild(porez, "Osnovica", formatFloat(BigDecimal.ZERO));
				createChild(porez, "Iznos", formatFloat(BigDecimal.ZERO));
			}
			else {
				for (RequestDataPorez racunPdv:data.getPDV()) {
					Element porez = createChild(pdvElement, "Porez", null);
					createChild(porez, "Stopa", formatFloat(racunPdv.getPoreznaStopa()));
					createChild(porez, "Osnovica", formatFloat(racunPdv.getOsnovica()));
					createChild(porez, "Iznos", formatFloat(racunPdv.getPorez()));
				}
			}
			
			Element pnpElement = createChild(racunElement, "Pnp", null);
			if (data.getPNP() == null || data.getPNP().size() <= 0) {
				Element porez = createChild(pnpElement, "Porez", null);
				createChild(porez, "Stopa", formatFloat(BigDecimal.ZERO));
				createChild(porez, "Osnovica", formatFloat(BigDecimal.ZERO));
				createChild(porez, "Iznos", formatFloat(BigDecimal.ZERO));
			}
			else {
				for (RequestDataPorez racunPnp:data.getPNP()) {
					Element porez = createChild(pnpElement, "Porez", null);
					createChild(porez, "Stopa", formatFloat(racunPnp.getPoreznaStopa()));
					createChild(porez, "Osnovica", formatFloat(racunPnp.getOsnovica()));
					createChild(porez, "Iznos", formatFloat(racunPnp.getPorez()));
				}
			}
			
			createChild(racunElement, "IznosUkupno", formatFloat(data.getIznos() == null ? BigDecimal.ZERO : data.getIznos()));
			createChild(racunElement, "NacinPlac", (data.getNacinPlacanja() == null ? "" : data.getNacinPlacanja().code()));
			createChild(racunElement, "OibOper", (data.getOIBOperatera() == null ? "" : data.getOIBOperatera()));
			createChild(racunElement, "ZastKod", (data.getZastitniKod() == null ? "" : data.getZastitniKod()));
			createChild(racunElement, "NakDost", (data.isNaknadnaDostava() ? "true" : "false"));
		
			// The tip reuses the invoice's payment method code, and its amount comes from the
			// linked invoice's getNapitnina, formatted to two decimals.
			Element napojnicaElement = createChild(racunElement, "Napojnica", null);
			createChild(napojnicaElement, "iznosNapojnice", formatFloat(data.getRacun().getNapitnina()));
			createChild(napojnicaElement, "nacinPlacanjaNapojnice", (data.getNacinPlacanja() == null ? "" : data.getNacinPlacanja().code()));
		
		return doc;
	}
	
	/**
	 * Creates a new empty document on every call, discarding the previous one, so each convert
	 * method must call it before building anything.
	 */
	private void initDocument() throws ParserConfigurationException {
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setNamespaceAware(true);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		doc = docBuilder.newDocument();
	}
	
	/**
	 * Creates the namespaced root and makes it the document's only child, so it must run once per
	 * fresh document. When id is given, the Id attribute is registered as a DOM ID so that id
	 * lookups and signature references can find the root. The xsi declaration and schema location
	 * are set as plain attributes.
	 */
	private Element getRootElement(String tagname, String id) {
		Element rootElement = doc.createElementNS(ns, nsPrefix + tagname);
		doc.appendChild(rootElement);
		if (id != null) rootElement.setAttribute("Id", id);
		rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		rootElement.setAttribute("xsi:schemaLocation", "http://www.apis-it.hr/fin/2012/types/f73 FiskalizacijaSchema.xsd");
		// Must follow the setAttribute above, because marking an attribute the element lacks
		// throws a DOM error.
		if (id != null) rootElement.setIdAttribute("Id", true);
		
		return rootElement;
	}
	
	private String getCurrentDateTimeString() {
		return getDateTimeString(new Date());
	}
	
	/**
	 * Joins date and time with a literal T: a zero-padded dd.MM.yyyy part and then a 24-hour
	 * HH:mm:ss part in the default time zone, so day 5, month 3 at 14:07:09 gives
	 * 05.03.yyyyT14:07:09. New formatter objects are made on each call.
	 */
	private String getDateTimeString(Date date) {
		SimpleDateFormat dtfDate = new SimpleDateFormat("dd.MM.yyyy");
		SimpleDateFormat dtfTime = new SimpleDateFormat("HH:mm:ss");
		return dtfDate.format(date) + "T" + dtfTime.format(date);
	}
	
	/**
	 * Children get no namespace URI, only the prefixed name. A null value leaves the element
	 * empty, and appending to parent makes call order the sibling order.
	 */
	private Element createChild(Element parent, String tagName, String value) {
		Element result = doc.createElement(nsPrefix + tagName);
		if (value != null) result.setTextContent(value);
		parent.appendChild(result);
		return result;
	}
	
	/**
	 * Rounds half-up to two decimals and swaps a comma separator for a dot, so 12.345 becomes
	 * 12.35, and a locale that would write 12,35 still yields 12.35.
	 */
	private String formatFloat(BigDecimal d) {
		return String.format("%.2f", d).replace(',', '.');
	}

	/**
	 * Produces 36 characters: 32 random lowercase hex digits split 8-4-4-4-12 by four hyphens.
	 */
	private static String getUUID() {
		return getRandomHexString(8)
				+ "-"
				+ getRandomHexString(4)
				+ "-"
				+ getRandomHexString(4)
				+ "-"
				+ getRandomHexString(4)
				+ "-"
				+ getRandomHexString(12);
	}
	
	/**
	 * Each position draws a value from 0 to 15 and writes it as one hex digit, so the result has
	 * exactly length characters; a zero or negative length gives an empty string.
	 */
	public static String getRandomHexString(int length) {
		StringBuilder sb = new StringBuilder();
		for ( int i = 0; i < length; i++ )
			sb.append(Integer.toHexString(random.nextInt(16)));
		return sb.toString();
	}
}
