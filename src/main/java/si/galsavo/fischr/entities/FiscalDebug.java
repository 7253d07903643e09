/*
 * JPA entity for table FISCALDEBUG that stores an xml string and an info string against an
 * ID_SALDKONT_FISC value, with a key taken from a database sequence.
 */
package si.galsavo.fischr.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "FISCALDEBUG")
public class FiscalDebug implements Serializable {

	private static final long serialVersionUID = 1L;
    
	private Long id;
    private Long idsaldkontfisc;
    private String xml;
    private String info;

    public FiscalDebug() {}

    /**
     * allocationSize 1 makes each insert take the next value of FISCALDEBUG_PK_SEQ rather than a
     * block reserved in memory; the id stays null until the entity is persisted.
     */
    @Id
    @GeneratedValue(generator = "fiscaldebugIdGenerator")
    @SequenceGenerator(name = "fiscaldebugIdGenerator",sequenceName = "FISCALDEBUG_PK_SEQ", allocationSize = 1)
    @Column(name = "ID", unique = true, nullable = false, precision = 22, scale = 0)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Column(name = "ID_SALDKONT_FISC")
    public Long getIdsaldkontfisc() {
        return idsaldkontfisc;
    }

    public void setIdsaldkontfisc(Long idsaldkontfisc) {
        this.idsaldkontfisc = idsaldkontfisc;
    }

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
    
}
