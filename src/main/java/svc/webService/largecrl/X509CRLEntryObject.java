package svc.webService.largecrl;

import java.math.BigInteger;
import java.security.cert.CRLException;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;

/**
 * Entrée d'une CRL de grande taille, construite par TBSCertList.next()
 * à partir d'une TBSCertList.CRLEntry
 */
public class X509CRLEntryObject extends X509CRLEntry {

	private TBSCertList.CRLEntry entry;

	public X509CRLEntryObject(TBSCertList.CRLEntry entry) {
		this.entry = entry;
	}

	public byte[] getEncoded() throws CRLException {
		return entry.getDERObject().getDEREncoded();
	}

	public BigInteger getSerialNumber() {
		return entry.getUserCertificate().getValue();
	}

	public Date getRevocationDate() {
		return entry.getRevocationDate().getDate();
	}

	public boolean hasExtensions() {
		return entry.getExtensions() != null;
	}

	public String toString() {
		return "serialNumber=" + getSerialNumber() + " revocationDate=" + getRevocationDate();
	}

	public boolean hasUnsupportedCriticalExtension() {
		return false;
	}

	public Set getCriticalExtensionOIDs() {
		return getExtensionOIDs(entry.getExtensions(), true);
	}

	public Set getNonCriticalExtensionOIDs() {
		return getExtensionOIDs(entry.getExtensions(), false);
	}

	public byte[] getExtensionValue(String oid) {
		return getExtensionValue(entry.getExtensions(), oid);
	}

	/**
	 * @param exts les extensions, éventuellement null
	 * @param critical true pour les extensions critiques, false pour les autres
	 * @return l'ensemble des oid des extensions demandées, null s'il n'y a pas d'extensions
	 */
	static Set getExtensionOIDs(X509Extensions exts, boolean critical) {
		if (exts == null) {
			return null;
		}
		Set oids = new HashSet();
		for (Enumeration e = exts.oids(); e.hasMoreElements();) {
			DERObjectIdentifier oid = (DERObjectIdentifier) e.nextElement();
			if (exts.getExtension(oid).isCritical() == critical) {
				oids.add(oid.getId());
			}
		}
		return oids;
	}

	/**
	 * @param exts les extensions, éventuellement null
	 * @param oid l'oid de l'extension
	 * @return la valeur de l'extension (OCTET STRING encodé en DER), null si absente
	 */
	static byte[] getExtensionValue(X509Extensions exts, String oid) {
		X509Extension ext = exts == null ? null : exts.getExtension(new DERObjectIdentifier(oid));
		return ext == null ? null : ext.getValue().getDEREncoded();
	}
}
