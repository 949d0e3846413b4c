package svc.webService.tools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Singleton : dans l'acp il n'y a pas d'interaction avec une politique de
 * validation. Seulement une extraction. Pas de cache.
 * 
 * Singleton : We don't need to create an instance of this class
 * 
 */
final public class ValidationPolicyManager {

	private static Logger logger = Logger.getLogger(ValidationPolicyManager.class);

	/**
	 * Singleton : private constructor
	 */
	private ValidationPolicyManager() {
	}

	/**
	 * Récupérer la validation policy par défaut depuis la base de données
	 * 
	 * @param idtrustdom
	 *            identifiant du domaine de confiance
	 * @return ValidationPolicy la politique de validation par défaut trouvée en
	 *         base
	 */
	public static ValidationPolicy findDefaultValidationPolicy(String idtrustdom) {

		
		// Returns null when no policy matches or when a SQLException occurs. In that case only the
		// message is logged.
		ValidationPolicy result = null;

		ResultSet rs = null;
		PreparedStatement sgbdStmt = null;
		Connection conn = null;

		try {
			conn = WSDBSource.getJdbcConnection();

			
			// Only policies that are valid ('V') and active ('Y'), in any case, and marked default
			// for this trust domain are returned.
			String query = "SELECT * FROM validationpolicy WHERE upper(isvalid)='V' AND upper(isactive)='Y'"
					+ " AND idvp in (SELECT idvp FROM vptrustdom WHERE idtrustdom=?"
					+ " AND upper(isdefault)='Y')";

			
			sgbdStmt = conn.prepareStatement(query);
			sgbdStmt.setString(1, idtrustdom);
			rs = sgbdStmt.executeQuery();

			
			// If several default policies match, only the first row returned is used.
			if (rs.next()) {
				String id = rs.getString("idvp");
				int version = rs.getInt("version");

				// The ValidationPolicy constructor opens a second connection while this one and
				// its result set are still open.
				result = new ValidationPolicy(id, version);
				result.setName(rs.getString("name"));
				result.setIsvalid(rs.getString("isvalid"));
				result.setIsactive(rs.getString("isactive"));
				result.setVercer(rs.getString("vercer"));
				result.setValrev(rs.getString("valrev"));
				result.setVercac(rs.getString("vercac"));
				result.setSigrep(rs.getString("sigrep"));
			}
					
			
		} catch (SQLException e) {
			logger.error(e.getMessage());
		} finally {
			WSDBSource.close(rs);
			WSDBSource.close(sgbdStmt);
			WSDBSource.close(conn);
		}

		return result;
	}

	/**
	 * On cherche la politique de validation associé à l'identifiant et au
	 * domaine de confiance.
	 * 
	 * @param idtrustdom
	 *            l'id du domaine de confiance
	 * @param idvp
	 *            l'id du de la policy derechecher
	 * @return Le ValidationPolicy si trouvé
	 * @throws SQLException
	 *             no connection to database
	 */
	public static ValidationPolicy findValidationPolicy(String idtrustdom, String idvp) throws SQLException {
	
		// Returns null when nothing matches. Unlike the default lookup, a SQLException is passed
		// to the caller.
		ValidationPolicy result = null;

		ResultSet rs = null;
		PreparedStatement sgbdStmt = null;
		Connection conn = null;

		try {
			conn = WSDBSource.getJdbcConnection();

			StringBuffer queryBuffer = new StringBuffer();
			queryBuffer.append("SELECT * FROM validationpolicy WHERE idvp=?");
			// The subquery yields 'FIND' only when the policy is linked to the trust domain. With
			// no link it yields NULL and no row matches. With more than one link the scalar
			// subquery fails on most databases.
			queryBuffer.append(" AND upper(isvalid)='V' AND upper(isactive)='Y' AND 'FIND'=(SELECT 'FIND' FROM ");

			queryBuffer.append("vptrustdom WHERE idtrustdom=?");
			queryBuffer.append(" AND idvp=?");
			queryBuffer.append(")");

			sgbdStmt = conn.prepareStatement(queryBuffer.toString());
			sgbdStmt.setString(1, idvp);
			sgbdStmt.setString(2, idtrustdom);
			// idvp is bound twice, for the outer query and for the subquery.
			sgbdStmt.setString(3, idvp);
			
			rs = sgbdStmt.executeQuery();

			
			if (rs.next()) {
				String id = rs.getString("idvp");
				int version = rs.getInt("version");

				result = new ValidationPolicy(id, version);
				result.setName(rs.getString("name"));
				result.setIsvalid(rs.getString("isvalid"));
				result.setIsactive(rs.getString("isactive"));
				result.setVercer(rs.getString("vercer"));
				result.setValrev(rs.getString("valrev"));
				result.setVercac(rs.getString("vercac"));
				result.setSigrep(rs.getString("sigrep"));
			}
			
		} finally {
			WSDBSource.close(rs);
			WSDBSource.close(sgbdStmt);
			WSDBSource.close(conn);
		}
		return result;

	}

}
