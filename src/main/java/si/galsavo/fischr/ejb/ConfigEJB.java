package si.galsavo.fischr.ejb;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;

/**
 * Class for reading config.properties
 */
@Stateless
@LocalBean
public class ConfigEJB {

	private static final String PROPERTIES_FILENAME = "resources/config.properties";
	private static final String DEBUG_LOGTOFILE_KEY = "debug.logToFile";
	private static final String DEBUG_LOGFILEFOLDER_KEY = "debug.logFileFolder";
	private static final String SOAP_SSL_PROTOCOL_KEY = "soap.ssl.protocol";
	
	private static final String PROPERTY_VALUE_TRUE = "true";

	/**
	 * Checks if debug to file is enabled.
	 * @return true if enabled
	 */
	public boolean getDebugLogToFile() {
		// Logging to a file needs both the flag set to "true" and a non-blank folder. A blank
		// folder turns it off.
		if (checkBoolean(DEBUG_LOGTOFILE_KEY)) {
			String folder = getDebugLogFileFolder();
			if (folder == null || folder.trim().equals("")) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Gets folder for debug log file.
	 * @return folder for debug log file
	 */
	public String getDebugLogFileFolder() {
		Properties properties = getProperties();
		if (properties != null) {
			return properties.getProperty(DEBUG_LOGFILEFOLDER_KEY);
		} else {
			return null;
		}
	}

	/**
	 * Gets SSL protocol for SOAP requests.
	 * @return SSL protocol for SOAP requests.
	 */
	public String getSoapSslProtocol() {
		Properties properties = getProperties();
		if (properties != null) {
			String result = properties.getProperty(SOAP_SSL_PROTOCOL_KEY);
			if (result == null || result.trim().equals("")) {
				// Falls back to "TLSv1.2" when the property is missing or blank, or when the file
				// cannot be read.
				return "TLSv1.2";
			} else {
				return result;
			}
		}
		return "TLSv1.2";
	}
	
	/**
	 * Checks if key is 'true' or not.
	 * @param propertyKey
	 * @return true if property value is 'true'
	 */
	private boolean checkBoolean(String propertyKey) {
		Properties properties = getProperties();
		if (properties != null) {
			// Only the exact value "true" counts, so "TRUE" reads as false.
			if (PROPERTY_VALUE_TRUE.equals(properties.getProperty(propertyKey))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns null when the file is absent or fails to load. Callers treat null as all keys
	 * missing. The file is read again on every call; nothing is cached.
	 */
	private Properties getProperties() {
		Properties props = null;
		InputStream is = this.getClass().getClassLoader().getResourceAsStream(PROPERTIES_FILENAME);
		if (is != null) {
			props = new Properties();
			// The stream is closed once loaded, whether or not the load fails.
			try (InputStream in = is) {
				props.load(in);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return props;
	}
}
