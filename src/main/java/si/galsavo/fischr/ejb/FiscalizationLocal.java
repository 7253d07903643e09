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
	 * @param transactionId
	 *            - the bill_ID in Marina Master or racun_ID in FiskalBlag
	 * @param transactionSource
	 *            - transaction source (MarinaMaster/CashRegister)
	 * @return the confirmation/error message
	 */
	String sendToTaxAdministration(Integer transactionId, TransactionSource transactionSource);
	/**
	 * Takes the same parameters as sendToTaxAdministration.
	 */
	String sendNapojnicaToTaxAdministration(Integer transactionId, TransactionSource transactionSource);
	
	/**
	 * AutoResend calls this with resend set to true for each document below its count limit. The
	 * id is boxed from the query result's int value.
	 */
	String handleSendToTaxAdministration(Integer transactionId, TransactionSource transactionSource, boolean isResend);
	/**
	 * AutoResend calls this with resend set to true for invoices picked by its napitnina query.
	 */
	String handleSendNapojnicaToTaxAdministration(Integer transactionId, TransactionSource transactionSource, boolean isResend);

	/**
	 * Register business premises with Tax administration.
	 * <p>
	 * Does everything necessary and forwards the registration ZKI to Tax administration
	 * 
	 * @param oib
	 * @param oznPoslProstora
	 * @param adresaUlica
	 * @param adresaKucniBroj
	 * @param adresaKucniBrojDodatak
	 * @param adresaBrojPoste
	 * @param adresaNaselje
	 * @param adresaOpcina
	 * @param radnoVrijeme
	 * @param datumPocetkaPrimjene
	 * @param specNamj
	 * @param oznakaZatvaranja
	 *            - true closes the business premises
	 * @param transactionSource
	 * @return the confirmation/error message
	 */
	String poslovniProstor(String oib, String oznPoslProstora, String adresaUlica, String adresaKucniBroj,
			String adresaKucniBrojDodatak, String adresaBrojPoste, String adresaNaselje, String adresaOpcina,
			String radnoVrijeme, String datumPocetkaPrimjene, String specNamj, Boolean oznakaZatvaranja,
			TransactionSource transactionSource);

	/**
	 * Test connection with Tax administration.
	 * 
	 * @return the message received from Tax administration
	 */
	String echo(String message);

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
