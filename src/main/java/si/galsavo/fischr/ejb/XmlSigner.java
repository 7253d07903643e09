/*
 * Adds an enveloped XML signature to a request document, using the key and certificate that
 * KeyStoreHelper chooses for the transaction source. fixDocument first rebuilds the document and
 * the root's Id is marked as an ID again. A SHA1 reference to the Id fragment, with enveloped and
 * exclusive canonical transforms, is then signed with RSA-SHA1. The Signature element is appended
 * under the root of the rebuilt document, and that document is returned in place of the input.
 */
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
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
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
import si.galsavo.fischr.util.KeyStoreData;

@Stateless
public class XmlSigner implements XmlSignerLocal {
	@EJB private MyKeyStore myKeyStore;
	@EJB private KeyStoreHelper keyStoreHelper;

	@Override
	public Document signDocument(Document xmlDocument, String referenceURI, TransactionSource transactionSource) throws Exception {
		// Re-parsing drops ID marks made on the input tree, so the root's Id must be marked again
		// for the reference to resolve; the caller receives this new document, not the one passed
		// in.
		xmlDocument = fixDocument(xmlDocument);
		Element element = xmlDocument.getDocumentElement();
		
		if (Objects.nonNull(element)) {
		    // Requires the root to carry an Id attribute, otherwise DOM throws, as it would for an
		    // echo request.
		    element.setIdAttribute("Id", true);
		}
		
		// create an xml signature factory
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");

		// create a list of transforms that will be applied to the sibling element of the enveloped signature
		List<Transform> transformations = new ArrayList<Transform>();
				
		// The enveloped transform leaves the Signature element itself out of the digest, and
		// exclusive canonicalization then fixes the exact byte form that is hashed.
		transformations.add(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null));
		transformations.add(fac.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null));

		// create a reference to the enveloped element
		Reference ref = fac.newReference("#" + referenceURI, 
				fac.newDigestMethod(DigestMethod.SHA1, null), 
				transformations, null, null);

		// create the signed info
		SignedInfo signedInfo = fac.newSignedInfo(
					fac.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
					fac.newSignatureMethod(SignatureMethod.RSA_SHA1, null),
					Collections.singletonList(ref));
		
		// Key and certificate depend on the transaction source, so the same document signed for
		// different sources gets different signatures.
		KeyStoreData keyStoreData = keyStoreHelper.getKeyStoreData(transactionSource);
		
		// key info with the certificate and its issuer/serial
		KeyInfo ki = null;
		KeyInfoFactory kif = fac.getKeyInfoFactory();

		List<Object> x509Content = new ArrayList<Object>();
		X509Certificate cert = (X509Certificate) keyStoreData.getCert();
		x509Content.add(cert);
		// KeyInfo carries both the certificate and its issuer name together with its serial
		// number.
		X509IssuerSerial issuer = kif.newX509IssuerSerial(cert.getIssuerX500Principal().getName(), cert.getSerialNumber());
		x509Content.add(issuer);
			
		X509Data x509d = kif.newX509Data(x509Content);
		ki = kif.newKeyInfo(Collections.singletonList(x509d));

		// The root is the parent, so signing appends the Signature element as the root's last
		// child.
		DOMSignContext dsc = new DOMSignContext(keyStoreData.getPrivateKey(), xmlDocument.getDocumentElement());
		
		// create the XMLSignature (but don't sign it yet)
		XMLSignature signature = fac.newXMLSignature(signedInfo, ki);
		
		// Changes xmlDocument in place; the digest covers the element that referenceURI
		// identifies.
		signature.sign(dsc);

		return xmlDocument;
	}
	
	/**
	 * Serializes the tree to a string with an identity transform and parses it back with a
	 * namespace-aware parser, returning a new document with the same content, built by the parser.
	 */
	private Document fixDocument(Document doc) throws Exception {
		TransformerFactory tf = TransformerFactory.newInstance();
	    Transformer transformer = tf.newTransformer();
	    
	    StringWriter result = new StringWriter();
	    transformer.transform(new DOMSource(doc), new StreamResult(result));

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
	    return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(result.toString())));
	}
}
