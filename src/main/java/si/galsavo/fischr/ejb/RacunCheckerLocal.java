/*
 * Local contract of the invoice checker: status checks over fiscal log rows, QR code generation
 * for MarinaMaster invoices, and three writeToFiscalLog forms that differ only in which optional
 * values reach the log row.
 */
package si.galsavo.fischr.ejb;

import javax.ejb.Local;
import javax.persistence.EntityManager;

import si.galsavo.fischr.entities.VRacun;
import si.galsavo.fischr.enums.RacunSendStatus;
import si.galsavo.fischr.enums.TaxRequestStatus;
import si.galsavo.fischr.enums.TransactionSource;
import si.galsavo.fischr.util.TaxRequestData;

@Local
public interface RacunCheckerLocal {

	RacunSendStatus getStatus(EntityManager em, VRacun racun, TransactionSource transactionSource);

	RacunSendStatus getNapojnicaStatus(EntityManager em, VRacun racun, TransactionSource transactionSource);

	void generateAndSaveQrCode(EntityManager em, TransactionSource transactionSource, VRacun racun, Long idsaldkontfisc) throws Exception;

	/**
	 * Shortest form: no JIR, error or XML is stored.
	 */
	void writeToFiscalLog(EntityManager em
			, final TaxRequestData taxRequest
			, final TaxRequestStatus status
			, TransactionSource transactionSource);

	void writeToFiscalLog(EntityManager em
			, final TaxRequestData taxRequest
			, final TaxRequestStatus status
			, TransactionSource transactionSource
			, String xml);

	/**
	 * code and msg are stored as the log row's error code and error message; null values leave
	 * those fields unset.
	 */
	void writeToFiscalLog(EntityManager em
			, final TaxRequestData taxRequest
			, final TaxRequestStatus status
			, final String jir
			, final String code
			, final String msg
			, final TransactionSource transactionSource
			, String xml);
}
