/*
 * Plain holder for twelve values, filled either all at once through the long constructor or one by
 * one through setters, and read back through matching getters. Eleven values are strings, kept
 * exactly as given with no parsing, trimming or format check; only oznakaZatvaranja is a Boolean.
 * Nothing is derived or validated, so any rule on which fields must be set lies with the code that
 * builds or reads an instance.
 */
package si.galsavo.fischr.util;

public class PoslovniProstorData {

	private String oib;
	private String oznPoslProstora;
	private String adresaUlica;
	private String adresaKucniBroj;
	private String adresaKucniBrojDodatak;
	private String adresaBrojPoste;
	private String adresaNaselje;
	private String adresaOpcina;
	private String radnoVrijeme;
	/**
	 * Kept as a String, so the date format is whatever the caller supplies.
	 */
	private String datumPocetkaPrimjene;
	private String specNamj;
	/**
	 * A Boolean wrapper, so null is a third state besides true and false, and unboxing a null
	 * value to boolean throws NullPointerException.
	 */
	private Boolean oznakaZatvaranja;
	
	/**
	 * Leaves every field null until setters run.
	 */
	public PoslovniProstorData() {
		
	}
	
	/**
	 * Eleven arguments share the String type, so swapping two of them still compiles; the argument
	 * order matches the field order above.
	 */
	public PoslovniProstorData(String oib, String oznPoslProstora, String adresaUlica, String adresaKucniBroj,
			String adresaKucniBrojDodatak, String adresaBrojPoste, String adresaNaselje, String adresaOpcina,
			String radnoVrijeme, String datumPocetkaPrimjene, String specNamj, Boolean oznakaZatvaranja) {
		this.oib = oib;
		this.oznPoslProstora = oznPoslProstora;
		this.adresaUlica = adresaUlica;
		this.adresaKucniBroj = adresaKucniBroj;
		this.adresaKucniBrojDodatak = adresaKucniBrojDodatak;
		this.adresaBrojPoste = adresaBrojPoste;
		this.adresaNaselje = adresaNaselje;
		this.adresaOpcina = adresaOpcina;
		this.radnoVrijeme = radnoVrijeme;
		this.datumPocetkaPrimjene = datumPocetkaPrimjene;
		this.specNamj = specNamj;
		this.oznakaZatvaranja = oznakaZatvaranja;
	}

	public String getOib() {
		return oib;
	}
	public void setOib(String oib) {
		this.oib = oib;
	}
	public String getOznPoslProstora() {
		return oznPoslProstora;
	}
	public void setOznPoslProstora(String oznPoslProstora) {
		this.oznPoslProstora = oznPoslProstora;
	}
	public String getAdresaUlica() {
		return adresaUlica;
	}
	public void setAdresaUlica(String adresaUlica) {
		this.adresaUlica = adresaUlica;
	}
	public String getAdresaKucniBroj() {
		return adresaKucniBroj;
	}
	public void setAdresaKucniBroj(String adresaKucniBroj) {
		this.adresaKucniBroj = adresaKucniBroj;
	}
	public String getAdresaKucniBrojDodatak() {
		return adresaKucniBrojDodatak;
	}
	public void setAdresaKucniBrojDodatak(String adresaKucniBrojDodatak) {
		this.adresaKucniBrojDodatak = adresaKucniBrojDodatak;
	}
	public String getAdresaBrojPoste() {
		return adresaBrojPoste;
	}
	public void setAdresaBrojPoste(String adresaBrojPoste) {
		this.adresaBrojPoste = adresaBrojPoste;
	}
	public String getAdresaNaselje() {
		return adresaNaselje;
	}
	public void setAdresaNaselje(String adresaNaselje) {
		this.adresaNaselje = adresaNaselje;
	}
	public String getAdresaOpcina() {
		return adresaOpcina;
	}
	public void setAdresaOpcina(String adresaOpcina) {
		this.adresaOpcina = adresaOpcina;
	}
	public String getRadnoVrijeme() {
		return radnoVrijeme;
	}
	public void setRadnoVrijeme(String radnoVrijeme) {
		this.radnoVrijeme = radnoVrijeme;
	}
	public String getDatumPocetkaPrimjene() {
		return datumPocetkaPrimjene;
	}
	public void setDatumPocetkaPrimjene(String datumPocetkaPrimjene) {
		this.datumPocetkaPrimjene = datumPocetkaPrimjene;
	}
	public String getSpecNamj() {
		return specNamj;
	}
	public void setSpecNamj(String specNamj) {
		this.specNamj = specNamj;
	}
	public Boolean getOznakaZatvaranja() {
		return oznakaZatvaranja;
	}
	public void setOznakaZatvaranja(Boolean oznakaZatvaranja) {
		this.oznakaZatvaranja = oznakaZatvaranja;
	}
}
