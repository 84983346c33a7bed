/*
 * Describes one cost option with a code, an amount and a cost type. It also turns a named JSON
 * array into a list of such options.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MorraCost implements Serializable {
	private static final long serialVersionUID = 1L;
	private int costType;
	private int cost;
	private int code;

	public int getCostType() {
		return costType;
	}

	public void setCostType(int costType) {
		this.costType = costType;
	}

	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * 解析key对应的花费列表
	 */
	public List<MorraCost> decodeList(JSONObject json, String key) {
		// The result is always a new list, never null, and the receiver's own fields are neither
		// read nor changed.
		List<MorraCost> list = new ArrayList<MorraCost>();
		// A null object, or a key that is absent or not an array, ends in the early empty return.
		JSONArray array = json == null ? null : json.optJSONArray(key);
		if (array == null)
			return list;
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			// Entries that are not JSON objects are skipped, so the list can be shorter than the
			// array: [obj, 5, obj] gives two costs.
			if (item == null)
				continue;
			MorraCost cost = new MorraCost();
			cost.setCode(item.optInt("code"));
			cost.setCost(item.optInt("cost"));
			cost.setCostType(item.optInt("costType"));
			list.add(cost);
		}
		return list;
	}

}
