/*
 * Test helpers: one RSA key pair, made when the class loads, signs self-signed certificates and
 * CRLs built with the Bouncy Castle generators, and sql runs statements on the service's own
 * database connection.
 */
package svc.webService;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import svc.webService.tools.WSDBSource;

/**
 * Certificats, CRL et lignes en base pour les tests
 */
public final class TestPki {

	public static final long DAY = 24L * 3600 * 1000;

	public static final KeyPair KEYS;

	static {
		// Registers the provider that the "BC" name in generate below refers to.
		Security.addProvider(new BouncyCastleProvider());
		try {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(1024);
			// The same pair signs every certificate and CRL, so verify with KEYS.getPublic()
			// passes for any of them.
			KEYS = gen.generateKeyPair();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @param policyOid l'oid de l'extension certificatePolicies, null pour aucune
	 * @return un certificat autosigné valide de from à to
	 */
	public static X509Certificate cert(String dn, Date from, Date to, String policyOid) throws Exception {
		X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
		// The serial is the start time in milliseconds, so two certificates with the same from
		// share a serial.
		gen.setSerialNumber(BigInteger.valueOf(from.getTime()));
		gen.setIssuerDN(new X500Principal(dn));
		gen.setSubjectDN(new X500Principal(dn));
		gen.setNotBefore(from);
		gen.setNotAfter(to);
		gen.setPublicKey(KEYS.getPublic());
		gen.setSignatureAlgorithm("SHA256WithRSAEncryption");
		if (policyOid != null) {
			gen.addExtension(X509Extensions.CertificatePolicies, false,
					new DERSequence(new PolicyInformation(new DERObjectIdentifier(policyOid))));
		}
		return gen.generate(KEYS.getPrivate(), "BC");
	}

	/**
	 * @return une CRL en DER qui révoque les numéros de série donnés
	 */
	public static byte[] crl(Date thisUpdate, long... revoked) throws Exception {
		X509V2CRLGenerator gen = new X509V2CRLGenerator();
		gen.setIssuerDN(new X500Principal("CN=AC CRL Test,O=SVC"));
		gen.setThisUpdate(thisUpdate);
		// nextUpdate is one day after thisUpdate; each revoked serial takes thisUpdate as
		// revocation date and keyCompromise as reason.
		gen.setNextUpdate(new Date(thisUpdate.getTime() + DAY));
		gen.setSignatureAlgorithm("SHA256WithRSAEncryption");
		for (int i = 0; i < revoked.length; i++) {
			gen.addCRLEntry(BigInteger.valueOf(revoked[i]), thisUpdate, CRLReason.keyCompromise);
		}
		return gen.generate(KEYS.getPrivate(), "BC").getEncoded();
	}

	/**
	 * @return le littéral SQL hexadécimal des octets
	 */
	public static String hex(byte[] bytes) {
		// Hex.encode gives lower-case digits, so bytes 0x30 0x82 become X'3082'.
		return "X'" + new String(Hex.encode(bytes)) + "'";
	}

	/**
	 * exécute les requêtes sur la base du service
	 */
	public static void sql(String... queries) throws Exception {
		Connection conn = WSDBSource.getJdbcConnection();
		try {
			Statement stmt = conn.createStatement();
			for (int i = 0; i < queries.length; i++) {
				// executeUpdate suits only statements with no result set, such as insert, delete
				// and rename.
				stmt.executeUpdate(queries[i]);
			}
		} finally {
			// Closes the connection even if a statement fails; the remaining queries are then
			// skipped.
			WSDBSource.close(conn);
		}
	}
}
