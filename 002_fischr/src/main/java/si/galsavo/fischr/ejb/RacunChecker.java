package si.galsavo.fischr.ejb;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;

import si.galsavo.fischr.entities.FiscalLog;
import si.galsavo.fischr.entities.SaldKont;
import si.galsavo.fischr.entities.SaldKontFisc;
import si.galsavo.fischr.entities.TgRacun;
import si.galsavo.fischr.entities.VRacun;
import si.galsavo.fischr.enums.RacunSendStatus;
import si.galsavo.fischr.enums.TaxRequestStatus;
import si.galsavo.fischr.enums.TransactionSource;
import si.galsavo.fischr.util.FiscalDebug;
import si.galsavo.fischr.util.TaxRequestData;

@Stateless
@LocalBean
public class RacunChecker implements RacunCheckerLocal {	
	
	SimpleDateFormat QRCODE_DATE_TIME_FORMAT = new SimpleDateFormat("ddMMyyyy_HHmm");
	
	/**
	 * A row is written for every send attempt. If there are no rows the result is NotSent. Any row
	 * makes it UnsuccessfullySent, and one clean success upgrades it to SuccessfullySent.
	 */
	@Override
	public RacunSendStatus getStatus(EntityManager em, VRacun racun, TransactionSource transactionSource) {
		RacunSendStatus status = RacunSendStatus.NotSent;
		List<FiscalLog> logs = new ArrayList<FiscalLog>();
		// MarinaMaster rows are looked up by idsaldkontfisc, and CashRegister rows by the invoice
		// id.
		if (transactionSource == TransactionSource.MarinaMaster) {
			logs = em.createNamedQuery("FiscalLog.getLogSaldKont")
					.setParameter("idsaldkontfisc",racun.getIdsaldkontfisc())
					.getResultList(); 
		}
		else if (transactionSource == TransactionSource.CashRegister) {
			logs = em.createNamedQuery("FiscalLog.getLog")
					.setParameter("idracun", racun.getIdRacun())
					.getResultList();
		}
		else FiscalDebug.log("RacunSendStatus: Invalid TransactionSource");
		
		for(FiscalLog log: logs) {
			status = RacunSendStatus.UnsuccessfullySent;
			// A row counts as sent only with a JIR, the success status code, and neither an error
			// code nor an error message.
			if (log.getJir() != null && 
					log.getStatus().equals(TaxRequestStatus.SuccessfullySent.code()) &&
					log.getErrorcode() == null && 
					log.getErrormsg() == null) {
				status = RacunSendStatus.SuccessfullySent;
				// One clean success is enough; later failed retries cannot lower the result.
				break;
			}	
		}
		return status;
	}

	/**
	 * Runs in its own transaction, so the QR picture commits or rolls back apart from the caller.
	 * Only MarinaMaster invoices get a QR code; other sources do nothing.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	@Override
	public void generateAndSaveQrCode(EntityManager em, TransactionSource transactionSource, 
			VRacun racun, Long idSaldkontFisc) throws Exception {
		if(transactionSource == TransactionSource.MarinaMaster) {
			SaldKontFisc sf = em.find(SaldKontFisc.class, racun.getIdsaldkontfisc());
			try {
				checkAndCreateQrCodeForSaldkont(em, sf.getIdsaldkont(), racun, sf);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Encodes the text as a width by height QR matrix and returns it as JPG bytes.
	 */
	private byte[] generateQrCodeForCroatiaFiscalization(String data, int width, int height) throws WriterException, IOException {
		QRCodeWriter writer = new QRCodeWriter();
		BitMatrix matrix = writer.encode(data, BarcodeFormat.QR_CODE, width, height);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		MatrixToImageWriter.writeToStream(matrix, "JPG", stream);
		byte[] qrCode = stream.toByteArray();	        
		return qrCode;
	}
	
