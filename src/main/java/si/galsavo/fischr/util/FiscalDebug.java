package si.galsavo.fischr.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.ejb.EJB;

public class FiscalDebug {
	
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS");

	@EJB private Config config;

	/**
	 * Returns the message so a call can log and pass the value on in one expression.
	 * Synchronized, as the shared date format is not safe for threads.
	 */
	public static synchronized String log(String message) {
		System.out.println(new StringBuilder("FISCALDEBUG[TS:").append(dateFormat.format(new Date())).append("] ").append(message).toString());
		return message;
	}

	/**
	 * Logs only getMessage(), which can be null, and returns that same value.
	 */
	public static synchronized String log(Exception e) {
		System.out.println(new StringBuilder("FISCALDEBUG[TS:").append(dateFormat.format(new Date())).append("] ERROR:").append(e.getMessage()).toString());
		return e.getMessage();
	}
}
