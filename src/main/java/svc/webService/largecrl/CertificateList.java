/*
 * Parses a DER CRL held in a MemoryInputStream. It reads the outer SEQUENCE header and builds the
 * TBSCertList over the same buffer. It then decodes the signature algorithm and signature with
 * Bouncy Castle. Version, issuer and dates are delegated to the TBSCertList, and revoked entries
 * are read one by one through its iterator.
 */
package svc.webService.largecrl;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.X509Name;

/**
 * Implementation totale des CertificateList CertificateList ::=
 * SEQUENCE { tbsCertList TBSCertList, signatureAlgorithm
 * AlgorithmIdentifier, signature BIT STRING }
 */

public class CertificateList {
	
	
	TBSCertList tbsCertList;
	
	AlgorithmIdentifier sigAlgId;

	DERBitString sig;

	/** Constructeur */
	public CertificateList(MemoryInputStream stream) throws IOException {
		ASN1Header header; 
		
		header = ASN1utils.ReadASN1Header(stream);
		// 48 : SEQUENCE construite
		if(header.getTag()!=48) {
			throw new IOException("pas de sequence ASN1 pour CertificateList ?");
		}
		//stockage de la position
		int posStart = stream.getPosition();
		
		// posStart is the absolute buffer index of the TBSCertList header. The view spans header
		// plus content, and skip then moves this stream past the content so that the signature
		// algorithm is read next.
		header = ASN1utils.ReadASN1Header(stream);
		tbsCertList = new TBSCertList(
				new MemoryInputStream(stream.getBuffer(),posStart,
						header.getLengthStructure()));
		//mise a jour de la position dans le stream
		stream.skip(header.getLength());
		
		sigAlgId = AlgorithmIdentifier.getInstance(ASN1utils.readAndBuildObject(stream));
		
		sig = (DERBitString)	ASN1utils.readAndBuildObject(stream);

	}
	
	
	public TBSCertList getTBSCertList() {
		return tbsCertList;
	}
	
	public Set getRevokedCertificates() {
		throw new RuntimeException("Not implemented for X509LargeCRLObject");
	}

	/**
	 * Each call rewinds the cursor shared with the TBSCertList, which is itself the returned
	 * iterator.
	 */
	public Iterator getIteratorOnRevokedCertificates() {
		return tbsCertList.getIteratorOnRevokedCertificates();
	}

	public AlgorithmIdentifier getSignatureAlgorithm() {
		return sigAlgId;
	}

	public DERBitString getSignature() {
		return sig;
	}

	public int getVersion() {
		return tbsCertList.getVersion();
	}
	
	public X509Name getIssuer() {
		return tbsCertList.getIssuer();
	}
	

	public Time getThisUpdate() {
		return tbsCertList.getThisUpdate();
	}

	
	public Time getNextUpdate() {
		return tbsCertList.getNextUpdate();
	}
	
}
