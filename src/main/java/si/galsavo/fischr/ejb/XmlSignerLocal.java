/*
 * Local view for signing; referenceURI is the root's Id value without the leading hash.
 */
package si.galsavo.fischr.ejb;

import javax.ejb.Local;

import org.w3c.dom.Document;

import si.galsavo.fischr.enums.TransactionSource;

@Local
public interface XmlSignerLocal {
	public Document signDocument(Document xmlDocument, String referenceURI, TransactionSource transactionSource) throws Exception;
}
