/*
 * Looks up the single fiscal configuration row in the persistence unit of the given transaction
 * source. Before each find, initEntityManager picks that unit and stores it in the shared em
 * field.
 */
package si.galsavo.fischr.ejb;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import si.galsavo.fischr.entities.FiscalConf;
import si.galsavo.fischr.enums.TransactionSource;

/**
 * See interface
 */
@Stateless
@LocalBean
public class FiscalConfig implements FiscalConfigLocal {
	
	@PersistenceContext(unitName = "MarinaMaster")
	private EntityManager emMarina;
	@PersistenceContext(unitName = "CashRegister")
	private EntityManager emCashRegister;
	private EntityManager em;
	
	@Override
	public FiscalConf getConfiguration(TransactionSource transactionSource) {
		initEntityManager(transactionSource);
		// The configuration always lives under primary key 1. If no such row exists, find returns
		// null.
		return em.find(FiscalConf.class, 1L);
	}
	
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
