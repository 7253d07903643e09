/*
 * Timer-driven resend of fiscal transactions, run separately for each transaction source. Every
 * ten minutes the source's FiscalLog is grouped by transaction id, and correlated subqueries count
 * that id's rows per status letter. Each id with no 'O' row and a received count below 20 is
 * passed back to the fiscalization bean as a resend. For the cash register, a second pass resends
 * through the Napojnica call for receipts whose VRacun napitnina is positive, that have an 'O' row
 * and that have no 'N' row. initEntityManager must run first, because every query goes through the
 * shared em field.
 */
package si.galsavo.fischr.ejb;

import java.util.List;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Schedule;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import si.galsavo.fischr.entities.StatusListResult;
import si.galsavo.fischr.entities.StatusListResultMarina;
import si.galsavo.fischr.enums.TransactionSource;
import si.galsavo.fischr.util.ConfigUtils;
import si.galsavo.fischr.util.FiscalDebug;

/**
 * Periodically resends transactions that have not been confirmed by the Tax administration.
 */
@Stateless
@LocalBean
public class AutoResend implements AutoResendLocal {
	
	/**
	 * One persistence unit per transaction source; initEntityManager copies one of them into em.
	 */
	@PersistenceContext(unitName = "MarinaMaster")
	private EntityManager emMarina;
	@PersistenceContext(unitName = "CashRegister")
	private EntityManager emCashRegister;
	@EJB
	private FiscalizationLocal fiscalization;
	/**
	 * Set on each run by initEntityManager, so it holds the unit that the current timer run
	 * targets.
	 */
	private EntityManager em;
	
	/**
	 * Fires at minutes 0, 10, ..., 50. The cash register timer runs five minutes later, so the two
	 * never fire in the same minute. Because persistent=false, timers that are missed are not kept
	 * across server restarts.
	 */
	@Schedule(minute="0,10,20,30,40,50", hour="*", persistent=false)
	public void automaticTimeoutMarinaMaster() {
		FiscalDebug.log("Automatic timeout occured");
		automaticResend(TransactionSource.MarinaMaster);
	}
	
	@Schedule(minute="5,15,25,35,45,55", hour="*", persistent=false)
	public void automaticTimeoutCashRegister() {
		// The property defaults to "true", so a missing key still runs the resend. Only the exact
		// string "true" enables the run; "TRUE" or "yes" skips it.
		if (ConfigUtils.getProperty("fiscalization.hr.fb", "true").equals("true")) {
			FiscalDebug.log("Automatic timeout occured");
			automaticResend(TransactionSource.CashRegister);
		}
	}
	
