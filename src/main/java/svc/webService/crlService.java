package svc.webService;

import java.security.cert.CRLException;
import java.security.cert.X509CRL;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Logger;

import svc.webService.beans.WS_LCR;
import svc.webService.tools.NetManager;
import svc.webService.tools.WSDBSource;
import svc.webService.tools.WSEnvironment;

/**
 * Static CRL lookups: metadata comes from stored procedures, and CRL content is downloaded from
 * the HTTP archive.
 */
public class crlService {
	
	/** logger */
	private static Logger logger = Logger.getLogger(crlService.class);

    /** 
     * renvoi le tableau de la/les CRL la/les plus à jour de l'ac dont
     * le dn est passé en paramètre, renvoi un tableau de taille 0 si la crl
     * n'a pas été trouvée ou n'existe pas
     * @param nameAC le dn de l'ac
     * @return un tableau d'objets WS_LCR contenant les crl 
     * 	correspondante en binaire
     */
    public static WS_LCR[] getLastCRL (String nameAC) {
        // on recupere juste un tableau contenant la derniere.
        return getListCRLFileFromCA(nameAC, null, null);
    }
    
    /** 
     * renvoi un nouvel objet WS_LCR vide
     * @return un objet WS_LCR vide
     */
    public static WS_LCR getNewCRL () {
        return new WS_LCR();
    }


    /** 
     * renvoi la liste des crl d'une ac entre deux intervalles de temps
     * @param nameAC le dn de l'ac
     * @param date1 une date
     * @param date2 une date
     * @return un tableau d'object WS_LCR contenant les LCR demandées
     */
    public static WS_LCR[] getListCRLFileFromCA(String nameAC, String date1, String date2){
        // recuperation des infos des lcr dans la base
        int id = getCaID(nameAC);
        CallableStatement sStmt = null;
        ResultSet rs = null;
        // Pattern used to parse the first result column: day first, 24-hour clock.
        SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Vector vec = new Vector();
        Connection conn = null;
        
        String query;
        // Only when both dates are null is the latest-CRL procedure used; otherwise the
        // three-parameter procedure is called.
        if (date1==null && date2==null)
            query = "{ CALL getLastestCRLFileFromCA(?) }";
        else
            query = "{ CALL getListCRLFileFromCA(?,?,?) }";
        
        try {
            conn = WSDBSource.getJdbcConnection();
            sStmt = conn.prepareCall(query);
            // The id is 0 when the CA is not found; the procedure still runs with 0.
            sStmt.setInt(1, id);
            // si il y a des bornes de temps
            if (date1 != null && date2 != null) {
                // on les set dans la requete sql
                sStmt.setString(2, date1);
                sStmt.setString(3, date2);
            }
            rs = sStmt.executeQuery();
            while (rs.next()) {
                WS_LCR lcr = new WS_LCR();
                lcr.setAcDn(nameAC);
                lcr.setSvcAcId(id);
                // The first column is parsed with fmt and stored as thisupdate; the second column
                // is the file name.
                String nextUpdate = rs.getString(1);
                Timestamp next = null;

                try {
                    Date nx = fmt.parse(nextUpdate);
                    next = new Timestamp(nx.getTime());
                } catch (ParseException e) {
                	logger.error(e,e);
                }

                String lcrFile = rs.getString(2);
                // transformation des dates
                Calendar cal = Calendar.getInstance();
                cal.setTime(next);
                lcr.setThisupdate(cal);
                lcr.setFileName(lcrFile);
                // ajout du bean dans le vector
                vec.add(lcr);
            }// fin while(rs.next())
        } catch (SQLException e) {
            String err = "erreur sql en essayant de récupérer la liste des LCR pour ";
            err += "l'ac de dn" + nameAC;
            logger.error(err,e);
        } finally {
            WSDBSource.close(rs);
        	WSDBSource.close(sStmt);
        	WSDBSource.close(conn);
        }
        
        // recuperation des infos dans les fichiers
        // recuperation du lieu de stockage des crl
		String url =
			WSEnvironment.getInstance().getHTTPPathCRLWebArchive();
        // ajout du lieu de stockage devant le nom du fichier
        url += "/" + Integer.toString(id);
        for (int i = 0 ; i < vec.size() ; i++){
            WS_LCR lcr = (WS_LCR)vec.get(i);
            String lcrFile = lcr.getFileName();
            X509CRL crlSign = null;
            // recuperation du fichier
            String crlUrl = url + "/" + lcrFile;
            try {
				crlSign = NetManager.getCRLFromHTTP(crlUrl);
			} catch (Exception e) {
				logger.error("impossible de télécharger la lcr à l'url : " + crlUrl);
			}
            // si il y a quelque chose dans le fichier
            if (crlSign != null){
            	logger.info("crl " + lcrFile + " trouvé");
				try {
					byte[] b = crlSign.getEncoded();
					logger.info("b size=" + b.length);
					lcr.setLcrContent(b);
					logger.info("crl " + lcrFile + " recupérée du fichier");
				} catch (CRLException e1) {
					logger.error(" le fichier" + lcrFile + "n'est pas une crl",e1);
				}
            }
        }
        
        // transformation du vector en tableau
        WS_LCR[] returned =new WS_LCR[vec.size()];
        vec.toArray(returned);
        return returned; 
    }
    
    
    /**
     * retourne l'id d'une ac à partir de son dn
     * @param name_ac le dn de l'ac
     * @return la clet technique de l'ac en base de donnée, 0 si non trouvée
     */
    public static int getCaID (String name_ac) {
        // initialisations
        Connection conn = null;
        int id = 0;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        // Only rows with no hascrlpublisher match, and the dn is lower-cased. Returns 0 when
        // nothing matches or on SQL error.
        String query = "select idca from ca where dn=? and hascrlpublisher is null";
        
        // execution de la requete sql
        try {
            conn = WSDBSource.getJdbcConnection();
            pStmt = conn.prepareStatement(query);
            pStmt.setString(1, name_ac.toLowerCase());
            rs = pStmt.executeQuery();
            if (rs.next())
                id = rs.getInt("idca");
        } catch (SQLException e) {
			logger.error("getCaID", e);
		} finally {
            WSDBSource.close(rs);
        	WSDBSource.close(pStmt);
        	WSDBSource.close(conn);
        }
        return id;
    }
}
