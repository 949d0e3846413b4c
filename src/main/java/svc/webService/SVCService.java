package svc.webService;

import svc.webService.beans.CAListResponse;
import svc.webService.beans.VPCACPListResponse;
import svc.webService.beans.VPCPListResponse;
import svc.webService.beans.ValidationResponse;
import svc.webService.beans.WS_AC;
import svc.webService.beans.WS_LCR;
import svc.webService.beans.WS_PC;

/**
 * Les opérations publiées par le service web SVC
 */
public interface SVCService {

	/* operations sur les LCR */
	public WS_LCR[] getLastCRL(String nameAC);

	public WS_LCR[] getListCRLFileFromCA(String nameAC, String date1, String date2);

	public WS_LCR getNewCRL();

	/* operations sur les AC */
	public WS_AC getCa(String dn);

	public WS_AC[] getAllCA();

	public WS_AC[] getAllCAFromTrustDomain(String trustDomain);

	public CAListResponse getTermCAList(String trustDomain, String pvOid);

	/* operations sur les politiques et certificats */
	public VPCPListResponse[] getVPCPFromCA(String nameAC);

	public VPCACPListResponse[] getAllVPCACP();

	public WS_PC getPCinfoFromCert(byte[] cert);

	public WS_PC getPCinfoFromPC(String oidPC);

	/* operation de validation de certificat */
	public ValidationResponse certValidation(byte[] certificate, String trustDomain, String pvOid, String nonce, String oidPC);
}
