/*
 * Tests ResponseHandler and XmlConverter directly, with no container or database. Hand-written f73
 * answers are fed to the handler to check severity, error code and text. The converter's request
 * documents are checked for zero-tax fallbacks and optional elements. VRacunDvkPK's equality is
 * checked across BigDecimal scales.
 */
package si.galsavo.fischr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import si.galsavo.fischr.ejb.ResponseHandler;
import si.galsavo.fischr.ejb.XmlConverter;
import si.galsavo.fischr.entities.VRacun;
import si.galsavo.fischr.entities.VRacunDvkPK;
import si.galsavo.fischr.enums.ResponseSeverity;
import si.galsavo.fischr.util.PoslovniProstorData;
import si.galsavo.fischr.util.ResponseData;
import si.galsavo.fischr.util.TaxRequestData;

public class MessageRulesTest {

	private static final String F73 = "xmlns:tns=\"http://www.apis-it.hr/fin/2012/types/f73\"";
	/**
	 * Matches the Zaglavlje with IdPoruke and DatumVrijeme that the stub puts in every answer.
	 */
	private static final String HEADER = "<tns:Zaglavlje><tns:IdPoruke>1</tns:IdPoruke><tns:DatumVrijeme>17.12.2026T10:00:00</tns:DatumVrijeme></tns:Zaglavlje>";

	@Test
	public void answersThatAreNotValidAreErrors() {
		ResponseHandler handler = new ResponseHandler();

		// A RacunOdgovor with a header but no Jir counts as an error, as does text that is not
		// XML.
		assertEquals(ResponseSeverity.Error, handler.handleRacunResponse("<tns:RacunOdgovor " + F73 + ">" + HEADER + "</tns:RacunOdgovor>").getResponseSeverity());
		assertEquals(ResponseSeverity.Error, handler.handleRacunResponse("no XML").getResponseSeverity());
		ResponseData error = handler.handleNapojnicaResponse("<tns:NapojnicaOdgovor " + F73 + ">" + HEADER
				+ "<tns:Greske><tns:Greska><tns:SifraGreske>s001</tns:SifraGreske><tns:PorukaGreske>Neispravan potpis.</tns:PorukaGreske></tns:Greska></tns:Greske></tns:NapojnicaOdgovor>");
		assertEquals(ResponseSeverity.Error, error.getResponseSeverity());
		assertEquals("s001", error.getErrorCode());
		assertEquals("Neispravan potpis.", error.getText());
		// An echo element given to the premises handler is an error; a truncated echo gives a
		// string starting "Error: ".
		assertEquals(ResponseSeverity.Error, handler.handlePoslovniProstorResponse("<tns:EchoResponse " + F73 + ">x</tns:EchoResponse>").getResponseSeverity());
		assertTrue(handler.handleEchoResponse("<tns:EchoResponse").startsWith("Error: "));
	}

	@Test
	public void errorTextThatTheParserSplitsAtEntitiesIsKeptWhole() {
		ResponseHandler handler = new ResponseHandler();
		// The entities may reach the handler as several text pieces, which must be joined into one
		// message.
		String greske = HEADER + "<tns:Greske><tns:Greska><tns:SifraGreske>v001</tns:SifraGreske>"
				+ "<tns:PorukaGreske>Neispravan &quot;OIB&quot; &amp; potpis.</tns:PorukaGreske></tns:Greska></tns:Greske>";
		String text = "Neispravan \"OIB\" & potpis.";

		assertEquals(text, handler.handleRacunResponse("<tns:RacunOdgovor " + F73 + ">" + greske + "</tns:RacunOdgovor>").getText());
		assertEquals(text, handler.handlePoslovniProstorResponse("<tns:PoslovniProstorOdgovor " + F73 + ">" + greske + "</tns:PoslovniProstorOdgovor>").getText());
	}

	@Test
	public void taxRateKeysThatAreEqualHashAlike() {
		// BigDecimal 25 and 25.00 are unequal and hash differently under BigDecimal's own equals.
		// The key must still compare and hash them alike for the set lookup to succeed.
		assertTrue(new HashSet<>(Collections.singleton(taxKey("25"))).contains(taxKey("25.00")));
	}

	private static VRacunDvkPK taxKey(String rate) {
		VRacunDvkPK key = new VRacunDvkPK();
		key.setIdRacun(1L);
		key.setIdsaldkontfisc(10L);
		key.setPorezStopa(new BigDecimal(rate));
		return key;
	}

	@Test
	public void requestsFallBackToZeroTaxAndWriteOptionalElementsOnlyWhenSet() throws Exception {
		XmlConverter converter = new XmlConverter();
		VRacun racun = new VRacun();
		racun.setObvezatnik(BigDecimal.ONE);
		racun.setNapitnina(new BigDecimal("5"));
		// No tax lines are given, so the converter has to supply zero-tax entries itself.
		TaxRequestData data = new TaxRequestData(racun, Collections.emptyList(), null, "zki", false);

		Document invoice = converter.convertTaxRequest(data);
		assertEquals(2, invoice.getElementsByTagName("tns:Porez").getLength());
		// Six zero values, as in two Porez entries of "0.00" Stopa, Osnovica and Iznos each.
		assertEquals(6, count(invoice, "tns:Stopa", "0.00") + count(invoice, "tns:Osnovica", "0.00") + count(invoice, "tns:Iznos", "0.00"));
		// A tip of 5 is written with two decimals as "5.00".
		assertEquals(1, count(converter.convertTipRequest(data), "tns:iznosNapojnice", "5.00"));

		// An empty house number supplement and a false closing flag leave out KucniBrojDodatak and
		// OznakaZatvaranja.
		Document plain = converter.convertPoslovniProstorRequest(new PoslovniProstorData("1", "P1", "Ilica", "1", "", "10000", "Zagreb", "Zagreb", "8-16", "01.01.2027", "1", false));
		assertEquals(0, plain.getElementsByTagName("tns:KucniBrojDodatak").getLength());
		assertEquals(0, plain.getElementsByTagName("tns:OznakaZatvaranja").getLength());
		Document closing = converter.convertPoslovniProstorRequest(new PoslovniProstorData("1", "P1", "Ilica", "1", "a", "10000", "Zagreb", "Zagreb", "8-16", "01.01.2027", "1", true));
		assertEquals(1, count(closing, "tns:KucniBrojDodatak", "a"));
		// A closing request marks OznakaZatvaranja with "Z".
		assertEquals(1, count(closing, "tns:OznakaZatvaranja", "Z"));
	}

	/**
	 * Matches elements by their prefixed name, such as "tns:Stopa", and counts those whose full
	 * text equals text exactly.
	 */
	private static int count(Document doc, String tag, String text) {
		NodeList nodes = doc.getElementsByTagName(tag);
		int n = 0;
		for (int i = 0; i < nodes.getLength(); i++) {
			n += text.equals(nodes.item(i).getTextContent()) ? 1 : 0;
		}
		return n;
	}
}
