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
import si.galsavo.fischr.util.PoslovniProstorData;
import si.galsavo.fischr.util.ResponseData;
import si.galsavo.fischr.util.TaxRequestData;

/**
 * Each web method selects the persistence context for the call through the em field, so every
 * method that reads or writes through em must call initEntityManager first.
 */
@Stateless
@WebService(
		name = "Fiscalization", 
		serviceName = "Fiscalization",
		targetNamespace = "http://vendor.example")
public class Fiscalization implements FiscalizationLocal {
	
	@PersistenceContext(unitName = "MarinaMaster")
	private EntityManager emMarina;
	@PersistenceContext(unitName = "CashRegister")
	private EntityManager emCashRegister;

	@EJB
	private XmlConverterLocal xmlConverter;
	@EJB
	private XmlSignerLocal xmlSigner;
	@EJB
	private XmlSenderLocal xmlSender;
	@EJB
	private SoapClientLocal soapClient;
	@EJB
	private ResponseHandlerLocal responseHandler;
	@EJB
	private ZastitniKodKalkulatorLocal zastitniKodKalkulator;
	@EJB
	private RacunCheckerLocal racunChecker;
	@EJB
	private FiscalConfigLocal fiscalConfig;
	@EJB
	private MyKeyStore myKeyStore;
	@EJB
	private FiscalDebugEJB debugEJB;
	
	/**
	 * Set only by initEntityManager. It points to emMarina or emCashRegister, depending on the
	 * transaction source of the current call.
	 */
	private EntityManager em;

	@Override
	@WebMethod
	public String sendToTaxAdministration(@WebParam(name = "transactionId") Integer transactionId, 
			@WebParam(name = "transactionSource") TransactionSource transactionSource) {
		FiscalDebug.log("Web servis sendToTaxAdministration pozvan.");
		// Zero is rejected along with null. A null transactionSource is not checked here; it is
		// caught in handleSendToTaxAdministration.
		if (transactionId == null || transactionId == 0) {
			return FiscalDebug.log(new StringBuilder("Error: Račun broj \"")
					.append(transactionId == null ? "null" : transactionId)
					.append("\" nije valjan.")
					.toString());
		}
		return handleSendToTaxAdministration(transactionId, transactionSource, false);
	}
	
