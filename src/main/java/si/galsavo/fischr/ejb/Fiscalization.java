/*
 * Sends invoices (racun) and their napojnica to the tax administration as signed XML, and offers
 * business-premises registration, echo, version and certificate-OIB calls as a SOAP web service
 * and a local EJB view. The two send paths use the same order of steps. They pick the
 * EntityManager for the source database and load the VRacun row with its VRacunPdv and VRacunPnp
 * lines. They check the send status and the OIB, then convert, sign and send, and racunChecker
 * writes a fiscal log row for each outcome. The shared em field must be set by initEntityManager
 * before any query in a call. Every result is the string that FiscalDebug.log returns for its
 * message.
 */
package si.galsavo.fischr.ejb;

import java.io.StringWriter;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

import si.galsavo.fischr.entities.FiscalConf;
import si.galsavo.fischr.entities.VRacun;
import si.galsavo.fischr.entities.VRacunPdv;
import si.galsavo.fischr.entities.VRacunPnp;
import si.galsavo.fischr.enums.RacunSendStatus;
import si.galsavo.fischr.enums.ResponseSeverity;
import si.galsavo.fischr.enums.TaxRequestStatus;
import si.galsavo.fischr.enums.TransactionSource;
import si.galsavo.fischr.util.FiscalDebug;
import si.galsavo.fischr.util.KeyStoreData;
import si.galsavo.fischr.util.PoslovniProstorData;
import si.galsavo.fischr.util.ResponseData;
import si.galsavo.fischr.util.TaxRequestData;

@Stateless
@WebService(name="Fiscalization", serviceName="Fiscalization", targetNamespace="http://fiscal.example")
public class Fiscalization implements FiscalizationLocal {
	/**
	 * The two persistence units map to the two TransactionSource values, and initEntityManager
	 * copies one of them into em for the current call.
	 */
	@PersistenceContext(unitName="MarinaMaster") private EntityManager emMarina;
	@PersistenceContext(unitName="CashRegister") private EntityManager emCashRegister;
	@EJB private XmlConverterLocal xmlConverter;
	@EJB private XmlSignerLocal xmlSigner;
	@EJB private XmlSenderLocal xmlSender;
	@EJB private SoapClientLocal soapClient;
	@EJB private ResponseHandlerLocal responseHandler;
	@EJB private ZastitniKodKalkulatorLocal zastitniKodKalkulator;
	@EJB private RacunCheckerLocal racunChecker;
	@EJB private FiscalConfigLocal fiscalConfig;
	@EJB private MyKeyStore myKeyStore;
	@EJB private FiscalDebugEJB debugEJB;
	@EJB private KeyStoreHelper keyStoreHelper;
	/**
	 * Set per call by initEntityManager and read by the queries and racunChecker calls that
	 * follow. Without that step it would still point at the database of an earlier call on this
	 * bean instance, or be null.
	 */
	private EntityManager em;

    /**
     * Web entry for invoices, which always sends as a first attempt (isResend false).
     */
    @Override
    @WebMethod
    public String sendToTaxAdministration(@WebParam(name="transactionId") Integer transactionId, @WebParam(name="transactionSource") TransactionSource transactionSource) {
		FiscalDebug.log("Web servis sendToTaxAdministration pozvan.");
 		// Ids null and 0 are rejected here, before any database work. The handle methods do not
 		// check the id themselves, so other callers must pass a non-null id.
 		if (transactionId == null || transactionId == 0) {
 			return FiscalDebug.log("Error: Račun broj \"" + (transactionId == null ? "null" : transactionId) + "\" nije valjan.");
 		}
		return handleSendToTaxAdministration(transactionId, transactionSource, false);
	}
    
    /**
     * Web entry for the napojnica of an already sent invoice, which always sends as a first
     * attempt.
     */
    @Override
    @WebMethod
    public String sendNapojnicaToTaxAdministration(@WebParam(name="transactionId") Integer transactionId, @WebParam(name="transactionSource") TransactionSource transactionSource) {
		FiscalDebug.log("Web servis sendTipToTaxAdministration pozvan.");
 		if (transactionId == null || transactionId == 0) {
 			return FiscalDebug.log("Error: Račun broj \"" + (transactionId == null ? "null" : transactionId) + "\" nije valjan.");
 		}
		return handleSendNapojnicaToTaxAdministration(transactionId, transactionSource, false);
	}
    
