/*
 * Maps each row of the V_RACUN table to one receipt record. It uses property access: the JPA
 * annotations sit on the getters, so the getter and setter pairs, not the fields, define the
 * persisted columns. The named query loads rows by idsaldkontfisc. TaxRequestData wraps a loaded
 * instance and reads its values through the getters each time one is requested. Beyond the
 * no-argument constructor JPA needs, there is no logic, and every setter stores its argument
 * unchecked.
 */
package si.galsavo.fischr.entities;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@NamedQueries(
		{ 
			// Filters on a column that is not the id, so it may return none, one or several rows;
			// the :idsaldkontfisc parameter must be bound before the query runs.
			@NamedQuery(name="Racun.getByIdSaldKontFisc", query="SELECT r FROM VRacun r WHERE r.idsaldkontfisc = :idsaldkontfisc")
		}
) 

@Table(name = "V_RACUN")
public class VRacun implements Serializable{

	private static final long serialVersionUID = 1L;

	private String brojRacuna;
	private Date cas;
	private String goverment;
	private String govermentCode;
	private Long idRacun;
	private BigDecimal iznos;
	private String nacinPlacanja;
	private BigDecimal naplatniUredaj;
	// Numeric counterpart of brojRacuna; TaxRequestData truncates it to int and uses 0 when it is
	// null.
	private BigDecimal nbrojRacuna;
	// TaxRequestData treats this as a flag: a value whose int part is 1 means true, and any other
	// non-null value means false.
	private BigDecimal obvezatnik;
	private String oib;
	private String oib_djelatnika;
	private String paragonRacun;
	private String poslovniProstor;
	private String slijednost;
	private Long idsaldkontfisc;
	private BigDecimal napitnina;

	public VRacun(){
	}

	@Column(name="BROJ_RACUNA")
	public String getBrojRacuna() {
		return this.brojRacuna;
	}

	public void setBrojRacuna(String brojRacuna) {
		this.brojRacuna = brojRacuna;
	}

	// TIMESTAMP keeps both the date and the time of day; DATE would drop the time.
	@Temporal(TemporalType.TIMESTAMP)
	public Date getCas() {
		return this.cas;
	}

	public void setCas(Date cas) {
		this.cas = cas;
	}

	// Without @Column, this property maps to the default column name derived from its name, as do
	// cas, iznos, obvezatnik and slijednost.
	public String getGoverment() {
		return this.goverment;
	}

	public void setGoverment(String goverment) {
		this.goverment = goverment;
	}

	@Column(name="GOVERMENT_CODE")
	public String getGovermentCode() {
		return this.govermentCode;
	}

	public void setGovermentCode(String govermentCode) {
		this.govermentCode = govermentCode;
	}

	// The only identifier; because @Id sits on a getter, JPA uses property access for the whole
	// entity.
	@Id
	@Column(name="ID_RACUN")
	public Long getIdRacun() {
		return this.idRacun;
	}

	public void setIdRacun(Long idRacun) {
		this.idRacun = idRacun;
	}

	public BigDecimal getIznos() {
		return this.iznos;
	}

	public void setIznos(BigDecimal iznos) {
		this.iznos = iznos;
	}

	@Column(name="NACIN_PLACANJA")
	public String getNacinPlacanja() {
		return nacinPlacanja;
	}

	public void setNacinPlacanja(String nacinPlacanja) {
		this.nacinPlacanja = nacinPlacanja;
	}

	@Column(name="NAPLATNI_UREDAJ")
	public BigDecimal getNaplatniUredaj() {
		return naplatniUredaj;
	}

	public void setNaplatniUredaj(BigDecimal naplatniUredaj) {
		this.naplatniUredaj = naplatniUredaj;
	}

	@Column(name="NBROJ_RACUNA")
	public BigDecimal getNbrojRacuna() {
		return nbrojRacuna;
	}

	public void setNbrojRacuna(BigDecimal nbrojRacuna) {
		this.nbrojRacuna = nbrojRacuna;
	}

	public BigDecimal getObvezatnik() {
		return this.obvezatnik;
	}

	public void setObvezatnik(BigDecimal obvezatnik) {
		this.obvezatnik = obvezatnik;
	}

	@Column(name="OIB")
	public String getOib() {
		return this.oib;
	}

	public void setOib(String oib) {
		this.oib = oib;
	}

	@Column(name="OIB_DJELATNIKA")
	public String getOib_djelatnika() {
		return oib_djelatnika;
	}

	public void setOib_djelatnika(String oib_djelatnika) {
		this.oib_djelatnika = oib_djelatnika;
	}

	@Column(name="PARAGON_RACUN")
	public String getParagonRacun() {
		return paragonRacun;
	}

	public void setParagonRacun(String paragonRacun) {
		this.paragonRacun = paragonRacun;
	}

	@Column(name="POSLOVNI_PROSTOR")
	public String getPoslovniProstor() {
		return this.poslovniProstor;
	}

	public void setPoslovniProstor(String poslovniProstor) {
		this.poslovniProstor = poslovniProstor;
	}

	public String getSlijednost() {
		return this.slijednost;
	}

	public void setSlijednost(String slijednost) {
		this.slijednost = slijednost;
	}

	@Column(name="ID_SALDKONT_FISC")
	public Long getIdsaldkontfisc() {
		return idsaldkontfisc;
	}

	public void setIdsaldkontfisc(Long idsaldkontfisc) {
		this.idsaldkontfisc = idsaldkontfisc;
	}

	@Column(name="NAPITNINA")
	public BigDecimal getNapitnina() {
		return napitnina;
	}

	public void setNapitnina(BigDecimal napitnina) {
		this.napitnina = napitnina;
	}

	@Override
	public String toString() {
		// Shows only brojRacuna, idRacun and oib; all other fields are left out.
		return new StringBuilder("VRacun [brojRacuna=").append(brojRacuna).append(", idRacun=").append(idRacun).append(", oib=").append(oib).append("]").toString();
	}
}
