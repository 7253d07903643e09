/*
 * One tax line: rate, base and tax amount, all BigDecimal.
 */
package si.galsavo.fischr.util;

import java.math.BigDecimal;

public interface RequestDataPorez {

	BigDecimal getPoreznaStopa();
	BigDecimal getOsnovica();
	BigDecimal getPorez();
}
