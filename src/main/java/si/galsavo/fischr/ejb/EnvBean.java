package si.galsavo.fischr.ejb;

/**
 * Environment constant bean.
 */
public class EnvBean {
	/**
	 * Public, static and not final, so any code can read or reassign it.
	 */
	public static String version = "1.0.77";
}
