/*
 * Local view for sending a request document to a named service and getting its string answer.
 */
package si.galsavo.fischr.ejb;

import javax.ejb.Local;

import org.w3c.dom.Document;

import si.galsavo.fischr.enums.TransactionSource;

@Local
public interface XmlSenderLocal {
	public String send(String service, Document doc, TransactionSource transactionSource) throws Exception;
}
