/*
 * Request statuses, each stored as a one-letter code, with a lookup that falls back to Unknown.
 */
package si.galsavo.fischr.enums;

public enum TaxRequestStatus {
	Received("R"),
	SuccessfullySent("O"),
	SuccessfullyTipSent("N"),
	Error("E"),
	InternalError("I"),
	Resend("X"),
	Unknown("U");
	
	private final String code;
	
	private TaxRequestStatus(String code) {
		this.code = code;
	}
	
	public String code() {
		return this.code;
	}
	
	/**
	 * Exact, case-sensitive match over all constants. Null or an unlisted code such as "r" yields
	 * Unknown, never null.
	 */
	public static TaxRequestStatus fromString(String code) {
		TaxRequestStatus result = Unknown;
		if(code != null) {
			for (TaxRequestStatus status : values()) {
				if (status.code().equals(code)) {
					result = status;
					break;
				}
			}
		}
		return result;
	}
}