    /**
     * Returns the getZastitniKod value of the request on success, otherwise an "Error:" or
     * "Warning:" text. Each failure after the first log row adds an InternalError row tagged by
     * stage: i4 for the first QR code, i1 for conversion, i2 for signing, i3 for sending and i5
     * for the QR code after success.
     */
    @Override
    public String handleSendToTaxAdministration(Integer transactionId, TransactionSource transactionSource, boolean isResend) {

 		System.out.println("handleSendToTaxAdministration:" + transactionId);
 		
 		// Za zadanu bazu inicijaliziraj adekvatan EntityManager
 		if (!initEntityManager(transactionSource)) {
 			return FiscalDebug.log("Error: Zadana baza \"" + (transactionSource == null ? "null" : transactionSource ) + "\" nije valjana.");
 		}

 		VRacun racun = null;
 		List<VRacunPdv> racunPdv;
 		List<VRacunPnp> racunPnp;

 		// Pronađi račun
		if (transactionSource == TransactionSource.MarinaMaster) {
			List<VRacun> racuni = em.createNamedQuery("Racun.getByIdSaldKontFisc", VRacun.class).setParameter("idsaldkontfisc", transactionId.longValue()).getResultList();
			if (racuni.size() > 0) {
				racun = racuni.get(0);
			}
			racunPdv = em.createNamedQuery("VRacunPdv.getByIdSaldKontFisc", VRacunPdv.class).setParameter("idsaldkontfisc", transactionId.longValue()).getResultList(); 
			racunPnp = em.createNamedQuery("VRacunPnp.getByIdSaldKontFisc", VRacunPnp.class).setParameter("idsaldkontfisc", transactionId.longValue()).getResultList(); 
		}
		else {
			racun = em.find(VRacun.class, transactionId.longValue());
			racunPdv = em.createNamedQuery("VRacunPdv.getByIdRacun", VRacunPdv.class).setParameter("idRacun", transactionId.longValue()).getResultList(); 
			racunPnp = em.createNamedQuery("VRacunPnp.getByIdRacun", VRacunPnp.class).setParameter("idRacun", transactionId.longValue()).getResultList(); 
		}

		if (racun == null) {
			return FiscalDebug.log("Error: Račun broj \"" + transactionId + "\" nedostaje u " + transactionSource);
		}
		// Only logs each missing field. The send goes on, and a missing value shows up later as an
		// exception in TaxRequestData or the converter.
		validateRacun(racun, transactionSource);
		
		// Provjeri je li račun već poslan prema fiskalnom sustavu
		RacunSendStatus status = racunChecker.getStatus(em, racun, transactionSource);
		// An invoice already sent with success is not sent again, so a repeated call only returns
		// this warning.
		if (status == RacunSendStatus.SuccessfullySent) {
			return FiscalDebug.log("Warning: Račun je već poslan poreznoj upravi.");
		}

		// Kreiraj objekt potreban prilikom slanja zahtjeva poreznoj upravi
		TaxRequestData taxRequestData;
		try {
			// The last argument is true only when an earlier attempt is recorded as
			// UnsuccessfullySent, so the request can mark a repeated delivery.
			taxRequestData = new TaxRequestData(
					racun,
					racunPdv,
					racunPnp,
					zastitniKodKalkulator.getZastitniKod(racun, transactionSource),
					status == RacunSendStatus.UnsuccessfullySent);
		}
		catch (Exception e) {
			return FiscalDebug.log("Error: Problem prilikom obrade računa. Poruka greške je \"" + e.getMessage() + "\".");
		}
		System.out.println("handleSendToTaxAdministration 1:" + taxRequestData.getZastitniKod());
		
		// Provjeri je li OIB u zaglavlju poruke jednak OIB-u u digitalnom potpisu
		try {
			KeyStoreData keyStoreData = keyStoreHelper.getKeyStoreData(transactionSource);
			// KeyStoreData.getOIB reads the digits after the last "HR" in the O= part of the
			// certificate subject, or gives "" if the subject does not match. A certificate with
			// "O=Test HR12345678903" therefore passes only for invoice OIB 12345678903.
			if (!keyStoreData.getOIB().equals(taxRequestData.getOIB())) {
				return FiscalDebug.log("Error: OIB iz računa (" + taxRequestData.getOIB() + ") nije jednak OIB-u iz certifikata (" + keyStoreData.getOIB() + ")");
			}
			System.out.println("handleSendToTaxAdministration 2:" + keyStoreData.getOIB());
		}
		catch (Exception e) {
			return FiscalDebug.log("Error: Problem prilikom obrade OIB-a.");
		}

		// Spremi račun lokalno
		racunChecker.writeToFiscalLog(em, taxRequestData, isResend ? TaxRequestStatus.Resend : TaxRequestStatus.Received, transactionSource);
 		System.out.println("handleSendToTaxAdministration 3: writeToFiscalLog");

		String xml = null;
		
		// Generiraj qr kod i snimi lokalno
		try {
			// The QR code is saved before sending, so the invoice has one even if the send fails.
			// It is made again after a successful reply.
			racunChecker.generateAndSaveQrCode(em, transactionSource, racun, transactionId.longValue());
			System.out.println("handleSendToTaxAdministration 4: qrCode");
		}
		catch (Exception e) {
			racunChecker.writeToFiscalLog(em, taxRequestData, TaxRequestStatus.InternalError, "", "i4", e.getMessage(), transactionSource, null);
			return FiscalDebug.log("Error: Problem prilikom pohrane qr koda. Poruka greške je \"" + e.getMessage() + "\".");
		}
			
		// Konvertiraj podatke u XML poruku
		Document xmlDoc;
		try {
			xmlDoc = xmlConverter.convertTaxRequest(taxRequestData);
			// The XML string is kept so that later failure rows can store what was built. If
			// conversion itself throws, xml is still null.
			xml = debugEJB.getStringFromDocument(xmlDoc);
		}
		catch (Exception e) {
			racunChecker.writeToFiscalLog(em, taxRequestData, TaxRequestStatus.InternalError, "", "i1", e.getMessage(), transactionSource, xml);
			return FiscalDebug.log("Error: Problem prilikom konverzije računa u XML format. Poruka greške je \"" + e.getMessage() + "\".");
		}

		debugEJB.logToFile(xmlDoc, "invoiceRequest.xml");
		
		// Potpiši XML poruku
		try {
			// Signs the element identified as "RacunZahtjev" with the key of the source database.
			// The signed document replaces the unsigned one before sending.
			xmlDoc = xmlSigner.signDocument(xmlDoc, "RacunZahtjev", transactionSource);
			xml = debugEJB.getStringFromDocument(xmlDoc);
			System.out.println("handleSendToTaxAdministration 5: sign");
		}
		catch (Exception e) {
			racunChecker.writeToFiscalLog(em, taxRequestData, TaxRequestStatus.InternalError, "", "i2", e.getMessage(), transactionSource, xml);
			e.printStackTrace();
			return FiscalDebug.log("Error: Problem prilikom digitalnog potpisivanja. Poruka greške je \"" + e.getMessage() + "\".");
		}
		
		debugEJB.logToFile(xmlDoc, "invoiceRequest_signed.xml");

		// Pošalji poruku poreznoj upravi
		ResponseData responseData;
		try {
			FiscalConf conf = fiscalConfig.getConfiguration(transactionSource);
			System.out.println("handleSendToTaxAdministration 6: send " + conf.getService());
			// The endpoint comes from the FiscalConf of this source. Any network or parsing
			// exception becomes an i3 row and an error text.
			responseData = responseHandler.handleRacunResponse(xmlSender.send(conf.getService(), xmlDoc, transactionSource));
			System.out.println("handleSendToTaxAdministration 6: send");
		}
		catch (Exception e) {
			racunChecker.writeToFiscalLog(em, taxRequestData, TaxRequestStatus.InternalError, "", "i3", e.getMessage(), transactionSource, xml);
			e.printStackTrace();
			return FiscalDebug.log("Error: Problem prilikom slanja računa poreznoj upravi. Poruka greške je \"" + e.getMessage() + "\".");
		}
		
		// Uspješno slanje računa
		if (responseData.getResponseSeverity() == ResponseSeverity.Info) {
			racunChecker.writeToFiscalLog(em, taxRequestData, TaxRequestStatus.SuccessfullySent, responseData.getText(), "", "", transactionSource, xml);
			// Kreiraj i snimi QR code sa JIR-om
			try {
				// Called again after success so that the saved QR code can use the data returned
				// in the reply.
				racunChecker.generateAndSaveQrCode(em, transactionSource, racun, transactionId.longValue());
			}
			catch (Exception e) {
				racunChecker.writeToFiscalLog(em, taxRequestData, TaxRequestStatus.InternalError, "", "i5", e.getMessage(), transactionSource, xml);
				return FiscalDebug.log("Error: Problem prilikom pohrane qr koda sa Jir. Poruka greške je \"" + e.getMessage() + "\".");
			}
			return FiscalDebug.log(taxRequestData.getZastitniKod());
		}else {
			// Greška prilikom slanja računa
			racunChecker.writeToFiscalLog(em, taxRequestData, TaxRequestStatus.Error, "", responseData.getErrorCode(), responseData.getText(), transactionSource, xml);
			return FiscalDebug.log("Warning: Problem prilikom slanja računa poreznoj upravi. Poruka greške je \"" + responseData.getText() + "\".");
		}
	}

