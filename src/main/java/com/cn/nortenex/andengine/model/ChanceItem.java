/*
 * A serializable wrapper for a single int code, which parse reads from the "code" key. The code
 * becomes 0 when the key is absent and stays unchanged on null input.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ChanceItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private int code;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void parse(JSONObject json) {
		if (json == null)
			return;
		code = json.optInt("code");
	}

}
