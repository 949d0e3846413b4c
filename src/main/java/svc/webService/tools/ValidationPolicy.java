package svc.webService.tools;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Each instance reads its parameters from the database when it is constructed. The flag fields
 * start as "" and hold whatever the setters give them, including null.
 */
public class ValidationPolicy implements Serializable{
	private String idvp;
	private int version;
	private String name;
	private String isvalid;
	private String isactive;
	private String vercer;
	private String valrev;
	private String vercac;
	private String sigrep;
	

	private Hashtable polParams;
		
	public ValidationPolicy(String id, int version){
		this.idvp = id;
		this.version = version;
		name = "";
		isvalid = "";
		isactive = "";
		vercer = "";
		valrev = "";
		vercac = "";
		sigrep = "";

		// Constructing a policy opens its own JDBC connection, so construction needs database
		// access.
		setPolParams();
		
	}
	
	/**
	 * Rows are keyed by parameter name. A duplicate name keeps the value of the last row read. On
	 * SQLException the error is logged and the table keeps only the rows read so far, possibly
	 * none.
	 */
	private void setPolParams(){
		// extraction de la table de hashage des parametres de la politique de 
		// validation en bdd

		polParams = new Hashtable(10);
		ResultSet rs = null;
		Connection conn = null;
		PreparedStatement sgbdStmt = null;
		try {
			conn = WSDBSource.getJdbcConnection();
			sgbdStmt =
				conn.prepareStatement(
					"select paramname, paramvalue from polparam, refparam where polparam.paramid = refparam.paramid and idvp = ? AND polparam.version = ? ");
			
			sgbdStmt.setString(1, idvp);
			sgbdStmt.setInt(2, version);
			rs = sgbdStmt.executeQuery();
			while (rs.next()) {
				// JDBC column labels are case-insensitive, so "paramName" matches the selected
				// "paramname".
				String name = rs.getString("paramName");
				String value = rs.getString("paramValue");
				// Hashtable rejects null values, so a null parameter value is stored as "".
				if (value == null)
					value = "";
				polParams.put(name, value);

			}
		}
		catch (SQLException sqle) {
			Logger.getLogger(getClass()).error("unable to set PolParams hashtable", sqle);
		} finally {

			WSDBSource.close(rs);
			WSDBSource.close(sgbdStmt);
			WSDBSource.close(conn);

		}
	 
		
	}
	
	public String getIdvp() {
		return idvp;
	}

	public String getIsactive() {
		return isactive;
	}

	public String getIsvalid() {
		return isvalid;
	}

	public String getName() {
		return name;
	}


	public String getSigrep() {
		return sigrep;
	}

	public String getValrev() {
		return valrev;
	}

	public String getVercac() {
		return vercac;
	}

	public String getVercer() {
		return vercer;
	}

	public int getVersion() {
		return version;
	}

	public void setIdvp(String string) {
		idvp = string;
	}

	public void setIsactive(String string) {
		isactive = string;
	}

	public void setIsvalid(String string) {
		isvalid = string;
	}

	public void setName(String string) {
		name = string;
	}


	public void setSigrep(String string) {
		sigrep = string;
	}

	public void setValrev(String string) {
		valrev = string;
	}

	public void setVercac(String string) {
		vercac = string;
	}

	public void setVercer(String string) {
		vercer = string;
	}

	public void setVersion(int version) {
		this.version = version;
	}
	
	/**
	 * On recupere le boolean correspondat au fait de savoir si une validation
	 * est active ou non
	 * 
	 * @param isActivated C'est le boolean conver en String
	 * 
	 * @return Si l'activation est vrai ou faux
	 */
	private boolean ConvertToBool(String isActivated)
	{
		// Only "Y" in any case is true. Anything else, including null or "", is false.
		return ("Y".equalsIgnoreCase(isActivated)?true:false);
	}
	
	/**
	 * On recuper si la validation des certificats clients est active
	 * 
	 * @return true si acitvee
	 */
	public boolean isVercacActivated()
	{
		return ConvertToBool(vercac);
	}
	
	/**
	 * On recuper si la validation des certificats est active
	 * 
	 * @return true si acitvee
	 */
	public boolean isVercerActivated()
	{
		return ConvertToBool(vercer);
	}
	
	/**
	 * On recuper si la validation des crl des certificats clients est active
	 * 
	 * @return true si acitvee
	 */
	public boolean isValrevActivated()
	{
		return ConvertToBool(valrev);
	}
	
	/**
	 * On recuper si la validation de la signature est active
	 * 
	 * @return true si acitvee
	 */
	public boolean isSigrepActivated()
	{
		return ConvertToBool(sigrep);
	}

	/**
	 * Obtenir la table de hashage contenant les paramètres de la politique de 
	 * validation
	 * 
	 * @return Les parametres 
	 */
	public Hashtable getPolParams() {
		return polParams;
	}
	
	/**
	 * Returns "" for a missing parameter as well as for one stored empty, so callers cannot tell
	 * the two apart.
	 */
	public String getPolParam(String paramName){
		String result = (String)polParams.get(paramName);
		if (result == null) result = "";
		return result;
	}
	
	/**
	 * Convertir en chaine les infos sur la politique de valisation
	 * 
	 * @return String Etat de la politique de validation
	 */
	public String toString(){
		// The params line uses Hashtable's own format, for example "{a=1, b=2}".
		String toReturn = "";

		toReturn+= "idvp=" +idvp +"\n";
		toReturn+= "version=" +version +"\n";
		toReturn+= "name=" +name +"\n";
		toReturn+= "isvalid=" +isvalid +"\n";
		toReturn+= "isactive=" +isactive +"\n";
		toReturn+= "vercer=" +vercer +"\n";
		toReturn+= "valrev=" +valrev +"\n";
		toReturn+= "vercac=" +vercac +"\n";
		toReturn+= "sigrep=" +sigrep +"\n";
		toReturn+= "params=" +polParams;

		return toReturn;
	}
	
	
	
}