    /**
     * Same steps as the invoice path, but with no QR code and no Received log row. The napojnica
     * XML is signed as "NapojnicaZahtjev", and success is logged as SuccessfullyTipSent.
     */
    @Override
    public String handleSendNapojnicaToTaxAdministration(Integer transactionId, TransactionSource transactionSource, boolean isResend) {

 		System.out.println("handleSendNapojnicaToTaxAdministration:" + transactionId);
 		
 		// Za zadanu bazu inicijaliziraj adekvatan EntityManager
 		if (!initEntityManager(transactionSource)) {
 			return FiscalDebug.log("Error: Zadana baza \"" + (transactionSource == null ? "null" : transactionSource ) + "\" nije valjana.");
 		}

 		VRacun racun = null;
 		List<VRacunPdv> racunPdv;
 		List<VRacunPnp> racunPnp;

 		// Pronađi račun
		if (transactionSource == TransactionSource.MarinaMaster) {
			List<VRacun> racuni = em.createNamedQuery("Racun.getByIdSaldKontFisc", VRacun.class).setParameter("idsaldkontfisc", transactionId.longValue()).getResultList();
			if (racuni.size() > 0) {
				racun = racuni.get(0);
			}
			racunPdv = em.createNamedQuery("VRacunPdv.getByIdSaldKontFisc", VRacunPdv.class).setParameter("idsaldkontfisc", transactionId.longValue()).getResultList(); 
			racunPnp = em.createNamedQuery("VRacunPnp.getByIdSaldKontFisc", VRacunPnp.class).setParameter("idsaldkontfisc", transactionId.longValue()).getResultList(); 
		}
		else {
			racun = em.find(VRacun.class, transactionId.longValue());
			racunPdv = em.createNamedQuery("VRacunPdv.getByIdRacun", VRacunPdv.class).setParameter("idRacun", transactionId.longValue()).getResultList(); 
			racunPnp = em.createNamedQuery("VRacunPnp.getByIdRacun", VRacunPnp.class).setParameter("idRacun", transactionId.longValue()).getResultList(); 
		}

		if (racun == null) {
			return FiscalDebug.log("Error: Račun broj \"" + transactionId + "\" nedostaje u " + transactionSource);
		}
		validateRacun(racun, transactionSource);
		
		// Provjeri je li račun već poslan prema fiskalnom sustavu
		RacunSendStatus status = racunChecker.getStatus(em, racun, transactionSource);
		// Both statuses are read before the checks. The invoice check comes first, so an unsent
		// invoice returns its warning whatever the napojnica status is.
		RacunSendStatus napojnicaStatus = racunChecker.getNapojnicaStatus(em, racun, transactionSource);
		if (status != RacunSendStatus.SuccessfullySent) {
			return FiscalDebug.log("Warning Napojnica: Račun još nije poslan poreznoj upravi.");
		}
		if (napojnicaStatus == RacunSendStatus.SuccessfullySent) {
			return FiscalDebug.log("Warning: Napojnica je več poslana poreznoj upravi.");
		}
		
		// Kreiraj objekt potreban prilikom slanja zahtjeva poreznoj upravi
		TaxRequestData taxRequestData;
		try {
			// Here the fourth argument is racun.getGoverment(), where the invoice path passes the
			// value it computes with zastitniKodKalkulator.
			taxRequestData = new TaxRequestData(
					racun,
					racunPdv,
					racunPnp,
					racun.getGoverment(),
					status == RacunSendStatus.UnsuccessfullySent);
		}
		catch (Exception e) {
			return FiscalDebug.log("Error: Problem prilikom obrade računa. Poruka greške je \"" + e.getMessage() + "\".");
		}
		System.out.println("handleSendNapojnicaToTaxAdministration 1:" + taxRequestData.getZastitniKod());
		
		// Provjeri je li OIB u zaglavlju poruke jednak OIB-u u digitalnom potpisu
		String xml = null;
		try {
			KeyStoreData keyStoreData = keyStoreHelper.getKeyStoreData(transactionSource);
			if (!keyStoreData.getOIB().equals(taxRequestData.getOIB())) {
				return FiscalDebug.log("Error: OIB iz računa (" + taxRequestData.getOIB() + ") nije jednak OIB-u iz certifikata (" + keyStoreData.getOIB() + ")");
			}
			System.out.println("handleSendNapojnicaToTaxAdministration 2:" + keyStoreData.getOIB());
		}
		catch (Exception e) {
			return FiscalDebug.log("Error: Problem prilikom obrade OIB-a.");
		}
		
		// Konvertiraj podatke u XML poruku
		Document xmlDoc;
		try {
			xmlDoc = xmlConverter.convertTipRequest(taxRequestData);
			xml = debugEJB.getStringFromDocument(xmlDoc);
		}
		catch (Exception e) {
			// No row has been logged for this attempt yet, so the i1 or i2 row is the first one it
			// leaves.
			racunChecker.writeToFiscalLog(em, taxRequestData, TaxRequestStatus.InternalError, "", "i1", e.getMessage(), transactionSource, xml);
			return FiscalDebug.log("Error: Problem prilikom konverzije računa u XML format. Poruka greške je \"" + e.getMessage() + "\".");
		}

		debugEJB.logToFile(xmlDoc, "invoiceRequest.xml");
		
		// Potpiši XML poruku
		try {
			xmlDoc = xmlSigner.signDocument(xmlDoc, "NapojnicaZahtjev", transactionSource);
			xml = debugEJB.getStringFromDocument(xmlDoc);
			System.out.println("handleSendNapojnicaToTaxAdministration 5: sign");
		}
		catch (Exception e) {
			racunChecker.writeToFiscalLog(em, taxRequestData, TaxRequestStatus.InternalError, "", "i2", e.getMessage(), transactionSource, xml);
			e.printStackTrace();
			return FiscalDebug.log("Error: Problem prilikom digitalnog potpisivanja. Poruka greške je \"" + e.getMessage() + "\".");
		}
		
		debugEJB.logToFile(xmlDoc, "invoiceRequest_signed.xml");

		// Pošalji poruku poreznoj upravi
		ResponseData responseData;
		try {
			FiscalConf conf = fiscalConfig.getConfiguration(transactionSource);
			responseData = responseHandler.handleNapojnicaResponse(xmlSender.send(conf.getService(), xmlDoc, transactionSource));
			System.out.println("handleSendNapojnicaToTaxAdministration 6: send");
		}
		catch (Exception e) {
			racunChecker.writeToFiscalLog(em, taxRequestData, TaxRequestStatus.InternalError, "", "i3", e.getMessage(), transactionSource, xml);
			e.printStackTrace();
			return FiscalDebug.log("Error: Problem prilikom slanja napojnice poreznoj upravi. Poruka greške je \"" + e.getMessage() + "\".");
		}
		
		// Uspješno slanje napojnice
		if (responseData.getResponseSeverity() == ResponseSeverity.Info) {
			// The reply text is not stored on success, unlike the invoice path, which logs
			// responseData.getText().
			racunChecker.writeToFiscalLog(em, taxRequestData, TaxRequestStatus.SuccessfullyTipSent, null, "", "", transactionSource, xml);
			return FiscalDebug.log(taxRequestData.getZastitniKod());
		}
		else {
			// Greška prilikom slanja napojnice
			racunChecker.writeToFiscalLog(em, taxRequestData, TaxRequestStatus.Error, "", responseData.getErrorCode(), responseData.getText(), transactionSource, xml);
			return FiscalDebug.log("Warning: Problem prilikom slanja napojnice poreznoj upravi. Poruka greške je \"" + responseData.getText() + "\".");
		}
	}

