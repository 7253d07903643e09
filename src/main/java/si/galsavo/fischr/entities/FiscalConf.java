/*
 * JPA entity that maps one row of table FISC_CONF to a Long key and five string properties. The
 * mapping annotations sit on the getters, so the provider reads and writes state through the
 * getter and setter pairs rather than the fields directly. Any mapping change therefore belongs on
 * the getter.
 */
package si.galsavo.fischr.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "FISC_CONF")
public class FiscalConf implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private Long idfiscconf;
	private String alias;
	private String storepass;
	private String keypass;
	private String service;
	private String certPath;

	public FiscalConf() { }

	/**
	 * The key has no generator, so a caller must assign ID_FISC_CONF before persisting a new row;
	 * otherwise the id stays null.
	 */
	@Id
	@Column(name="ID_FISC_CONF")
    public Long getIdfiscconf() {
        return this.idfiscconf;
    }

    public void setIdfiscconf(Long idfiscconf) {
        this.idfiscconf = idfiscconf;
    }

    @Column(name="ALIAS")
    public String getAlias() {
        return this.alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Column(name="STOREPASS")
    public String getStorepass() {
        return this.storepass;
    }

    public void setStorepass(String storepass) {
        this.storepass = storepass;
    }

    @Column(name="KEYPASS")
    public String getKeypass() {
        return this.keypass;
    }

    public void setKeypass(String keypass) {
        this.keypass = keypass;
    }

    /**
     * The property name and its column differ: JPQL refers to service, while native SQL must use
     * URL_GOVERNMENT.
     */
    @Column(name="URL_GOVERNMENT")
    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    @Column(name="CERT_PATH")
    public String getCertPath() {
        return certPath;
    }

    public void setCertPath(String certPath) {
        this.certPath = certPath;
    }
}
