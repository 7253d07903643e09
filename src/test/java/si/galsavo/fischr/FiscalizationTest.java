package si.galsavo.fischr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static si.galsavo.fischr.enums.TransactionSource.CashRegister;
import static si.galsavo.fischr.enums.TransactionSource.MarinaMaster;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import si.galsavo.fischr.ejb.FiscalizationLocal;
import stubs.TaxAdministrationStub;

public class FiscalizationTest extends FischrTestSupport {

	/**
	 * A protective code is 32 lowercase hex digits, the length of the MD5 hex digest it is shown
	 * to be in the CashRegister test.
	 */
	private static final String HEX32 = "[0-9a-f]{32}";

	/**
	 * Looked up again on every call through the local view; bean() resolves the module name at run
	 * time.
	 */
	private FiscalizationLocal fiscalization() throws Exception {
		return bean("Fiscalization", FiscalizationLocal.class);
	}

	@Test
	public void marinaMasterInvoiceIsFiscalizedOnce() throws Exception {
		// For MarinaMaster, insertInvoice uses id 10 for SALDKONT_FISC, 1010 for V_RACUN.ID_RACUN
		// and 2010 for SALDKONT. That is why the picture is read from SALDKONT 2010.
		insertInvoice(MarinaMaster, 10, OIB, "P", null);

		String zki = fiscalization().sendToTaxAdministration(10, MarinaMaster);

		assertTrue(zki, zki.matches(HEX32));
		assertEquals("RO", statuses(MarinaMaster, 10));
		String jir = (String) value(MarinaMaster, "SELECT JIR FROM FISCALLOG WHERE STATUS = 'O'");
		assertEquals(zki, value(MarinaMaster, "SELECT GOVERNMENT FROM SALDKONT_FISC WHERE ID_SALDKONT_FISC = 10"));
		assertEquals(jir, value(MarinaMaster, "SELECT GOVERNMENT_CODE FROM SALDKONT_FISC WHERE ID_SALDKONT_FISC = 10"));
		// The picture is stored on the SALDKONT row, not on SALDKONT_FISC.
		byte[] picture = (byte[]) value(MarinaMaster, "SELECT GOVERMENT_PICTURE FROM SALDKONT WHERE ID_SALDKONT = 2010");
		// 0xFF 0xD8 is the JPEG start-of-image marker, so the stored picture is a JPEG.
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, Arrays.copyOf(picture, 2));

