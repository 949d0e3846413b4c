package svc.webService.beans;

import java.io.Serializable;
import java.util.Calendar;

/*
 * 
 *  Bean that serves as data container for the AC
 */
public class WS_AC implements Serializable {

	private String svcId;
	private String subjectDn;
	private String serialNumber;
	private Calendar notBefore;
	private Calendar notAfter;
	private byte[] certContent;
	
	
	/**
	 * @return the svcId
	 */
	public String getSvcId() {
		return svcId;
	}
	/**
	 * @param svcId the svcId to set
	 */
	public void setSvcId(String svcId) {
		this.svcId = svcId;
	}
	/**
	 * @return the subjectDn
	 */
	public String getSubjectDn() {
		return subjectDn;
	}
	/**
	 * @param subjectDn the subjectDn to set
	 */
	public void setSubjectDn(String subjectDn) {
		this.subjectDn = subjectDn;
	}
	/**
	 * @return the serialNumber
	 */
	public String getSerialNumber() {
		return serialNumber;
	}
	/**
	 * @param serialNumber the serialNumber to set
	 */
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	public Calendar getNotBefore() {
		return notBefore;
	}
	public void setNotBefore(Calendar notBefore) {
		this.notBefore = notBefore;
	}
	public Calendar getNotAfter() {
		return notAfter;
	}
	public void setNotAfter(Calendar notAfter) {
		this.notAfter = notAfter;
	}
	/**
	 * @return the certContent
	 */
	public byte[] getCertContent() {
		return certContent;
	}
	/**
	 * @param certContent the certContent to set
	 */
	public void setCertContent(byte[] certContent) {
		this.certContent = certContent;
	}
}
