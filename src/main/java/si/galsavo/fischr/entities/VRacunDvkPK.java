/*
 * Composite key embedded into another entity, made of a receipt id, an idsaldkontfisc value and a
 * tax rate. equals and hashCode decide identity over all three parts. JPA and hash-based
 * collections therefore treat two keys as one when both ids match and the rates are numerically
 * equal.
 */
package si.galsavo.fischr.entities;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class VRacunDvkPK implements Serializable{

	private static final long serialVersionUID = -7651700066318118051L;

	private Long idRacun;
	private Long idsaldkontfisc;
	private BigDecimal porezStopa;

	@Column(name="ID_RACUN")
	public Long getIdRacun() {
		return idRacun;
	}

	public void setIdRacun(Long idRacun) {
		this.idRacun = idRacun;
	}

	@Column(name="ID_SALDKONT_FISC")
	public Long getIdsaldkontfisc() {
		return idsaldkontfisc;
	}

	public void setIdsaldkontfisc(Long idsaldkontfisc) {
		this.idsaldkontfisc = idsaldkontfisc;
	}

	@Column(name="POREZ_STOPA")
	public BigDecimal getPorezStopa() {
		return porezStopa;
	}

	public void setPorezStopa(BigDecimal porezStopa) {
		this.porezStopa = porezStopa;
	}

	@Override
	public int hashCode() {
		// All three parts must be non-null, or this throws NullPointerException.
		// The rate is hashed without trailing zeros, so 25 and 25.00, equal below, hash alike.
		return idRacun.hashCode() + idsaldkontfisc.hashCode() + porezStopa.stripTrailingZeros().hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (o == null)
			return false;
		// A subclass instance can also match, since instanceof accepts subtypes.
		if (!(o instanceof VRacunDvkPK)) {
			return false;
		}
		VRacunDvkPK pk = (VRacunDvkPK) o;
		// compareTo ignores scale, whereas BigDecimal.equals would call 25 and 25.00 different and
		// stop agreeing with hashCode.
		if (pk.idRacun.equals(this.idRacun) 
				&& pk.idsaldkontfisc.equals(this.idsaldkontfisc)
				&& pk.porezStopa.compareTo(this.porezStopa) == 0) {
			return true;
		}
		return false;
	}
}