	@Override
	public String	handleSendToTaxAdministration(Integer transactionId, 
													TransactionSource transactionSource, 
													boolean isResend) {
		
		
		// This runs before any query, because every later step reads through em.
		if (! initEntityManager(transactionSource)) {
				return FiscalDebug.log(new StringBuilder("Error: Zadana baza \"")
					.append(transactionSource == null ? "null" : transactionSource)
					.append("\" nije valjana.")
					.toString());
		}
		
		VRacun racun = null;
		List<VRacunPdv> racunPdv;
		List<VRacunPnp> racunPnp;
		// For MarinaMaster, transactionId is matched against idsaldkontfisc, and only the first
		// matching invoice row is used. For the other source, it is the VRacun primary key.
		if (transactionSource == TransactionSource.MarinaMaster) {
			List<VRacun> racuni = em.createNamedQuery("Racun.getByIdSaldKontFisc", VRacun.class)
					.setParameter("idsaldkontfisc", (long)transactionId)
					.getResultList();
			if (racuni.size() > 0) {
				racun = racuni.get(0);
			}
			
			racunPdv = em.createNamedQuery("VRacunPdv.getByIdSaldKontFisc", VRacunPdv.class)
					.setParameter("idsaldkontfisc", (long)transactionId)
					.getResultList();
			racunPnp = em.createNamedQuery("VRacunPnp.getByIdSaldKontFisc", VRacunPnp.class)
					.setParameter("idsaldkontfisc", (long)transactionId)
					.getResultList();

		} else {
			// transactionId je ID računa
			racun = em.find(VRacun.class, (long)transactionId);
			
			racunPdv = em.createNamedQuery("VRacunPdv.getByIdRacun", VRacunPdv.class)
					.setParameter("idRacun", (long)transactionId)
					.getResultList();
			racunPnp = em.createNamedQuery("VRacunPnp.getByIdRacun", VRacunPnp.class)
					.setParameter("idRacun", (long)transactionId)
					.getResultList();
		}

		if (racun == null) {
			return FiscalDebug.log(new StringBuilder("Error: Račun broj \"")
				.append(transactionId)
				.append("\" nedostaje u ")
				.append(transactionSource)
				.toString());
		}
		
		// This only logs missing fields; processing continues even when values are null.
		validateRacun(racun, transactionSource);
		
		RacunSendStatus status = null;
		status = racunChecker.getStatus(em, racun, transactionSource);

		// An already accepted invoice returns here, before anything is built, logged or sent, so a
		// repeated call does not submit it a second time.
		if (status == RacunSendStatus.SuccessfullySent) {
			return FiscalDebug.log("Warning: Račun je već poslan poreznoj upravi.");
		}

		TaxRequestData taxRequestData = null;

		try {
			// The last argument is true only when the checker reports an earlier unsuccessful
			// send.
			taxRequestData = new TaxRequestData
										(
												racun, 
												racunPdv, 
												racunPnp, 
												zastitniKodKalkulator.getZastitniKod(racun, transactionSource), 
												status == RacunSendStatus.UnsuccessfullySent
										);
		} catch (Exception e) {
			return FiscalDebug.log(new StringBuilder("Error: Problem prilikom obrade računa. Poruka greške je \"")
					.append(e.getMessage())
					.append("\".")
					.toString());
		}
		
		try {
			myKeyStore.init(transactionSource);
			// A mismatch returns before the fiscal log entry is written. If the keystore failed to
			// load, cert stays null and getOIB throws, which lands in the catch below.
			if (! myKeyStore.getOIB().equals(taxRequestData.getOIB())) {
				return FiscalDebug.log(new StringBuilder("Error: OIB iz računa (")
						.append(taxRequestData.getOIB())
						.append(") nije jednak OIB-u iz certifikata (")
						.append(myKeyStore.getOIB())
						.append(")")
						.toString());
			}
		} catch (Exception e) {
			return FiscalDebug.log("Error: Problem prilikom obrade OIB-a.");
		}
		
		// Every path from here on leaves at least one more log entry. The codes i1 to i5 mark the
		// failing stage: i4 is the QR code before sending, i1 is conversion, i2 is signing, i3 is
		// sending, and i5 is the QR code after acceptance.
		racunChecker.writeToFiscalLog(em, taxRequestData, 
						isResend ? TaxRequestStatus.Resend : TaxRequestStatus.Received, transactionSource);

		String xml = null;

		try {
			// The QR code is stored before sending and stored again after a successful response.
			racunChecker.generateAndSaveQrCode(em, transactionSource, racun, (long)transactionId);
		} catch (Exception e) {
			// xml is still null at this point, so no document is attached to the log entry.
			racunChecker.writeToFiscalLog(em, taxRequestData, TaxRequestStatus.InternalError, "", "i4", e.getMessage(), transactionSource, null);
			return FiscalDebug.log(new StringBuilder("Error: Problem prilikom pohrane qr koda. Poruka greške je \"")
					.append(e.getMessage())
					.append("\".")
					.toString());
		}
		
		Document xmlDoc;
		
		try {
			xmlDoc = xmlConverter.convertTaxRequest(taxRequestData);
			xml = debugEJB.getStringFromDocument(xmlDoc);
		} catch (Exception e) {
			// If conversion itself threw, xml is still null here. If only serialisation threw, it
			// is still null too.
			racunChecker.writeToFiscalLog(em, taxRequestData, TaxRequestStatus.InternalError, "", "i1", e.getMessage(), transactionSource, xml);
			return FiscalDebug.log(new StringBuilder("Error: Problem prilikom konverzije računa u XML format. Poruka greške je \"")
					.append(e.getMessage())
					.append("\".")
					.toString());
		}
		// This dump holds the unsigned request. The signed one is written separately after
		// signing.
		debugEJB.logToFile(xmlDoc, "invoiceRequest.xml");
		
		try {
			// After signing, xml is replaced so that later log entries carry the signed document
			// rather than the unsigned one.
			xmlDoc = xmlSigner.signDocument(xmlDoc, "RacunZahtjev", transactionSource);
			xml = debugEJB.getStringFromDocument(xmlDoc);
		} catch (Exception e) {
			racunChecker.writeToFiscalLog(em, taxRequestData, TaxRequestStatus.InternalError, "", "i2", e.getMessage(), transactionSource, xml);
			e.printStackTrace();
			return FiscalDebug.log(new StringBuilder("Error: Problem prilikom digitalnog potpisivanja. Poruka greške je \"")
					.append(e.getMessage()).append("\".").toString());
		}
		debugEJB.logToFile(xmlDoc, "invoiceRequest_signed.xml");

		ResponseData responseData;

		try {
			FiscalConf conf = fiscalConfig.getConfiguration(transactionSource);
			responseData = responseHandler.handleRacunResponse(
					xmlSender.send(conf.getService(), xmlDoc, transactionSource)
			);
		} catch (Exception e) {
			racunChecker.writeToFiscalLog(em, taxRequestData, TaxRequestStatus.InternalError, "", "i3", e.getMessage(), transactionSource, xml);
			e.printStackTrace();
			return FiscalDebug.log(new StringBuilder("Error: Problem prilikom slanja računa poreznoj upravi. Poruka greške je \"")
					.append(e.getMessage())
					.append("\".")
					.toString());
		}

		// Only an Info severity counts as acceptance. Any other severity is logged as Error
		// together with the response's error code.
		if (responseData.getResponseSeverity() == ResponseSeverity.Info) {
			racunChecker.writeToFiscalLog(em, taxRequestData, TaxRequestStatus.SuccessfullySent, responseData.getText(), "", "", transactionSource, xml);
			try {
				// This runs after the SuccessfullySent entry is written. A failure here does not
				// undo that entry; it adds an InternalError entry with code i5.
				racunChecker.generateAndSaveQrCode(em, transactionSource, racun, (long)transactionId);
			} catch (Exception e) {
				racunChecker.writeToFiscalLog(em, taxRequestData, TaxRequestStatus.InternalError, "", "i5", e.getMessage(), transactionSource, xml);
				return FiscalDebug.log(new StringBuilder("Error: Problem prilikom pohrane qr koda sa Jir. Poruka greške je \"")
						.append(e.getMessage())
						.append("\".")
						.toString());
			}
			// On success, the caller receives the zastitni kod instead of a status message.
			return FiscalDebug.log(taxRequestData.getZastitniKod());
		} else {
			racunChecker.writeToFiscalLog(em, taxRequestData, TaxRequestStatus.Error, "", responseData.getErrorCode(), responseData.getText(), transactionSource, xml);
			return FiscalDebug.log(new StringBuilder("Warning: Problem prilikom slanja računa poreznoj upravi. Poruka greške je \"")
					.append(responseData.getText())
					.append("\".")
					.toString());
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
			dbg.setIdsaldkontfisc((long)transactionId);
			dbg.setXml(writer.toString());
			dbg.setInfo("NEW");
			em.persist(dbg);
		} catch(Exception e) { 
			e.printStackTrace(); 
		}
	}
	
