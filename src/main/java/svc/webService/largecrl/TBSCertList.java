package svc.webService.largecrl;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERTags;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;

/**
 * Implementation pas totale des TBSCertList,
 * 
 * Le certList n'est pas géré TBSCertList ::= SEQUENCE{ version Version
 * OPTIONAL, signature AlgorithmIdentifier, issuer Name, thisUpdate Time,
 * nextUpdate Time OPTIONAL, revokedCertificates SEQUENCE OF SEQUENCE { userCertificate
 * CertificateSerialNumber, revocationDate Time, crlEntryExtensions Extensions
 * OPTIONAL } OPTIONAL, crlExtensions [0] EXPLICIT Extensions OPTIONAL }
 * 
 * 
 */

public class TBSCertList implements Iterator{
	DERInteger version;

	AlgorithmIdentifier signature;

	X509Name issuer;

	Time thisUpdate, nextUpdate;

	// SEQUENCE OF
	MemoryInputStream revokedCertificates;

	X509Extensions crlExtensions;
	
	MemoryInputStream derStream;
	
    boolean crlEmpty;


	/**
	 * Constructeur prenant en paramètre un InputStream construit a partir
	 * d'une donnée DER
	 * 
	 * Il y a une correction dans le codage de la derniere option
	 * 
	 * c'était [0] EXPLICIT Extensions { {CRLExtensions} } OPTIONAL
	 * remplacé par: crlExtensions [0] EXPLICIT Extensions OPTIONAL }
	 * 
	 * puisque c'est implicitement une SEQOF à un élément
	 * 
	 */
	public TBSCertList(MemoryInputStream stream) throws IOException {
		
		ASN1Header header;
		
		// Keeps the stream given, which getDerStream returns.
		this.derStream = stream;
		this.revokedCertificates = null;
		
		// Only the tag is checked. Later steps stop on available(), not on this header's length.
		header = ASN1utils.ReadASN1Header(stream);
		// 48 : SEQUENCE construite
		if(header.getTag()!=48) {
			throw new IOException("pas de sequence ASN1 pour TBSCertList ?");
		}
			
		DEREncodable obj = ASN1utils.readAndBuildObject(stream);
		// version is optional. When it is absent, v1 is stored as 0 and the element just read is
		// the signature.
		if (obj instanceof DERInteger) {
			this.version = (DERInteger) obj;

			obj = ASN1utils.readAndBuildObject(stream);
		} else
			this.version = new DERInteger(0);

		this.signature = AlgorithmIdentifier.getInstance(obj);

		this.issuer = X509Name.getInstance(ASN1utils.readAndBuildObject(stream));

		this.thisUpdate = Time.getInstance(ASN1utils
				.readAndBuildObject(stream));
		
		/*nextUpdate est optionnel (UTCTime ou GeneralizedTime) */
		if (stream.available() > 0) {
			int tag = ASN1utils.readTagAndReset(stream);
			if (tag == DERTags.UTC_TIME || tag == DERTags.GENERALIZED_TIME) {
				this.nextUpdate = Time.getInstance(ASN1utils.readAndBuildObject(stream));
				// Peeks again, so tag describes the element after nextUpdate.
				tag  = ASN1utils.readTagAndReset(stream);
			}
			
			/*revokedCertificates est optionnel*/
			if (tag  == 48) {
				// Taken before the header, so the window includes it; the iterator skips the
				// header again.
				int position = stream.getPosition(); 

				header = ASN1utils.ReadASN1Header(stream);

				this.revokedCertificates = new MemoryInputStream(stream.getBuffer(), position, header.getLengthStructure()); 

				/*Mise a jour de la position du stream local*/
				stream.skip(header.getLength());
			}else{
				this.revokedCertificates = null;
			}

			
		}
		
		/*crlExtensions est optionnel */
		if (stream.available() > 0 && ASN1utils.readTagAndReset(stream) == 160) {
			this.crlExtensions = 
				X509Extensions.getInstance(ASN1utils.readAndBuildObject(stream));	
		}
		// Rewinds the shared cursor to the first entry as a side effect.
		crlEmpty = !getIteratorOnRevokedCertificates().hasNext();
	}

