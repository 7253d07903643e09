/*
 * Sends a DOM document to the fiscal service as a SOAP request and returns the reply as XML text.
 * send first loads the configuration for the transaction source into commConfig, then serializes
 * the document, wraps it in a SOAP envelope, logs request and reply through FiscalDebugEJB and
 * posts it via sendMessage. The connection for that post goes through SourceStreamHandler, which
 * reads commConfig to build its SSL context, so initComm must run before sendMessage in the same
 * call. The conn, msg, sp and commConfig fields hold per-call state on the bean instance.
 */
package si.galsavo.fischr.ejb;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

import si.galsavo.fischr.entities.FiscalConf;
import si.galsavo.fischr.enums.TransactionSource;

@Stateless
@LocalBean
public class SoapClient implements SoapClientLocal {

	private SOAPConnection conn;
	private SOAPMessage msg;
	private SOAPPart sp;
	private FiscalConf commConfig;

	@EJB
	private FiscalDebugEJB debugEJB;

	@EJB
	private FiscalConfigLocal fiscalConfig;

	@Override
	public String send(String service, Document doc, TransactionSource transactionSource) throws Exception {
		// Takes this source's trust and key store before any connection is made.
		initComm(transactionSource);

		StringWriter response = new StringWriter();

		// Create SOAP Connection
		SOAPConnectionFactory soapConnectionFactory = SOAPConnectionFactory.newInstance();
		conn = soapConnectionFactory.createConnection();

		msg = MessageFactory.newInstance().createMessage();
		sp = msg.getSOAPPart();

		// getStringFromDocument has already removed the document's own XML declaration, so the
		// envelope's is the only one; saveChanges updates the message before it is logged and
		// sent.
		sp.setContent(new StreamSource(new StringReader(addSOAPHeaderAndFooter(getStringFromDocument(doc)))));
		msg.saveChanges();

		// Send it to DebugFile
		debugEJB.logToFile(msg, "invoiceRequest_SOAP.xml");

		// Returns null when service is null, which makes getSOAPPart below throw.
		SOAPMessage rp = sendMessage(msg, service);

		// Send it to DebugFile
		debugEJB.logToFile(rp, "invoiceResponse_SOAP.xml");

		TransformerFactory tff = TransformerFactory.newInstance();
		Transformer tf = tff.newTransformer();
		// Get reply content
		Source sc = rp.getSOAPPart().getContent();
		// The reply's SOAP part, envelope included, is written out as text by the default
		// transformer.
		tf.transform(sc, new StreamResult(response));
		conn.close();

		return response.toString();

	}

	private String getStringFromDocument(Document doc) throws Exception {
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer trans = tf.newTransformer();
		StringWriter result = new StringWriter();
		trans.transform(new DOMSource(doc), new StreamResult(result));
		// Drops the XML declaration the transformer emits so the text can sit inside the SOAP
		// body.
		return result.toString().replaceAll("<\\?xml.*\\?>", "");
	}

	private String addSOAPHeaderAndFooter(String message) {
		String xmlheader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		// The f73 prefix is declared on the envelope so body elements using that prefix resolve.
		String soapheader = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:f73=\"http://www.apis-it.hr/fin/2012/types/f73\"><soapenv:Body>";
		String soapfooter = "</soapenv:Body></soapenv:Envelope>";

		return xmlheader + soapheader + message + soapfooter;
	}

	/**
	 * Trust store and key store both are the file at the certificate path, with separate passwords.
	 * They serve this send alone (see SourceStreamHandler), not the whole JVM, so a send for
	 * another source at the same time keeps its own.
	 */
	private void initComm(TransactionSource transactionSource) {
		FiscalConf config = fiscalConfig.getConfiguration(transactionSource);
		debugEJB.log(new StringBuilder("javax.net.ssl.trustStore: ").append(config.getCertPath()).toString());
		commConfig = config;
	}

	/**
	 * Opens connections as the JDK does and gives an https one the SSL context made from the trust
	 * and key store that initComm took.
	 */
	private class SourceStreamHandler extends URLStreamHandler {
		@Override
		protected URLConnection openConnection(URL u) throws IOException {
			// The URL is rebuilt without a custom handler so the JDK's default handler opens the
			// real connection; connections that are not https are returned unchanged.
			URLConnection connection = new URL(u.toExternalForm()).openConnection();
			if (connection instanceof HttpsURLConnection) {
				try (InputStream in = new FileInputStream(commConfig.getCertPath())) {
					KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
					// storepass opens the file itself, while keypass unlocks its key entries; key
					// or algorithm errors surface as IOException from openConnection.
					store.load(in, commConfig.getStorepass().toCharArray());
					KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
					keys.init(store, commConfig.getKeypass().toCharArray());
					TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					trust.init(store);
					SSLContext context = SSLContext.getInstance("TLS");
					context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
					((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
				} catch (GeneralSecurityException e) {
					throw new IOException(e);
				}
			}
			return connection;
		}
	}

	private SOAPMessage sendMessage(SOAPMessage message, String endpoint) throws Exception {
		SOAPMessage result = null;
		if (endpoint != null && message != null) {
			// Attaching SourceStreamHandler to the URL is what gives the SOAP call this send's SSL
			// settings; with a null context, endpoint must be an absolute URL.
			URL url = new URL(null, endpoint, new SourceStreamHandler());
			// A new connection is established for each call
			SOAPConnectionFactory scf = SOAPConnectionFactory.newInstance();
			SOAPConnection con = scf.createConnection();
			try {
				result = con.call(message, url);
			} finally {
				try {
					// Closing in finally releases the connection even when the call throws; a
					// close failure is only printed, so it does not replace the call's result or
					// exception.
					con.close();
				} catch (SOAPException ex) {
					System.out.print(new StringBuilder("Can't close SOAPConnection:").append(ex).toString());
				}
			}
		}
		return result;
	}
}
