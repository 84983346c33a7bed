/*
 * Converts a store listing reply into TreeProp objects: each item in "result" is read into a
 * temporary TreeStore, turned into a store prop by toTreeProp, and the props are then sorted by
 * index. analyse returns a one-element outer list holding them, or null for null input, a false
 * "state" or a JSON error.
 */
package com.cn.nortenex.andengine.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TreeStore implements Serializable {

	private static final long serialVersionUID = -8096424089825134389L;

	private String imageUrl;
	private String name;
	private int count;
	private int type;
	private int index;

	public String getImageUrl() {
		return this.imageUrl;
	}

	public String getName() {
		return this.name;
	}

	public ArrayList<ArrayList<TreeProp>> analyse(JSONObject obj) {
		ArrayList<ArrayList<TreeProp>> list = null;
		try {

			if (obj == null) {
				list = null;
				Log.e("alien", "数据为空");
			} else {
				// getBoolean throws when "state" is absent or not a boolean, and the catch turns
				// that into null.
				if (obj.getBoolean("state")) {
					JSONArray items = obj.getJSONArray("result");

					ArrayList<TreeProp> models = new ArrayList<TreeProp>();
					for (int i = 0; i < items.length(); i++) {

						JSONObject temp = items.getJSONObject(i);

						TreeStore model = new TreeStore();

						// The image URL is the fixed prefix, then the "image" value, then ".png".
						model.imageUrl = "http://static.app.example/pic/tree/"
								+ temp.optString("image") + ".png";
						model.name = temp.optString("name");
						model.count = temp.optInt("count");
						model.index = temp.optInt("index");
						model.type = temp.optInt("type");

						TreeProp tempData = model.toTreeProp();

						models.add(tempData);
					}
					Collections.sort(models);

					list = new ArrayList<ArrayList<TreeProp>>();

					list.add(models);
				} else {
					list = null;
					Log.e("alien", "没有状态state");
				}
			}
		} catch (JSONException e) {
			Log.e("alien", e.toString());
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * Copies image, name, count, type and index into a new TreeProp marked as a store prop, with
	 * count carried as text in price.
	 */
	public TreeProp toTreeProp() {
		TreeProp prop = new TreeProp();

		return prop.fromTreeStore(this.imageUrl, this.name, this.count,
				this.type, this.index);
	}
}
