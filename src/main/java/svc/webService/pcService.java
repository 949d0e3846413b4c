package svc.webService;

import BV.parsing.FormatType;
import BV.utils.x509.extensions;

import codec.x509.X509Certificate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import svc.webService.beans.VPCACPListResponse;
import svc.webService.beans.VPCPListResponse;
import svc.webService.beans.WS_PC;
import svc.webService.tools.WSDBSource;

/**
 * Static lookups of certificate policies and their links to validation policies.
 */
public class pcService {
	
	/** logger */
	private static Logger logger = Logger.getLogger(pcService.class);

    /**
     * @param nameAC le dn de l'ac
     * @return le tableau des vpcp d'une ac
     */
    public static VPCPListResponse[] getVPCPFromCA(String nameAC){
        Vector vec = new Vector(0);
        Connection conn = null;
        PreparedStatement pStmt = null;
        // Only associations with isvalid 'T' are returned. The dn is matched exactly as given,
        // without the lower-casing used in caService.
        String query = "select vpcacp.oidpc,vpcacp.idvp "
                + "from vpcacp,ca where vpcacp.idca=ca.idca and ca.dn=?"
                + " and vpcacp.isvalid='T'";
		ResultSet rs = null;

		try {
            conn = WSDBSource.getJdbcConnection();
            // executiion sql
            pStmt = conn.prepareStatement(query);
            pStmt.setString(1, nameAC);
			rs = pStmt.executeQuery();

            // recuperation des resultats de la base
            while (rs.next()) {
                VPCPListResponse vpcp = new VPCPListResponse();
                vpcp.setPcOid(rs.getString("oidpc"));
                // The idvp column is what is returned as the pv oid.
                vpcp.setPvOid(rs.getString("idvp"));
                vec.add(vpcp);
            }
        } catch (SQLException e) {
            logger.error("getCa", e);
        } finally {
			WSDBSource.close(rs);
			WSDBSource.close(pStmt);
			WSDBSource.close(conn);
		}

        // transformation du vector en tableau
		VPCPListResponse[] toReturn = new VPCPListResponse[vec.size()];
		vec.copyInto(toReturn);
		return toReturn;
    }
	

	
	/**
	 * @return le tableau de tous les vpcacp
	 */
	public static VPCACPListResponse[] getAllVPCACP(){
			// attributs
        PreparedStatement pStmt = null;
        // Same validity rule as getVPCPFromCA, but across all CAs, with each CA's dn.
        String query = "select ca.dn as cadn,idvp,vpcacp.oidpc as oidpc"
                + " from vpcacp,ca where vpcacp.idca=ca.idca and isvalid='T'";
        ResultSet rs = null;
            // init
        Vector vec = new Vector(0);
        Connection conn = null;

        try {
            conn = WSDBSource.getJdbcConnection();
            // execution sql
            pStmt = conn.prepareStatement(query);
			rs = pStmt.executeQuery();

            // recuperation des resultats
            while (rs.next()) {
                VPCACPListResponse vpcacp = new VPCACPListResponse();
                vpcacp.setPcOid(rs.getString("oidpc"));
                vpcacp.setPvOid(rs.getString("idvp"));
                vpcacp.setDnAC(rs.getString("cadn"));
                vec.add(vpcacp);
            }// fin while(rs.next())
        } catch (SQLException e) {
            logger.error("getAllCA", e);
        } finally {
			WSDBSource.close(rs);
			WSDBSource.close(pStmt);
			WSDBSource.close(conn);
		}

        // transformation du vector en tableau
		VPCACPListResponse[] toReturn = new VPCACPListResponse[vec.size()];
		vec.copyInto(toReturn);
		return toReturn;
	}
	
	/**
	 * recherche le PC correspondant au certificat passé en paramètre et retourne son id et ses 
	 * proprietés.
	 * @param certificateContent le certificat dont on veut les propriétés du PC
	 * @return l'objet WS_PC contenant les informations
	 */
	public static WS_PC getPCinfoFromCert(byte[] certificateContent){
		// attributs
		String oidPC = null;
		
			// recuperation de l'oid depuis le cerificat
		try{
			byte[] cert = FormatType.elementFormat(certificateContent);

			// Only the first policy identifier of the certificate (index 0) is looked up.
			oidPC = extensions.getPolicyIdentifier(new X509Certificate(cert), 0);
		} catch (Exception e){ 
		} 

		// Any parsing failure is swallowed and leaves oidPC null; the lookup below then searches
		// for "null ".
		return getPCinfoFromPC(oidPC);
	}

	
	/**
	 * Retourne les informations de la politique correspondant à l'oid passé 
	 * en paramètre. On ne vérifie pas que l'oid peut être convertit en tableau, 
	 * il faut faire ce test
	 * avant de l'appeler.
	 * @param oidPC le string de l'oid du PC sous la forme : 1.2.3.4
	 * @return l'objet WS_PC contenant les informations
	 */
	public static WS_PC getPCinfoFromPC(String oidPC){
		// attributs
        PreparedStatement pStmt = null;
        String query = "select categorie,niveau,service,type"
                + " from pcparam where oidpc = ?";
        ResultSet rs = null;
            // init        
        WS_PC pc = null;
        Connection conn = null;

        try {
            conn = WSDBSource.getJdbcConnection();
            // execution diu stmt
            pStmt = conn.prepareStatement(query);
            pStmt.setString(1, oidPC + " ");
			rs = pStmt.executeQuery();

            // recuperation des resultats
            while (rs.next()) {
                pc = new WS_PC();
                // on recupere l'id du pc 
		        pc.setOidPC(oidPC); 
				pc.setCategorie(rs.getString("categorie"));
				pc.setNiveau(rs.getInt("niveau"));
				pc.setService(rs.getString("service"));
				pc.setType(rs.getString("type"));
            }// fin while(rs.next())
        } catch (SQLException e) {
			logger.error("getAllCA", e);
        } finally {
			WSDBSource.close(rs);
			WSDBSource.close(pStmt);
			WSDBSource.close(conn);
		}

		return pc;	
	}
}
