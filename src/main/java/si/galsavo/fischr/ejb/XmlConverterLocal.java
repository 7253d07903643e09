/*
 * Local business view of the converter: each method builds a fresh DOM request, and a failure to
 * create the XML parser surfaces as ParserConfigurationException.
 */
package si.galsavo.fischr.ejb;

import javax.ejb.Local;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

import si.galsavo.fischr.util.PoslovniProstorData;
import si.galsavo.fischr.util.TaxRequestData;

@Local
public interface XmlConverterLocal {
	public Document convertEchoRequest(String message) throws ParserConfigurationException;
	public Document convertTaxRequest(TaxRequestData data) throws ParserConfigurationException;
	public Document convertPoslovniProstorRequest(PoslovniProstorData pp) throws ParserConfigurationException;
	public Document convertTipRequest(TaxRequestData data) throws ParserConfigurationException;
}
