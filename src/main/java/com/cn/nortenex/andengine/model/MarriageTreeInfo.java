package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MarriageTreeInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public void parsingInof(JSONObject json) {
		if (json == null)
			return;
	}

}
