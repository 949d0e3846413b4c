/*
 * Builds a small set of rows before each test, root CA 9001, terminal CA 9002, CRL publisher 9003,
 * trust domain tdtest, two validation policies, valid paths, policy links and one certification
 * policy, and deletes them after. The tests check the CA and policy operations of SVCServiceImpl,
 * including the value each gives when its query cannot run.
 */
package svc.webService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.PropertyResourceBundle;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import svc.webService.beans.CAListResponse;
import svc.webService.beans.VPCACPListResponse;
import svc.webService.beans.VPCPListResponse;
import svc.webService.beans.WS_AC;
import svc.webService.beans.WS_PC;
import svc.webService.tools.ValidationPolicyManager;
import svc.webService.tools.WSEnvironment;

/**
 * Opérations sur les AC, les politiques de validation et de certification,
 * sur la base MariaDB
 */
public class SVCServiceImplTest {

	private static final String ROOT = "cn=ac racine test,o=svc";
	private static final String TERM = "cn=ac terminale test,o=svc";
	private static final String PUBLISHER = "cn=publieur test,o=svc";
	private static final String VP = "1.2.250.9.1";

	private SVCServiceImpl service = new SVCServiceImpl();
	private byte[] certContent;

	@Before
	public void setUp() throws Exception {
		// Deletes rows an earlier interrupted run may have left, before inserting them again.
		tearDown();
		// These bytes go into row 9002 as a hex literal so getCa can be checked to return them
		// unchanged.
		certContent = TestPki.cert("CN=AC Terminale Test,O=SVC", new Date(), new Date(), null).getEncoded();
		// Policy 1.2.250.9.5 gets no validpath rows, for the empty case; of the three vpcacp links
		// of CA 9002, 1.2.250.9.3 is marked 'F' and expected to be left out.
		TestPki.sql(
			"insert into ca values (9001,'" + ROOT + "','11','2026-01-01','2036-01-01',null,'N',9003)",
			"insert into ca values (9002,'" + TERM + "','12','2026-01-01','2030-01-01'," + TestPki.hex(certContent) + ",'N',null)",
			"insert into ca values (9003,'" + PUBLISHER + "','13','2026-01-01','2030-01-01',null,'Y',null)",
			"insert into catrustdom values ('tdtest',9001),('tdtest',9002)",
			"insert into validationpolicy values ('" + VP + "',3,'pv test','V','Y','Y','Y','Y','Y'),"
					+ "('1.2.250.9.5',1,'pv sans chemin','V','Y','Y','Y','Y','Y')",
			"insert into vptrustdom values ('tdtest','" + VP + "','Y'),('tdtest','1.2.250.9.5','N')",
			"insert into validpath values ('" + VP + "',3,9001,9001,'2026-01-01 08:00:00'),"
					+ "('" + VP + "',3,9002,9001,'2026-02-01 08:00:00')",
			"insert into vpcacp values ('" + VP + "',9002,'1.2.250.9.2','T'),('" + VP + "',9002,'1.2.250.9.3','F'),"
					+ "('" + VP + "',9002,'1.2.250.9.4','T')",
			"insert into pcparam values ('1.2.250.9.2','cat',2,'signature','personne')");
	}

	@After
	public void tearDown() throws Exception {
		TestPki.sql("delete from ca where idca between 9001 and 9003",
			"delete from catrustdom where idtrustdom='tdtest'",
			"delete from validationpolicy where idvp in ('" + VP + "','1.2.250.9.5')",
			"delete from vptrustdom where idtrustdom='tdtest'",
			"delete from validpath where idvp='" + VP + "'",
			"delete from vpcacp where idvp='" + VP + "'",
			"delete from pcparam where oidpc='1.2.250.9.2'");
	}

	/**
	 * Collects the svcId values, so assertions ignore order.
	 */
	private static Set ids(WS_AC[] acs) {
		Set ids = new HashSet();
		for (int i = 0; i < acs.length; i++) {
			ids.add(acs[i].getSvcId());
		}
		return ids;
	}

	@Test
	public void getCaFindsDnInAnotherCaseAndLeavesOutCrlPublishers() {
		// The DN is in upper case while the row is lower case, so the lookup must ignore case; the
		// publisher row, flagged 'Y', gives null.
		WS_AC ac = service.getCa("CN=AC Terminale Test,O=SVC");
		assertEquals("9002", ac.getSvcId());
		assertEquals("12", ac.getSerialNumber());
		assertArrayEquals(certContent, ac.getCertContent());
		assertEquals(2030, ac.getNotAfter().get(Calendar.YEAR));
		assertNull(service.getCa(PUBLISHER));
	}

	@Test
	public void getAllCA() {
		// containsAll rather than equals, since the table may hold other CAs.
		assertTrue(ids(service.getAllCA()).containsAll(Arrays.asList("9001", "9002", "9003")));
	}

