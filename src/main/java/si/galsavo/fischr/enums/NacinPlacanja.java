/*
 * Payment methods, each tied to a one-letter code, with a lookup from a code back to its constant.
 */
package si.galsavo.fischr.enums;

public enum NacinPlacanja {
	Gotovina("G"),
	Kartice("K"),
	Cek("C"),
	TransakcijskiRacun("T"),
	Ostalo("O");
	
	private final String code;
	
	private NacinPlacanja(String code) {
		this.code = code;
	}
	
	public String code() {
		return this.code;
	}
	
	/**
	 * Match is exact and case-sensitive. Null or an unknown code such as "g" falls back to Ostalo.
	 */
	public static NacinPlacanja fromString(String code) {
	    NacinPlacanja result = Ostalo;
		if(code != null) {
			for (NacinPlacanja np : values()) {
				if (np.code().equals(code)) {
					result = np;
					break;
				}
			}
		}
		return result;
	}
}
