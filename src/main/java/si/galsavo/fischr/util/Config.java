/*
 * Compile-time constants: debug mode switched on, test mode switched off.
 */
package si.galsavo.fischr.util;

public class Config {

	public static final boolean debugMode = true;
	public static final boolean testMode = false;
}