	public int getVersion() {
		// The stored value is the version minus one, so a DER INTEGER of 1 means v2.
		return this.version.getValue().intValue() + 1;
	}

	public DERInteger getVersionNumber() {
		return this.version;
	}

	public AlgorithmIdentifier getSignature() {
		return this.signature;
	}

	public X509Name getIssuer() {
		return issuer;
	}

	public Time getThisUpdate() {
		return thisUpdate;
	}

	public Time getNextUpdate() {
		return nextUpdate;
	}

	public byte[] getEncoded() {	
		throw new RuntimeException("Not implemented for X509LargeCRLObject");
	}

	public MemoryInputStream getDerStream() {
		return derStream;
	}
	
	public Set getRevokedCertificates() {
		throw new RuntimeException("Not implemented for X509LargeCRLObject");
	}

	public X509Extensions getExtensions() {
		return crlExtensions;
	}
	
	public boolean isCrlEmpty() {
		return crlEmpty;
	}
	
	
	/**
	 * Replace le curseur au début de la partie revokedCertificates du crl,
	 * dont les certificats sont ensuite décodés un par un par next().
	 * Le stream a pour buffer la SEQUENCE OF des entrées révoquées.
	 */
	public Iterator getIteratorOnRevokedCertificates() {
		// Every call returns this same object and rewinds its single cursor, so a traversal in
		// progress restarts. With no revoked list, hasNext is false. A header that fails to parse
		// yields null.
		if (revokedCertificates == null) {
			return this;
		}
		revokedCertificates.reInit();
		try {
			// saut du tag et de la longueur de la SEQUENCE OF
			revokedCertificates.read();
			ASN1utils.readASN1Length(revokedCertificates);
			
			return this;
		} catch (IOException e) {
			return null;
		}
	}

	public void remove() {

		throw new RuntimeException("Not implemented for X509LargeCRLObject");

	}

	public boolean hasNext() {
		// available() is count minus pos within the window.
		if (revokedCertificates == null || revokedCertificates.available() <= 0) {
			return false;
		}
		return true;
	}
	
	public Object next() {
		DEREncodable crlEntry = null;
		X509CRLEntryObject crlObj=null;
		try {
			if (revokedCertificates != null && revokedCertificates.available() > 0) {
				// Decodes exactly one entry SEQUENCE. When the entries are exhausted or a read
				// fails, it returns null instead of throwing.
				crlEntry = ASN1utils.readAndBuildObject(revokedCertificates);
				CRLEntry entry = this.new CRLEntry((ASN1Sequence) crlEntry);
				crlObj = new X509CRLEntryObject(entry);
			} 
		}catch (IOException e) {
			return null;
		}
		return crlObj;
	}

	
	
	/**
	 * Implémente une CRL Entry à partir d'une séquence DER
	 */
	public class CRLEntry implements DEREncodable { 
		
		DERInteger userCertificate;
		
		Time revocationDate; 
		
		X509Extensions crlEntryExtensions;
		
		ASN1Sequence seq;
		
		public CRLEntry(final ASN1Sequence seq) {
			this.seq = seq;
			// Fields are taken by position: serial, revocation date, then optional extensions at
			// index 2.
			this.userCertificate = (DERInteger) seq.getObjectAt(0);
			this.revocationDate = Time.getInstance(seq.getObjectAt(1));
			// Extensions are read only when there are exactly three elements; otherwise they stay
			// null.
			if (seq.size() == 3)
				this.crlEntryExtensions = X509Extensions.getInstance(seq.getObjectAt(2));
		}		
		
		public DERInteger getUserCertificate() {
			return userCertificate;
		}
		
		public Time getRevocationDate() {
			return revocationDate;
		}
		
		public X509Extensions getExtensions() {
			return crlEntryExtensions;
		}

		public DERObject getDERObject() {
			return seq;
		}

	}

}