	@Test
	public void getAllCAFromTrustDomainAddsTheCrlPublishers() {
		// Only 9001 and 9002 are linked to tdtest, yet 9003 is expected too, as a CRL publisher.
		assertEquals(new HashSet(Arrays.asList("9001", "9002", "9003")),
				ids(service.getAllCAFromTrustDomain("tdtest")));
	}

	@Test
	public void getTermCAListGivesTheCasThatIssueNoOther() throws Exception {
		// The pvOid is the policy oid plus ".3", matching the 3 in its rows; 9001 is the second CA
		// of both validpath rows, so only 9002 is terminal, and the date is the newest row,
		// 2026-02-01 08:00. An unknown policy gives null.
		CAListResponse response = service.getTermCAList("tdtest", VP + ".3");
		assertEquals(Collections.singleton("9002"), ids(response.getACs()));
		assertEquals(VP + ".3", response.getPvOid());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-02-01 08:00"),
				response.getLastUpdateDate().getTime());
		assertNull(service.getTermCAList("tdtest", "1.2.250.9.99.1"));
	}

	@Test
	public void getTermCAListWithoutValidPathOrWhenItCannotBeRead() throws Exception {
		// The policy exists in tdtest but has no validpath rows: the response is still built, with
		// no CAs and no date.
		CAListResponse empty = service.getTermCAList("tdtest", "1.2.250.9.5.1");
		assertEquals(0, empty.getACs().length);
		assertNull(empty.getLastUpdateDate());
		// Renaming the table makes the query fail; finally restores it even when the assertion
		// fails, so later tests still find validpath.
		TestPki.sql("rename table validpath to validpath_test");
		try {
			assertNull(service.getTermCAList("tdtest", VP + ".3"));
		} finally {
			TestPki.sql("rename table validpath_test to validpath");
		}
	}

	@Test
	public void operationsGiveTheirErrorValueWhenTheDatabaseIsUnreachable() throws Exception {
		// Swaps the private bundle of the WSEnvironment singleton for one pointing at port 1, so
		// connections fail, and restores the original in finally for the other tests.
		Field res = WSEnvironment.class.getDeclaredField("res");
		res.setAccessible(true);
		Object bundle = res.get(WSEnvironment.getInstance());
		res.set(WSEnvironment.getInstance(), new PropertyResourceBundle(new StringReader(
				"jdbc.driver=org.mariadb.jdbc.Driver\njdbc.url=jdbc:mariadb://localhost:1/svc\njdbc.user=svc\njdbc.password=svc")));
		try {
			// Array operations give an empty array and getTermCAList null, while
			// findValidationPolicy lets the SQLException through.
			assertEquals(0, service.getAllCA().length);
			assertNull(service.getTermCAList("tdtest", VP + ".3"));
			try {
				ValidationPolicyManager.findValidationPolicy("tdtest", VP);
				fail();
			} catch (SQLException expected) {
			}
		} finally {
			res.set(WSEnvironment.getInstance(), bundle);
		}
	}

	@Test
	public void getVPCPFromCAGivesEveryValidRow() {
		// Every row must carry VP, and the pc oids must be exactly the two links marked 'T'.
		VPCPListResponse[] vpcp = service.getVPCPFromCA(TERM);
		Set oids = new HashSet();
		for (int i = 0; i < vpcp.length; i++) {
			assertEquals(VP, vpcp[i].getPvOid());
			oids.add(vpcp[i].getPcOid());
		}
		assertEquals(new HashSet(Arrays.asList("1.2.250.9.2", "1.2.250.9.4")), oids);
	}

	@Test
	public void getAllVPCACPLeavesOutRowsNotValid() {
		Set rows = new HashSet();
		VPCACPListResponse[] all = service.getAllVPCACP();
		for (int i = 0; i < all.length; i++) {
			rows.add(all[i].getDnAC() + " " + all[i].getPvOid() + " " + all[i].getPcOid());
		}
		assertTrue(rows.contains(TERM + " " + VP + " 1.2.250.9.2"));
		assertTrue(!rows.contains(TERM + " " + VP + " 1.2.250.9.3"));
	}

	@Test
	public void getPCinfoFromPC() {
		WS_PC pc = service.getPCinfoFromPC("1.2.250.9.2");
		assertEquals("1.2.250.9.2", pc.getOidPC());
		assertEquals("cat", pc.getCategorie());
		assertEquals(2, pc.getNiveau());
		assertEquals("signature", pc.getService());
		assertEquals("personne", pc.getType());
		assertNull(service.getPCinfoFromPC("1.2.250.9.99"));
	}

	@Test
	public void getPCinfoFromCertReadsTheCertificatePolicy() throws Exception {
		Date now = new Date();
		// A certificate whose certificatePolicies holds 1.2.250.9.2 resolves to that pcparam row;
		// certContent has no such extension, so null.
		byte[] withPolicy = TestPki.cert("CN=Porteur,O=SVC", now, now, "1.2.250.9.2").getEncoded();
		assertEquals("signature", service.getPCinfoFromCert(withPolicy).getService());
		assertNull(service.getPCinfoFromCert(certContent));
	}
}