    private void writeXmlToLog(Document xmlDoc, Integer transactionId) {
    	try { 
			DOMSource domSource = new DOMSource(xmlDoc); 
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			TransformerFactory tf = TransformerFactory.newInstance(); 
			Transformer transformer = tf.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(domSource, result); 
			System.out.println(writer.toString());
			
			si.galsavo.fischr.entities.FiscalDebug dbg = new si.galsavo.fischr.entities.FiscalDebug();
			dbg.setIdsaldkontfisc(transactionId.longValue());
			dbg.setXml(writer.toString());
			dbg.setInfo("NEW");
			em.persist(dbg);
  		}
    	catch (Exception e){
    		e.printStackTrace();
    	}
	}
    
	/**
	 * Checks the id column that matches the source: ID_SALDKONT_FISC for MarinaMaster and ID_RACUN
	 * for CashRegister. It then checks every field the request needs, and only logs each null,
	 * never throwing.
	 */
	private void validateRacun(VRacun racun, TransactionSource transactionSource) {
		if (transactionSource == TransactionSource.MarinaMaster) {
			if (racun.getIdsaldkontfisc() == null) {
				FiscalDebug.log("VRACUN.ID_SALDKONT_FISC is null");
			}
		}
		else if (transactionSource == TransactionSource.CashRegister) {
			if (racun.getIdRacun() == null) {
				FiscalDebug.log("VRACUN.ID_RACUN is null");
			}
		}
		else{
			FiscalDebug.log("validateRacun: Invalid TransactionSource");
		}
		
		if (racun.getBrojRacuna() == null) {
			FiscalDebug.log("VRACUN.BROJ_RACUNA is null");
		}
		if (racun.getCas() == null) {
			FiscalDebug.log("VRACUN.CAS is null");
		}
		if (racun.getGoverment() == null) {
			FiscalDebug.log("VRACUN.GOVERMENT is null");
		}
		if (racun.getGovermentCode() == null) {
			FiscalDebug.log("VRACUN.GOVERMENT_CODE is null");
		}
		if (racun.getIznos() == null) {
			FiscalDebug.log("VRACUN.IZNOS is null");
		}
		if (racun.getNacinPlacanja() == null) {
			FiscalDebug.log("VRACUN.NACIN_PLACANJA is null");
		}
		if (racun.getNaplatniUredaj() == null) {
			FiscalDebug.log("VRACUN.NAPLATNI_UREDAJ is null");
		}
		if (racun.getNbrojRacuna() == null) {
			FiscalDebug.log("VRACUN.NBROJ_RACUNA is null");
		}
		if (racun.getObvezatnik() == null) {
			FiscalDebug.log("VRACUN.OBVEZATNIK is null");
		}
		if (racun.getOib() == null) {
			FiscalDebug.log("VRACUN.OIB is null");
		}
		if (racun.getOib_djelatnika() == null) {
			FiscalDebug.log("VRACUN.OIB_DJELATNIKA is null");
		}
		if (racun.getParagonRacun() == null) {
			FiscalDebug.log("VRACUN.PARAGON_RACUN is null");
		}
		if (racun.getPoslovniProstor() == null) {
			FiscalDebug.log("VRACUN.POSLOVNI_PROSTOR is null");
		}
		if (racun.getSlijednost() == null) {
			FiscalDebug.log("VRACUN.SLIJEDNOST is null");
		}
	}

