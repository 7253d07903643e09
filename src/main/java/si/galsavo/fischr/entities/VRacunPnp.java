/*
 * JPA entity for rows of V_RACUN_PNP with the same shape as the PDV view: an embedded VRacunDvkPK
 * key, a base amount and a tax amount. Through RequestDataPorez it reports the rate from the key
 * and the tax from porezIznos. Named queries select rows by the key's idsaldkontfisc or idRacun.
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
@Table(name = "V_RACUN_PNP")
@NamedQueries({
	// The JPQL paths go through the embedded key (r.id), so they depend on VRacunDvkPK's field
	// names.
	@NamedQuery(name = "VRacunPnp.getByIdSaldKontFisc",
			query = "SELECT r FROM VRacunPnp r WHERE r.id.idsaldkontfisc = :idsaldkontfisc"),
	@NamedQuery(name = "VRacunPnp.getByIdRacun",
	query = "SELECT r FROM VRacunPnp r WHERE r.id.idRacun = :idRacun")
})
public class VRacunPnp implements Serializable, RequestDataPorez {

	private static final long serialVersionUID = 1L;
	
	private VRacunDvkPK id;
	private BigDecimal osnovica;
	private BigDecimal porezIznos;

	public VRacunPnp() {
	}

	// Annotating getters selects property access, so each other getter is mapped as a column
	// unless @Transient.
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

	// Not a column. The rate comes from the key, so this and toString throw NullPointerException
	// while id is null.
	@Override
	@Transient
	public BigDecimal getPoreznaStopa() {
		return getId().getPorezStopa();
	}
	
	@Override
	@Transient
	public BigDecimal getPorez() {
		// Alias for getPorezIznos under the interface's name.
		return getPorezIznos();
	}
	
	@Override
	public String toString() {
		return new StringBuilder("VRacunPnp [")
				.append("idRacun=").append(getId().getIdRacun())
				.append(", osnovica=").append(osnovica)
				.append(", porezIznos=").append(porezIznos)
				.append(", porezStopa=").append(getId().getPorezStopa())
				.append("]")
				.toString();
	}
}
