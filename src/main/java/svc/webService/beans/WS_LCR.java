package svc.webService.beans;

import java.io.Serializable;
import java.util.Calendar;

/*
 * 
 *  Bean that serves as data container for the LCR
 */
public class WS_LCR implements Serializable {

	private int svcAcId; 
	private String acDn;
	/**
	 * The getter and setter hand over this array reference itself, so a caller's later changes to
	 * it show here.
	 */
	private byte[] lcrContent; 
	private Calendar thisupdate;
	private String fileName;
	
	
	/**
	 * @return the acDn
	 */
	public String getAcDn() {
		return acDn;
	}
	/**
	 * @param acDn the acDn to set
	 */
	public void setAcDn(String acDn) {
		this.acDn = acDn;
	}
	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}
	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	/**
	 * @return the lcrContent
	 */
	public byte[] getLcrContent() {
		return lcrContent;
	}
	/**
	 * @param lcrContent the lcrContent to set
	 */
	public void setLcrContent(byte[] lcrContent) {
		this.lcrContent = lcrContent;
	}
	/**
	 * @return the svcAcId
	 */
	public int getSvcAcId() {
		return svcAcId;
	}
	/**
	 * @param svcAcId the svcAcId to set
	 */
	public void setSvcAcId(int svcAcId) {
		this.svcAcId = svcAcId;
	}
	public Calendar getThisupdate() {
		return thisupdate;
	}
	public void setThisupdate(Calendar thisupdate) {
		this.thisupdate = thisupdate;
	}
	public String toString() {
		String str ="";
		str+= "\nsvcAcId=" + svcAcId ;
		str+= "\nacDn=" + acDn;
		// Only the length of the content is printed, never the bytes. Null content is reported as
		// length 0.
		if(lcrContent == null)
			str+= "\nlcrContentLength=" + 0;
		else
			str+= "\nlcrContentLength=" + lcrContent.length;
		// A Calendar prints through its own toString; null prints "null".
		str+= "\nthisupdate=" + thisupdate;
		str+= "\nfileName=" + fileName;
		return str;
	}
	
	

}
