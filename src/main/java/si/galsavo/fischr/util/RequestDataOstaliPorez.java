/*
 * Adds a name to the rate, base and tax of RequestDataPorez.
 */
package si.galsavo.fischr.util;

public interface RequestDataOstaliPorez extends RequestDataPorez {

	String getNaziv();
}