	/**
	 * This checks the source-specific id first, then the common fields. It never throws, and an
	 * unknown source is only logged.
	 */
	private void validateRacun(VRacun racun, TransactionSource transactionSource) {
		if (transactionSource == TransactionSource.MarinaMaster) {
			if (racun.getIdsaldkontfisc() == null) FiscalDebug.log("VRACUN.ID_SALDKONT_FISC is null");
		} else if (transactionSource == TransactionSource.CashRegister) {
			if (racun.getIdRacun() == null) FiscalDebug.log("VRACUN.ID_RACUN is null");
		} else {
			FiscalDebug.log("validateRacun: Invalid TransactionSource");
		}
		if (racun.getBrojRacuna() == null) FiscalDebug.log("VRACUN.BROJ_RACUNA is null");
		if (racun.getCas() == null) FiscalDebug.log("VRACUN.CAS is null");
		if (racun.getGoverment() == null) FiscalDebug.log("VRACUN.GOVERMENT is null");
		if (racun.getGovermentCode() == null) FiscalDebug.log("VRACUN.GOVERMENT_CODE is null");
		if (racun.getIznos() == null) FiscalDebug.log("VRACUN.IZNOS is null");
		if (racun.getNacinPlacanja() == null) FiscalDebug.log("VRACUN.NACIN_PLACANJA is null");
		if (racun.getNaplatniUredaj() == null) FiscalDebug.log("VRACUN.NAPLATNI_UREDAJ is null");
		if (racun.getNbrojRacuna() == null) FiscalDebug.log("VRACUN.NBROJ_RACUNA is null");
		if (racun.getObvezatnik() == null) FiscalDebug.log("VRACUN.OBVEZATNIK is null");
		if (racun.getOib() == null) FiscalDebug.log("VRACUN.OIB is null");
		if (racun.getOib_djelatnika() == null) FiscalDebug.log("VRACUN.OIB_DJELATNIKA is null");
		if (racun.getParagonRacun() == null) FiscalDebug.log("VRACUN.PARAGON_RACUN is null");
		if (racun.getPoslovniProstor() == null) FiscalDebug.log("VRACUN.POSLOVNI_PROSTOR is null");
		if (racun.getSlijednost() == null) FiscalDebug.log("VRACUN.SLIJEDNOST is null");
	}

