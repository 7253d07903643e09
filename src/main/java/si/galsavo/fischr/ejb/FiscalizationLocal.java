package si.galsavo.fischr.ejb;

import javax.ejb.Local;

import si.galsavo.fischr.enums.TransactionSource;

/**
 * Local interface for Fiscalization.
 */
@Local
public interface FiscalizationLocal {

	/**
	 * Send an invoice or order fiscal confirmation to the Tax administration.
	 * <p>
	 * Does everything necessary, incl checking the receipt for types (Marina Master only) and international invoices
	 * and forwards the invoice/order to Tax administration, updates the receipt fiscal confirmation with received
	 * confirmation, updates the fiscal log and returns the confirmation/error message.
	 * 
	 * @param idracun
	 *            - the bill_ID in Marina Master or racun_ID in FiskalBlag
	 * @param transactionSource
	 *            - transaction source (MarinaMaster/CashRegister)
	 * @return the confirmation/error message
	 */
	String sendToTaxAdministration(Integer idracun, TransactionSource transactionSource);
	/**
	 * Takes the same parameters as sendToTaxAdministration.
	 */
	String sendNapojnicaToTaxAdministration(Integer idracun, TransactionSource transactionSource);
	
	/**
	 * AutoResend calls this with resend set to true for each document below its count limit. The
	 * id is boxed from the query result's int value.
	 */
	String handleSendToTaxAdministration(Integer idracun, TransactionSource transactionSource, boolean resend);
	/**
	 * AutoResend calls this with resend set to true for invoices picked by its napitnina query.
	 */
	String handleSendNapojnicaToTaxAdministration(Integer idracun, TransactionSource transactionSource, boolean resend);

	/**
	 * Register cash register with Tax administration.
	 * <p>
	 * Does everything necessary and forwards the registration ZKI to Tax administration
	 * 
	 * @param InputType
	 *            - either Zero for Registration or One for updating registration
	 * @param KORG
	 * @param PW
	 * @param tipRacuna
	 *            - the default type of invoice on this cash register ("P" for receipt, "R" invoice or "X" retail)
	 * @param tipKopije
	 * @param ImeIzdajatelja
	 * @param PrezimeIzdajatelja
	 * @param emailIzdajatelja
	 * @param telefonIzdajatelja
	 * @param naziv
	 * @param ImeBlagajnika
	 * @param napuniFB
	 * @param transactionSource
	 * @return the confirmation/error message
	 */
	String poslovniProstor(String InputType, String KORG, String PW, String tipRacuna, String tipKopije,
			String ImeIzdajatelja, String PrezimeIzdajatelja, String emailIzdajatelja, String telefonIzdajatelja,
			String naziv, String ImeBlagajnika, Boolean napuniFB,
			TransactionSource transactionSource);

	/**
	 * Test connection with Tax administration.
	 * 
	 * @return the message received from Tax administration
	 */
	String echo(String pwd);

	/**
	 * Get application version.
	 * 
	 * @return the application version text
	 */
	String getVersion();
	
	/**
	 * Get OIB from certificate.
	 * 
	 * @return the OIB text
	 */
	String getCertOIB();
}
