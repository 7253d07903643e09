/*
 * Turns XML reply strings from the fiscal service into results. Each handler encodes the reply as
 * UTF-8, runs a parser from createParser with a content handler for that reply type, then reads
 * what the handler collected. The three ResponseData handlers share one shape: Info with a success
 * text on a valid reply, Error with the reply's message and code otherwise. The echo handler
 * returns plain text. Each call builds its own parser and handler, so nothing carries over between
 * calls.
 */
package si.galsavo.fischr.ejb;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import si.galsavo.fischr.enums.ResponseSeverity;
import si.galsavo.fischr.response.EchoResponse;
import si.galsavo.fischr.response.NapojnicaResponse;
import si.galsavo.fischr.response.PoslovniProstorResponse;
import si.galsavo.fischr.response.RacunResponse;
import si.galsavo.fischr.util.ResponseData;

/*
 * Handle XML responses.
 * All handlers parse xml string from response param and return result
 */

@Stateless
@LocalBean
public class ResponseHandler implements ResponseHandlerLocal {

	public ResponseHandler() {
	}

	// Parser that does not resolve external entities or load external DTDs
	private SAXParser createParser() throws SAXException {
		SAXParser parser = new SAXParser();
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return parser;
	}

	// Echo
	@Override
	public String handleEchoResponse(String response) {
		try {
			EchoResponse resp = new EchoResponse();
			SAXParser parser = createParser();
			parser.setContentHandler(resp);
			InputStream xmlStream = new ByteArrayInputStream(response.getBytes("UTF-8"));
			parser.parse(new InputSource(xmlStream));
			// Any failure, including a null reply, comes back as text starting with "Error: "
			// rather than as an exception, so callers must inspect the string.
			return resp.getResponse();
		} catch (Exception e) {
			return new StringBuilder("Error: ").append(e.getMessage()).toString();
		}
	}

	// Poslovni prostor
	@Override
	public ResponseData handlePoslovniProstorResponse(String response) {
		ResponseData result = new ResponseData(ResponseSeverity.Error, "Nevaljani odgovor.");
		try {
			PoslovniProstorResponse resp = new PoslovniProstorResponse();
			SAXParser parser = createParser();
			parser.setContentHandler(resp);
			InputStream xmlStream = new ByteArrayInputStream(response.getBytes("UTF-8"));
			parser.parse(new InputSource(xmlStream));
			// isValid and the error message and code come from what the content handler gathered
			// during parsing.
			if (resp.isValid()) {
				result = new ResponseData(ResponseSeverity.Info, "Poslovni prostor prihvaćen.");
			} else {
				result = new ResponseData(ResponseSeverity.Error, resp.getErrorMessage());
				result.setErrorCode(resp.getErrorCode());
			}

		} catch (Exception e) {
			// Parse or encoding failures become an Error result carrying the exception's message,
			// which may be null, with no error code set.
			result = new ResponseData(ResponseSeverity.Error, e.getMessage());
		}
		return result;
	}

	// Racun
	@Override
	public ResponseData handleRacunResponse(String response) {
		ResponseData result = new ResponseData(ResponseSeverity.Error, "Nevaljani odgovor.");
		try {
			RacunResponse resp = new RacunResponse();
			SAXParser parser = createParser();
			parser.setContentHandler(resp);
			InputStream xmlStream = new ByteArrayInputStream(response.getBytes("UTF-8"));
			parser.parse(new InputSource(xmlStream));
			if (resp.isValid()) {
				// On success the message slot carries the JIR, not a readable text.
				result = new ResponseData(ResponseSeverity.Info, resp.getJIR());
			} else {
				result = new ResponseData(ResponseSeverity.Error, resp.getErrorMessage());
				result.setErrorCode(resp.getErrorCode());
			}
		} catch (Exception e) {
			result = new ResponseData(ResponseSeverity.Error, e.getMessage());
		}
		return result;
	}

	// Napojnica
	@Override
	public ResponseData handleNapojnicaResponse(String response) {
		ResponseData result = new ResponseData(ResponseSeverity.Error, "Nevaljani odgovor.");
		try {
			NapojnicaResponse resp = new NapojnicaResponse();
			SAXParser parser = createParser();
			parser.setContentHandler(resp);
			InputStream xmlStream = new ByteArrayInputStream(response.getBytes("UTF-8"));
			parser.parse(new InputSource(xmlStream));
			if (resp.isValid()) {
				// On success the message slot carries the value of getPoruka.
				result = new ResponseData(ResponseSeverity.Info, resp.getPoruka());
			} else {
				result = new ResponseData(ResponseSeverity.Error, resp.getErrorMessage());
				result.setErrorCode(resp.getErrorCode());
			}
		} catch (Exception e) {
			result = new ResponseData(ResponseSeverity.Error, e.getMessage());
		}
		return result;
	}
}
