/*
 * Checks certValidation end to end against a local validation server started once before the
 * tests: a certificate within its dates comes back VALID with the nonce and subject echoed, an
 * expired one EXPIRED, and bytes that are no certificate give text naming CertificateException.
 */
package svc.webService;

import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import validation.ValidationServer;

/**
 * Validation de certificat par le remplaçant du serveur de validation,
 * à l'adresse clientsvc.url
 */
public class CertValidationTest {

	private SVCServiceImpl service = new SVCServiceImpl();

	@BeforeClass
	public static void startValidationServer() throws Exception {
		// main returns once the server is started, so the tests run while it listens; this port
		// has to be the one in clientsvc.url.
		ValidationServer.main(new String[] { "8090" });
	}

	private String validate(byte[] cert) {
		return service.certValidation(cert, "tdtest", "1.2.250.9.1.3", "nonce-42", "1.2.250.9.2")
				.getCertvalidationValue();
	}

	@Test
	public void certValidationGivesTheServerAnswer() throws Exception {
		long now = System.currentTimeMillis();
		// Validity runs from a day before now to a day after, so the server's date check passes.
		String current = validate(TestPki.cert("CN=Porteur Valide,O=SVC", new Date(now - TestPki.DAY),
				new Date(now + TestPki.DAY), null).getEncoded());
		assertTrue(current, current.contains("<nonce>nonce-42</nonce>"));
		assertTrue(current, current.contains("CN=Porteur Valide,O=SVC"));
		assertTrue(current, current.contains("<status>VALID</status>"));
		String expired = validate(TestPki.cert("CN=Porteur Expire,O=SVC", new Date(now - 2 * TestPki.DAY),
				new Date(now - TestPki.DAY), null).getEncoded());
		assertTrue(expired, expired.contains("<status>EXPIRED</status>"));
	}

	@Test
	public void certValidationGivesTheExceptionTextForBytesThatAreNoCertificate() {
		assertTrue(validate(new byte[] { 1, 2, 3 }).contains("CertificateException"));
	}
}
