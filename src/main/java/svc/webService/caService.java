package svc.webService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Logger;

import svc.webService.beans.CAListResponse;
import svc.webService.beans.WS_AC;
import svc.webService.tools.ValidationPolicy;
import svc.webService.tools.ValidationPolicyManager;
import svc.webService.tools.WSDBSource;

/**
 * Static data access: every method opens its own connection and closes the result set, statement
 * and connection in finally, even on error.
 */
public class caService {
	
	/** logger */
	private static Logger logger = Logger.getLogger(caService.class);

    /** 
     * retourne l'ac dont le dn est passé en paramètre, retourne null 
     * si l'ac n'a pas été trouvée
     * @param dn le dn de l'ac à rechercher
     * @return un objet WS_AC avec l'ac en binaire et les information 
     * 	correspondantes
     */
    public static WS_AC getCa(String dn){
        // initialisations
        WS_AC ac = null;
        Connection conn = null;
        PreparedStatement pStmt = null;
        // The dn is compared in lower case, and rows with iscrlpublisher other than 'N' are never
        // returned here.
        String query = "select idca,dn,certnum,begindate,enddate,data "
                + "from ca where dn = ? and iscrlpublisher='N'";
        ResultSet rs = null;
        try {
            conn = WSDBSource.getJdbcConnection();
            pStmt = conn.prepareStatement(query);
            // Only SQLException is caught, so a null dn propagates a NullPointerException.
            pStmt.setString(1, dn.toLowerCase());
            rs = pStmt.executeQuery();
            
            // recuperation des infos sql
            if (rs.next()){
                // Only the first matching row is used; with no row the method returns null.
                ac = new WS_AC();
                ac.setSvcId(rs.getString("idca"));
                ac.setSubjectDn(rs.getString("dn"));
                ac.setSerialNumber(rs.getString("certnum"));
                // conversion de la date date en calendar
                Timestamp date = rs.getTimestamp("begindate");
                // begindate and enddate must be non-null, since Calendar.setTime rejects null; the
                // Calendar uses the default time zone.
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                ac.setNotBefore(cal);
                date = rs.getTimestamp("enddate");
                cal = Calendar.getInstance();
                cal.setTime(date);
                ac.setNotAfter(cal);
                ac.setCertContent(rs.getBytes("data"));
            }// fin if(rs.next())
        } catch (SQLException e) {
        	logger.error("getCa", e);
        } finally {
            WSDBSource.close(rs);
            WSDBSource.close(pStmt);
            WSDBSource.close(conn);
        }
        // Null both when no CA matches and after an SQL error.
        return ac;
    }
    
    
    /** 
     * retourne un tableau de AC de toutes les ac publiées, retourne un 
     * tableau de taille 0 en cas d'erreur
     * @return un tableau contenant un objet WS_AC par AC publié
     * 	en binaire et les informations correspondantes
     */
    public static WS_AC[] getAllCA(){
    	// attributs
        PreparedStatement pStmt = null;
        // Unlike getCa, no filter: rows of every kind are returned.
        String query = "select idca,dn,certnum,begindate,enddate,data from ca";
        ResultSet rs = null;
        Vector vec = new Vector();
        Connection conn = null;

        // executiob sql
        try {
            conn = WSDBSource.getJdbcConnection();
            pStmt = conn.prepareStatement(query);
            rs = pStmt.executeQuery();
            
            // recuperation des resultats
            while (rs.next()) {
                WS_AC ac = new WS_AC();
                ac.setSvcId(rs.getString("idca"));
                ac.setSubjectDn(rs.getString("dn"));
                ac.setSerialNumber(rs.getString("certnum"));
                // conversion de la date en calendar
                Timestamp date = rs.getTimestamp("begindate");
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                ac.setNotBefore(cal);
                date = rs.getTimestamp("enddate");
                cal = Calendar.getInstance();
                cal.setTime(date);
                ac.setNotAfter(cal);
                ac.setCertContent(rs.getBytes("data"));
                // ajout du bean ac au Vector
                vec.add(ac);
            }// fin while(rs.next())
        } catch (SQLException e) {
        	logger.error("getAllCA", e);
        } finally {
            WSDBSource.close(rs);
			WSDBSource.close(pStmt);
			WSDBSource.close(conn);
        }
        
        // After an SQL error the rows read so far are returned, so the array may be partial or
        // empty.
        WS_AC[] toReturn = new WS_AC[vec.size()];
        vec.toArray(toReturn);
        return toReturn;
    }


