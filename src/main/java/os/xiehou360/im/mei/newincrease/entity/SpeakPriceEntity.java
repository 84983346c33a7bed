/*
 * Carries three price values, broadcast, normal and barrage, as strings; nothing here parses or
 * checks them, so each getter returns exactly what was set, or null.
 */
package os.xiehou360.im.mei.newincrease.entity;

import java.io.Serializable;

public class SpeakPriceEntity implements Serializable {

	private String broadcast;

	private String normal;

	private String barrage;

	public String getBroadcast() {
		return broadcast;
	}

	public void setBroadcast(String broadcast) {
		this.broadcast = broadcast;
	}

	public String getNormal() {
		return normal;
	}

	public void setNormal(String normal) {
		this.normal = normal;
	}

	public String getBarrage() {
		return barrage;
	}

	public void setBarrage(String barrage) {
		this.barrage = barrage;
	}

}
