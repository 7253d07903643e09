/*
 * JPA entity for table SALDKONT_FISC, keyed by an assigned ID_SALDKONT_FISC. It carries
 * ID_SALDKONT and ID_SALDKONT_ZAP references, a VRSTA string, two code strings and a creation
 * timestamp. The same ID_SALDKONT_FISC value is what FiscalLog.getLogSaldKont filters on and what
 * FiscalDebug rows store. All mapping annotations sit on the getters.
 */
package si.galsavo.fischr.entities;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "SALDKONT_FISC")
public class SaldKontFisc implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private Long idsaldkontfisc;
	private Long idsaldkont;
	private Long idsaldkontzap;
	private String vrsta;
	private String zastitniKod;
	private String jir;
	private LocalDateTime datumKreiranja;

	public SaldKontFisc() { }

	/**
	 * No generator, so the id must be set before the row is persisted.
	 */
	@Id
	@Column(name="ID_SALDKONT_FISC")
	public Long getIdsaldkontfisc() {
		return idsaldkontfisc;
	}

	public void setIdsaldkontfisc(Long idsaldkontfisc) {
		this.idsaldkontfisc = idsaldkontfisc;
	}

	/**
	 * These columns are spelled GOVERNMENT and GOVERNMENT_CODE, unlike the GOVERMENT columns in
	 * SaldKont and TgRacun, so mappings copied between these entities need their column names
	 * checked.
	 */
	@Column(name="GOVERNMENT")
	public String getZastitniKod() {
		return zastitniKod;
	}

	public void setZastitniKod(String zastitniKod) {
		this.zastitniKod = zastitniKod;
	}

	@Column(name="GOVERNMENT_CODE")
	public String getJir() {
		return jir;
	}

	public void setJir(String jir) {
		this.jir = jir;
	}

	@Column(name="ID_SALDKONT")
	public Long getIdsaldkont() {
		return idsaldkont;
	}

	public void setIdsaldkont(Long idsaldkont) {
		this.idsaldkont = idsaldkont;
	}

	@Column(name="ID_SALDKONT_ZAP")
	public Long getIdsaldkontzap() {
		return idsaldkontzap;
	}
	
	public void setIdsaldkontzap(Long idsaldkontzap) {
		this.idsaldkontzap = idsaldkontzap;
	}
	
	@Column(name="VRSTA")
	public String getVrsta() {
		return vrsta;
	}
	
	public void setVrsta(String vrsta) {
		this.vrsta = vrsta;
	}

	/**
	 * LocalDateTime holds no zone or offset, so the stored value is exactly the local date and
	 * time the caller set.
	 */
	@Column(name="DATUM_KREIRANJA")
	public LocalDateTime getDatumKreiranja() {
		return datumKreiranja;
	}

	public void setDatumKreiranja(LocalDateTime datumKreiranja) {
		this.datumKreiranja = datumKreiranja;
	}
	
}
