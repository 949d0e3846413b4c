/*
 * Remplaçant (stub) de la classe codec.x509.X509Certificate de la bibliothèque
 * IGD-Codec, qu'aucun dépôt ne sert : seuls les membres appelés par le service
 * et les autres remplaçants, le décodage étant fait par la CertificateFactory
 * X.509 du JDK.
 */
package codec.x509;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class X509Certificate {

	/** le certificat décodé par le JDK */
	private java.security.cert.X509Certificate cert;

	/**
	 * @param in le certificat encodé
	 * @throws CertificateException si ce n'est pas un certificat X.509
	 */
	public X509Certificate(InputStream in) throws CertificateException {
		cert = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
	}

	/**
	 * @param der le certificat encodé
	 * @throws CertificateException si ce n'est pas un certificat X.509
	 */
	public X509Certificate(byte[] der) throws CertificateException {
		this(new ByteArrayInputStream(der));
	}

	/**
	 * @return le certificat en DER
	 */
	public byte[] getEncoded() throws CertificateEncodingException {
		return cert.getEncoded();
	}
}
