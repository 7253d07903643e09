/*
 * Result carrier holding a severity, a text and an optional error code. Severity and text are
 * fixed by a constructor and have no setters, while the error code can be set later.
 */
package si.galsavo.fischr.util;

import java.io.Serializable;

import si.galsavo.fischr.enums.ResponseSeverity;

public class ResponseData implements Serializable {
	private static final long serialVersionUID = 1L;

	private ResponseSeverity responseSeverity;
	private String text;
	private String errorCode;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Defaults to Error, so an object left unset reports failure.
	 */
	public ResponseData() {
		this.responseSeverity = ResponseSeverity.Error;
		this.text = "Initialization error.";
	}

	public ResponseData(ResponseSeverity responseSeverity, String text) {
		this.responseSeverity = responseSeverity;
		this.text = text;
	}

	public ResponseSeverity getResponseSeverity() {
		return this.responseSeverity;
	}

	public String getText() {
		return this.text;
	}

	@Override
	public String toString() {
		return new StringBuilder("[").append(this.responseSeverity).append("] ").append(this.text).toString();
	}
}
