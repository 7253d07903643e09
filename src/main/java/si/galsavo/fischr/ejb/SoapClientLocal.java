/*
 * Local contract: posts a document to the given service URL with the source's certificate settings
 * and returns the reply XML.
 */
package si.galsavo.fischr.ejb;

import javax.ejb.Local;

import org.w3c.dom.Document;

import si.galsavo.fischr.enums.TransactionSource;

@Local
public interface SoapClientLocal {

	public String send(String service, Document doc, TransactionSource transactionSource) throws Exception;
}
