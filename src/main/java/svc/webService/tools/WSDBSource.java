package svc.webService.tools;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * De nombreux composant de l'acp ont régulièrement besoin d'une connection à l'
 * SGBD. Ainsi on automatise sa création.
 * On se connecte automatiquement à la bonne base.
 * Ici on donne des fonctions pour uniquement se connecter et se deconnecter
 * 
 * Reusable component for getting a jdbc Connection and closing it. 
 * 
 */

final public class WSDBSource {
	
	
	/**
	 * Every method here is static. Callers get a new connection per call and must close it.
	 */
	private static Logger logger = Logger.getLogger(WSDBSource.class);

	
	private WSDBSource(){}
	
	
	
	/** 
	 * Obtenir une connection à l'sgbd
	 * Get a Jdbc Connection
	 * 
	 * @return Connection la connection à l'SGBD
	 * @throws SQLException si la connection n'a pas pu être établie
	 */
	public static Connection getJdbcConnection() throws SQLException {

		// Uses DriverManager directly, so each call opens a new physical connection with the
		// current bundle settings.
		Connection result = null;

		// get jdbc parameters
		String jdbcDriver, jdbcURL, jdbcUser, jdbcPassword;

		WSEnvironment env = WSEnvironment.getInstance();

		jdbcDriver = env.getJdbcDriver();
		jdbcURL = env.getJdbcURL();
		jdbcUser = env.getJdbcUser();
		jdbcPassword = env.getJdbcPassword();

		try {
			// Loading the driver class registers it with DriverManager before the connection is
			// requested.
			Class.forName(jdbcDriver);
			result = DriverManager.getConnection(jdbcURL, jdbcUser, jdbcPassword);
		}
		catch (ClassNotFoundException invalidDriverException) {
			logger.fatal("Failed to find jdbc driver class: " + jdbcDriver);
			// A missing driver is turned into a SQLException, so callers handle a single exception
			// type.
			throw new SQLException("Failed to find jdbc driver class: " + jdbcDriver);
		}
		catch (SQLException jdbcException) {
			logger.error("Failed to establish a jdbc connection to: " + jdbcURL);
			throw jdbcException;
		}

		return result;
	}

	
	
	
	
	/** 
	 * Fermer le result set donné.
	 * Close the given ResultSet.
	 * 
	 * @param rs le resultset à fermer
	 */
	public static void close(ResultSet rs) {
		// Null-safe, and close errors are only logged. A caller's finally block can therefore
		// close the statement and the connection even after this fails.
		if (rs != null)
			try {
				rs.close();
				rs = null;
			}
			catch (SQLException e) {
				logger.warn("echec de la fermeture d'un resultset");
				rs = null;
			}
			finally {
				rs = null;
			}
	}
	
	
	
	
	/**
	 * Fermer le PreparedStatement donné
	 * Close the given PreparedStatement
	 * 
	 * @param ps Le statemnt à fermer
	 */
	public static void close(PreparedStatement ps) {
		// PreparedStatement arguments resolve to this overload rather than close(Statement),
		// because it is the more specific one.
		if (ps != null)
			try {
				ps.close();
				ps = null;
			}
			catch (SQLException e) {
				logger.warn("echec de la fermeture d'un PreparedStatement");
				ps = null;
			}
			finally {
				ps = null;
			}
	}
	
	
	
	
	
	
	/**
	 * Fermer le CallableStatement donné
	 * Close the given CallableStatement
	 * 
	 * @param cs le statement à fermer
	 */
	public static void close(CallableStatement cs) {
		// CallableStatement extends PreparedStatement, so this overload is the one chosen for
		// callable statements.
		if (cs != null)
			try {
				cs.close();
				cs = null;
			}
			catch (SQLException e) {
				logger.warn("echec de la fermeture d'un CallableStatement");
				cs = null;
			}
			finally {
				cs = null;
			}
	}
	
	
	
	
	/**
	 * Fermer le statement donné
	 * Close the given Statement
	 * 
	 * @param ps le statement à fermer
	 */
	public static void close(Statement ps) {
		if (ps != null)
			try {
				ps.close();
				ps = null;
			}
			catch (SQLException e) {
				logger.warn("echec de la fermeture d'un statement");
				ps = null;
			}
			finally {
				ps = null;
			}
	}
	
	
	
	
	/**
	 * Fermer la connection à l'SGBD
	 * Close the given Connection
	 * 
	 * @param conn la connection à fermer
	 */
	public static void close(Connection conn) {
		// Callers close in the order result set, statement, connection.
		if (conn != null)
			try {
				conn.close();
				conn = null;
			}
			catch (SQLException e) {
				logger.warn("echec de la fermeture d'une connection");
				conn = null;
			}
			finally {
				conn = null;
			}
	}
	
}
