/*
 * Presents a large DER-encoded CRL as a standard X509CRL, parsing it with CertificateList from a
 * MemoryInputStream and noting where it starts and ends in that stream's buffer. The encoded CRL
 * and the signed TBSCertList are copied out of shared buffers on demand. Revoked entries are found
 * by walking the iterator CertificateList supplies. Extension queries go through the static
 * helpers of X509CRLEntryObject, applied to the TBSCertList extensions.
 */
package svc.webService.largecrl;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.DEREncodable;

/**
 * CRL X509 de grande taille : lue avec CertificateList directement dans le
 * buffer du MemoryInputStream, sans copie, les entrées révoquées étant
 * décodées une par une à la demande.
 */
public class X509LargeCRLObject extends X509CRL {

	/** le stream dont le buffer contient la CRL */
	private MemoryInputStream stream;

	/** debut et fin de la CRL dans le buffer */
	private int start, end;

	private CertificateList crl;

	/**
	 * Position is read before and after parsing, so the CRL occupies buffer[start, end); a stream
	 * at 10 that yields a 500-byte CRL gives start 10, end 510.
	 */
	public X509LargeCRLObject(MemoryInputStream stream) throws IOException {
		this.stream = stream;
		this.start = stream.getPosition();
		this.crl = new CertificateList(stream);
		this.end = stream.getPosition();
	}

	public X509LargeCRLObject(byte[] der) throws IOException {
		this(new MemoryInputStream(der));
	}

	/**
	 * copyOfRange returns a new array, so callers cannot change the shared buffer through the
	 * result.
	 */
	public byte[] getEncoded() throws CRLException {
		return Arrays.copyOfRange(stream.getBuffer(), start, end);
	}

	public void verify(PublicKey key) throws CRLException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {
		verify(key, (String) null);
	}

	public void verify(PublicKey key, String sigProvider) throws CRLException,
			NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException,
			SignatureException {
		// With a null provider, lookup goes through the installed providers; the name comes from
		// getSigAlgName and may be the bare oid.
		Signature sig = (sigProvider == null) ? Signature.getInstance(getSigAlgName())
				: Signature.getInstance(getSigAlgName(), sigProvider);
		sig.initVerify(key);
		// Only the DER of the TBSCertList is signed, not the outer sequence with the algorithm and
		// signature.
		sig.update(getTBSCertList());
		if (!sig.verify(getSignature())) {
			throw new SignatureException("la signature de la CRL ne correspond pas à la clé");
		}
	}

	public int getVersion() {
		return crl.getVersion();
	}

	public Principal getIssuerDN() {
		return new X500Principal(crl.getIssuer().getDEREncoded());
	}

	public Date getThisUpdate() {
		return crl.getThisUpdate().getDate();
	}

	public Date getNextUpdate() {
		return crl.getNextUpdate() == null ? null : crl.getNextUpdate().getDate();
	}

	public X509CRLEntry getRevokedCertificate(BigInteger serialNumber) {
		// Linear scan over every entry, returning the first with an equal serial; null entries are
		// skipped, and null is returned when none match.
		for (Iterator it = crl.getIteratorOnRevokedCertificates(); it.hasNext();) {
			X509CRLEntry entry = (X509CRLEntry) it.next();
			if (entry != null && entry.getSerialNumber().equals(serialNumber)) {
				return entry;
			}
		}
		return null;
	}

	public Set getRevokedCertificates() {
		return crl.getRevokedCertificates();
	}

	public byte[] getTBSCertList() throws CRLException {
		MemoryInputStream der = crl.getTBSCertList().getDerStream();
		// The TBSCertList keeps its own stream view; its bytes are offset to offset plus length in
		// that buffer.
		return Arrays.copyOfRange(der.getBuffer(), der.getOffset(), der.getOffset() + der.getLength());
	}

	public byte[] getSignature() {
		return crl.getSignature().getBytes();
	}

	/**
	 * @return le nom de l'algorithme de signature chez un provider installé,
	 * 	ou son oid si aucun ne le connait
	 */
	public String getSigAlgName() {
		String oid = getSigAlgOID();
		// Providers are tried in installed order, and the first one with a Signature service for
		// the oid supplies the name.
		Provider[] providers = Security.getProviders();
		for (int i = 0; i < providers.length; i++) {
			Provider.Service service = providers[i].getService("Signature", oid);
			if (service != null) {
				return service.getAlgorithm();
			}
		}
		return oid;
	}

	public String getSigAlgOID() {
		return crl.getSignatureAlgorithm().getAlgorithm().getId();
	}

	public byte[] getSigAlgParams() {
		DEREncodable params = crl.getSignatureAlgorithm().getParameters();
		// Null when the algorithm identifier carries no parameters, otherwise their DER encoding.
		return params == null ? null : params.getDERObject().getDEREncoded();
	}

	public boolean isRevoked(Certificate cert) {
		// A certificate that is not an X509Certificate has no serial to look up, so it yields
		// false.
		return (cert instanceof X509Certificate)
				&& getRevokedCertificate(((X509Certificate) cert).getSerialNumber()) != null;
	}

	public String toString() {
		return "issuer=" + getIssuerDN() + " thisUpdate=" + getThisUpdate() + " nextUpdate=" + getNextUpdate();
	}

	public boolean hasUnsupportedCriticalExtension() {
		return false;
	}

	/**
	 * Yields null when the CRL has no extensions, and an empty set when none match the
	 * criticality.
	 */
	public Set getCriticalExtensionOIDs() {
		return X509CRLEntryObject.getExtensionOIDs(crl.getTBSCertList().getExtensions(), true);
	}

	public Set getNonCriticalExtensionOIDs() {
		return X509CRLEntryObject.getExtensionOIDs(crl.getTBSCertList().getExtensions(), false);
	}

	public byte[] getExtensionValue(String oid) {
		return X509CRLEntryObject.getExtensionValue(crl.getTBSCertList().getExtensions(), oid);
	}
}
