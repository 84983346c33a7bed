/*
 * Holds a list of further LoginAwardInfo items. Neither parse method reads from its JSONObject, so
 * the list changes only through setList and starts as null.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class LoginAwardInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<LoginAwardInfo> list;

	public List<LoginAwardInfo> getList() {
		return list;
	}

	public void setList(List<LoginAwardInfo> list) {
		this.list = list;
	}

	public void parseAwardInfo(JSONObject json) {
		if (json == null)
			return;
	}

	public void parseAwardDetail(JSONObject json) {
		if (json == null)
			return;
	}

}