	public void checkAndCreateQrCodeForSaldkont(EntityManager em, Long idSaldkont, VRacun racun, SaldKontFisc sf) {
		// Without a saldkont id nothing is generated and the stored picture stays as it is.
		if (Objects.isNull(idSaldkont)) return;
		SaldKont saldkont = em.find(SaldKont.class, idSaldkont);
		
		try {
			// The JIR is used once it exists; before that the protective code is used, and the
			// type parameter switches between "jir" and "zki".
			String data = sf.getJir() == null ? sf.getZastitniKod() : sf.getJir();
			String type = sf.getJir() == null ? "zki" : "jir";
			DecimalFormat format = new DecimalFormat ("0.00");
			// The amount always has two decimals and a comma, e.g. 1234.5 gives "1234,50".
			String iznos = format.format(racun.getIznos()).replace('.', ',');
			
			String printCode =  new StringBuilder("https://porezna.gov.hr/rn?")
					.append(type).append("=").append(data)
					.append("&datv=").append(sf.getDatumKreiranja().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmm")))
					.append("&izn=").append(iznos)
					.toString();
			System.out.println(new StringBuilder("QRCODE: ").append(printCode).toString());
			// The image is 100 by 100 pixels.
			byte[] qrCode = generateQrCodeForCroatiaFiscalization(printCode, 100, 100);
			saldkont.setGovermentPicture(qrCode);
			em.merge(saldkont);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the log row with no JIR, error or XML.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	@Override
	public void writeToFiscalLog(EntityManager em, TaxRequestData taxRequest, TaxRequestStatus status, 
			TransactionSource transactionSource) {
		writeToFiscalLog(em, taxRequest, status, null, null, null, transactionSource, null);
	}
	
	/**
	 * Same as the basic overload, but also stores the request XML.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	@Override
	public void writeToFiscalLog(EntityManager em, TaxRequestData taxRequest, TaxRequestStatus status,
			TransactionSource transactionSource, String xml) {
		writeToFiscalLog(em, taxRequest, status, null, null, null, transactionSource, xml);
	}

	/**
	 * Each log write commits in its own transaction, independent of the caller's outcome. A null
	 * request writes nothing.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	@Override
	public void writeToFiscalLog(EntityManager em, TaxRequestData taxRequest, TaxRequestStatus status,
			String jir, String errorcode, String errormsg, TransactionSource transactionSource, String xml) {
		if (taxRequest == null) return;
		String zastitniKod = taxRequest.getZastitniKod();
		// The protective code is cut to its first 32 characters before it is stored in the log and
		// on SaldKontFisc.
		if (zastitniKod.length() > 32)
			zastitniKod = zastitniKod.substring(0, 32);
		FiscalLog logEntry = new FiscalLog();
		logEntry.setZastitnikod(zastitniKod);
		logEntry.setIdporuke(taxRequest.getIdPoruke());
		logEntry.setIdracun(taxRequest.getIdRacun());
		logEntry.setIdsaldkontfisc(taxRequest.getIdsaldkontfisc());
		// Null JIR and error values leave the entity fields unset.
		if (jir != null) logEntry.setJir(jir);
		if (errorcode != null) logEntry.setErrorcode(errorcode);
		if (errormsg != null) logEntry.setErrormsg(errormsg);
		logEntry.setStatusEnum(status);
		logEntry.setTs(new Date());	
		logEntry.setXml(xml);
		switch (transactionSource) {
		case MarinaMaster: {
				SaldKontFisc sf = em.find(SaldKontFisc.class, taxRequest.getIdsaldkontfisc());
				sf.setZastitniKod(zastitniKod);
				// An existing JIR is kept when this attempt has none, so a failed retry does not
				// erase an earlier success.
				if (jir != null) sf.setJir(jir);
				em.persist(sf);
			}
			break;
		case CashRegister: {
				TgRacun t = em.find(TgRacun.class, taxRequest.getIdRacun());
				t.setZastitniKod(taxRequest.getZastitniKod());
				if (jir != null) t.setJir(jir);
				em.persist(t);
			}
			break;
		// For other sources only the log row is written.
		default:
			break;
		}
		em.persist(logEntry);
	}
}
