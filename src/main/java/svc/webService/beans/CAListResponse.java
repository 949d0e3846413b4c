/*
 * Serializable response bean that carries an array of WS_AC entries, production and last-update
 * dates and a pvOid string, all reached through plain getters and setters.
 */
package svc.webService.beans;

import java.io.Serializable;
import java.util.Calendar;

public class CAListResponse implements Serializable{

		private WS_AC[] ACs; 
		private Calendar productionDate ; 
		private Calendar lastUpdateDate;
		private String pvOid;
		
		
		public WS_AC[] getACs() {
			return ACs;
		}
		public void setACs(WS_AC[] acs) {
			this.ACs = acs;
		}
		
		/**
		 * @param index
		 * @return the WS_AC at the location specified by index
		 */
		public WS_AC getACs(int index) {
			return ACs[index]; 
		}
		/**
		 * Writes into the array already passed to setACs(WS_AC[]), so that array must exist and
		 * the index must lie inside it; the array is never grown.
		 */
		public void setACs(int index, WS_AC ac){
			this.ACs[index] = ac; 
		}
		public Calendar getLastUpdateDate() {
			return lastUpdateDate;
		}
		public void setLastUpdateDate(Calendar lastUpdateDate) {
			this.lastUpdateDate = lastUpdateDate;
		}
		
		public Calendar getProductionDate() {
			return productionDate;
		}
		public void setProductionDate(Calendar productionDate) {
			this.productionDate = productionDate;
		}
		public String getPvOid() {
			return pvOid;
		}
		public void setPvOid(String pvOid) {
			this.pvOid = pvOid;
		}
		/**
		 * Builds multi-line text by dereferencing ACs, lastUpdateDate and pvOid, so each must be
		 * non-null when this is called.
		 */
		public String toString() {
			String str = "" ;
			str += "ACs = " + ACs.toString() + "\n\n"; 
			str += "\nproductionDate = " + "[productionDate]"; 
			str += "\nlastUpdateDate = " + lastUpdateDate.toString();
			str += "\npvOid  = " + pvOid.toString();
			
			return str;
					
		}

}
