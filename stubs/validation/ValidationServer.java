/*
 * Remplaçant (stub) du serveur de validation de certificats, qu'on ne peut
 * avoir ici : il reçoit la requête XML de ClientSvc et calcule le statut du
 * certificat d'après ses seules dates de validité (VALID, EXPIRED ou
 * NOT_YET_VALID), sans chemin de certification ni contrôle de révocation.
 * Lancement : java -cp target/classes validation.ValidationServer [port]
 */
package validation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ValidationServer {

	/**
	 * écoute sur localhost, au port 8090 ou à celui passé en paramètre, à /validation
	 */
	public static void main(String[] args) throws IOException {
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : 8090;
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/validation", ValidationServer::handle);
		server.start();
		System.out.println("serveur de validation sur http://localhost:" + port + "/validation");
	}

	/**
	 * répond à une requête certValidationRequest, 400 si elle est illisible
	 */
	private static void handle(HttpExchange exchange) throws IOException {
		int code = 200;
		String answer;
		try {
			Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(exchange.getRequestBody()).getDocumentElement();
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
					new ByteArrayInputStream(Base64.getMimeDecoder().decode(text(request, "certificate"))));
			String status = "VALID";
			try {
				cert.checkValidity();
			} catch (CertificateExpiredException e) {
				status = "EXPIRED";
			} catch (CertificateNotYetValidException e) {
				status = "NOT_YET_VALID";
			}
			answer = "<certValidationResponse>" + element("nonce", text(request, "nonce"))
					+ element("trustDomain", text(request, "trustDomain"))
					+ element("pvOid", text(request, "pvOid"))
					+ element("oidPC", text(request, "oidPC"))
					+ element("subject", cert.getSubjectX500Principal().getName())
					+ element("serialNumber", cert.getSerialNumber().toString())
					+ element("status", status) + "</certValidationResponse>";
		} catch (Exception e) {
			code = 400;
			answer = "requete illisible : " + e;
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String text(Element request, String name) {
		return request.getElementsByTagName(name).item(0).getTextContent();
	}

	private static String element(String name, String text) {
		return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				+ "</" + name + ">";
	}
}
