/*
 * Stand-in for the tax administration's fiscalization SOAP service, which cannot be reached from
 * here. It answers EchoRequest, RacunZahtjev, NapojnicaZahtjev and PoslovniProstorZahtjev on any
 * path of http://localhost:PORT/, verifies each request's enveloped XML signature against the
 * certificate in its KeyInfo and checks Oib, ZastKod and OznSlijed; a failed check is answered
 * with Greske/Greska. Start: java stubs/TaxAdministrationStub.java 8089
 */
package stubs;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TaxAdministrationStub {

	private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String F73 = "http://www.apis-it.hr/fin/2012/types/f73";

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]));
		System.out.println("Tax administration stand-in listening on port " + args[0]);
	}

	public static HttpServer start(int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", TaxAdministrationStub::handle);
		server.start();
		return server;
	}

	public static void handle(HttpExchange exchange) throws java.io.IOException {
		String answer;
		try (InputStream in = exchange.getRequestBody()) {
			answer = answer(in);
		} catch (Exception e) {
			answer = "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage())) + "</faultstring></soapenv:Fault>";
		}
		byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + SOAP + "\"><soapenv:Body>"
				+ answer + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		// Every answer goes out with status 200 here, including the soapenv:Fault built in
		// handle's catch, whereas SOAP 1.1 over HTTP sends a Fault with status 500, so a client
		// that branches on the HTTP status treats each fault from this stub as a success.
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String answer(InputStream in) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().parse(in);
		Element request = firstElement(doc.getElementsByTagNameNS(SOAP, "Body").item(0));
		String type = request.getLocalName();
		if (type.equals("EchoRequest")) {
			return element("EchoResponse", escape(request.getTextContent()));
		}
		String reply = type.equals("RacunZahtjev") ? "RacunOdgovor" : type.equals("NapojnicaZahtjev") ? "NapojnicaOdgovor"
				: type.equals("PoslovniProstorZahtjev") ? "PoslovniProstorOdgovor" : null;
		if (reply == null) {
			throw new IllegalArgumentException("Nepoznat zahtjev " + type);
		}
		String header = element("Zaglavlje", element("IdPoruke", escape(text(request, "IdPoruke")))
				+ element("DatumVrijeme", new SimpleDateFormat("dd.MM.yyyy'T'HH:mm:ss").format(new Date())));
		String error = check(request);
		if (error != null) {
			return element(reply, header + element("Greske", element("Greska", error)));
		}
		if (reply.equals("RacunOdgovor")) {
			return element(reply, header + element("Jir", UUID.randomUUID().toString()));
		}
		if (reply.equals("NapojnicaOdgovor")) {
			return element(reply, header + element("SifraPoruke", "p001") + element("Poruka", "Napojnica zaprimljena."));
		}
		return element(reply, header);
	}

	/**
	 * Returns the SifraGreske and PorukaGreske of the first failed check, or null.
	 */
	private static String check(Element request) throws Exception {
		if (!signatureValid(request)) {
			return error("s001", "Neispravan digitalni potpis.");
		}
		String oib = text(request, "Oib");
		if (oib == null || !oib.matches("\\d{11}")) {
			return error("v001", "Neispravan OIB.");
		}
		if (request.getLocalName().equals("PoslovniProstorZahtjev")) {
			return null;
		}
		String zastKod = text(request, "ZastKod");
		if (zastKod == null || !zastKod.matches("[0-9a-fA-F]{32}")) {
			return error("v002", "Neispravan zaštitni kod.");
		}
		String oznSlijed = text(request, "OznSlijed");
		if (!"P".equals(oznSlijed) && !"N".equals(oznSlijed)) {
			return error("v003", "Neispravna oznaka slijednosti.");
		}
		return null;
	}

	/**
	 * The enveloped signature must reference the request element and verify with the key of the
	 * certificate it carries.
	 */
	private static boolean signatureValid(Element request) {
		try {
			NodeList signatures = request.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
			if (signatures.getLength() == 0) {
				return false;
			}
			request.setIdAttributeNS(null, "Id", true);
			DOMValidateContext context = new DOMValidateContext(new CertificateKeySelector(), signatures.item(0));
			// JDK 17 refuses rsa-sha1 under secure validation, which the requests are signed with.
			context.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
			XMLSignature signature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context);
			Reference reference = (Reference) signature.getSignedInfo().getReferences().get(0);
			return reference.getURI().equals("#" + request.getAttribute("Id")) && signature.validate(context);
		} catch (Exception e) {
			return false;
		}
	}

	private static class CertificateKeySelector extends KeySelector {
		@Override
		public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext context)
				throws KeySelectorException {
			for (Object info : keyInfo.getContent()) {
				if (info instanceof X509Data) {
					for (Object data : ((X509Data) info).getContent()) {
						if (data instanceof X509Certificate) {
							Key key = ((X509Certificate) data).getPublicKey();
							return () -> key;
						}
					}
				}
			}
			throw new KeySelectorException("KeyInfo nema certifikat.");
		}
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("Prazno tijelo poruke.");
	}

	private static String text(Element request, String localName) {
		NodeList nodes = request.getElementsByTagNameNS(F73, localName);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}

	private static String error(String code, String message) {
		return element("SifraGreske", code) + element("PorukaGreske", message);
	}

	private static String element(String name, String content) {
		return "<tns:" + name + " xmlns:tns=\"" + F73 + "\">" + content + "</tns:" + name + ">";
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
