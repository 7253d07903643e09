/*
 * Adapts one loaded VRacun, plus ready-made PDV and PNP lists, to RequestData. The constructor
 * stores these and draws a fresh random message id. Most getters then read from the entity at call
 * time, so later changes to the VRacun show through. Numeric fields become int with 0 for null,
 * obvezatnik becomes a boolean, and strings map to enums. Other taxes, fees, the exemption amount,
 * the untaxed amount and the specific purpose are returned as null, while the margin amount is
 * zero.
 */
package si.galsavo.fischr.util;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.Date;
import java.util.List;

import si.galsavo.fischr.entities.VRacun;
import si.galsavo.fischr.enums.NacinPlacanja;
import si.galsavo.fischr.enums.OznakaSlijednosti;

public class TaxRequestData implements RequestData {

	private String idPoruke;
	private String zastitniKod;

	private VRacun racun;
	private boolean isResend;

	private List<? extends RequestDataPorez> pdvList;
	private List<? extends RequestDataPorez> pnpList;

	/**
	 * One shared SecureRandom serves all instances for id generation.
	 */
	private static SecureRandom random = new SecureRandom();

	public TaxRequestData(VRacun racun, List<? extends RequestDataPorez> pdvList, List<? extends RequestDataPorez> pnpList, String zastitniKod, boolean isResend) {
		this.racun = racun;
		this.pdvList = pdvList;
		this.pnpList = pnpList;
		// Drawn on each construction, so wrapping the same receipt again, for example for a
		// resend, yields a new id.
		this.idPoruke = getUUID();
		this.zastitniKod = zastitniKod;
		this.isResend = isResend;
	}

	public String getIdPoruke() {
		return this.idPoruke;
	}

	public String getZastitniKod() {
		return this.zastitniKod;
	}

	public VRacun getRacun() {
		return this.racun;
	}

	public Long getIdRacun() {
		return this.racun.getIdRacun();
	}

	public Long getIdsaldkontfisc() {
		return this.racun.getIdsaldkontfisc();
	}

	// Random message id in the 8-4-4-4-12 hex layout of a UUID
	private static String getUUID() {
		// Gives 36 characters: 32 hex digits in groups of 8, 4, 4, 4 and 12, joined by four
		// dashes.
		return new StringBuilder().append(getRandomHexString(8)).append("-").append(getRandomHexString(4)).append("-").append(getRandomHexString(4)).append("-")
				.append(getRandomHexString(4)).append("-").append(getRandomHexString(12)).toString();
	}

	public static String getRandomHexString(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			// nextInt(16) yields 0 to 15, which toHexString turns into one lowercase digit, for
			// example 11 becomes b; a length of 0 returns an empty string.
			sb.append(Integer.toHexString(random.nextInt(16)));
		}
		return sb.toString();
	}

	// Implementation of RequestData interface
	public String getOIB() {
		return racun.getOib();
	}

	public boolean getUSustavuPDV() {
		// intValue drops the fraction, so 1 and 1.5 give true while 0 and 2 give false.
		if (racun.getObvezatnik().intValue() == 1) {
			return true;
		}
		return false;
	}

	public Date getDatVrijemeIzdavanja() {
		return racun.getCas();
	}

	public OznakaSlijednosti getOznakaSlijednosti() {
		return OznakaSlijednosti.fromString(racun.getSlijednost());
	}

	public int getBrojcanaOznakaRacuna() {
		return racun.getNbrojRacuna() == null ? 0 : racun.getNbrojRacuna().intValue();
	}

	public String getOznakaPoslovnogProstora() {
		return racun.getPoslovniProstor();
	}

	public int getOznakaNaplatnogUredaja() {
		return racun.getNaplatniUredaj() == null ? 0 : racun.getNaplatniUredaj().intValue();
	}

	public List<? extends RequestDataPorez> getPDV() {
		return pdvList;
	}

	public List<? extends RequestDataPorez> getPNP() {
		return pnpList;
	}

	public List<? extends RequestDataOstaliPorez> getOstaliPorezi() {
		return null;
	}

	public BigDecimal getIznosOslobodenjaPDV() {
		return null;
	}

	public BigDecimal getIznosMarza() {
		return BigDecimal.ZERO;
	}

	public BigDecimal getIznosBezOporezivanja() {
		return null;
	}

	public List<? extends RequestDataNaknada> getNaknade() {
		return null;
	}

	public BigDecimal getIznos() {
		return racun.getIznos();
	}

	public NacinPlacanja getNacinPlacanja() {
		return NacinPlacanja.fromString(racun.getNacinPlacanja());
	}

	public String getOIBOperatera() {
		return racun.getOib_djelatnika();
	}

	@Override
	public boolean isNaknadnaDostava() {
		return isResend;
	}

	public String getOznakaParagonRacuna() {
		return racun.getParagonRacun();
	}

	@Override
	public String specificnaNamjena() {
		return null;
	}
}
