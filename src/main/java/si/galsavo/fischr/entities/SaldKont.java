/*
 * JPA entity for table SALDKONT that holds two strings and a large binary value, keyed by an
 * ID_SALDKONT the caller assigns.
 */
package si.galsavo.fischr.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

@Entity
@Table(name = "SALDKONT")
public class SaldKont implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private Long idsaldkont;
	private String zastitniKod;
	private String jir;
	private byte[] govermentPicture;

	public SaldKont() { }

	@Id
	@Column(name="ID_SALDKONT")
	public Long getIdsaldkont() {
		return idsaldkont;
	}

	public void setIdsaldkont(Long idsaldkont) {
		this.idsaldkont = idsaldkont;
	}

	/**
	 * Property names and columns do not match: zastitniKod maps to GOVERMENT and jir maps to
	 * GOVERMENT_CODE, so native SQL must use the column names.
	 */
	@Column(name="GOVERMENT")
	public String getZastitniKod() {
		return zastitniKod;
	}

	public void setZastitniKod(String zastitniKod) {
		this.zastitniKod = zastitniKod;
	}

	@Column(name="GOVERMENT_CODE")
	public String getJir() {
		return jir;
	}

	public void setJir(String jir) {
		this.jir = jir;
	}

	@Lob
	@Column(name = "GOVERMENT_PICTURE")
	public byte[] getGovermentPicture() {
		return govermentPicture;
	}

	public void setGovermentPicture(byte[] govermentPicture) {
		this.govermentPicture = govermentPicture;
	}

}
