/*
 * Holds display settings: one icon URL string and ten int fields. The existing comments mark
 * lianlianShuo and gameCenter as switches for whether something is shown. The other int fields use
 * the same int form, but nothing here fixes which values they take. Every int reads 0 until it is
 * set.
 */
package os.xiehou360.im.mei.newincrease.entity.main;

import java.io.Serializable;

public class FindUIConfigEntity implements Serializable {

	/**
	 * cat 的 icon url
	 */
	private String catUrl;

	/**
	 * 恋恋说是否显示
	 */
	private int lianlianShuo;

	/**
	 * 游戏中心是否显示
	 */
	private int gameCenter;

	/**
	 * A plain int like the fields above; the setter accepts any value without a range check.
	 */
	private int love;

	private int mora;

	private int mentor;

	/**
	 * Separate from catUrl: this field is an int, while catUrl holds the icon URL string.
	 */
	private int cat;

	private int tree;

	private int god;

	private int live;

	private int makeFriends;

	public String getCatUrl() {
		return catUrl;
	}

	public void setCatUrl(String catUrl) {
		this.catUrl = catUrl;
	}

	public int getLianlianShuo() {
		return lianlianShuo;
	}

	public void setLianlianShuo(int lianlianShuo) {
		this.lianlianShuo = lianlianShuo;
	}

	public int getGameCenter() {
		return gameCenter;
	}

	public void setGameCenter(int gameCenter) {
		this.gameCenter = gameCenter;
	}

	public int getLove() {
		return love;
	}

	public void setLove(int love) {
		this.love = love;
	}

	public int getMora() {
		return mora;
	}

	public void setMora(int mora) {
		this.mora = mora;
	}

	public int getMentor() {
		return mentor;
	}

	public void setMentor(int mentor) {
		this.mentor = mentor;
	}

	public int getCat() {
		return cat;
	}

	public void setCat(int cat) {
		this.cat = cat;
	}

	public int getTree() {
		return tree;
	}

	public void setTree(int tree) {
		this.tree = tree;
	}

	public int getGod() {
		return god;
	}

	public void setGod(int god) {
		this.god = god;
	}

	public int getLive() {
		return live;
	}

	public void setLive(int live) {
		this.live = live;
	}

	public int getMakeFriends() {
		return makeFriends;
	}

	public void setMakeFriends(int makeFriends) {
		this.makeFriends = makeFriends;
	}

}
