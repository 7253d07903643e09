/*
 * Hands a built document to the injected SoapClient for the named service and returns the client's
 * string result unchanged; any exception propagates to the caller.
 */
package si.galsavo.fischr.ejb;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.w3c.dom.Document;

import si.galsavo.fischr.enums.TransactionSource;

@Stateless
public class XmlSender implements XmlSenderLocal {
	@EJB private SoapClient soapClient;	
	
	@Override
	public String send(String service, Document doc, TransactionSource transactionSource) throws Exception {
		return soapClient.send(service, doc, transactionSource);
	}
}
