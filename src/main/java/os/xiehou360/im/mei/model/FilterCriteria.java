/*
 * Serializable holder of eight int filter settings, each with a plain getter and setter and no
 * checks, so any int is stored as given and an unset field reads 0.
 */
package os.xiehou360.im.mei.model;

import java.io.Serializable;

public class FilterCriteria implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable after fields are added or removed,
	 * as long as the field types stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int age;
	private int job;
	private int purpose;
	private int gender;
	private int lastLogin;
	private int register;
	private int auth;
	private int level;

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getJob() {
		return job;
	}

	public void setJob(int job) {
		this.job = job;
	}

	public int getPurpose() {
		return purpose;
	}

	public void setPurpose(int purpose) {
		this.purpose = purpose;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getLastLogin() {
		return lastLogin;
	}

	public void setLastLogin(int lastLogin) {
		this.lastLogin = lastLogin;
	}

	public int getRegister() {
		return register;
	}

	public void setRegister(int register) {
		this.register = register;
	}

	public int getAuth() {
		return auth;
	}

	public void setAuth(int auth) {
		this.auth = auth;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

}
