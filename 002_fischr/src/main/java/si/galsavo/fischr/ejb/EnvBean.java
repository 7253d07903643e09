package si.galsavo.fischr.ejb;

public class EnvBean {
    /**
     * This is a public static field that is not final, so any code can reassign it.
     */
    public static String version = "1.0.70";
}
