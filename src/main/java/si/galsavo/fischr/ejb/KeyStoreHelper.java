/*
 * Builds a new KeyStoreData on every call from the source's fiscal configuration. It opens the
 * keystore file at the certificate path with the store password, then looks up the configured
 * alias with the key password. It fills the certificate, public key and private key only when that
 * entry holds a private key. Any other outcome gives null.
 */
package si.galsavo.fischr.ejb;

import java.io.FileInputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;

import si.galsavo.fischr.entities.FiscalConf;
import si.galsavo.fischr.enums.TransactionSource;
import si.galsavo.fischr.util.KeyStoreData;

/**
 * Loads the key store, certificate and keys from the fiscal configuration.
 */
@Stateless
@LocalBean
public class KeyStoreHelper {
	
	@EJB
	private FiscalConfig fiscalConfig;

	public KeyStoreData getKeyStoreData(TransactionSource transactionSource) {
		KeyStoreData result = new KeyStoreData();
		try {
			FiscalConf conf = fiscalConfig.getConfiguration(transactionSource);
			result.setKs(KeyStore.getInstance(KeyStore.getDefaultType()));
			// Try-with-resources closes the keystore file whether the load succeeds or throws.
			try (FileInputStream in = new FileInputStream(conf.getCertPath())) {
				result.getKs().load(in, conf.getStorepass().toCharArray());
			}

			if (result.getKs().containsAlias(conf.getAlias())) {
				Key key = result.getKs().getKey(conf.getAlias(), conf.getKeypass().toCharArray());
				// An entry under the alias that is not a PrivateKey, including a null key, makes
				// the method return null.
				if (key instanceof PrivateKey) {
					result.setCert(result.getKs().getCertificate(conf.getAlias()));
					result.setPublicKey(result.getCert().getPublicKey());
					result.setPrivateKey((PrivateKey) key);
				} else {
					return null;
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}
}
