/*
 * Bundles how a user is shown in a channel: colours for level, name, text and text background,
 * level, vip level, newbie and auth flags, a text-box style and its position. Several records here
 * use it as their user label.
 */
package os.xiehou360.im.mei.newincrease.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Colours here are long, while the channel entry's background colour is an int.
 */
public class ChannelLabelEntity implements Serializable{
//	lvColor	long	等级颜色
    private long lvColor;
	//nameColor	long	用户昵称颜色
    private long nameColor;
    //textBgColor	long	消息背景颜色
    private long textBgColor;
    //newbie	int	是否新人
    private int newbie;
    //vip	int	vip等级
    private int vip;
    //lv	int	用户等级
    private int lv;
    //textBox	int	文本框标签
    private int textBox;
    //textBoxPoint	[int]	显示文本框的坐标位置，分别是左x，上y，右x，下y
    private List<Integer> textBoxPoint;
    //auth	int	是否认证
    private int auth;
    //textColor	long	文本颜色
    private long textColor;
    public long getLvColor() {
		return lvColor;
	}
	public void setLvColor(long lvColor) {
		this.lvColor = lvColor;
	}
	public long getNameColor() {
		return nameColor;
	}
	public void setNameColor(long nameColor) {
		this.nameColor = nameColor;
	}
	public long getTextBgColor() {
		return textBgColor;
	}
	public void setTextBgColor(long textBgColor) {
		this.textBgColor = textBgColor;
	}
	/**
	 * newbie is an int rather than a boolean; any value is stored, and its meaning is left to
	 * readers.
	 */
	public int getNewbie() {
		return newbie;
	}
	public void setNewbie(int newbie) {
		this.newbie = newbie;
	}
	public int getVip() {
		return vip;
	}
	public void setVip(int vip) {
		this.vip = vip;
	}
	public int getLv() {
		return lv;
	}
	public void setLv(int lv) {
		this.lv = lv;
	}
	public int getTextBox() {
		return textBox;
	}
	public void setTextBox(int textBox) {
		this.textBox = textBox;
	}
	/**
	 * The list is meant to hold four values in left, top, right, bottom order, but the class
	 * neither checks its size nor copies it, so a shorter or longer list reaches readers
	 * unchanged.
	 */
	public List<Integer> getTextBoxPoint() {
		return textBoxPoint;
	}
	public void setTextBoxPoint(List<Integer> textBoxPoint) {
		this.textBoxPoint = textBoxPoint;
	}
	public int getAuth() {
		return auth;
	}
	public void setAuth(int auth) {
		this.auth = auth;
	}
	public long getTextColor() {
		return textColor;
	}
	public void setTextColor(long textColor) {
		this.textColor = textColor;
	}
}
