package svc.webService.beans;

import java.io.Serializable;

/**
 * Same shape as VPCACPListResponse, without dnAC.
 */
public class VPCPListResponse implements Serializable {

	private static final long serialVersionUID = 3520486296281826291L;

	private String pvOid;
	private String pcOid;
	
	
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
	 * The result begins with a newline, and null fields print as "null".
	 */
	public String toString(){
		String str ="";
		str += "\npvOid = " + pvOid;
		str += "\npcOid  = " + pcOid;
		
		return str; 
	}
}
