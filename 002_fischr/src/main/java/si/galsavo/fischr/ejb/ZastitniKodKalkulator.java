package si.galsavo.fischr.ejb;

import java.security.Signature;
import java.text.SimpleDateFormat;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;

import org.apache.commons.codec.digest.DigestUtils;

import si.galsavo.fischr.entities.VRacun;
import si.galsavo.fischr.enums.TransactionSource;

/**
 * Builds the value by signing a concatenation of invoice fields with the private key, then
 * hex-encoding the MD5 of the signature bytes.
 */
@Stateless
@LocalBean
public class ZastitniKodKalkulator implements ZastitniKodKalkulatorLocal {

	@EJB
    private MyKeyStore myKeyStore;
	
	@Override
    public String getZastitniKod(VRacun racun, TransactionSource transactionSource) {

    	// Fields are joined with no separators, in this order. The time uses the pattern
    	// dd.MM.yyyy HH:mm:ss. Changing the order, the pattern or any toString form changes the
    	// result.
    	String medjurezultat =
        		new StringBuilder(String.valueOf(racun.getOib())).
        		append(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(racun.getCas())).
        		append(racun.getBrojRacuna()).
        		append(racun.getPoslovniProstor()).
        		append(racun.getNaplatniUredaj().toString()).
        		append(racun.getIznos().toString()).
    			toString();

        byte[] potpisano = null;
        try {
        	myKeyStore.init(transactionSource);
        	Signature biljeznik = Signature.getInstance("SHA1withRSA");
            biljeznik.initSign(myKeyStore.getPrivateKey());
            biljeznik.update(medjurezultat.getBytes());
            potpisano = biljeznik.sign();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DigestUtils.md5Hex(potpisano);
    }
}