	@Override
	@WebMethod
	public String poslovniProstor(
			@WebParam(name = "oib") String oib,
			@WebParam(name = "oznPoslProstora") String oznPoslProstora,
			@WebParam(name = "adresaUlica") String adresaUlica,
			@WebParam(name = "adresaKucniBroj") String adresaKucniBroj,
			@WebParam(name = "adresaKucniBrojDodatak") String adresaKucniBrojDodatak,
			@WebParam(name = "adresaBrojPoste") String adresaBrojPoste,
			@WebParam(name = "adresaNaselje") String adresaNaselje,
			@WebParam(name = "adresaOpcina") String adresaOpcina,
			@WebParam(name = "radnoVrijeme") String radnoVrijeme,
			@WebParam(name = "datumPocetkaPrimjene") String datumPocetkaPrimjene,
			@WebParam(name = "specNamj") String specNamj,
			@WebParam(name = "oznakaZatvaranja") Boolean oznakaZatvaranja,
			@WebParam(name = "transactionSource") TransactionSource transactionSource) {
		
		FiscalDebug.log("Web servis poslovniProstor pozvan.");
		
		ResponseData responseData;
		
		try {
			PoslovniProstorData pp = new PoslovniProstorData(oib,
															oznPoslProstora,
															adresaUlica,
															adresaKucniBroj,
															adresaKucniBrojDodatak,
															adresaBrojPoste,
															adresaNaselje,
															adresaOpcina,
															radnoVrijeme,
															datumPocetkaPrimjene,
															specNamj,
															oznakaZatvaranja);
			
			myKeyStore.init(transactionSource);
			// The OIB check happens before conversion and signing, so a mismatched request is
			// never built or sent.
			if (! myKeyStore.getOIB().equals(pp.getOib())) {
				return FiscalDebug.log(new StringBuilder("Error: OIB iz zahtjeva (")
						.append(pp.getOib())
						.append(") nije jednak OIB-u iz certifikata (")
						.append(myKeyStore.getOIB())
						.append(")")
						.toString());
			}
			Document xmlDoc = xmlConverter.convertPoslovniProstorRequest(pp);

			// Unlike invoice sending, no fiscal log entry is written on this path. Every failure
			// comes back only as the returned message.
			xmlDoc = xmlSigner.signDocument(xmlDoc, "poslovniProstorId", transactionSource);
			FiscalConf conf = fiscalConfig.getConfiguration(transactionSource);
			responseData = responseHandler.handlePoslovniProstorResponse(
					xmlSender.send(conf.getService(), xmlDoc, transactionSource)
			);
		} catch (Exception e) {
			return FiscalDebug.log(new StringBuilder("Error: Greška prilikom prijave poslovnog prostora \"")
					.append(e.getMessage())
					.append("\".")
					.toString());
		}

		if (responseData.getResponseSeverity() == ResponseSeverity.Info) {
			return FiscalDebug.log(responseData.getText());
		} else {
			return FiscalDebug.log(new StringBuilder("Error: Problem prilikom prijave poslovnog prostora \"")
					.append(responseData.getText())
					.append("\".")
					.toString());
		}
	}

	@Override
	@WebMethod
	public String echo(@WebParam(name = "message") String message) {
		FiscalDebug.log("Web servis echo pozvan.");
		String response; 
		Document xmlDoc;
		try {
			xmlDoc = xmlConverter.convertEchoRequest(message);
			// The echo call always uses the MarinaMaster configuration, whatever source the caller
			// works with.
			FiscalConf conf = fiscalConfig.getConfiguration(TransactionSource.MarinaMaster);
			String soapResponse = xmlSender.send(conf.getService(), xmlDoc, TransactionSource.MarinaMaster);
			response = responseHandler.handleEchoResponse(soapResponse);
			return FiscalDebug.log(response);
			
		} catch (Exception e) {
			e.printStackTrace();
			return FiscalDebug.log(new StringBuilder("Error: Greška prilikom uspostave povezave \"")
					.append(e.getMessage())
					.append("\".")
					.toString());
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
		// This reports the certificate loaded from the MarinaMaster configuration only.
		myKeyStore.init(TransactionSource.MarinaMaster);
		return myKeyStore.getOIB();
	}

	private boolean initEntityManager(TransactionSource transactionSource) {
		// Switching on a null enum throws NullPointerException, so null is handled before the
		// switch.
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
