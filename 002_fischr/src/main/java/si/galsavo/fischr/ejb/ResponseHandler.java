package si.galsavo.fischr.ejb;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.InputSource;

import si.galsavo.fischr.enums.ResponseSeverity;
import si.galsavo.fischr.response.EchoResponse;
import si.galsavo.fischr.response.PoslovniProstorResponse;
import si.galsavo.fischr.response.RacunResponse;
import si.galsavo.fischr.util.ResponseData;

/**
 * Turns raw fiscalization response XML into results. Parse errors are never thrown to the caller.
 */
@Stateless
@LocalBean
public class ResponseHandler implements ResponseHandlerLocal {

	@Override
	public String handleEchoResponse(String response) {
		try {
			EchoResponse resp = new EchoResponse();
			SAXParser p = new SAXParser();
			// Documents with a DOCTYPE declaration are rejected, and the resulting parse error
			// goes to the catch block.
			p.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			p.setContentHandler(resp);
			// The response string is parsed as UTF-8 bytes.
			InputStream xmlStream = new ByteArrayInputStream(response.getBytes("UTF-8"));
			p.parse(new InputSource(xmlStream));
			return resp.getResponse();
		}
		catch (Exception e) {
			// Errors come back as ordinary text starting with "Error: ", so callers have to check
			// the prefix.
			return new StringBuilder("Error: ").append(e.getMessage()).toString();
		}
	}

	@Override
	public ResponseData handlePoslovniProstorResponse(String response) {
		ResponseData result  = new ResponseData(ResponseSeverity.Error, "Nevaljani odgovor.");
		try {
			PoslovniProstorResponse resp = new PoslovniProstorResponse();
			SAXParser p = new SAXParser();
			p.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			p.setContentHandler(resp);
			InputStream xmlStream = new ByteArrayInputStream(response.getBytes("UTF-8"));
			p.parse(new InputSource(xmlStream));			
			// A valid response yields an Info result; otherwise the error code and message are
			// copied over.
			if (resp.isValid())
				result = new ResponseData(ResponseSeverity.Info,"Poslovni prostor prihvaćen.");
			else {
				result = new ResponseData(ResponseSeverity.Error, resp.getErrorMessage());
				result.setErrorCode(resp.getErrorCode());
			}				
		}
		catch (Exception e) {
			// On a parse failure the result carries only the exception message and no error code.
			result = new ResponseData(ResponseSeverity.Error, e.getMessage());
		}
		return result;
	}

	@Override
	public ResponseData handleRacunResponse(String response) {
		ResponseData result  = new ResponseData(ResponseSeverity.Error,"Nevaljani odgovor.");
		try {
			RacunResponse resp = new RacunResponse();
			SAXParser p = new SAXParser();
			p.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			p.setContentHandler(resp);
			InputStream xmlStream = new ByteArrayInputStream(response.getBytes("UTF-8"));
			p.parse(new InputSource(xmlStream));
			// On success the message field carries the JIR.
			if (resp.isValid())
				result = new ResponseData(ResponseSeverity.Info, resp.getJIR());
			else {
				result = new ResponseData(ResponseSeverity.Error, resp.getErrorMessage());
				result.setErrorCode(resp.getErrorCode());
			}
		}
		catch (Exception e) {
			result = new ResponseData(ResponseSeverity.Error, e.getMessage());
		}
		return result;
	}
}
