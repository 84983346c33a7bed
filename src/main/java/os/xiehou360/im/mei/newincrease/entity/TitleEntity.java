/*
 * Groups two parallel sets of level, name and color fields, one with the prefix r and one with the
 * prefix g, plus a titleType value, behind plain getters and setters with no checks.
 */
package os.xiehou360.im.mei.newincrease.entity;

import java.io.Serializable;

public class TitleEntity implements Serializable {

	private int rlevel;

	private String rname;

	private int rcolor;

	private int glevel;

	private String gname;

	private int gcolor;

	/**
	 * An unset titleType reads 0, the int default, so a stored 0 looks the same as a value that
	 * was never set.
	 */
	private int titleType;

	public int getRlevel() {
		return rlevel;
	}

	public void setRlevel(int rlevel) {
		this.rlevel = rlevel;
	}

	public String getRname() {
		return rname;
	}

	public void setRname(String rname) {
		this.rname = rname;
	}

	public int getRcolor() {
		return rcolor;
	}

	public void setRcolor(int rcolor) {
		this.rcolor = rcolor;
	}

	public int getGlevel() {
		return glevel;
	}

	public void setGlevel(int glevel) {
		this.glevel = glevel;
	}

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public int getGcolor() {
		return gcolor;
	}

	public void setGcolor(int gcolor) {
		this.gcolor = gcolor;
	}

	public int getTitleType() {
		return titleType;
	}

	public void setTitleType(int titleType) {
		this.titleType = titleType;
	}

}
