package svc.clients;

import codec.x509.X509Certificate;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.log4j.Logger;
import org.bouncycastle.util.encoders.Base64;

/**
 * Client du serveur de validation : lui envoie une requête XML de validation
 * de certificat et renvoie sa réponse
 */
public final class ClientSvc {

	/** logger */
	private static Logger logger = Logger.getLogger(ClientSvc.class);

	/**
	 * on accepte des codes retours de moins de 300
	 */
	private final static int MAX_ACCEPTABLE_RESPONSE_CODE = 300;

	private ClientSvc() {}

	/**
	 * Envoie la requête de validation du certificat au serveur de validation
	 * @param url l'url du serveur de validation
	 * @param cert le certificat à valider
	 * @param trustDomain l'id du domaine de confiance
	 * @param pvOid l'oid de la politique de validation
	 * @param nonce le nonce de la requête
	 * @param oidPC l'oid de la politique de certification
	 * @return la réponse XML du serveur de validation
	 * @throws Exception si l'envoi échoue ou si le serveur répond en erreur
	 */
	public static String sendXmlRequest(String url, X509Certificate cert, String trustDomain,
			String pvOid, String nonce, String oidPC) throws Exception {
		String request = "<certValidationRequest>"
				+ element("certificate", new String(Base64.encode(cert.getEncoded()), "US-ASCII"))
				+ element("trustDomain", trustDomain)
				+ element("pvOid", pvOid)
				+ element("nonce", nonce)
				+ element("oidPC", oidPC)
				+ "</certValidationRequest>";

		PostMethod post = new PostMethod(url);
		try {
			post.setRequestEntity(new StringRequestEntity(request, "text/xml", "UTF-8"));
			int codeRetour = new HttpClient().executeMethod(post);
			if (codeRetour >= MAX_ACCEPTABLE_RESPONSE_CODE) {
				throw new Exception(post.getStatusText());
			}
			String response = post.getResponseBodyAsString();
			logger.debug("reponse du serveur de validation : " + response);
			return response;
		} finally {
			post.releaseConnection();
		}
	}

	/**
	 * @return l'élément XML de ce nom, son texte échappé, vide si null
	 */
	private static String element(String name, String text) {
		String value = (text == null) ? "" : text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
		return "<" + name + ">" + value + "</" + name + ">";
	}
}
