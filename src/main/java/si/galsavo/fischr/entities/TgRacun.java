/*
 * JPA entity for table TG_RACUN, keyed by an assigned TG_RACUNID. It maps two strings to the
 * GOVERMENT and GOVERMENT_CODE columns the same way SaldKont does.
 */
package si.galsavo.fischr.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TG_RACUN")
public class TgRacun implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private Long idracuna;
	private String zastitniKod;
	private String jir;

	public TgRacun() { }

	/**
	 * No generator, so the id must be set before persist. The property is idracuna while its
	 * column is TG_RACUNID.
	 */
	@Id
	@Column(name="TG_RACUNID")
	public Long getIdracuna() {
		return idracuna;
	}

	public void setIdracuna(Long idracuna) {
		this.idracuna = idracuna;
	}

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
	
}