    /**
     * Registers a business premises. Every step runs in one try block, so any exception, from
     * parsing the inputs to sending, returns one error text and nothing goes to the fiscal log.
     */
    @Override
    @WebMethod
    public String poslovniProstor(
    		@WebParam(name="oib") String oib,
    		@WebParam(name="oznPoslProstora") String oznPoslProstora,
    		@WebParam(name="adresaUlica") String adresaUlica,
    		@WebParam(name="adresaKucniBroj") String adresaKucniBroj,
    		@WebParam(name="adresaKucniBrojDodatak") String adresaKucniBrojDodatak,
    		@WebParam(name="adresaBrojPoste") String adresaBrojPoste,
    		@WebParam(name="adresaNaselje") String adresaNaselje,
    		@WebParam(name="adresaOpcina") String adresaOpcina,
    		@WebParam(name="radnoVrijeme") String radnoVrijeme,
    		@WebParam(name="datumPocetkaPrimjene") String datumPocetkaPrimjene,
    		@WebParam(name="specNamj") String specNamj,
    		@WebParam(name="oznakaZatvaranja") Boolean oznakaZatvaranja,
    		@WebParam(name="transactionSource") TransactionSource transactionSource) {
    	FiscalDebug.log("Web servis poslovniProstor pozvan.");

    	ResponseData responseData;
 		try {
 			// Obrada uneseni prametara
 			PoslovniProstorData pp = new PoslovniProstorData(oib, oznPoslProstora, adresaUlica, adresaKucniBroj, adresaKucniBrojDodatak,
 					adresaBrojPoste, adresaNaselje, adresaOpcina, radnoVrijeme, datumPocetkaPrimjene, specNamj, oznakaZatvaranja);
 			
 			// Provjeri je li OIB u zaglavlju poruke jednak OIB-u u digitalnom potpisu
 			KeyStoreData keyStoreData = keyStoreHelper.getKeyStoreData(transactionSource);
 			// The same certificate check as the send paths, made against the OIB passed in the
 			// request instead of one from an invoice.
 			if (!keyStoreData.getOIB().equals(pp.getOib())) {
				return FiscalDebug.log("Error: OIB iz zahtjeva (" + pp.getOib() + ") nije jednak OIB-u iz certifikata (" + keyStoreData.getOIB() + ")");
			}
 			
 			// Konvertiraj podatke u XML poruku
 			Document xmlDoc = xmlConverter.convertPoslovniProstorRequest(pp);
 			// Potpiši XML poruku
 			xmlDoc = xmlSigner.signDocument(xmlDoc, "poslovniProstorId", transactionSource);
 			// Pošalji poruku poreznoj upravi
 			FiscalConf conf = fiscalConfig.getConfiguration(transactionSource);
 			responseData = responseHandler.handlePoslovniProstorResponse(xmlSender.send(conf.getService(), xmlDoc, transactionSource));
 		}
 		catch (Exception e) {
 			return FiscalDebug.log("Error: Greška prilikom prijave poslovnog prostora \"" + e.getMessage() + "\".");
 		}
		// On Info the text of the response is returned as it is, with no prefix. Any other
		// severity returns it after an "Error:" prefix.
		if (responseData.getResponseSeverity() == ResponseSeverity.Info) {
			return FiscalDebug.log( responseData.getText());
		}
		else {
			return FiscalDebug.log("Error: Problem prilikom prijave poslovnog prostora \"" + responseData.getText() + "\".");
		}
    }
    
