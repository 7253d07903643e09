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
	 * Every convert call replaces this document. The stateless container runs one call per bean
	 * instance at a time.
	 */
	private Document doc;
	private String nsPrefix = "tns:";
	private String ns = "http://www.apis-it.hr/fin/2012/types/f73";
	/**
	 * Shared random source for the generated message ids.
	 */
	private static SecureRandom random = new SecureRandom();
	
	/**
	 * Funkcija kreira XML za EchoRequest iz poljubnega stringa
	 * @param message
	 * @return
	 * @throws ParserConfigurationException
	 */
	@Override
	public Document convertEchoRequest(String message) throws ParserConfigurationException {
		// Must run first, because getRootElement and createChild write into doc.
		initDocument();
		//echo request
		Element rootElement = getRootElement("EchoRequest", null);
		rootElement.setTextContent(message);	
		return doc;
	}
	
	/**
	 * Funkcija kreira XML za RacunZahtjev
	 * @param data
	 * @return
	 * @throws ParserConfigurationException
	 */
	@Override
	public Document convertTaxRequest(TaxRequestData data) throws ParserConfigurationException {
		initDocument();
		//racun zahtjev
		Element rootElement = getRootElement("RacunZahtjev", "RacunZahtjev");
		//header
		Element headerElement = createChild(rootElement, "Zaglavlje", null);
		// Null fields become empty elements rather than missing ones, so every element is always
		// present in the same order.
		createChild(headerElement, "IdPoruke", data.getIdPoruke() == null ? "" : data.getIdPoruke());
		createChild(headerElement, "DatumVrijeme", getCurrentDateTimeString());
		//invoice request
		Element racunElement = createChild(rootElement, "Racun", null);
		createChild(racunElement, "Oib", data.getOIB() == null ? "" : data.getOIB());
		createChild(racunElement, "USustPdv", data.getUSustavuPDV() ? "true"  :"false");
		// A missing issue time falls back to the current time.
		createChild(racunElement, "DatVrijeme",  getDateTimeString(data.getDatVrijemeIzdavanja() == null ? new Date() : data.getDatVrijemeIzdavanja()));
		createChild(racunElement, "OznSlijed", data.getOznakaSlijednosti() == null ? "" : data.getOznakaSlijednosti().code());
		Element brojRacunaElement = createChild(racunElement, "BrRac", null);
		createChild(brojRacunaElement, "BrOznRac", new Integer(data.getBrojcanaOznakaRacuna()).toString());
		createChild(brojRacunaElement, "OznPosPr", data.getOznakaPoslovnogProstora() == null ? "" : data.getOznakaPoslovnogProstora().toString());
		createChild(brojRacunaElement, "OznNapUr", new Integer(data.getOznakaNaplatnogUredaja()).toString());
		Element pdvElement = createChild(racunElement, "Pdv", null);
		// A null or empty tax list still produces one Porez with all values 0.00.
		if(data.getPDV() != null && data.getPDV().size() > 0) {
			for (RequestDataPorez racunPdv: data.getPDV()) {
				Element porez = createChild(pdvElement, "Porez", null);
				createChild(porez, "Stopa", formatFloat(racunPdv.getPoreznaStopa()));
				createChild(porez, "Osnovica", formatFloat(racunPdv.getOsnovica()));
				createChild(porez, "Iznos", formatFloat(racunPdv.getPorez()));
			}
		} else {
			Element porez = createChild(pdvElement, "Porez", null);
			createChild(porez, "Stopa", formatFloat(BigDecimal.ZERO));
			createChild(porez, "Osnovica", formatFloat(BigDecimal.ZERO));
			createChild(porez, "Iznos", formatFloat(BigDecimal.ZERO));
		}		
		Element pnpElement = createChild(racunElement, "Pnp", null);
		if(data.getPNP() != null && data.getPNP().size() > 0) {
			for (RequestDataPorez racunPnp: data.getPNP()) {
				Element porez = createChild(pnpElement, "Porez", null);
				createChild(porez, "Stopa", formatFloat(racunPnp.getPoreznaStopa()));
				createChild(porez, "Osnovica", formatFloat(racunPnp.getOsnovica()));
				createChild(porez, "Iznos", formatFloat(racunPnp.getPorez()));
			}			
		} else {
			Element porez = createChild(pnpElement, "Porez", null);
			createChild(porez, "Stopa", formatFloat(BigDecimal.ZERO));
			createChild(porez, "Osnovica", formatFloat(BigDecimal.ZERO));
			createChild(porez, "Iznos", formatFloat(BigDecimal.ZERO));
		}			
		// A null total is written as 0.00.
		createChild(racunElement, "IznosUkupno", formatFloat(data.getIznos() == null ? BigDecimal.ZERO : data.getIznos()));
		createChild(racunElement, "NacinPlac", data.getNacinPlacanja() == null ? "" : data.getNacinPlacanja().code());
		createChild(racunElement, "OibOper", data.getOIBOperatera() == null ? "" : data.getOIBOperatera());
		createChild(racunElement, "ZastKod", data.getZastitniKod() == null ? "" : data.getZastitniKod());
		createChild(racunElement, "NakDost", data.isNaknadnaDostava() ? "true": "false");
		return doc;
	}
	
	/**
	 * Funkcija kreira XML za PoslovniProstorZahtjev
	 * @param pp
	 * @return
	 * @throws ParserConfigurationException
	 */
	@Override
	public Document convertPoslovniProstorRequest(PoslovniProstorData pp) throws ParserConfigurationException {
		initDocument();
		//poslovni prostor zahtjev
		Element rootElement = getRootElement("PoslovniProstorZahtjev", "poslovniProstorId");
		//header
		Element headerElement = createChild(rootElement, "Zaglavlje", null);
		createChild(headerElement, "IdPoruke", getUUID());
		createChild(headerElement, "DatumVrijeme", getCurrentDateTimeString());
		//business premise request
		Element ppElement = createChild(rootElement, "PoslovniProstor", null);
		createChild(ppElement, "Oib", pp.getOib());
		createChild(ppElement, "OznPoslProstora", pp.getOznPoslProstora());
		Element adresniPodatakElement = createChild(ppElement, "AdresniPodatak", null);
		Element adresaElement = createChild(adresniPodatakElement, "Adresa", null);
		createChild(adresaElement, "Ulica", pp.getAdresaUlica());
		createChild(adresaElement, "KucniBroj", pp.getAdresaKucniBroj());
		// The optional house number suffix is written only when it is non-empty.
		if(pp.getAdresaKucniBrojDodatak() != null && !pp.getAdresaKucniBrojDodatak().equals(""))
			createChild(adresaElement, "KucniBrojDodatak", pp.getAdresaKucniBrojDodatak());
		createChild(adresaElement, "BrojPoste", pp.getAdresaBrojPoste());
		createChild(adresaElement, "Naselje", pp.getAdresaNaselje());
		createChild(adresaElement, "Opcina", pp.getAdresaOpcina());
		createChild(ppElement, "RadnoVrijeme", pp.getRadnoVrijeme());
		createChild(ppElement, "DatumPocetkaPrimjene", pp.getDatumPocetkaPrimjene());
		// The closing flag appears only when set, with the value "Z".
		if(pp.getOznakaZatvaranja() != null && pp.getOznakaZatvaranja()) 
			createChild(ppElement, "OznakaZatvaranja", "Z");
		createChild(ppElement, "SpecNamj", pp.getSpecNamj());		
		return doc;
	}

	/**
	 * Init Document
	 * @throws ParserConfigurationException
	 */
	private void initDocument() throws ParserConfigurationException {
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setNamespaceAware(true);
		DocumentBuilder docBuilder;
		docBuilder = docBuilderFactory.newDocumentBuilder();
		doc = docBuilder.newDocument();						
	}

	/**
	 * Funkcija kreira root element, ki ce bo osnova za kreiranje ostalega XML-ja
	 * @param tagname ime osnovnega taga
	 * @param id - vrednost id atributa osnovnega taga, ki je odvisen od tipa zahteve 
	 * @return vrne nov kreiran element
	 */
	private Element getRootElement(String tagname, String id) {
		// The root is namespace-qualified, and children get the same prefix in their names.
		Element rootElement = doc.createElementNS(ns, nsPrefix + tagname);
		doc.appendChild(rootElement);
		if(id != null) rootElement.setAttribute("Id", id);
		rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		rootElement.setAttribute("xsi:schemaLocation", "http://www.apis-it.hr/fin/2012/types/f73 FiskalizacijaSchema.xsd");
		// Marking Id as an ID attribute lets DOM lookups by id find this root.
		if(id != null) 
			rootElement.setIdAttribute("Id", true);
		return rootElement;
	}
	
	/**
	 * Kreira trenuten datum - ura
	 * @return
	 */
	private String getCurrentDateTimeString() {
		return getDateTimeString(new Date());  
	}

	/**
	 * Funkcija vrne string iz datuma
	 * @param date
	 * @return
	 */
	private String getDateTimeString(Date date) {
		// Gives day.month.year, a "T", then hours:minutes:seconds. The formatters are created per
		// call, so none is shared.
		SimpleDateFormat dtfDate = new SimpleDateFormat("dd.MM.yyyy");
		SimpleDateFormat dtfTime = new SimpleDateFormat("HH:mm:ss");
		return new StringBuilder(dtfDate.format(date)).append("T").append(dtfTime.format(date)).toString(); 
	}

	/**
	 * Funkcija kreira nov podelement izbranega elementa in ga tudi doda
	 * @param rootElement
	 * @param tagName
	 * @param value
	 * @return
	 */
	private Element createChild(Element rootElement, String tagName, String value) {
		Element result = doc.createElement(nsPrefix + tagName);
		if(value != null) result.setTextContent(value);
		rootElement.appendChild(result);
		return result;
	}
	
	/**
	 * Funkcija s 2 decimalnima mestima formatira podatek s piko
	 * @param d
	 * @return
	 */
	private String formatFloat(BigDecimal d) {
		// String.format uses the default locale and rounds half up. Any comma is turned into a
		// dot, e.g. 12.5 gives "12.50".
		return String.format("%.2f", d).replace(',', '.');
	}
	
	/**
	 * Funkcija generiarnja UUID stringa
	 * @return
	 */
	private static String getUUID() {
		// Five random hex groups of 8, 4, 4, 4 and 12 characters, 36 characters in total with the
		// dashes.
		return new StringBuilder(getRandomHexString(8)).append("-")
				.append(getRandomHexString(4)).append("-")
				.append(getRandomHexString(4)).append("-")
				.append(getRandomHexString(4)).append("-")
				.append(getRandomHexString(12))
				.toString();
	}
	
	/**
	 * Funkcija generira hex string poljubne dolzine
	 * @param length
	 * @return
	 */
	public static String getRandomHexString(int length) {
	    StringBuilder sb = new StringBuilder();
	    // Adds one hex digit per loop; a length of zero or less gives an empty string.
	    while (sb.length() < length) {
	        sb.append(Integer.toHexString(random.nextInt(16)));
	    }
	    return sb.toString();
	}
}
