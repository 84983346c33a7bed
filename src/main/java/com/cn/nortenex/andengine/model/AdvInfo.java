/*
 * Serializable type whose paresingInfo accepts a JSON object, keeps nothing from it, and returns
 * early on null.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class AdvInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public void paresingInfo(JSONObject json) {
		if (json == null)
			return;
	}

}
