/*
 * Serializable response bean holding one certificate-validation string, set by a constructor or
 * the setter and read by getCertvalidationValue.
 */
package svc.webService.beans;

import java.io.Serializable;

public class ValidationResponse implements Serializable{
	private static final long serialVersionUID = 8500774210745026418L;
	private String certvalidation;
	
	/**
	 * Starts the value as an empty string, so the getter returns non-null until null is set.
	 */
	public ValidationResponse() {
		super();
		this.certvalidation = "";
	}

	public ValidationResponse(String certvalidation) {
		super();
		this.certvalidation = certvalidation;
	}

	/**
	 * @return the certvalidation
	 */
	public String getCertvalidationValue() {
		return certvalidation;
	}

	/**
	 * @param certvalidation the certvalidation to set
	 */
	public void setCertvalidationValue(String certvalidation) {
		this.certvalidation = certvalidation;
	}
	
	
	
}
