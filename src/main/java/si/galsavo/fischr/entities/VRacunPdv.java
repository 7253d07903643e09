/*
 * JPA entity for rows of V_RACUN_PDV, keyed by the embedded VRacunDvkPK and carrying a base amount
 * and a tax amount. It serves as RequestDataPorez, where the rate is read from the key and the tax
 * from porezIznos. Two named queries select rows by the key's idsaldkontfisc or idRacun field.
 */
package si.galsavo.fischr.entities;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import si.galsavo.fischr.util.RequestDataPorez;

@Entity
@Table(name = "V_RACUN_PDV")
@NamedQueries({
	// Both queries filter on fields of the embedded key through r.id, so renaming those key fields
	// breaks them.
	@NamedQuery(name = "VRacunPdv.getByIdSaldKontFisc",
			query = "SELECT r FROM VRacunPdv r WHERE r.id.idsaldkontfisc = :idsaldkontfisc"),
	@NamedQuery(name = "VRacunPdv.getByIdRacun",
	query = "SELECT r FROM VRacunPdv r WHERE r.id.idRacun = :idRacun")
})
public class VRacunPdv implements Serializable, RequestDataPorez {

	private static final long serialVersionUID = 1L;
	
	private VRacunDvkPK id;
	private BigDecimal osnovica;
	private BigDecimal porezIznos;

	public VRacunPdv() {
	}

	// Mapping annotations sit on the getters, so the provider uses property access and every other
	// getter is read as a column unless marked @Transient.
	@EmbeddedId
	public VRacunDvkPK getId() {
		return this.id;
	}

	public void setId(VRacunDvkPK id) {
		this.id = id;
	}

	@Override
	@Column(name = "OSNOVICA")
	public BigDecimal getOsnovica() {
		return this.osnovica;
	}

	public void setOsnovica(BigDecimal osnovica) {
		this.osnovica = osnovica;
	}

	@Column(name = "POREZ_IZNOS")
	public BigDecimal getPorezIznos() {
		return this.porezIznos;
	}

	public void setPorezIznos(BigDecimal porezIznos) {
		this.porezIznos = porezIznos;
	}

	// @Transient keeps this out of the mapping. The rate lives in the key, so a null id throws
	// NullPointerException here and in toString.
	@Override
	@Transient
	public BigDecimal getPoreznaStopa() {
		return getId().getPorezStopa();
	}
	
	@Override
	@Transient
	public BigDecimal getPorez() {
		// Same value as getPorezIznos, exposed under the interface's name.
		return getPorezIznos();
	}
	
	@Override
	public String toString() {
		return new StringBuilder("VRacunPdv [")
				.append("idRacun=").append(getId().getIdRacun())
				.append(", osnovica=").append(osnovica)
				.append(", porezIznos=").append(porezIznos)
				.append(", porezStopa=").append(getId().getPorezStopa())
				.append("]")
				.toString();
	}
	
}
