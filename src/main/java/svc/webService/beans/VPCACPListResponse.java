package svc.webService.beans;

import java.io.Serializable;

/**
 * Serializable bean holding pvOid, pcOid and dnAC as plain strings.
 */
public class VPCACPListResponse implements Serializable {

	private static final long serialVersionUID = 8500774210745026418L;
	private String pvOid;
	private String pcOid;
	private String dnAC;
	
	
	/**
	 * @return the pvOid
	 */
	public String getPvOid() {
		return pvOid;
	}
	/**
	 * @param pvOid the pvOid to set
	 */
	public void setPvOid(String pvOid) {
		this.pvOid = pvOid;
	}
	/**
	 * @return the pcOid
	 */
	public String getPcOid() {
		return pcOid;
	}
	/**
	 * @param pcOid the pcOid to set
	 */
	public void setPcOid(String pcOid) {
		this.pcOid = pcOid;
	}
	/**
	 * Every field starts on a new line, so the result begins with a newline. Null fields print as
	 * "null".
	 */
	public String toString(){
		String str ="";
		str += "\npvOid = " + pvOid;
		str += "\npcOid  = " + pcOid;
		str += "\ndnAC  = " + dnAC;
		return str; 
	}

	/**
	 * @return the dnAC
	 */
	public String getDnAC() {
		return dnAC;
	}
	/**
	 * @param dnAC the dnAC to set
	 */
	public void setDnAC(String dnAC) {
		this.dnAC = dnAC;
	}
}
