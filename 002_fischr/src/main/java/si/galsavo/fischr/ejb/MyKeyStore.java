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
import javax.ejb.Stateless;
import javax.security.auth.x500.X500Principal;

import si.galsavo.fischr.entities.FiscalConf;
import si.galsavo.fischr.enums.TransactionSource;

@Stateless
@LocalBean
public class MyKeyStore implements MyKeyStoreLocal {

	@EJB
	private FiscalConfigLocal fiscalConfig;

	/**
	 * These fields keep what the last init loaded on this bean instance. Callers call init and
	 * then the getters within the same call.
	 */
	private KeyStore ks;
	private Certificate cert;
	private PublicKey publicKey;
	private PrivateKey privateKey;
	
	@Override
	public boolean init(TransactionSource transactionSource) {
		Key key;
		try {
			FiscalConf conf = fiscalConfig.getConfiguration(transactionSource);
			ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(new FileInputStream(conf.getCertPath()), conf.getStorepass().toCharArray());
			
			// If the alias is missing or its key is not a PrivateKey, cert and the keys are left
			// unchanged, yet init still returns true.
			if (ks.containsAlias(conf.getAlias())) {
				key = ks.getKey(conf.getAlias(), conf.getKeypass().toCharArray());
				if (key instanceof PrivateKey) {
					cert = ks.getCertificate(conf.getAlias());
					publicKey = cert.getPublicKey();
					privateKey = (PrivateKey) key;
				}
			}
			
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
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
		X500Principal p = ((X509Certificate)cert).getSubjectX500Principal();
		// The OIB is taken as everything after the last "HR" in the O attribute, up to ",C=". For
		// example, "CN=x,L=y,O=Firm HR123,C=HR" yields "123". When nothing matches, the result is
		// an empty string.
		Pattern pattern = Pattern.compile("CN=.+,L=.+,O=.*HR(.+),C=.+");
		Matcher m = pattern.matcher(p.getName());
		if (m.find())
			oib = m.group(1);
		return oib;
	}
}
