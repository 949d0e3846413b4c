package svc.webService.beans;

import java.io.Serializable;

/*
 * 
 *  Bean that serves as data container for the PC
 */
public class WS_PC implements Serializable {

	private String oidPC;
	private String categorie;
	private int niveau;
	private String service;
	private String type;
	
	
	/**
	 * @return the oidPC
	 */
	public String getOidPC() {
		return oidPC;
	}
	/**
	 * @param oidPC the oidPC to set
	 */
	public void setOidPC(String oidPC) {
		this.oidPC = oidPC;
	}
	public String getCategorie() {
		return categorie;
	}
	public void setCategorie(String categorie) {
		this.categorie = categorie;
	}
	public int getNiveau() {
		return niveau;
	}
	public void setNiveau(int niveau) {
		this.niveau = niveau;
	}
	public String getService() {
		return service;
	}
	public void setService(String service) {
		this.service = service;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
