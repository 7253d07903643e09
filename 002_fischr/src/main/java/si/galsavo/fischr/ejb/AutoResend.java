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
import si.galsavo.fischr.util.FiscalDebug;

@Stateless
@LocalBean
public class AutoResend implements AutoResendLocal {
	
	@PersistenceContext(unitName="MarinaMaster")	private EntityManager emMarina;
	@PersistenceContext(unitName="CashRegister")	private EntityManager emCashRegister;
	@EJB	private FiscalizationLocal fiscalization;
	
	private EntityManager em;
	
	/**
	 * The two timers are offset by five minutes, so the sources never run in the same minute.
	 * Non-persistent timers do not survive a server restart.
	 */
	@Schedule(minute="0,10,20,30,40,50", hour="*", persistent=false)//Every 10 minutes, starting at minute 0
    public void automaticTimeoutMarinaMaster() {
		FiscalDebug.log("Automatic timeout occured");
		automaticResend(TransactionSource.MarinaMaster);
    }
	
	@Schedule(minute="5,15,25,35,45,55", hour="*", persistent=false)//Every 10 minutes, starting at minute 5
    public void automaticTimeoutCashRegister() {
		FiscalDebug.log("Automatic timeout occured");
		automaticResend(TransactionSource.CashRegister);
    }
	
	//Auto Resend
	private void automaticResend(TransactionSource transactionSource) {
		// This must run before the query, because em is a shared field that only this call sets.
		initEntityManager(transactionSource);
		StringBuilder sql = new StringBuilder();
		//if marina master
		if (transactionSource == TransactionSource.MarinaMaster){
			sql.append("SELECT NEW si.galsavo.fischr.entities.StatusListResultMarina(");
			sql.append("f.idsaldkontfisc, ");
			sql.append("(SELECT count(f2) FROM FiscalLog f2 WHERE f2.idsaldkontfisc=f.idsaldkontfisc AND f2.status='R'), ");
			sql.append("(SELECT count(f3) FROM FiscalLog f3 WHERE f3.idsaldkontfisc=f.idsaldkontfisc AND f3.status='O'), ");
			sql.append("(SELECT count(f4) FROM FiscalLog f4 WHERE f4.idsaldkontfisc=f.idsaldkontfisc AND f4.status='E'), ");
			sql.append("(SELECT count(f5) FROM FiscalLog f5 WHERE f5.idsaldkontfisc=f.idsaldkontfisc AND f5.status='I'), ");
			sql.append("(SELECT count(f6) FROM FiscalLog f6 WHERE f6.idsaldkontfisc=f.idsaldkontfisc AND f6.status='X'), ");
			sql.append("(SELECT count(f7) FROM FiscalLog f7 WHERE f7.idsaldkontfisc=f.idsaldkontfisc AND f7.status='U')");
			sql.append(") ");
			sql.append("FROM FiscalLog f ");
			// Documents with any FiscalLog row of status 'O' are left out; this subquery only
			// looks at ids above zero.
			sql.append("WHERE f.idsaldkontfisc NOT IN (SELECT f8.idsaldkontfisc FROM FiscalLog f8 WHERE f8.status='O' AND f8.idsaldkontfisc>0) ");
			sql.append("GROUP BY f.idsaldkontfisc");
			
			@SuppressWarnings("unchecked")
			List<StatusListResultMarina> result = em.createQuery(sql.toString()).getResultList();
			
			for (StatusListResultMarina r : result){
				// Documents whose received count has reached 20 are not resent, but they are still
				// logged every run.
				if (r.getReceivedCount()<20) fiscalization.handleSendToTaxAdministration((int)r.getIdsaldkontfisc().longValue(), transactionSource, true);
				FiscalDebug.log(r.toString());
			}
			return;
		}
		
		//If cash register
		if (transactionSource == TransactionSource.CashRegister){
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
			// Documents with any FiscalLog row of status 'O' are left out, so they are never
			// resent from here.
			sql.append("WHERE f.idracun NOT IN (SELECT f8.idracun FROM FiscalLog f8 WHERE f8.status='O') ");
			sql.append("GROUP BY f.idracun");
			
			@SuppressWarnings("unchecked")
			List<StatusListResult> result = em.createQuery(sql.toString()).getResultList();
			
			for (StatusListResult r : result){
				// The (int) cast keeps only the low 32 bits, so an id above Integer.MAX_VALUE
				// would turn into a different number.
				if (r.getReceivedCount()<20) fiscalization.handleSendToTaxAdministration((int)r.getIdracun().longValue(), transactionSource, true);
				FiscalDebug.log(r.toString());
			}
			return;
		}
		FiscalDebug.log("automaticResend: Invalid TransactionSource");
	} 
	
	//Options for Database
	private boolean initEntityManager(TransactionSource transactionSource){
		switch (transactionSource){
			case MarinaMaster:
				em = emMarina;
				break;
			case CashRegister:
				em = emCashRegister;
				break;
			// An unknown source leaves em unchanged and returns false.
			default:
				return false;
		}
		return true;
	}
}
