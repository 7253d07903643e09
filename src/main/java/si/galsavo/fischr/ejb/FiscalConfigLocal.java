package si.galsavo.fischr.ejb;

import javax.ejb.Local;

import si.galsavo.fischr.entities.FiscalConf;
import si.galsavo.fischr.enums.TransactionSource;

/**
 * Local EJB interface for FiscalConfig.
 */
@Local
public interface FiscalConfigLocal {
	/**
	 * Gets the fiscal configuration.
	 * 
	 * @param transactionSource
	 * @return the fiscal configuration
	 */
	FiscalConf getConfiguration(TransactionSource transactionSource);
}
