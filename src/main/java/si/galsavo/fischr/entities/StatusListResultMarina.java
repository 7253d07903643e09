/*
 * Value holder, not a JPA entity, with the same six Long counts as StatusListResult but keyed by
 * idsaldkontfisc instead of idracun. It is filled either through the positional seven-argument
 * constructor or through setters after the no-argument constructor.
 */
package si.galsavo.fischr.entities;

public class StatusListResultMarina {

	private Long idsaldkontfisc;
	private Long receivedCount;
	private Long successfullySentCount;
	private Long errorCount;
	private Long internalErrorCount;
	private Long resendCount;
	private Long unknownCount;
	
	/**
	 * Leaves all seven fields null.
	 */
	public StatusListResultMarina() {
		
	}
	
	/**
	 * The first argument is the idsaldkontfisc key, and the six counts follow in the same order as
	 * in StatusListResult's constructor. A caller building either class passes the counts
	 * identically and only the key differs.
	 */
	public StatusListResultMarina(
			Long idsaldkontfisc, Long receivedCount, Long successfullySentCount, 
			Long errorCount, Long internalErrorCount, Long resendCount, Long unknownCount) {
		this.idsaldkontfisc = idsaldkontfisc;
		this.receivedCount = receivedCount;
		this.successfullySentCount = successfullySentCount;
		this.errorCount = errorCount;
		this.internalErrorCount = internalErrorCount;
		this.resendCount = resendCount;
		this.unknownCount = unknownCount;
	}
	
	/**
	 * The accessors for receivedCount come before those for idsaldkontfisc, out of field order.
	 * Declaration order has no effect on behaviour.
	 */
	public Long getReceivedCount() {
		return receivedCount;
	}
	public void setReceivedCount(Long receivedCount) {
		this.receivedCount = receivedCount;
	}
	
	public Long getIdsaldkontfisc() {
		return idsaldkontfisc;
	}
	public void setIdsaldkontfisc(Long idsaldkontfisc) {
		this.idsaldkontfisc = idsaldkontfisc;
	}
	
	public Long getSuccessfullySentCount() {
		return successfullySentCount;
	}
	public void setSuccessfullySentCount(Long successfullySentCount) {
		this.successfullySentCount = successfullySentCount;
	}
	
	public Long getErrorCount() {
		return errorCount;
	}
	public void setErrorCount(Long errorCount) {
		this.errorCount = errorCount;
	}
	
	public Long getInternalErrorCount() {
		return internalErrorCount;
	}
	public void setInternalErrorCount(Long internalErrorCount) {
		this.internalErrorCount = internalErrorCount;
	}
	
	public Long getResendCount() {
		return resendCount;
	}
	public void setResendCount(Long resendCount) {
		this.resendCount = resendCount;
	}
	
	public Long getUnknownCount() {
		return unknownCount;
	}
	public void setUnknownCount(Long unknownCount) {
		this.unknownCount = unknownCount;
	}

	/**
	 * The label printed is "StatusListResult", the same prefix the other class uses. In logs, the
	 * two are told apart only by the first field name, idsaldkontfisc versus idracun.
	 */
	@Override
	public String toString() {
		return new StringBuilder("StatusListResult [idsaldkontfisc=").append(idsaldkontfisc)
				.append(", receivedCount=").append(receivedCount).append(", successfullySentCount=")
				.append(successfullySentCount).append(", errorCount=").append(errorCount)
				.append(", internalErrorCount=").append(internalErrorCount).append(", resendCount=")
				.append(resendCount).append(", unknownCount=").append(unknownCount).append("]").toString();
	}

	
}
