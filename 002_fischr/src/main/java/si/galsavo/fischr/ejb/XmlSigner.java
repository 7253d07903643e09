package si.galsavo.fischr.ejb;

import java.io.StringReader;
import java.io.StringWriter;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.keyinfo.X509IssuerSerial;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import si.galsavo.fischr.enums.TransactionSource;

/**
 * Stateless bean that adds an enveloped XML signature to a document, using the key and certificate
 * that MyKeyStore provides for the given transaction source.
 */
@Stateless
public class XmlSigner implements XmlSignerLocal {

	@EJB
    private MyKeyStore myKeyStore;

	@Override
    public Document signDocument(
    		Document xmlDocument,
            String referenceURI,
            TransactionSource transactionSource) throws Exception {
    	
    	// Serializing and reparsing yields a new namespace-aware DOM, and the signature goes on
    	// that copy. Callers must use the returned document, not the one they passed in.
    	xmlDocument = fixDocument(xmlDocument);
    	
        Element element = xmlDocument.getDocumentElement();
        // Marking "Id" as an ID attribute lets the "#" + referenceURI reference resolve to the
        // root element. If the root has no Id attribute, setIdAttribute throws a DOMException.
        if (Objects.nonNull(element)) {
            element.setIdAttribute("Id", true);
        }

        XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");

        List<Transform> transformations = new ArrayList<>();
        // The enveloped transform comes first so the Signature element is removed from the digest
        // input before canonicalization.
        transformations.add(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null));
        transformations.add(fac.newTransform("http://www.w3.org/2001/10/xml-exc-c14n#", (TransformParameterSpec) null));
        
        // referenceURI must equal the root's Id value; the "#" prefix is added here.
        Reference ref = fac.newReference(
        		"#" + referenceURI,
                fac.newDigestMethod("http://www.w3.org/2000/09/xmldsig#sha1", null), 
                transformations, 
                null, 
                null);

        SignedInfo si = fac.newSignedInfo(
        		fac.newCanonicalizationMethod(
        				"http://www.w3.org/2001/10/xml-exc-c14n#",
        				(C14NMethodParameterSpec) null),
                fac.newSignatureMethod("http://www.w3.org/2000/09/xmldsig#rsa-sha1", null),
                Collections.singletonList(ref));

        // init runs before getCert and getPrivateKey are read below; keep that order.
        myKeyStore.init(transactionSource);
        
        KeyInfo ki = null;
        KeyInfoFactory kif = fac.getKeyInfoFactory();
        List<Object> x509Content = new ArrayList<Object>();
        X509Certificate cert = (X509Certificate) myKeyStore.getCert();
        x509Content.add(cert);
        // KeyInfo carries both the certificate itself and its issuer name plus serial number.
        X509IssuerSerial issuer = kif.newX509IssuerSerial(cert.getIssuerX500Principal().getName(), cert.getSerialNumber());
        x509Content.add(issuer);        
        X509Data x509d = kif.newX509Data(x509Content);
        ki = kif.newKeyInfo(Collections.singletonList(x509d));

        // The root element is the parent, so the Signature element is appended inside the signed
        // element, which the enveloped transform accounts for.
        DOMSignContext dsc = new DOMSignContext(myKeyStore.getPrivateKey(), xmlDocument.getDocumentElement());
        XMLSignature signature = fac.newXMLSignature(si, ki);
        signature.sign(dsc);
        
        return xmlDocument;
    }
	
	private Document fixDocument(Document doc) throws Exception {
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(doc), new StreamResult(writer));

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);

        Document doc2 = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(writer.toString())));

        return doc2;
    }
}
