package si.galsavo.fischr.util;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Key store, certificate and keys loaded by KeyStoreHelper for one transaction source.
 */
public class KeyStoreData {

	private KeyStore ks;
	private Certificate cert;
	private PublicKey publicKey;
	private PrivateKey privateKey;

	public KeyStore getKs() {
		return ks;
	}

	public void setKs(KeyStore ks) {
		this.ks = ks;
	}

	public Certificate getCert() {
		return cert;
	}

	public void setCert(Certificate cert) {
		this.cert = cert;
	}

	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(PrivateKey privateKey) {
		this.privateKey = privateKey;
	}

	/**
	 * The OIB after the last "HR" in the O= part of the certificate subject, as in MyKeyStore.
	 * A subject that does not match gives an empty string.
	 */
	public String getOIB() {
		String name = ((X509Certificate) cert).getSubjectX500Principal().getName();
		Matcher m = Pattern.compile("CN=.+,L=.+,O=.*HR(.+),C=.+").matcher(name);
		return m.find() ? m.group(1) : "";
	}
}
