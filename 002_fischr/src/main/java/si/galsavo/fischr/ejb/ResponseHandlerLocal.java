package si.galsavo.fischr.ejb;

import javax.ejb.Local;

import si.galsavo.fischr.util.ResponseData;

/**
 * Local view of the response parsers.
 */
@Local
public interface ResponseHandlerLocal {
	/**
	 * Returns the echo text, or an "Error: " message.
	 */
	String handleEchoResponse(String response);
	/**
	 * Errors are returned inside ResponseData rather than thrown.
	 */
	ResponseData handlePoslovniProstorResponse(String response);
	ResponseData handleRacunResponse(String response);
}