	private void automaticResend(TransactionSource transactionSource) {
		// The return value is ignored. The branches below test the source again, so an unknown
		// source only reaches the log at the end and never touches em.
		initEntityManager(transactionSource);
		
		StringBuilder sql = new StringBuilder();
		if (transactionSource == TransactionSource.MarinaMaster) {
			sql.append("SELECT NEW si.galsavo.fischr.entities.StatusListResultMarina(");
			sql.append("f.idsaldkontfisc, ");
			// Each subquery counts this id's log rows with one status letter, passed to the
			// constructor in the order R, O, E, I, X, U.
			sql.append("(SELECT count(f2) FROM FiscalLog f2 WHERE f2.idsaldkontfisc=f.idsaldkontfisc AND f2.status='R'), ");
			sql.append("(SELECT count(f3) FROM FiscalLog f3 WHERE f3.idsaldkontfisc=f.idsaldkontfisc AND f3.status='O'), ");
			sql.append("(SELECT count(f4) FROM FiscalLog f4 WHERE f4.idsaldkontfisc=f.idsaldkontfisc AND f4.status='E'), ");
			sql.append("(SELECT count(f5) FROM FiscalLog f5 WHERE f5.idsaldkontfisc=f.idsaldkontfisc AND f5.status='I'), ");
			sql.append("(SELECT count(f6) FROM FiscalLog f6 WHERE f6.idsaldkontfisc=f.idsaldkontfisc AND f6.status='X'), ");
			sql.append("(SELECT count(f7) FROM FiscalLog f7 WHERE f7.idsaldkontfisc=f.idsaldkontfisc AND f7.status='U')");
			sql.append(") ");
			sql.append("FROM FiscalLog f ");
			// An id is dropped when any of its rows has status 'O'. Only ids above 0 enter this
			// exclusion, so id 0 is still grouped and resent even if it has an 'O' row.
			sql.append("WHERE f.idsaldkontfisc NOT IN (SELECT f8.idsaldkontfisc FROM FiscalLog f8 WHERE f8.status='O' AND f8.idsaldkontfisc>0) ");
			sql.append("GROUP BY f.idsaldkontfisc");
			
			List<StatusListResultMarina> result = em.createQuery(sql.toString()).getResultList();
			for (StatusListResultMarina r : result) {
				// Caps retries: an id whose received count is 19 is resent, while at 20 or more it
				// is only logged.
				if (r.getReceivedCount() < 20) {
					fiscalization.handleSendToTaxAdministration(r.getIdsaldkontfisc().intValue(), transactionSource, true);
				}
				FiscalDebug.log(r.toString());
			}
		} else if (transactionSource == TransactionSource.CashRegister) {
			sql.append("SELECT NEW si.galsavo.fischr.entities.StatusListResult(");
			sql.append("f.idracun, ");
			sql.append("(SELECT count(f2) FROM FiscalLog f2 WHERE f2.idracun=f.idracun AND f2.status='R'), ");
			sql.append("(SELECT count(f3) FROM FiscalLog f3 WHERE f3.idracun=f.idracun AND f3.status='O'), ");
			sql.append("(SELECT count(f4) FROM FiscalLog f4 WHERE f4.idracun=f.idracun AND f4.status='E'), ");
			sql.append("(SELECT count(f5) FROM FiscalLog f5 WHERE f5.idracun=f.idracun AND f5.status='I'), ");
			sql.append("(SELECT count(f6) FROM FiscalLog f6 WHERE f6.idracun=f.idracun AND f6.status='X'), ");
			sql.append("(SELECT count(f7) FROM FiscalLog f7 WHERE f7.idracun=f.idracun AND f7.status='U')");
			sql.append(") ");
			sql.append("FROM FiscalLog f ");
			// Unlike the MarinaMaster query, this exclusion has no id filter, so any idracun with
			// an 'O' row is left out.
			sql.append("WHERE f.idracun NOT IN (SELECT f8.idracun FROM FiscalLog f8 WHERE f8.status='O') ");
			sql.append("GROUP BY f.idracun");
			
			List<StatusListResult> result = em.createQuery(sql.toString(), StatusListResult.class).getResultList();
			for (StatusListResult r : result) {
				if (r.getReceivedCount() < 20) {
					fiscalization.handleSendToTaxAdministration(r.getIdracun().intValue(), transactionSource, true);
				}
				FiscalDebug.log(r.toString());
			}

			// za napojnice
			StringBuilder sql1 = new StringBuilder();
			sql1.append("SELECT NEW si.galsavo.fischr.entities.StatusListResult(");
			sql1.append("f.idracun, ");
			sql1.append("(SELECT count(f2) FROM FiscalLog f2 WHERE f2.idracun=f.idracun AND f2.status='R'), ");
			sql1.append("(SELECT count(f3) FROM FiscalLog f3 WHERE f3.idracun=f.idracun AND f3.status='O'), ");
			sql1.append("(SELECT count(f4) FROM FiscalLog f4 WHERE f4.idracun=f.idracun AND f4.status='E'), ");
			sql1.append("(SELECT count(f5) FROM FiscalLog f5 WHERE f5.idracun=f.idracun AND f5.status='I'), ");
			sql1.append("(SELECT count(f6) FROM FiscalLog f6 WHERE f6.idracun=f.idracun AND f6.status='X'), ");
			sql1.append("(SELECT count(f7) FROM FiscalLog f7 WHERE f7.idracun=f.idracun AND f7.status='U')");
			sql1.append(") ");
			// Keeps receipts joined to VRacun with napitnina above 0 that have an 'O' row and no
			// 'N' row. For example, rows R,O with napitnina 5 are resent here, but rows R,O,N are
			// not.
			sql1.append("FROM FiscalLog f, VRacun r ");
			sql1.append("WHERE f.idracun=r.idRacun and r.napitnina > 0 and f.idracun IN (SELECT f8.idracun FROM FiscalLog f8 WHERE f8.status='O') ");
			sql1.append("and f.idracun NOT IN (SELECT f8.idracun FROM FiscalLog f8 WHERE f8.status='N') ");
			sql1.append("GROUP BY f.idracun");
			
			List<StatusListResult> result1 = em.createQuery(sql1.toString(), StatusListResult.class).getResultList();
			for (StatusListResult r : result1) {
				// The same cap of 20 applies, but the resend goes to the Napojnica handler
				// instead.
				if (r.getReceivedCount() < 20) {
					fiscalization.handleSendNapojnicaToTaxAdministration(r.getIdracun().intValue(), transactionSource, true);
				}
				FiscalDebug.log(r.toString());
			}

		} else {
			FiscalDebug.log("automaticResend: Invalid TransactionSource");
		}
	}
	
	/**
	 * For any source other than the two known ones, it returns false and leaves em unchanged.
	 */
	private boolean initEntityManager(TransactionSource transactionSource) {
		switch (transactionSource) {
			case MarinaMaster: {
				em = emMarina;
				break;
			}
			case CashRegister: {
				em = emCashRegister;
				break;
			}
			default: {
				return false;
			}
		}
		return true;
	}
}
