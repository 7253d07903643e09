/*
 * Plain value holder, not a JPA entity, that carries six Long counts against one idracun:
 * received, successfully sent, error, internal error, resend and unknown. It can be filled in two
 * ways. The seven-argument constructor takes the values positionally in field order, or the
 * no-argument constructor is followed by setters.
 */
package si.galsavo.fischr.entities;

public class StatusListResult {

	private Long idracun;
	private Long receivedCount;
	private Long successfullySentCount;
	private Long errorCount;
	private Long internalErrorCount;
	private Long resendCount;
	private Long unknownCount;
	
	/**
	 * Leaves every field null until the setters fill them one at a time.
	 */
	public StatusListResult() {
	}
	
	/**
	 * Arguments bind by position and are all Long, so swapping two of them still compiles but
	 * silently swaps the counts. Each argument may be null.
	 */
	public StatusListResult(
			Long idracun, Long receivedCount, Long successfullySentCount, 
			Long errorCount, Long internalErrorCount, Long resendCount, Long unknownCount) {
		this.idracun = idracun;
		this.receivedCount = receivedCount;
		this.successfullySentCount = successfullySentCount;
		this.errorCount = errorCount;
		this.internalErrorCount = internalErrorCount;
		this.resendCount = resendCount;
		this.unknownCount = unknownCount;
	}
	
	public Long getIdracun() {
		return idracun;
	}
	public void setIdracun(Long idracun) {
		this.idracun = idracun;
	}
	
	public Long getReceivedCount() {
		return receivedCount;
	}
	public void setReceivedCount(Long receivedCount) {
		this.receivedCount = receivedCount;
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
	 * Prints all seven fields in constructor order; a null count prints as "null".
	 */
	@Override
	public String toString() {
		return new StringBuilder("StatusListResult [idracun=").append(idracun)
				.append(", receivedCount=").append(receivedCount).append(", successfullySentCount=")
				.append(successfullySentCount).append(", errorCount=").append(errorCount)
				.append(", internalErrorCount=").append(internalErrorCount).append(", resendCount=")
				.append(resendCount).append(", unknownCount=").append(unknownCount).append("]").toString();
	}
	
}
