package si.galsavo.fischr;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Properties;

import javax.ejb.embeddable.EJBContainer;
import javax.naming.Context;

import org.apache.openejb.loader.SystemInstance;
import org.apache.openejb.quartz.Scheduler;
import org.junit.Before;

import si.galsavo.fischr.enums.TransactionSource;
import stubs.TaxAdministrationStub;

/**
 * Starts the beans once in the embedded container on the two PostgreSQL databases, with a key
 * store made by keytool and the tax administration stand-in on a free port; each test starts from
 * empty tables and its own FISC_CONF row.
 */
public abstract class FischrTestSupport {

	protected static final String OIB = "12345678903";
	protected static final String PASSWORD = "changeit";
	private static final String DB_HOST = System.getProperty("db.host", "localhost:5432");
	private static final String DB_USER = System.getProperty("db.user", "fischr");
	private static final String DB_PASSWORD = System.getProperty("db.password", "fischr");
	private static final String[] TABLES = { "FISCALLOG", "FISCALDEBUG", "FISC_CONF", "SALDKONT", "SALDKONT_FISC", "TG_RACUN",
			"V_RACUN", "V_RACUN_PDV", "V_RACUN_PNP" };

	protected static Context context;
	protected static String keyStore;
	protected static String taxUrl;

	@Before
	public void cleanDatabases() throws Exception {
		if (context == null) {
			start();
		}
		for (TransactionSource source : TransactionSource.values()) {
			for (String table : TABLES) {
				update(source, "DELETE FROM " + table);
			}
			update(source, "INSERT INTO FISC_CONF (ID_FISC_CONF, ALIAS, STOREPASS, KEYPASS, CERT_PATH, URL_GOVERNMENT) VALUES (1, 'fiscal', ?, ?, ?, ?)",
					PASSWORD, PASSWORD, keyStore, taxUrl);
		}
	}

	private static void start() throws Exception {
		keyStore = makeKeyStore("target/test-fiscal.p12", "Test");
		taxUrl = "http://localhost:" + TaxAdministrationStub.start(0).getAddress().getPort() + "/fiskalizacija";

		Properties p = new Properties();
		for (TransactionSource source : TransactionSource.values()) {
			String ds = source + "DS";
			p.put(ds, "new://Resource?type=DataSource");
			p.put(ds + ".JdbcDriver", "org.postgresql.Driver");
			p.put(ds + ".JdbcUrl", url(source));
			p.put(ds + ".UserName", DB_USER);
			p.put(ds + ".Password", DB_PASSWORD);
			p.put(ds + ".JtaManaged", "true");
		}
		p.put(EJBContainer.APP_NAME, "fischr");
		context = EJBContainer.createEJBContainer(p).getContext();
		// The tests call the timer methods themselves.
		SystemInstance.get().getComponent(Scheduler.class).standby();
	}

	/**
	 * A PKCS12 key store at path with the key "fiscal" of a certificate for the common name cn.
	 */
	protected static String makeKeyStore(String path, String cn) throws Exception {
		String file = new File(path).getAbsolutePath();
		new File(file).delete();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
				"-keysize", "2048", "-alias", "fiscal", "-storetype", "PKCS12", "-dname", "CN=" + cn + ", L=Zagreb, O=Test HR" + OIB + ", C=HR",
				"-keystore", file, "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IllegalStateException("keytool failed");
		}
		return file;
	}

	@SuppressWarnings("unchecked")
	protected static <T> T bean(String name, Class<T> view) throws Exception {
		// the module is named after the folder the tests run in
		String module = context.list("java:global/fischr").next().getName();
		return (T) context.lookup("java:global/fischr/" + module + "/" + name + "!" + view.getName());
	}

	private static String url(TransactionSource source) {
		return "jdbc:postgresql://" + DB_HOST + "/" + source.name().toLowerCase();
	}

	protected static Connection connect(TransactionSource source) throws Exception {
		return DriverManager.getConnection(url(source), DB_USER, DB_PASSWORD);
	}

	protected static int update(TransactionSource source, String sql, Object... params) throws Exception {
		try (Connection c = connect(source); PreparedStatement s = prepare(c, sql, params)) {
			return s.executeUpdate();
		}
	}

	/**
	 * The first column of the first row, or null.
	 */
	protected static Object value(TransactionSource source, String sql, Object... params) throws Exception {
		try (Connection c = connect(source); PreparedStatement s = prepare(c, sql, params); ResultSet r = s.executeQuery()) {
			return r.next() ? r.getObject(1) : null;
		}
	}

	/**
	 * The status letters of the invoice's log rows, oldest first, e.g. "RO".
	 */
	protected static String statuses(TransactionSource source, long id) throws Exception {
		String column = source == TransactionSource.MarinaMaster ? "ID_SALDKONT_FISC" : "ID_RACUN";
		return (String) value(source, "SELECT coalesce(string_agg(STATUS, '' ORDER BY IDFISCALLOG), '') FROM FISCALLOG WHERE " + column + " = ?", id);
	}

	private static PreparedStatement prepare(Connection c, String sql, Object... params) throws Exception {
		PreparedStatement s = c.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			s.setObject(i + 1, params[i]);
		}
		return s;
	}

	/**
	 * An invoice of 125.00 with one VAT line; id is V_RACUN.ID_SALDKONT_FISC for MarinaMaster
	 * (with its SALDKONT and SALDKONT_FISC rows) and V_RACUN.ID_RACUN for CashRegister (with its
	 * TG_RACUN row).
	 */
	protected static void insertInvoice(TransactionSource source, long id, String oib, String slijednost, BigDecimal napitnina) throws Exception {
		long idRacun = id;
		if (source == TransactionSource.MarinaMaster) {
			idRacun = id + 1000;
			update(source, "INSERT INTO SALDKONT (ID_SALDKONT) VALUES (?)", id + 2000);
			update(source, "INSERT INTO SALDKONT_FISC (ID_SALDKONT_FISC, ID_SALDKONT, DATUM_KREIRANJA) VALUES (?, ?, ?)", id, id + 2000,
					new Timestamp(System.currentTimeMillis()));
		} else {
			update(source, "INSERT INTO TG_RACUN (TG_RACUNID) VALUES (?)", id);
		}
		update(source, "INSERT INTO V_RACUN (ID_RACUN, ID_SALDKONT_FISC, BROJ_RACUNA, NBROJ_RACUNA, CAS, OIB, OIB_DJELATNIKA, OBVEZATNIK,"
				+ " POSLOVNI_PROSTOR, NAPLATNI_UREDAJ, SLIJEDNOST, NACIN_PLACANJA, IZNOS, NAPITNINA) VALUES (?, ?, ?, ?, ?, ?, ?, 1, 'P1', 1, ?, 'G', 125.00, ?)",
				idRacun, id, id + "/P1/1", id, new Timestamp(1800000000000L), oib, "98765432106", slijednost, napitnina);
		update(source, "INSERT INTO V_RACUN_PDV VALUES (?, ?, 25.00, 100.00, 25.00)", idRacun, id);
	}

	/**
	 * A log row as an earlier attempt left it.
	 */
	protected static void insertLog(TransactionSource source, long id, String status, String jir) throws Exception {
		update(source, "INSERT INTO FISCALLOG (IDFISCALLOG, ID_RACUN, ID_SALDKONT_FISC, ZASTITNIKOD, STATUS, JIR, TS) VALUES (nextval('FISCALLOG_PK_SEQ'), ?, ?, ?, ?, ?, now())",
				source == TransactionSource.MarinaMaster ? id + 1000 : id, id, "0123456789abcdef0123456789abcdef", status, jir);
	}
}