	/**
	 * Sends an unsigned echo request using the MarinaMaster configuration, whatever database is in
	 * use, and returns the text the echo handler takes from the reply.
	 */
	@Override
	@WebMethod
    public String echo(@WebParam(name="message") String message) {
    	FiscalDebug.log("Web servis echo pozvan.");
		try {
			// Konvertiraj podatke u XML poruku
			Document xmlDoc = xmlConverter.convertEchoRequest(message);
			// Pošalji poruku poreznoj upravi
			FiscalConf conf = fiscalConfig.getConfiguration(TransactionSource.MarinaMaster);
			String soapResponse = xmlSender.send(conf.getService(), xmlDoc, TransactionSource.MarinaMaster);
			// Obradi odgovor
			String response = responseHandler.handleEchoResponse(soapResponse);
			return FiscalDebug.log(response);
		}
		catch (Exception e) {
			e.printStackTrace();
			return FiscalDebug.log("Error: Greška prilikom uspostave povezave \"" + e.getMessage() + "\".");
		}
    }
    
    @Override
    @WebMethod
	public String getVersion() {
    	return EnvBean.version;
    }
    
    @Override
    @WebMethod
	public String getCertOIB() {
		// Always reads the MarinaMaster key store. Exceptions are not caught, so they reach the
		// web service caller.
		KeyStoreData keyStoreData = keyStoreHelper.getKeyStoreData(TransactionSource.MarinaMaster);
		return keyStoreData.getOIB();
	}

	/**
	 * Returns false for null and for any TransactionSource with no unit of its own. The callers
	 * then return an error before touching em.
	 */
	private boolean initEntityManager(TransactionSource transactionSource) {
		if (transactionSource == null) {
			return false;
		}
		switch (transactionSource) {
		case MarinaMaster:
			em = emMarina;
			break;
		case CashRegister:
			em = emCashRegister;
			break;
		default:
			return false;
		}
		return true;
	}
}
