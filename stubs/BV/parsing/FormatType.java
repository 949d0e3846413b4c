/*
 * Remplaçant (stub) de la classe BV.parsing.FormatType de la bibliothèque BV,
 * qu'aucun dépôt ne sert : seul le membre appelé par le service.
 */
package BV.parsing;

import java.util.Base64;

public class FormatType {

	/**
	 * @param element un certificat en DER, en PEM ou en Base64 nu
	 * @return le certificat en DER
	 * @throws IllegalArgumentException si ce n'est pas du Base64
	 */
	public static byte[] elementFormat(byte[] element) {
		// 0x30 : SEQUENCE DER
		if (element.length > 0 && element[0] == 0x30) {
			return element;
		}
		String text = new String(element, java.nio.charset.StandardCharsets.US_ASCII);
		return Base64.getMimeDecoder().decode(text.replaceAll("-----[^-]*-----", ""));
	}
}
