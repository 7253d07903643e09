package si.galsavo.fischr.util;

/**
 * Reads settings given to the server as JVM system properties.
 */
public class ConfigUtils {

	public static String getProperty(String key, String defaultValue) {
		return System.getProperty(key, defaultValue);
	}
}
