/*
 * isProxyNeededForUrl must be false when the host is listed exactly or ends with a listed
 * ".domain", and true when the list holds only a parent name without a leading dot.
 */
package svc.webService.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WSEnvironmentTest {

	@Test
	public void isProxyNeededForUrlSkipsTheExcludedServersAndDomains() throws Exception {
		WSEnvironment env = WSEnvironment.getInstance();
		String url = "http://crl.pki.example.org/crl/1/a.crl";
		assertFalse(env.isProxyNeededForUrl(url, "autre.net,crl.pki.example.org"));
		assertFalse(env.isProxyNeededForUrl(url, ".example.org"));
		assertTrue(env.isProxyNeededForUrl(url, "pki.example.org,.net"));
	}
}
