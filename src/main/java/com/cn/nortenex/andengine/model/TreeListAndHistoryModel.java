/*
 * Turns a server JSON reply into a list of tree entries of two shapes that share one class:
 * history records, recognised by a "text" key, and tree records holding one or two owners plus
 * level, growth, health and fruit counts. analyse builds fresh instances from the "result" array
 * and may sort them with compareTo, whose ordering depends on each instance's isHistory flag.
 * Callers get null instead of a list when the input is null or the array can't be read.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TreeListAndHistoryModel implements Serializable, Comparable<TreeListAndHistoryModel> {
	private static final long serialVersionUID = -7534001337461171534L;

	private int index;
	private String info;
	private String date;

	private int idA;
	private int idB;

	private String nameA;
	private String nameB;

	private String imageUrlA;
	private String imageUrlB;
	private int level;
	private int growth;
	private int health;
	private int fruitNowNum;

	/**
	 * Set true in analyse only when idB is non-zero, so a "wid" of 0 or a missing key leaves a
	 * single-owner record.
	 */
	private boolean isTwoPeople = false;
	/**
	 * True only for instances that analyse built from an item carrying "text"; such instances sort
	 * by date, all others by index.
	 */
	private boolean isHistory = false;

	public boolean getIsHistory() {
		return this.isHistory;
	}
	public String getDate() {
		return this.date;
	}
	
	public int getFruitNowNum() {   //果子数量
		return this.fruitNowNum;
	}

	public boolean getIsTwoPeople() {
		return this.isTwoPeople;
	}

	public int getGrowth() {     //成长值
		return this.growth;
	}

	public int getHealth() {  //健康值
		return this.health;
	}

	public int getIdA() {   //A用户id
		return this.idA;
	}

	public int getIdB() {
		return this.idB;
	}

	public String getImageUrlA() {
		return this.imageUrlA;
	}

	public String getImageUrlB() {
		return this.imageUrlB;
	}

	

	public int getIndex() {
		return this.index;
	}

	public String getInfo() {
		return this.info;
	}

	public int getLevel() {
		return this.level;
	}

	public String getNameA() {
		return this.nameA;
	}
	public String getNameB() {
		return this.nameB;
	}

	
	/**
	 * Each item fills a new instance, so the receiver only serves as the entry point; info and
	 * date are read for both shapes and come back as empty strings when absent.
	 */
	public List<TreeListAndHistoryModel> analyse(JSONObject obj) {
		List<TreeListAndHistoryModel> models = new ArrayList<TreeListAndHistoryModel>();
		if (obj == null) {
			models = null;
		} else {
			try {
				// getJSONArray throws a JSONException when "result" is absent or not an array,
				// and the catch below then gives null.
				JSONArray items = obj.getJSONArray("result");

				for (int i = 0; i < items.length(); i++) {
					JSONObject tempJson = items.getJSONObject(i);

					TreeListAndHistoryModel model = new TreeListAndHistoryModel();

					model.info = tempJson.optString("text");
					model.date = tempJson.optString("time");
					// The presence of "text", not its value, chooses the branch, so an item with
					// "text": "" is still a history record.
					if (tempJson.has("text")) {
						model.nameA = tempJson.optString("name");
						model.imageUrlA = tempJson.optString("head");
						model.idA = tempJson.optInt("uid");
						model.isHistory = true;
						models.add(model);
					} else {
						model.index = tempJson.optInt("id");
						model.idA = tempJson.optInt("hid");
						model.nameA = tempJson.optString("hName");
						model.imageUrlA = tempJson.optString("hHead");
						model.idB = tempJson.optInt("wid");

						if (model.idB != 0) {
							model.isTwoPeople = true;
						}

						model.nameB = tempJson.optString("wName");
						model.imageUrlB = tempJson.optString("wHead");

						model.level = tempJson.optInt("level");
						model.growth = tempJson.optInt("growth");
						model.health = tempJson.optInt("health");
						model.fruitNowNum = tempJson.optInt("fruitNowNum");
						models.add(model);
					}
				}
				// The check reads the flag of the instance analyse runs on, not of the parsed
				// items, so an instance whose own isHistory is false returns the items in server
				// order.
				if(isHistory)
				{
					Collections.sort(models);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				models = null;
			}

		}
		return models;
	}

	@Override
	public int compareTo(TreeListAndHistoryModel another) {
		if(isHistory)
		{
			// Dates compare as strings in reverse, so the larger string comes first: with "10:05"
			// here and "09:30" there, "09:30".compareTo("10:05") is negative and this entry sorts
			// ahead.
			return another.getDate().compareTo(date);
		}
		else{
			// Ascending by index: 3 against 5 gives -2, so index 3 comes first.
			return index - another.getIndex();			
		}

	}

}
