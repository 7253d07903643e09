package si.galsavo.fischr.ejb;

import java.io.FileInputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Stateful;
import javax.security.auth.x500.X500Principal;

import si.galsavo.fischr.entities.FiscalConf;
import si.galsavo.fischr.enums.TransactionSource;

/**
 * See interface. Stateful, so that the getters answer from the instance that init loaded: each
 * reference holds its own instance.
 */
@Stateful
@LocalBean
public class MyKeyStore implements MyKeyStoreLocal {
	
	@EJB
	private FiscalConfigLocal fiscalConfig;
	/**
	 * These fields hold what the last init call on this bean instance loaded. They are null before
	 * any successful load.
	 */
	private KeyStore ks;
	private Certificate cert;
	private PublicKey publicKey;
	private PrivateKey privateKey;

	/**
	 * Returns false when the alias is missing, the key is not private or an exception is thrown.
	 * In those cases the fields keep earlier values or stay null.
	 */
	@Override
	public boolean init(TransactionSource transactionSource) {
		try {
			FiscalConf conf = fiscalConfig.getConfiguration(transactionSource);
			ks = KeyStore.getInstance(KeyStore.getDefaultType());
			System.out.println("Cert path:" + conf.getCertPath());
			try (FileInputStream in = new FileInputStream(conf.getCertPath())) {
				ks.load(in, conf.getStorepass().toCharArray());
			}

			if (ks.containsAlias(conf.getAlias())) {
				Key key = ks.getKey(conf.getAlias(), conf.getKeypass().toCharArray());
				if (key instanceof PrivateKey) {
					cert = ks.getCertificate(conf.getAlias());
					publicKey = cert.getPublicKey();
					privateKey = (PrivateKey) key;
				} else {
					System.out.println("Alias found, private key not found:" + conf.getAlias());
					return false;
				}
			} else {
				System.out.println("Alias not found:" + conf.getAlias());
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Loads the same way as init but returns the private key. On an exception, a missing alias or
	 * a key that is not private it returns null.
	 */
	public PrivateKey loadPrivateKey(TransactionSource transactionSource) {
		try {
			FiscalConf conf = fiscalConfig.getConfiguration(transactionSource);
			ks = KeyStore.getInstance(KeyStore.getDefaultType());
			System.out.println("Cert path:" + conf.getCertPath());
			try (FileInputStream in = new FileInputStream(conf.getCertPath())) {
				ks.load(in, conf.getStorepass().toCharArray());
			}

			if (ks.containsAlias(conf.getAlias())) {
				Key key = ks.getKey(conf.getAlias(), conf.getKeypass().toCharArray());
				if (key instanceof PrivateKey) {
					cert = ks.getCertificate(conf.getAlias());
					publicKey = cert.getPublicKey();
					privateKey = (PrivateKey) key;
				} else {
					System.out.println("Alias found, private key not found:" + conf.getAlias());
					return null;
				}
			} else {
				System.out.println("Alias not found:" + conf.getAlias());
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return privateKey;
	}
	
	@Override
	public KeyStore getKs() {
		return ks;
	}

	@Override
	public Certificate getCert() {
		return cert;
	}
	
	@Override
	public PublicKey getPublicKey() {
		return publicKey;
	}

	@Override
	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	@Override
	public String getOIB() {
		String oib = "";
		X500Principal p = ((X509Certificate) cert).getSubjectX500Principal();
		// Takes everything after the last "HR" in the O= part up to ",C=". For "CN=a,L=b,O=Firm
		// HR123,C=HR" the result is "123". A subject that does not match gives an empty string. If
		// cert was never loaded, this throws NullPointerException.
		Pattern pattern = Pattern.compile("CN=.+,L=.+,O=.*HR(.+),C=.+");				
		Matcher m = pattern.matcher(p.getName());
		if (m.find()) {
			oib = m.group(1);
		}
		return oib;
	}

}
