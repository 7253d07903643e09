/*
 * Two sequence kinds, each tied to a one-letter code, with a reverse lookup.
 */
package si.galsavo.fischr.enums;

public enum OznakaSlijednosti {
	PoslovniProstor("P"),
	NaplatniUredaj("N");
	
	private final String code;
	
	private OznakaSlijednosti(String code) {
		this.code = code;
	}
	
	public String code() {
		return this.code;
	}
	
	/**
	 * Returns null, not a default, for null or unmatched codes such as "p", so callers must check
	 * the result.
	 */
	public static OznakaSlijednosti fromString(String code) {
		OznakaSlijednosti result = null;
		if(code != null) {
			for (OznakaSlijednosti os : values()) {
				if (os.code().equals(code)) {
					result = os;
					break;
				}
			}
		}
		return result;
	}
}
