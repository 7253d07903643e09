package si.galsavo.fischr.ejb;

import javax.ejb.Local;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

import si.galsavo.fischr.util.PoslovniProstorData;
import si.galsavo.fischr.util.TaxRequestData;

@Local
public interface XmlConverterLocal {
	/**
	 * Each method returns a new document built by this bean.
	 */
	Document convertEchoRequest(String message) throws ParserConfigurationException;
	Document convertTaxRequest(TaxRequestData data) throws ParserConfigurationException;
	Document convertPoslovniProstorRequest(PoslovniProstorData pp) throws ParserConfigurationException;
}
