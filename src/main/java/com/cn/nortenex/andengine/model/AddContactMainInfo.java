/*
 * Serializable type whose decode accepts a JSON object, keeps nothing from it, and returns early
 * on null.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class AddContactMainInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public void decode(JSONObject json) {
		if (json == null)
			return;
	}

}
