/*
 * Serializable holder for one place entry: its own code, its name and the code of the province it
 * belongs to, set and read only through plain getters and setters.
 */
package os.xiehou360.im.mei.domain;

import java.io.Serializable;

public class ProvinceCityInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int code;
	private String name;
	private int provinceCode;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(int provinceCode) {
		this.provinceCode = provinceCode;
	}

}
