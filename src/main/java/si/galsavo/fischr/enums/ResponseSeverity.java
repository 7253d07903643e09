/*
 * Three severity levels, Info, Error and Warning, without codes or behavior.
 */
package si.galsavo.fischr.enums;

public enum ResponseSeverity {
	Info,
	Error,
	Warning
}
