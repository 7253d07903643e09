/*
 * Local contract for turning fiscal service XML replies into an echo string or a ResponseData
 * severity, message and error code.
 */
package si.galsavo.fischr.ejb;

import javax.ejb.Local;

import si.galsavo.fischr.util.ResponseData;

@Local
public interface ResponseHandlerLocal {
	String handleEchoResponse(String response);

	ResponseData handlePoslovniProstorResponse(String response);

	ResponseData handleRacunResponse(String response);

	ResponseData handleNapojnicaResponse(String response);
}
