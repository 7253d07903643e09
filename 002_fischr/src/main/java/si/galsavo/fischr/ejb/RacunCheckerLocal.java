package si.galsavo.fischr.ejb;

import javax.ejb.Local;
import javax.persistence.EntityManager;

import si.galsavo.fischr.entities.VRacun;
import si.galsavo.fischr.enums.RacunSendStatus;
import si.galsavo.fischr.enums.TaxRequestStatus;
import si.galsavo.fischr.enums.TransactionSource;
import si.galsavo.fischr.util.TaxRequestData;

/**
 * Local view of the invoice fiscalization status, QR and log helpers.
 */
@Local
public interface RacunCheckerLocal {
	/**
	 * Derives the send status from the fiscal log rows of the given source.
	 */
	RacunSendStatus getStatus(EntityManager em, VRacun racun, TransactionSource transactionSource);
	/**
	 * Builds and stores the QR picture, for MarinaMaster only.
	 */
	void generateAndSaveQrCode(EntityManager em, TransactionSource transactionSource, VRacun racun, Long idSaldkontFisc) throws Exception;
	/**
	 * Log overloads; each commits in a new transaction.
	 */
	void writeToFiscalLog(EntityManager em, TaxRequestData taxRequest, TaxRequestStatus status, TransactionSource transactionSource);
	void writeToFiscalLog(EntityManager em, TaxRequestData taxRequest, TaxRequestStatus status, TransactionSource transactionSource, String xml);
	void writeToFiscalLog(EntityManager em, TaxRequestData taxRequest, TaxRequestStatus status, String jir, String errorcode, String errormsg, 
			TransactionSource transactionSource, String xml);
}
