/*
 * Read-only view of everything one request needs: identifiers, issue time, sequence mark, receipt
 * and device numbers, lists of tax lines, amounts, payment method, operator and resend flag.
 * TaxRequestData implements it over a VRacun row.
 */
package si.galsavo.fischr.util;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import si.galsavo.fischr.enums.NacinPlacanja;
import si.galsavo.fischr.enums.OznakaSlijednosti;

public interface RequestData {

	String getIdPoruke();
	String getOIB();
	boolean getUSustavuPDV();
	Date getDatVrijemeIzdavanja();
	OznakaSlijednosti getOznakaSlijednosti();
	int getBrojcanaOznakaRacuna();
	String getOznakaPoslovnogProstora();
	int getOznakaNaplatnogUredaja();
	/**
	 * Wildcard bounds let an implementation return a list of its own subtype of RequestDataPorez.
	 */
	List<? extends RequestDataPorez> getPDV();
	List<? extends RequestDataPorez> getPNP();
	List<? extends RequestDataOstaliPorez> getOstaliPorezi();
	BigDecimal getIznosOslobodenjaPDV();
	BigDecimal getIznosMarza();
	BigDecimal getIznosBezOporezivanja();
	List<? extends RequestDataNaknada> getNaknade();
	BigDecimal getIznos();
	NacinPlacanja getNacinPlacanja();
	String getOIBOperatera();
	boolean isNaknadnaDostava();
	String getOznakaParagonRacuna();
	String specificnaNamjena();
}