    /** 
     * retourne toutes les ac publiées d'un domaine de confiance, retourne
     * un tableau de taille 0 en cas d'erreur.
     * @param dtrust l'idtrustdom du domaine de confiance
     * @return un tableau contenant un objet WS_AC pour chaque ac
     * 	publié dans le domaine
     */
    public static WS_AC[] getAllCAFromTrustDomain(String dtrust){
        // attributs
        PreparedStatement pStmt = null;
        // First branch: CAs linked to the trust domain. Second branch: the CAs named in
        // hascrlpublisher by those CAs. UNION ALL keeps a publisher that is also linked directly
        // as two entries.
        String query = "select ca.idca,dn,certnum,begindate,enddate,data";
        query += " from ca, catrustdom where catrustdom.idtrustdom = ?";
        query += " and ca.idca = catrustdom.idca ";
        query += "union all ";
        query += "select ca.idca,ca.dn,ca.certnum,ca.begindate,ca.enddate,ca.data from ca where idca in(select ca.hascrlpublisher from ca, catrustdom where catrustdom.idtrustdom = ? ";
        query += "and ca.idca = catrustdom.idca and ca.hascrlpublisher is not null)";
        ResultSet rs = null;
        Vector vec = new Vector();
        Connection conn = null;
    
        // execution sql
        try {
            conn = WSDBSource.getJdbcConnection();
            pStmt = conn.prepareStatement(query);
            // The same trust domain fills both placeholders, one per branch of the union; both
            // must stay bound.
            pStmt.setString(1, dtrust);
            pStmt.setString(2, dtrust);
            rs = pStmt.executeQuery();
            
            // recuperation des resultats
            while (rs.next()) {
                WS_AC ac = new WS_AC();
                ac.setSvcId(rs.getString("idca"));
                ac.setSubjectDn(rs.getString("dn"));
                ac.setSerialNumber(rs.getString("certnum"));
                // conversion date en calendar
                Timestamp date = rs.getTimestamp("begindate");
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                ac.setNotBefore(cal);
                date = rs.getTimestamp("enddate");
                cal = Calendar.getInstance();
                cal.setTime(date);
                ac.setNotAfter(cal);
                ac.setCertContent(rs.getBytes("data"));
                // ajout au vector du bean ac
                vec.add(ac);
            }// fin while(rs.next())
        } catch (SQLException e) {
        	logger.error("getAllCA", e);
        } finally {
            WSDBSource.close(rs);
			WSDBSource.close(pStmt);
			WSDBSource.close(conn);
        }
        
        WS_AC[] toReturn = new WS_AC[vec.size()];
        vec.toArray(toReturn);
        return toReturn;
    }

    /**
     * @return la liste des AC terminales valides dans une pv donnée
     * @param trustDomain id du domaine de confiance
     * @param pvOid longname de la pv
     */
    public static CAListResponse getTermCAList(String trustDomain, String pvOid) {
      // récupérer l'objet PV correspondant
      ValidationPolicy vp = null;
      try {
        vp = ValidationPolicyManager.findValidationPolicy(trustDomain, 
                                              pvOid.substring(0, pvOid.lastIndexOf(".")));
      } catch (SQLException e2) {
        logger.error("erreur sql en essayant de récupérer la liste des AC terminales pour " +
                     "le domaine de confiance" + trustDomain + "et l'oid de pv" + pvOid, e2);
        // Null is returned on SQL error, unknown policy or a failed terminal CA query, so callers
        // must check for null.
        return null;
      }
      if (vp == null) {
        logger.warn("la pv d'oid " + pvOid + "n'existe pas");
        return null;
      }
      // récupérer la liste des ACs terminales
      Vector acs = getTerminalAcsforPv(vp);
      if (acs == null)
        return null;
      // récupérer sa date de création
      Date maxCreationDate = getLastCreationDate(vp);
      // The production date is the time this response is built, not a stored value.
      Date prodDate = new Date();
      CAListResponse response = new CAListResponse();
      response.setACs((WS_AC[])acs.toArray(new WS_AC[acs.size()]));
      Calendar tmp = Calendar.getInstance();
      // pas de date de création si la pv n'a aucun chemin de validation ou en cas d'erreur
      if (maxCreationDate != null) {
        tmp.setTime(maxCreationDate);
        response.setLastUpdateDate(tmp);
      }
      tmp = Calendar.getInstance();
      tmp.setTime(prodDate);
      response.setProductionDate(tmp);
      // oid de la pv : idvp.version
      String oid = vp.getIdvp() + "." + vp.getVersion();
      response.setPvOid(oid);

      return response;
    }

