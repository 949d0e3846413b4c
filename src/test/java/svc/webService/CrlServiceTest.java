/*
 * Serves CRL files from an in-process HTTP archive on localhost:8081 and inserts matching crl and
 * ca rows for CA 9101, then checks that getLastCRL and getListCRLFileFromCA pick the right rows
 * and return the archive's bytes, that LoadX509LargeCRL reads DER and PEM alike, and that
 * getCRLFromHTTP reports each kind of failure with its own message. setUp and tearDown run around
 * every test, so the server and rows never outlive one.
 */
package svc.webService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.cert.X509CRL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.util.encoders.Base64;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import svc.webService.beans.WS_LCR;
import svc.webService.largecrl.LoadX509LargeCRL;
import svc.webService.largecrl.MemoryInputStream;
import svc.webService.tools.NetManager;

/**
 * Opérations sur les CRL, servies par une archive HTTP sur le port de
 * crl.httppath.web.archive
 */
public class CrlServiceTest {

	/**
	 * Stored in lower case, while getLastCRL is queried with "CN=AC CRL Test,O=SVC" and must still
	 * find row 9101.
	 */
	private static final String DN = "cn=ac crl test,o=svc";
	private static final SimpleDateFormat FMT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private SVCServiceImpl service = new SVCServiceImpl();
	/** le contenu de l'archive, par chemin */
	private Map files = new HashMap();
	private HttpServer archive;

	@Before
	public void setUp() throws Exception {
		archive = HttpServer.create(new InetSocketAddress("localhost", 8081), 0);
		// Any path not in files gets 404 with no body (length -1), as a missing file would.
		archive.createContext("/crl", exchange -> {
			byte[] body = (byte[]) files.get(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		archive.start();
		// Three CRLs a month apart; file i is named i.crl under /crl/9101/ and revokes serial i.
		String[] dates = { "2026-01-01 10:00:00", "2026-02-01 10:00:00", "2026-03-01 10:00:00" };
		for (int i = 0; i < dates.length; i++) {
			files.put("/crl/9101/" + i + ".crl", TestPki.crl(FMT.parse(dates[i]), i));
			TestPki.sql("insert into crl values (9101,'" + dates[i] + "','" + i + ".crl')");
		}
		TestPki.sql("insert into ca values (9101,'" + DN + "','21','2026-01-01','2030-01-01',null,'N',null)");
	}

	@After
	public void tearDown() throws Exception {
		// stop(0) does not wait, so port 8081 is free for the next test's setUp.
		archive.stop(0);
		TestPki.sql("delete from ca where idca=9101", "delete from crl where idca=9101");
	}

	@Test
	public void getLastCRLGivesTheNewestWithItsBytes() throws Exception {
		// The newest thisUpdate, 2026-03-01, wins, so 2.crl is expected; an unknown DN gives an
		// empty array, not null.
		WS_LCR[] last = service.getLastCRL("CN=AC CRL Test,O=SVC");
		assertEquals(1, last.length);
		assertEquals("2.crl", last[0].getFileName());
		assertEquals(9101, last[0].getSvcAcId());
		assertEquals(FMT.parse("2026-03-01 10:00:00"), last[0].getThisupdate().getTime());
		assertArrayEquals((byte[]) files.get("/crl/9101/2.crl"), last[0].getLcrContent());
		assertEquals(0, service.getLastCRL("cn=inconnue").length);
	}

	@Test
	public void getListCRLFileFromCAGivesTheCrlsInTheRange() {
		// Dates here are day/month/year; the window 15 Jan to 15 Feb holds only the 1 Feb row,
		// 1.crl.
		WS_LCR[] list = service.getListCRLFileFromCA(DN, "15/01/2026 00:00:00", "15/02/2026 00:00:00");
		assertEquals(1, list.length);
		assertEquals("1.crl", list[0].getFileName());
		assertArrayEquals((byte[]) files.get("/crl/9101/1.crl"), list[0].getLcrContent());
	}

	@Test
	public void loadX509LargeCRLReadsDerAndPem() throws Exception {
		byte[] der = TestPki.crl(FMT.parse("2026-01-01 10:00:00"), 5, 7);
		String pem = "-----BEGIN X509 CRL-----\n" + new String(Base64.encode(der)) + "\n-----END X509 CRL-----\n";
		// The same CRL as a byte array, as a MemoryInputStream and as PEM; each must decode to the
		// identical DER, verify with the test key and show serial 7 revoked but not 6.
		InputStream[] streams = { new ByteArrayInputStream(der), new MemoryInputStream(der),
				new ByteArrayInputStream(pem.getBytes("US-ASCII")) };
		for (int i = 0; i < streams.length; i++) {
			X509CRL crl = (X509CRL) LoadX509LargeCRL.getCrl(streams[i]);
			assertArrayEquals(der, crl.getEncoded());
			crl.verify(TestPki.KEYS.getPublic());
			assertEquals(FMT.parse("2026-01-01 10:00:00"), crl.getThisUpdate());
			assertTrue(crl.getRevokedCertificate(BigInteger.valueOf(7)) != null);
			assertFalse(crl.getRevokedCertificate(BigInteger.valueOf(6)) != null);
		}
	}

	@Test
	public void getCRLFromHTTPFailures() throws Exception {
		Date now = new Date();
		files.put("/crl/certificat", TestPki.cert("CN=Pas une CRL", now, now, null).getEncoded());
		// Binding port 0 and closing it gives a port that most likely has no listener, for the
		// connection failure.
		ServerSocket free = new ServerSocket(0);
		free.close();
		// A 404 path must give ERROR_SERVER, a certificate served instead of a CRL ERROR_CRL, and
		// the closed port ERROR_CONNECTION.
		String[][] cases = { { "http://localhost:8081/crl/absente", NetManager.ERROR_SERVER },
				{ "http://localhost:8081/crl/certificat", NetManager.ERROR_CRL },
				{ "http://localhost:" + free.getLocalPort() + "/crl", NetManager.ERROR_CONNECTION } };
		for (int i = 0; i < cases.length; i++) {
			try {
				NetManager.getCRLFromHTTP(cases[i][0]);
				fail(cases[i][0]);
			} catch (Exception e) {
				assertEquals(cases[i][1], e.getMessage());
			}
		}
	}
}
