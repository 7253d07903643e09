/*
 * Two possible transaction origins, without codes or behavior.
 */
package si.galsavo.fischr.enums;

public enum TransactionSource {
	MarinaMaster,
	CashRegister
}
