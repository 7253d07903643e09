/*
 * JPA entity for table FISCALLOG, with a sequence-generated key. Each row is linked either through
 * ID_RACUN or through ID_SALDKONT_FISC. Each of the two named queries returns the rows for one
 * such link in TS order. Status is a plain string column that setStatusEnum can fill from a
 * TaxRequestStatus code, and toString prints a subset of the fields for logging.
 */
package si.galsavo.fischr.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import si.galsavo.fischr.enums.TaxRequestStatus;

@Entity
@NamedQueries( {
		// Each query binds one named parameter, :idracun or :idsaldkontfisc, and sorts by ts
		// ascending, so callers receive the oldest entry first.
		@NamedQuery(name="FiscalLog.getLog",
				query="SELECT f FROM FiscalLog f WHERE f.idracun = :idracun ORDER BY f.ts"),
		@NamedQuery(name="FiscalLog.getLogSaldKont",
				query="SELECT f FROM FiscalLog f WHERE f.idsaldkontfisc = :idsaldkontfisc ORDER BY f.ts"),
})
@Table(name = "FISCALLOG")
public class FiscalLog implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private Long idfiscallog;
	private Long idracun;
	private String idporuke;
	private String zastitnikod;
	private String jir;
	private String errorcode;
	private String errormsg;
	private String status;
	private Date ts;
	private Long idsaldkontfisc;
    private String xml;

	public FiscalLog() { }

	// allocationSize 1 means every insert fetches a fresh value from FISCALLOG_PK_SEQ; idfiscallog
	// is null until persist assigns it.
	@Id
	@GeneratedValue(generator="fiscallogIdGenerator")
	@SequenceGenerator(name="fiscallogIdGenerator", sequenceName = "FISCALLOG_PK_SEQ", allocationSize=1)
	@Column(name = "IDFISCALLOG", unique = true, nullable = false, precision = 22, scale = 0)
	public Long getIdfiscallog() {
		return idfiscallog;
	}

	public void setIdfiscallog(Long idfiscallog) {
		this.idfiscallog = idfiscallog;
	}

	@Column(name = "ID_RACUN")
	public Long getIdracun() {
		return idracun;
	}

	public void setIdracun(Long idracun) {
		this.idracun = idracun;
	}

	@Column(name = "IDPORUKE")
	public String getIdporuke() {
		return idporuke;
	}

	public void setIdporuke(String idporuke) {
		this.idporuke = idporuke;
	}

	@Column(name = "ZASTITNIKOD")
	public String getZastitnikod() {
		return zastitnikod;
	}

	public void setZastitnikod(String zastitnikod) {
		this.zastitnikod = zastitnikod;
	}

	@Column(name = "JIR")
	public String getJir() {
		return jir;
	}

	public void setJir(String jir) {
		this.jir = jir;
	}

	@Column(name = "ERRORCODE")
	public String getErrorcode() {
		return errorcode;
	}

	public void setErrorcode(String errorcode) {
		this.errorcode = errorcode;
	}

	@Column(name = "ERRORMSG")
	public String getErrormsg() {
		return errormsg;
	}

	public void setErrormsg(String errormsg) {
		this.errormsg = errormsg;
	}

	@Column(name = "STATUS")
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	// Stores status.code() through setStatus, so the column holds only the code string and never
	// the enum itself; passing null throws NullPointerException on the code() call.
	@Transient
	public void setStatusEnum(TaxRequestStatus status) {
		setStatus(status.code());
	}

	// TIMESTAMP keeps the time of day as well as the date, which lets ORDER BY f.ts in both named
	// queries order entries made on the same day.
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "TS")
	public Date getTs() {
		return ts;
	}

	public void setTs(Date ts) {
		this.ts = ts;
	}

	@Column(name = "ID_SALDKONT_FISC")
	public Long getIdsaldkontfisc() {
		return idsaldkontfisc;
	}

	public void setIdsaldkontfisc(Long idsaldkontfisc) {
		this.idsaldkontfisc = idsaldkontfisc;
	}

	// No @Column here, so xml falls back to the default mapping under property access, a column
	// named after the property.
	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}

	// Leaves out idporuke, zastitnikod, ts, idsaldkontfisc and xml; null fields print as "null".
	@Override
	public String toString() {
		return new StringBuilder("FiscalLog [idfiscallog=").append(idfiscallog).append(", idracun=")
				.append(idracun).append(", jir=").append(jir).append(", errorcode=").append(errorcode)
				.append(", errormsg=").append(errormsg).append(", status=").append(status).append("]").toString();
	}
}
