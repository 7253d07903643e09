/*
 * Local view that returns an invoice's protective code, signed with the key chosen for the
 * transaction source.
 */
package si.galsavo.fischr.ejb;

import java.security.GeneralSecurityException;

import javax.ejb.Local;

import si.galsavo.fischr.entities.VRacun;
import si.galsavo.fischr.enums.TransactionSource;

@Local
public interface ZastitniKodKalkulatorLocal {
	String getZastitniKod(VRacun racun, TransactionSource transactionSource) throws GeneralSecurityException;
}
