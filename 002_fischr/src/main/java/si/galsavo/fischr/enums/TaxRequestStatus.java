package si.galsavo.fischr.enums;

/**
 * Each status is stored and read as a one-letter code.
 */
public enum TaxRequestStatus {
	
	Received("R"),
	SuccessfullySent("O"),
	Error("E"),
	InternalError("I"),
	Resend("X"),
	Unknown("U");
	
	private final String code;
	
	TaxRequestStatus(String code) {
		this.code = code;
	}
	
	public String code() { return code; }
	
	/**
	 * Case-sensitive exact match. A null or unmatched code yields Unknown, never null.
	 */
	public static TaxRequestStatus fromString(String code) {
		TaxRequestStatus result = TaxRequestStatus.Unknown;
        if (code != null) {
            for(TaxRequestStatus r : TaxRequestStatus.values()) {
                if(r.code().equals(code)) {
                	result = r;
                	break;
                }
            }
        }
        return result;
    }
}
