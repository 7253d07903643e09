/*
 * Three send outcomes: not sent, sent successfully, or sent unsuccessfully.
 */
package si.galsavo.fischr.enums;

public enum RacunSendStatus {
	NotSent,
	SuccessfullySent,
	UnsuccessfullySent
}
