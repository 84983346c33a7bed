/*
 * Serializable holder for discovery filter settings: integer codes for gender, last login time,
 * age, job, purpose, register, authen and vip type, plus senior-filter and first-use flags. Single
 * setters change one field, while the two setData overloads replace a group of fields in one call.
 * authen starts at 1 and firstUse at true; every other field starts at 0 or false.
 */
package os.xiehou360.im.mei.data;

import java.io.Serializable;

public class DiscoveryFilterData implements Serializable
{

	/**
	 * A fixed serialVersionUID lets stored instances deserialize as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 3758584663243282631L;
	private boolean hasSeniorFilter, firstUse = true;
	private int age, job, purpose, register, gender, authen = 1, lastLoginTime,
			vipType;

	public int getGender()
	{
		return gender;
	}

	public void setGender(int gender)
	{
		this.gender = gender;
	}

	public int getLastLoginTime()
	{
		return lastLoginTime;
	}

	public void setLastLoginTime(int lastLoginTime)
	{
		this.lastLoginTime = lastLoginTime;
	}

	public boolean isHasSeniorFilter()
	{
		return hasSeniorFilter;
	}

	public void setHasSeniorFilter(boolean hasSeniorFilter)
	{
		this.hasSeniorFilter = hasSeniorFilter;
	}

	public int getAge()
	{
		return age;
	}

	public void setAge(int age)
	{
		this.age = age;
	}

	public int getJob()
	{
		return job;
	}

	public void setJob(int job)
	{
		this.job = job;
	}

	public int getPurpose()
	{
		return purpose;
	}

	public void setPurpose(int purpose)
	{
		this.purpose = purpose;
	}

	public int getAuthen()
	{
		return authen;
	}

	public void setAuthen(int authen)
	{
		this.authen = authen;
	}

	public int getVipType()
	{
		return vipType;
	}

	public void setVipType(int vipType)
	{
		this.vipType = vipType;
	}

	public int getRegister()
	{
		return register;
	}

	public void setRegister(int register)
	{
		this.register = register;
	}

	public boolean isFirstUse()
	{
		return firstUse;
	}

	public void setFirstUse(boolean firstUse)
	{
		this.firstUse = firstUse;
	}

	/**
	 * Overwrites seven fields at once; register, vipType and firstUse keep their current values.
	 */
	public void setData(int gender, int lastLoginTime,
			boolean hasSeniorFilter, int age, int job, int purpose, int authen)
	{
		this.gender = gender;
		this.lastLoginTime = lastLoginTime;
		this.hasSeniorFilter = hasSeniorFilter;
		this.age = age;
		this.job = job;
		this.purpose = purpose;
		this.authen = authen;
	}

	/**
	 * Sets only gender and login time and turns the senior filter off. Age, job, purpose and
	 * authen keep their old values, so they survive even though the flag now says the senior
	 * filter is off.
	 */
	public void setData(int gender, int lastLoginTime)
	{
		this.gender = gender;
		this.lastLoginTime = lastLoginTime;
		this.hasSeniorFilter = false;
	}

}
