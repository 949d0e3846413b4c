package svc.webService;

import codec.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;

import org.apache.log4j.Logger;

import svc.clients.ClientSvc;
import svc.webService.beans.CAListResponse;
import svc.webService.beans.VPCACPListResponse;
import svc.webService.beans.VPCPListResponse;
import svc.webService.beans.ValidationResponse;
import svc.webService.beans.WS_AC;
import svc.webService.beans.WS_LCR;
import svc.webService.beans.WS_PC;
import svc.webService.tools.WSEnvironment;

/**
 * Facade for the web service: each operation that uses the logger or the environment calls init()
 * first and then delegates to the static caService, crlService or pcService methods.
 */
public final class SVCServiceImpl implements SVCService {
	/** logger */
	private static Logger logger;
	/**
	 * Read and written only inside the synchronized init(), and set only after the logger and
	 * environment are ready.
	 */
	private static boolean isInitialized = false;

	/**
	 *	constructeur
	 */
	public SVCServiceImpl() {}


	/**
	 * initialise le logger et charge le fichier d'environment des services
	 * web
	 */
	private static synchronized void init() {
		// The check sits inside the synchronized method, so the logger and environment are set up
		// once even under concurrent first calls.
		if (!isInitialized) {
			// The logger is taken under the caService category, so this class's messages are
			// logged under that name.
			logger = Logger.getLogger(caService.class);
			// Called here so the environment is loaded before any service or certValidation reads
			// it.
			WSEnvironment.getInstance();
			isInitialized = true;
		}
	}

	/* ************************************************************************
	 ***********************   OPERATIONS SUR LES LCR   ***********************
	 ************************************************************************** */

	/**
	 * renvoi le tableau de la/les CRL la/les plus à jour de l'ac dont
	 * le dn est passé en paramètre, renvoi un tableau de taille 0 si la crl
	 * n'a pas été trouvée ou n'existe pas
	 * @param nameAC le dn de l'ac
	 * @return un tableau d'objets WS_LCR contenant les crl
	 * correspondante en binaire
	 */
	public WS_LCR[] getLastCRL(String nameAC) {
		init();
		return crlService.getLastCRL(nameAC);
	}

	/**
	 * renvoi la liste des crl d'une ac entre deux intervalles de temps
	 * @param nameAC le dn de l'ac
	 * @param date1 une date
	 * @param date2 une date
	 * @return un tableau d'object WS_LCR contenant les LCR demandées
	 */
	public WS_LCR[] getListCRLFileFromCA(String nameAC, String date1, String date2) {
		init();
		return crlService.getListCRLFileFromCA(nameAC, date1, date2);
	}

	/**
	 * renvoi un nouvel objet WS_LCR vide
	 * @return un objet WS_LCR vide
	 */
	public WS_LCR getNewCRL() {
		// Needs neither logger nor environment, so init() is not called.
		return new WS_LCR();
	}

	/* ************************************************************************
	 *************************   OPERATIONS SUR LES AC   ***********************
	 ************************************************************************** */

	/**
	 * retourne l'ac dont le dn est passé en paramètre, retourne null
	 * si l'ac n'a pas été trouvée
	 * @param dn le dn de l'ac à rechercher
	 * @return un objet WS_AC avec l'ac en binaire et les information
	 * 	correspondantes
	 */
	public WS_AC getCa(String dn) {
		init();
		return caService.getCa(dn);
	}

	/**
	 * retourne un tableau de AC de toutes les ac publiées, retourne un
	 * tableau de taille 0 en cas d'erreur
	 * @return un tableau contenant un objet WS_AC par AC publié
	 * 	en binaire et les informations correspondantes
	 */
	public WS_AC[] getAllCA() {
		init();
		return caService.getAllCA();
	}

	/**
	 * retourne toutes les ac publiées d'un domaine de confiance, retourne
	 * un tableau de taille 0 en cas d'erreur.
	 * @param trustDomain l'idtrustdom du domaine de confiance
	 * @return un tableau contenant un objet WS_AC pour chaque ac
	 * 	publié dans le domaine
	 */
	public WS_AC[] getAllCAFromTrustDomain(String trustDomain) {
		init();
		return caService.getAllCAFromTrustDomain(trustDomain);
	}

	/**
	 * @return la liste des AC terminales valides dans une pv donnée
	 * @param trustDomain id du domaine de confiance
	 * @param pvOid longname de la pv
	 */
	public CAListResponse getTermCAList(String trustDomain, String pvOid) {
		init();
		return caService.getTermCAList(trustDomain, pvOid);
	}

	/* ************************************************************************
	 ****************   OPERATIONS SUR LES POLITIQUES ET CERTIFICATS   ********
	 ************************************************************************** */

	public VPCPListResponse[] getVPCPFromCA(String nameAC) {
		init();
		return pcService.getVPCPFromCA(nameAC);
	}

	public VPCACPListResponse[] getAllVPCACP() {
		init();
		return pcService.getAllVPCACP();
	}

	public WS_PC getPCinfoFromCert(byte[] cert) {
		init();
		return pcService.getPCinfoFromCert(cert);
	}

	public WS_PC getPCinfoFromPC(String oidPC) {
		init();
		return pcService.getPCinfoFromPC(oidPC);
	}

	/* ************************************************************************
	 ******************   OPERATION DE VALIDATION DE CERTIFICAT   ************
	 ************************************************************************** */
	
	public ValidationResponse certValidation(byte[] certificate, String trustDomain, String pvOid, String nonce, String oidPC) {
		init();
		// This runs before the try, so a null certificate raises an exception to the caller
		// instead of becoming a ValidationResponse.
		logger.debug("certl:"+certificate.length+" - tdom:"+trustDomain+" - vp:"+pvOid+" - nonce:"+nonce+" - oidpc"+oidPC);
		String returnString = "";
		// Any failure while parsing or sending is caught; its toString() becomes the response
		// text, so callers always get a ValidationResponse from this block.
		try {
			ByteArrayInputStream is = new ByteArrayInputStream(certificate);
			CertificateFactory.getInstance("X.509", "SUN");
			X509Certificate cx = new X509Certificate(is);
			returnString = ClientSvc.sendXmlRequest(WSEnvironment.getInstance().getClientSVCUrl(), cx, trustDomain, pvOid, nonce, oidPC);
		} catch (Exception e) {
			logger.error("sendXmlRequest fail", e);
			returnString = e.toString();
		}
		return new ValidationResponse(returnString);
	}
}
