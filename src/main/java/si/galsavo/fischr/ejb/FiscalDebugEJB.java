/*
 * Serializes DOM documents to XML text and, while file logging is switched on, writes documents or
 * SOAP messages to named files. Both logToFile overloads open their file through openLogFile. When
 * logging is off it returns null, so they write nothing. Failures are passed to FiscalDebug.log
 * and never reach the caller.
 */
package si.galsavo.fischr.ejb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

import si.galsavo.fischr.util.FiscalDebug;

/**
 * Debug output: the XML text kept in the fiscal log, and the message files written to the folder
 * that config.properties names while debug.logToFile is "true".
 */
@Stateless
@LocalBean
public class FiscalDebugEJB {

	@EJB
	private ConfigEJB config;

	public String getStringFromDocument(Document doc) throws TransformerException {
		StringWriter writer = new StringWriter();
		// A transformer with default settings, so unlike writeXmlToLog the text is not indented.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(writer));
		return writer.toString();
	}

	public void logToFile(Document doc, String fileName) {
		// A null resource is skipped when try-with-resources closes it, so the disabled case needs
		// no extra handling.
		try (OutputStream out = openLogFile(fileName)) {
			if (out != null) {
				TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
			}
		} catch (Exception e) {
			// Errors from opening, writing or closing end here, so a failed debug write never
			// stops a send.
			FiscalDebug.log(e);
		}
	}

	public void logToFile(SOAPMessage msg, String fileName) {
		try (OutputStream out = openLogFile(fileName)) {
			if (out != null) {
				msg.writeTo(out);
			}
		} catch (Exception e) {
			FiscalDebug.log(e);
		}
	}

	public String log(String message) {
		return FiscalDebug.log(message);
	}

	/**
	 * Returns null while logging to files is off.
	 */
	private OutputStream openLogFile(String fileName) throws Exception {
		if (!config.getDebugLogToFile()) {
			return null;
		}
		File folder = new File(config.getDebugLogFileFolder());
		folder.mkdirs();
		// FileOutputStream truncates an existing file, so repeated calls with "invoiceRequest.xml"
		// keep only the latest request.
		return new FileOutputStream(new File(folder, fileName));
	}
}
