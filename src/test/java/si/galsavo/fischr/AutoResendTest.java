/*
 * Checks AutoResend's two timer methods against invoices whose FISCALLOG rows are seeded by hand.
 * Each test inserts invoices and earlier log rows, calls a timer method directly, and reads back
 * each invoice's status letters. A resend shows up as an X row followed by an O row.
 */
package si.galsavo.fischr;

import static org.junit.Assert.assertEquals;
import static si.galsavo.fischr.enums.TransactionSource.CashRegister;
import static si.galsavo.fischr.enums.TransactionSource.MarinaMaster;

import java.math.BigDecimal;

import org.junit.Test;

import si.galsavo.fischr.ejb.AutoResend;

public class AutoResendTest extends FischrTestSupport {

	private static final String JIR = "c91c7011-35a1-414d-ae70-b6e3ee83ab55";

	@Test
	public void marinaMasterResendsUnconfirmedInvoicesBelowTwentyReceivedRows() throws Exception {
		// One R row is few enough for a resend, so "R" becomes "RXO". Twenty R rows for invoice 21
		// are left alone, and invoice 22 is already confirmed with an O row.
		insertInvoice(MarinaMaster, 20, OIB, "P", null);
		insertLog(MarinaMaster, 20, "R", null);
		insertInvoice(MarinaMaster, 21, OIB, "P", null);
		for (int i = 0; i < 20; i++) {
			insertLog(MarinaMaster, 21, "R", null);
		}
		insertInvoice(MarinaMaster, 22, OIB, "P", null);
		insertLog(MarinaMaster, 22, "O", JIR);

		bean("AutoResend", AutoResend.class).automaticTimeoutMarinaMaster();

		assertEquals("RXO", statuses(MarinaMaster, 20));
		// Builds a string of twenty R characters, so this asserts that invoice 21 got no new row.
		assertEquals(new String(new char[20]).replace('\0', 'R'), statuses(MarinaMaster, 21));
		assertEquals("O", statuses(MarinaMaster, 22));
	}

	@Test
	public void cashRegisterResendsInvoicesAndUnsentTipsWhileEnabled() throws Exception {
		insertInvoice(CashRegister, 30, OIB, "P", null);
		insertLog(CashRegister, 30, "R", null);
		insertInvoice(CashRegister, 31, OIB, "P", new BigDecimal("5.00"));
		insertLog(CashRegister, 31, "O", JIR);
		// Puts a protective code into V_RACUN, the value insertLog also writes as ZASTITNIKOD, so
		// the confirmed invoice's tip can go out.
		update(CashRegister, "UPDATE V_RACUN SET GOVERMENT = ? WHERE ID_RACUN = 31", "0123456789abcdef0123456789abcdef");
		AutoResend autoResend = bean("AutoResend", AutoResend.class);

		// With this property set to false the first call adds no rows at all.
		System.setProperty("fiscalization.hr.fb", "false");
		try {
			autoResend.automaticTimeoutCashRegister();
		} finally {
			// Cleared in finally so the second call, and later tests, run with the property unset.
			System.clearProperty("fiscalization.hr.fb");
		}
		assertEquals("R", statuses(CashRegister, 30));
		assertEquals("O", statuses(CashRegister, 31));

		autoResend.automaticTimeoutCashRegister();
		assertEquals("RXO", statuses(CashRegister, 30));
		// The N row is the tip sent for confirmed invoice 31.
		assertEquals("ON", statuses(CashRegister, 31));
	}
}
