/*
 * Reads and writes the fiscalization state of invoices kept in two kinds of records, chosen by
 * TransactionSource: CashRegister invoices keyed by invoice id and MarinaMaster invoices keyed by
 * a SaldKontFisc id. The status checks scan the FiscalLog rows of one invoice. writeToFiscalLog
 * appends a row and copies the protection code and JIR onto the source record. QR code generation
 * reads those copied values back from SaldKontFisc, so for MarinaMaster the image reflects
 * whatever writeToFiscalLog last stored. Every method works on the EntityManager the caller passes
 * in.
 */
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

	@Override
	public RacunSendStatus getStatus(EntityManager em, VRacun racun, TransactionSource transactionSource) {
		// Stays NotSent only when no log row exists; any row at all downgrades it to
		// UnsuccessfullySent unless some row qualifies as a success.
		RacunSendStatus status = RacunSendStatus.NotSent;
		List<FiscalLog> logs = new ArrayList<>();
		// MarinaMaster logs are found by the SaldKontFisc id and CashRegister logs by the invoice
		// id; any other source leaves the list empty, so the result is NotSent.
		if (transactionSource == TransactionSource.MarinaMaster) {
			logs = em.createNamedQuery("FiscalLog.getLogSaldKont")
					.setParameter("idsaldkontfisc", racun.getIdsaldkontfisc()).getResultList();
		} else if (transactionSource == TransactionSource.CashRegister) {
			logs = em.createNamedQuery("FiscalLog.getLog").setParameter("idracun", racun.getIdRacun()).getResultList();
		} else {
			FiscalDebug.log("RacunSendStatus: Invalid TransactionSource");
		}
		for (FiscalLog log : logs) {
			status = RacunSendStatus.UnsuccessfullySent;
			// A row counts as success only with a JIR, the SuccessfullySent status code and no
			// error code or message. Example: rows [failed, success] return SuccessfullySent at
			// the second row, while a lone failed row gives UnsuccessfullySent.
			if (log.getJir() != null
					&& log.getStatus().equals(TaxRequestStatus.SuccessfullySent.code())
					&& log.getErrorcode() == null
					&& log.getErrormsg() == null) {
				return RacunSendStatus.SuccessfullySent;
			}
		}
		return status;
	}

	@Override
	public RacunSendStatus getNapojnicaStatus(EntityManager em, VRacun racun, TransactionSource transactionSource) {
		// Same lookup and scan as getStatus, judged against the tip status code instead.
		RacunSendStatus status = RacunSendStatus.NotSent;
		List<FiscalLog> logs = new ArrayList<>();
		if (transactionSource == TransactionSource.MarinaMaster) {
			logs = em.createNamedQuery("FiscalLog.getLogSaldKont")
					.setParameter("idsaldkontfisc", racun.getIdsaldkontfisc()).getResultList();
		} else if (transactionSource == TransactionSource.CashRegister) {
			logs = em.createNamedQuery("FiscalLog.getLog").setParameter("idracun", racun.getIdRacun()).getResultList();
		} else {
			FiscalDebug.log("RacunSendStatus: Invalid TransactionSource");
		}
		for (FiscalLog log : logs) {
			status = RacunSendStatus.UnsuccessfullySent;
			// Unlike getStatus, no JIR is required: the row needs only the SuccessfullyTipSent
			// status code and no error code or message.
			if (log.getStatus().equals(TaxRequestStatus.SuccessfullyTipSent.code())
					&& log.getErrorcode() == null
					&& log.getErrormsg() == null) {
				return RacunSendStatus.SuccessfullySent;
			}
		}
		return status;
	}

	/**
	 * Does nothing for sources other than MarinaMaster. The SaldKontFisc is looked up by the
	 * invoice's own id, and its SaldKont id picks the record that receives the image; failures
	 * inside the QR step are printed rather than passed to the caller.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void generateAndSaveQrCode(EntityManager em, TransactionSource transactionSource, VRacun racun, Long idsaldkontfisc) throws Exception {
		if (transactionSource != TransactionSource.MarinaMaster) {
			return;
		}
		SaldKontFisc sf = em.find(SaldKontFisc.class, racun.getIdsaldkontfisc());

		try {
			checkAndCreateQrCodeForSaldkont(em, sf.getIdsaldkont(), racun, sf);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Encodes the text into a width by height QR bit matrix and returns it as JPEG image bytes
	 * held in memory.
	 */
	private byte[] generateQrCodeForCroatiaFiscalization(String data, int width, int height) throws WriterException, IOException {
		QRCodeWriter qrCodeWriter = new QRCodeWriter();
		BitMatrix bitMatrix = qrCodeWriter.encode(data, BarcodeFormat.QR_CODE, width, height);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		MatrixToImageWriter.writeToStream(bitMatrix, "JPG", baos);
		return baos.toByteArray();
	}

	/**
	 * Returns without change when idSaldkont is null. Any later failure, including a missing
	 * SaldKont, is printed and leaves the record unmerged.
	 */
	public void checkAndCreateQrCodeForSaldkont(EntityManager em, Long idSaldkont, VRacun racun, SaldKontFisc sf){
		if (Objects.isNull(idSaldkont)) {
			return;
		}

		SaldKont saldkont = em.find(SaldKont.class, idSaldkont);

		try {
			// The JIR is preferred; while no JIR is stored, the protection code is used and the
			// URL parameter switches from jir to zki.
			String data = sf.getJir() == null ? sf.getZastitniKod() : sf.getJir();
			String type = sf.getJir() == null ? "zki" : "jir";
			DecimalFormat df = new DecimalFormat("0.00");
			// The amount gets two decimals and a comma separator, e.g. 1234.5 becomes 1234,50; the
			// replace matters only when the default locale formats with a dot.
			String iznos = df.format(racun.getIznos()).replace('.', ',');

			// The URL carries the code, the SaldKontFisc creation time as yyyyMMdd_HHmm and the
			// amount, e.g. ?jir=<jir>&datv=<time>&izn=1234,50.
			String printCode = new StringBuilder("https://porezna.gov.hr/rn?")
					.append(type)
					.append("=")
					.append(data)
					.append("&datv=")
					.append(sf.getDatumKreiranja().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmm")))
					.append("&izn=")
					.append(iznos)
					.toString();
			System.out.println(new StringBuilder("QRCODE: ").append(printCode).toString());
			byte[] qrCode = generateQrCodeForCroatiaFiscalization(printCode, 100, 100);
			// The image bytes replace any earlier picture and are saved by the merge below.
			saldkont.setGovermentPicture(qrCode);

			em.merge(saldkont);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void writeToFiscalLog(EntityManager em, TaxRequestData taxRequest, TaxRequestStatus status, TransactionSource transactionSource) {
		// Logs only the status, with no JIR, error or XML.
		writeToFiscalLog(em, taxRequest, status, null, null, null, transactionSource, null);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void writeToFiscalLog(EntityManager em, TaxRequestData taxRequest, TaxRequestStatus status, TransactionSource transactionSource, String xml) {
		// Same as above but also keeps the given XML on the log row.
		writeToFiscalLog(em, taxRequest, status, null, null, null, transactionSource, xml);
	}

	/**
	 * Each client call runs in a new container transaction. A null taxRequest writes nothing, and
	 * a null transactionSource throws at the switch before anything is persisted.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void writeToFiscalLog(EntityManager em
			, TaxRequestData taxRequest
			, TaxRequestStatus status
			, String jir
			, String errorcode
			, String errormsg
			, TransactionSource transactionSource
			, String xml) {

		if (taxRequest == null) {
			return;
		}

		String zastitniKod = taxRequest.getZastitniKod();
		// The code is cut to 32 characters for the log row and SaldKontFisc, e.g. a 40-character
		// code keeps its first 32; TgRacun below gets the full value.
		if (zastitniKod.length() > 32) {
			zastitniKod = zastitniKod.substring(0, 32);
		}

		FiscalLog logEntry = new FiscalLog();
		logEntry.setZastitnikod(zastitniKod);
		logEntry.setIdporuke(taxRequest.getIdPoruke());
		logEntry.setIdracun(taxRequest.getIdRacun());
		logEntry.setIdsaldkontfisc(taxRequest.getIdsaldkontfisc());
		if (jir != null) logEntry.setJir(jir);
		if (errorcode != null) logEntry.setErrorcode(errorcode);
		if (errormsg != null) logEntry.setErrormsg(errormsg);
		logEntry.setStatusEnum(status);
		logEntry.setTs(new Date());
		logEntry.setXml(xml);

		// The source record is persisted before the log row; a source matching neither case gets
		// only the log row. A missing TgRacun or SaldKontFisc throws at its setter, so the log row
		// is then not persisted.
		switch (transactionSource) {
		case CashRegister:
			TgRacun t = em.find(TgRacun.class, taxRequest.getIdRacun());
			t.setZastitniKod(taxRequest.getZastitniKod());
			// A cash register invoice takes the JIR only with SuccessfullySent status, while
			// SaldKontFisc below takes any non-null JIR.
			if (jir != null && status == TaxRequestStatus.SuccessfullySent) {
				t.setJir(jir);
			}
			em.persist(t);
			break;
		case MarinaMaster:
			SaldKontFisc sf = em.find(SaldKontFisc.class, taxRequest.getIdsaldkontfisc());
			sf.setZastitniKod(zastitniKod);
			if (jir != null) {
				sf.setJir(jir);
			}
			em.persist(sf);
		}
		em.persist(logEntry);
	}
}