		// A second send is refused with a warning and, as the next check shows, writes no new log
		// row.
		assertEquals("Warning: Račun je već poslan poreznoj upravi.", fiscalization().sendToTaxAdministration(10, MarinaMaster));
		assertEquals("RO", statuses(MarinaMaster, 10));
	}

	@Test
	public void cashRegisterInvoiceGetsItsProtectiveCodeAndJir() throws Exception {
		// Sequence mark N is accepted as well as P.
		insertInvoice(CashRegister, 5, OIB, "N", null);

		String zki = fiscalization().sendToTaxAdministration(5, CashRegister);

		// OIB, issue time, invoice number, premises, device and total, signed and hashed
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream(keyStore), PASSWORD.toCharArray());
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign((PrivateKey) ks.getKey("fiscal", PASSWORD.toCharArray()));
		// Concatenates OIB, the issue time 1800000000000 ms formatted in the JVM's default zone
		// (as insertInvoice stored it), invoice number "5/P1/1", premises "P1", device "1" and
		// total "125.00".
		signature.update((OIB + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date(1800000000000L)) + "5/P1/1P11125.00").getBytes());
		// SHA1withRSA with PKCS#1 v1.5 padding is deterministic, so re-signing with the same key
		// reproduces the bean's signature and its MD5 hex.
		assertEquals(DigestUtils.md5Hex(signature.sign()), zki);
		assertEquals("RO", statuses(CashRegister, 5));
		// For CashRegister the code and JIR go to TG_RACUN.GOVERMENT and GOVERMENT_CODE.
		assertEquals(zki, value(CashRegister, "SELECT GOVERMENT FROM TG_RACUN WHERE TG_RACUNID = 5"));
		assertEquals(value(CashRegister, "SELECT JIR FROM FISCALLOG WHERE STATUS = 'O'"),
				value(CashRegister, "SELECT GOVERMENT_CODE FROM TG_RACUN WHERE TG_RACUNID = 5"));
	}

	@Test
	public void tipFollowsItsInvoiceOnce() throws Exception {
		insertInvoice(CashRegister, 6, OIB, "P", new BigDecimal("5.00"));

		// A tip sent before its invoice is refused with a warning.
		assertEquals("Warning Napojnica: Račun još nije poslan poreznoj upravi.", fiscalization().sendNapojnicaToTaxAdministration(6, CashRegister));
		String zki = fiscalization().sendToTaxAdministration(6, CashRegister);
		// the client's V_RACUN shows the code written to TG_RACUN
		update(CashRegister, "UPDATE V_RACUN SET GOVERMENT = ? WHERE ID_RACUN = 6", zki);

		// A successful tip send returns the protective code; "RON" is the invoice's R and O
		// followed by the tip's N.
		assertEquals(zki, fiscalization().sendNapojnicaToTaxAdministration(6, CashRegister));
		assertEquals("RON", statuses(CashRegister, 6));
		// Resending the tip only warns and adds no row.
		assertEquals("Warning: Napojnica je več poslana poreznoj upravi.", fiscalization().sendNapojnicaToTaxAdministration(6, CashRegister));
		assertEquals("RON", statuses(CashRegister, 6));
	}

	@Test
	public void businessPremisesAreRegistered() throws Exception {
		// The stub answers a valid premises request with a header only, which the bean reports as
		// accepted.
		assertEquals("Poslovni prostor prihvaćen.", fiscalization().poslovniProstor(OIB, "P1", "Ilica", "1", "a", "10000", "Zagreb", "Zagreb",
				"8-16", "01.01.2027", OIB, false, CashRegister));
	}

	@Test
	public void oibUnlikeTheCertificatesIsRefusedOnEveryPath() throws Exception {
		String other = "11111111119";
		// 11111111119 differs from the OIB in the test certificate's organisation name.
		insertInvoice(MarinaMaster, 11, other, "P", new BigDecimal("5.00"));
		String mismatch = "Error: OIB iz računa (" + other + ") nije jednak OIB-u iz certifikata (" + OIB + ")";

		// The OIB mismatch is refused before any FISCALLOG row is written.
		assertEquals(mismatch, fiscalization().sendToTaxAdministration(11, MarinaMaster));
		// An O row makes the invoice count as sent, so the tip refusal below still comes from the
		// OIB comparison.
		insertLog(MarinaMaster, 11, "O", "c91c7011-35a1-414d-ae70-b6e3ee83ab55");
		assertEquals(mismatch, fiscalization().sendNapojnicaToTaxAdministration(11, MarinaMaster));
		// Only the hand-inserted O row exists, so neither refusal logged anything.
		assertEquals("O", statuses(MarinaMaster, 11));
		// The premises check compares the OIB argument, not an invoice's, and its message says
		// "zahtjeva" instead of "računa". A null house number supplement and a null closing flag
		// are accepted.
		assertEquals("Error: OIB iz zahtjeva (" + other + ") nije jednak OIB-u iz certifikata (" + OIB + ")",
				fiscalization().poslovniProstor(other, "P1", "Ilica", "1", null, "10000", "Zagreb", "Zagreb", "8-16", "01.01.2027", OIB, null, MarinaMaster));
	}

	@Test
	public void echoComesBackFromTheTaxService() throws Exception {
		assertEquals("Pozdrav", fiscalization().echo("Pozdrav"));
	}

	@Test
	public void eachSourceConnectsWithItsOwnKeyStore() throws Exception {
		// the tax service answers over https with a certificate for localhost, which only
		// MarinaMaster's key store holds; CashRegister, sending first, keeps the test key store
		String serverStore = makeKeyStore("target/test-server.p12", "localhost");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream(serverStore), PASSWORD.toCharArray());
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(ks, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		// Port 0 lets the system choose a free port, which is read back for the URL.
		HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		// Same handler as the plain HTTP stub, now served over TLS.
		server.createContext("/", TaxAdministrationStub::handle);
		server.start();
		try {
			String url = "https://localhost:" + server.getAddress().getPort() + "/fiskalizacija";
			update(CashRegister, "UPDATE FISC_CONF SET URL_GOVERNMENT = ?", url);
			// Only MarinaMaster is pointed at the server's key store; CashRegister keeps the test
			// key store from FISC_CONF.
			update(MarinaMaster, "UPDATE FISC_CONF SET URL_GOVERNMENT = ?, CERT_PATH = ?", url, serverStore);
			insertInvoice(CashRegister, 12, OIB, "P", null);

			assertTrue(fiscalization().sendToTaxAdministration(12, CashRegister).startsWith("Error: Problem prilikom slanja računa poreznoj upravi."));
			// Echo still succeeds over HTTPS after CashRegister's failed send.
			assertEquals("Pozdrav", fiscalization().echo("Pozdrav"));
		} finally {
			// Stopped in finally with no delay so the port is released even if an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void versionAndCertificateOib() throws Exception {
		assertEquals("1.0.77", fiscalization().getVersion());
		// The test key store carries the OIB only inside its organisation name, "Test HR" + OIB,
		// so this is where the certificate OIB comes from.
		assertEquals(OIB, fiscalization().getCertOIB());
	}

	@Test
	public void debugDumpsEachMessageOfASend() throws Exception {
		File folder = new File("target/debug");
		// Old dumps are deleted first so the checks read this send's files. A missing folder gives
		// an empty loop instead of a null from listFiles.
		for (File f : folder.exists() ? folder.listFiles() : new File[0]) {
			f.delete();
		}
		insertInvoice(CashRegister, 7, OIB, "P", null);

		fiscalization().sendToTaxAdministration(7, CashRegister);

		// The four dumps are the plain request, the signed request, the SOAP envelope and the
		// service's SOAP answer.
		assertTrue(read(folder, "invoiceRequest.xml").contains("RacunZahtjev"));
		assertTrue(read(folder, "invoiceRequest_signed.xml").contains("SignatureValue"));
		assertTrue(read(folder, "invoiceRequest_SOAP.xml").contains("Envelope"));
		// The logged JIR must appear in the dumped answer, tying the dump to this send.
		assertTrue(read(folder, "invoiceResponse_SOAP.xml").contains(
				(String) value(CashRegister, "SELECT JIR FROM FISCALLOG WHERE STATUS = 'O'")));
	}

	private static String read(File folder, String name) throws Exception {
		return new String(Files.readAllBytes(new File(folder, name).toPath()), "UTF-8");
	}

	@Test
	public void requestsThatNameNoInvoiceAreRefused() throws Exception {
		// A null id, id 0, a null source and an id with no V_RACUN row are each refused with an
		// error message.
		assertEquals("Error: Račun broj \"null\" nije valjan.", fiscalization().sendToTaxAdministration(null, MarinaMaster));
		assertEquals("Error: Račun broj \"0\" nije valjan.", fiscalization().sendNapojnicaToTaxAdministration(0, CashRegister));
		assertEquals("Error: Zadana baza \"null\" nije valjana.", fiscalization().sendToTaxAdministration(5, null));
		assertEquals("Error: Račun broj \"999\" nedostaje u CashRegister", fiscalization().sendToTaxAdministration(999, CashRegister));
		// value() returns null when no row exists, so none of the four refusals wrote a log row.
		assertNull(value(CashRegister, "SELECT STATUS FROM FISCALLOG"));
	}

	@Test
	public void taxServiceErrorAnswerIsLogged() throws Exception {
		// The stub accepts only P or N as the sequence mark, so "X" makes it answer with error
		// v003.
		insertInvoice(CashRegister, 8, OIB, "X", null);

		assertEquals("Warning: Problem prilikom slanja računa poreznoj upravi. Poruka greške je \"Neispravna oznaka slijednosti.\".",
				fiscalization().sendToTaxAdministration(8, CashRegister));
		// The service's error answer is logged as E after the R row, and its code and text are
		// stored.
		assertEquals("RE", statuses(CashRegister, 8));
		assertEquals("v003", value(CashRegister, "SELECT ERRORCODE FROM FISCALLOG WHERE STATUS = 'E'"));
		assertEquals("Neispravna oznaka slijednosti.", value(CashRegister, "SELECT ERRORMSG FROM FISCALLOG WHERE STATUS = 'E'"));
	}

	@Test
	public void unreachableTaxServiceIsAnInternalError() throws Exception {
		insertInvoice(CashRegister, 9, OIB, "P", null);
		// Nothing listens on port 1, so the connection fails before any answer arrives.
		update(CashRegister, "UPDATE FISC_CONF SET URL_GOVERNMENT = ?", "http://localhost:1/fiskalizacija");

		assertTrue(fiscalization().sendToTaxAdministration(9, CashRegister).startsWith("Error: Problem prilikom slanja računa poreznoj upravi."));
		assertEquals("RI", statuses(CashRegister, 9));
		assertEquals("i3", value(CashRegister, "SELECT ERRORCODE FROM FISCALLOG WHERE STATUS = 'I'"));
	}
}
