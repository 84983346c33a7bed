/*
 * Serializable record of four strings for one country entry; each getter and setter reads or
 * writes its field directly, with no checks or defaults, so unset fields stay null.
 */
package os.xiehou360.im.mei.domain;

import java.io.Serializable;

public class CountryCodeInfo implements Serializable {
	private String pingYin;
	private String firstName;
	private String totalName;
	private String Countrycode;

	public String getPingYin() {
		return pingYin;
	}

	public void setPingYin(String pingYin) {
		this.pingYin = pingYin;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getTotalName() {
		return totalName;
	}

	public void setTotalName(String totalName) {
		this.totalName = totalName;
	}

	public String getCountrycode() {
		return Countrycode;
	}

	/**
	 * Assigns the capitalised field Countrycode, which the lower-case parameter name does not
	 * shadow.
	 */
	public void setCountrycode(String countrycode) {
		Countrycode = countrycode;
	}

}
