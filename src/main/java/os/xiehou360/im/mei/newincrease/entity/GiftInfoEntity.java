/*
 * Describes one gift: ids, name, icon, type codes, price and currency type, count, button count,
 * coin amount and the charm and marry values it adds. All fields are stored exactly as set, and
 * the class computes nothing from them.
 */
package os.xiehou360.im.mei.newincrease.entity;

import java.io.Serializable;

public class GiftInfoEntity implements Serializable{
	//loopId	int	轮播id
    private int loopId;
	/**
	 * icon is kept as a plain string; nothing here checks its form.
	 */
	private String icon;
    //giftType	int	礼物id
    private int giftType;
    //gifType	int	礼物类型 对应礼物的gifttype
    private int gifType;
    //glamour	int	数值(魅力值/热度值)
    private int glamour;
    //marryValue	int	情投值
    private int marryValue;
    //price	int	礼物价格
    private int price;
    //costType	int	货币类型
    private int costType;
    //giftNum	int	礼物数量
    private int giftNum;
    //name	String	礼物名称
    private String name;
    //gifType2	int	礼物类型
    private int gifType2;
    //btnNum	int	按钮数量
    private int btnNum;
    //coin	int	价格
    private int coin;
    
	public int getLoopId() {
		return loopId;
	}
	public void setLoopId(int loopId) {
		this.loopId = loopId;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	/**
	 * giftType and gifType have near-identical names but are separate fields: the comments give
	 * giftType as the gift id and gifType as the type code, and gifType2 is a third type field, so
	 * take care to call the right accessor.
	 */
	public int getGiftType() {
		return giftType;
	}
	public void setGiftType(int giftType) {
		this.giftType = giftType;
	}
	public int getGifType() {
		return gifType;
	}
	public void setGifType(int gifType) {
		this.gifType = gifType;
	}
	public int getGlamour() {
		return glamour;
	}
	public void setGlamour(int glamour) {
		this.glamour = glamour;
	}
	public int getMarryValue() {
		return marryValue;
	}
	public void setMarryValue(int marryValue) {
		this.marryValue = marryValue;
	}
	/**
	 * price and coin are separate ints; nothing keeps them equal or multiplies either by giftNum,
	 * so a caller works out any total itself, for example price 10 times giftNum 3 gives 30.
	 */
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public int getCostType() {
		return costType;
	}
	public void setCostType(int costType) {
		this.costType = costType;
	}
	public int getGiftNum() {
		return giftNum;
	}
	public void setGiftNum(int giftNum) {
		this.giftNum = giftNum;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getGifType2() {
		return gifType2;
	}
	public void setGifType2(int gifType2) {
		this.gifType2 = gifType2;
	}
	/**
	 * btnNum is stored as given; a zero or negative value is not rejected.
	 */
	public int getBtnNum() {
		return btnNum;
	}
	public void setBtnNum(int btnNum) {
		this.btnNum = btnNum;
	}
	public int getCoin() {
		return coin;
	}
	public void setCoin(int coin) {
		this.coin = coin;
	}
}
