/*
 * Read-only pair: a name and a BigDecimal amount.
 */
package si.galsavo.fischr.util;

import java.math.BigDecimal;

public interface RequestDataNaknada {

	String getNaziv();
	BigDecimal getIznos();
}
