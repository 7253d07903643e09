/*
 * Local view of the stateful key store bean. init loads the keystore, certificate and keys for a
 * source and reports success, and the getters return what init stored.
 */
package si.galsavo.fischr.ejb;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;

import javax.ejb.Local;

import si.galsavo.fischr.enums.TransactionSource;

/**
 * Local EJB interface for MyKeyStore.
 */
@Local
public interface MyKeyStoreLocal {

	boolean init(TransactionSource transactionSource);
	KeyStore getKs();
	Certificate getCert();
	PublicKey getPublicKey();
	PrivateKey getPrivateKey();
	String getOIB();
}
