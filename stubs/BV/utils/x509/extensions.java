/*
 * Remplaçant (stub) de la classe BV.utils.x509.extensions de la bibliothèque
 * BV, qu'aucun dépôt ne sert : seul le membre appelé par le service, le
 * décodage étant fait avec bcprov.
 */
package BV.utils.x509;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;

import codec.x509.X509Certificate;

public class extensions {

	/**
	 * @param cert le certificat
	 * @param index le rang de la politique dans l'extension certificatePolicies
	 * @return l'oid de la politique, sous la forme 1.2.3.4, null s'il n'y en a pas
	 */
	public static String getPolicyIdentifier(X509Certificate cert, int index)
			throws IOException, CertificateEncodingException {
		X509Extensions exts = X509CertificateStructure.getInstance(
				ASN1Object.fromByteArray(cert.getEncoded())).getTBSCertificate().getExtensions();
		X509Extension ext = (exts == null) ? null : exts.getExtension(X509Extensions.CertificatePolicies);
		if (ext == null) {
			return null;
		}
		ASN1Sequence policies = ASN1Sequence.getInstance(ASN1Object.fromByteArray(ext.getValue().getOctets()));
		if (index >= policies.size()) {
			return null;
		}
		return PolicyInformation.getInstance(policies.getObjectAt(index)).getPolicyIdentifier().getId();
	}
}
