package si.galsavo.fischr.ejb;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.text.SimpleDateFormat;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;

import org.apache.commons.codec.digest.DigestUtils;

import si.galsavo.fischr.entities.VRacun;
import si.galsavo.fischr.enums.TransactionSource;
import si.galsavo.fischr.util.KeyStoreData;

@Stateless
@LocalBean
public class ZastitniKodKalkulator implements ZastitniKodKalkulatorLocal {
	@EJB private MyKeyStore myKeyStore;
	@EJB private KeyStoreHelper keyStoreHelper;

	/**
	 * Concatenates OIB, issue time as dd.MM.yyyy HH:mm:ss, invoice number, premises, device and
	 * total with no separators. Signs the bytes with SHA1withRSA in the platform default charset
	 * and returns the signature's MD5 as 32 lowercase hex digits.
	 * A failure to sign is thrown to the caller.
	 */
	public String getZastitniKod(VRacun racun, TransactionSource transactionSource) throws GeneralSecurityException {
		String medjurezultat =
			String.valueOf(racun.getOib())
		+	new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(racun.getCas())
		+	racun.getBrojRacuna()
		+	racun.getPoslovniProstor()
		+	racun.getNaplatniUredaj().toString()
		+	racun.getIznos().toString();
		
		KeyStoreData keyStoreData = keyStoreHelper.getKeyStoreData(transactionSource);
		
		byte[] potpisano = null;
		try {
			PrivateKey pk = keyStoreData.getPrivateKey();
			if (pk == null) System.out.println("getZastitniKod: Private key == null.");
			Signature biljeznik = Signature.getInstance("SHA1withRSA");
			biljeznik.initSign(pk);
			biljeznik.update(medjurezultat.getBytes());
			potpisano = biljeznik.sign();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		return DigestUtils.md5Hex(potpisano);
	}
}