    /**
     * Latest creationdate among the policy's validpath rows. Returns null when the policy has no
     * path, since max() yields null, and on SQL error.
     */
    protected static Date getLastCreationDate(ValidationPolicy vp) {
      // récupérer la date de création de la table validpath
      // correspondant aux ac terminales
      Statement stmt = null;
      // idvp is compared as a quoted string and version as an unquoted number.
      String where = "idvp='" + vp.getIdvp() + "' and version =" + vp.getVersion();
      String query = "select max(creationdate) as maxCreationdate " + " from validpath where " + where;
      ResultSet rs = null;
      Timestamp maxCreationDate = null;
      Connection conn = null;
  
      try {
          conn = WSDBSource.getJdbcConnection();
          stmt = conn.createStatement();
          rs = stmt.executeQuery(query);
          
          // récupération des résultats
          if (rs.next())
            maxCreationDate = rs.getTimestamp("maxCreationdate");
        } catch (SQLException e) {
        	logger.error("getLastCreationDate", e);
        	return null;
        } finally {
            WSDBSource.close(rs);
            WSDBSource.close(stmt);
            WSDBSource.close(conn);
        }
        
        if (maxCreationDate == null)
          return null;
        // Converts to a plain Date so callers do not receive a Timestamp.
        return new Date(maxCreationDate.getTime());
    }

    /**
     * @param vp policy de validation
     * @return la liste des AC terminales dans la policy vp
     */
    protected static Vector getTerminalAcsforPv(ValidationPolicy vp) {
      // tabler les ac terminales
      String where = "idvp='" + vp.getIdvp() + "' and version =" + vp.getVersion();
      Statement stmt = null;
      // Terminal CAs: objects in the policy's validation paths that are never the issuer of
      // another object in the same policy. Self-issued rows (idobject = idissuer) are left out of
      // the issuer set, so a CA that only signs itself still counts as terminal.
      String query = "select idca,dn,certnum,begindate,enddate,data" +
             " from validpath,ca " +
             "where ca.idca = validpath.idobject ";
      query += "and " + where;
      query += " and idobject not in (select idissuer from validpath where " + where;
      query += " and idobject<>idissuer)";
  
      ResultSet rs = null;
      Vector acs = new Vector();
      Connection conn = null;
  
      try {
          conn = WSDBSource.getJdbcConnection();
          stmt = conn.createStatement();
          rs = stmt.executeQuery(query);
          
          // récupération des résultats
          while (rs.next()) {
            WS_AC ac = new WS_AC();
            ac.setSvcId(rs.getString("idca"));
            ac.setSubjectDn(rs.getString("dn"));
            ac.setSerialNumber(rs.getString("certnum"));
            // conversion date en calendar
            Timestamp date = rs.getTimestamp("begindate");
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            ac.setNotBefore(cal);

            date = rs.getTimestamp("enddate");
            cal = Calendar.getInstance();
            cal.setTime(date);
            ac.setNotAfter(cal);
            ac.setCertContent(rs.getBytes("data"));
            // ajout au vector du bean ac
            acs.add(ac);
          }// fin while(rs.next())
        } catch (SQLException e) {
          logger.error("getTerminalAcsforPv", e);
          // Null on error, unlike an empty Vector, which means the policy has no terminal CA.
          return null;
        } finally {
          WSDBSource.close(rs);
          WSDBSource.close(stmt);
          WSDBSource.close(conn);
        }

        return acs;
    }
}
