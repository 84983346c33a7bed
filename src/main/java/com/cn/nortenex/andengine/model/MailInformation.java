/*
 * Describes one contact that can be matched against a search string and sorted, optionally linked
 * to an app account with its own name, uid, head image and relation value. matchThisPerson builds
 * cached search keys on first use, each a name followed by MyTool.getPingYin of it. It then tests
 * the phone, the name and the account name in turn. decode builds account-linked entries from a
 * server reply, and compareTo sorts those entries after plain contacts in ascending order.
 */
package com.cn.nortenex.andengine.model;

import com.cn.nortenex.andengine.factory.ISearch;
import com.cn.nortenex.andengine.factory.MyTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailInformation implements Serializable ,ISearch, Comparable<MailInformation>{

	private static final long serialVersionUID = -8517752546950944287L;
	public String name;
	public String lianaiName;
	public String phoneNum;
	public String imageUrl;
	public String uid;
	public Long contact;
	public boolean hasPhoto;
	public boolean isSelect = false;
	public String nameForSearch;
	public String lianainameForSearch;
	public boolean isLianaiUser = false;
	public int relation = 0;

	public int matchThisPerson(String searchStr) {
		if (searchStr == null)
			return 0;
		// Keys are built once and cached; a name changed later keeps its old key until the key is
		// reset to null.
		if (nameForSearch == null)
			setNameForSearch();
		if (lianainameForSearch == null) {
			setLianaiNameForSearch();
		}
		searchStr = searchStr.toLowerCase();
		// Order decides the code: text found in both the phone number and the name returns 1, not
		// 2.
		if (phoneNum.contains(searchStr))
			return 1;
		if (nameForSearch.contains(searchStr))
			return 2;
		if (lianainameForSearch.contains(searchStr)) {
			return 3;
		}
		return 0;
	}

	private void setNameForSearch() {
		if (name == null) {
			// A null name is also replaced by an empty string.
			name = nameForSearch = "";
		} else
			nameForSearch = name + MyTool.getPingYin(name);

	}

	private void setLianaiNameForSearch() {
		if (lianaiName == null) {
			lianaiName = lianainameForSearch = "";
		} else {
			lianainameForSearch = lianaiName + MyTool.getPingYin(lianaiName);
		}
	}

	public List<MailInformation> decode(JSONObject result) {
		// A null reply gives null, but an absent result array gives an empty list, and array
		// entries that are not objects are skipped.
		if (result == null)
			return null;
		JSONArray users = result.optJSONArray("result");
		List<MailInformation> infos = new ArrayList<MailInformation>();
		MailInformation info;
		for (int i = 0; users != null && i < users.length(); i++) {
			JSONObject user = users.optJSONObject(i);
			if (user == null)
				continue;
			info = new MailInformation();
			info.phoneNum = user.optString("phoneNum");
			info.uid = user.optString("uid");
			info.lianaiName = user.optString("name");
			info.imageUrl = user.optString("head");
			info.isLianaiUser = true;
			info.relation = user.optInt("value");
			info.setLianaiNameForSearch();
			infos.add(info);

		}
		return infos;
	}

	public int compareTo(MailInformation another) {
		boolean anotherIs = another.isLianaiUser;
		boolean thisIs = this.isLianaiUser;
		if (anotherIs || thisIs) {
			if (anotherIs == thisIs || (!anotherIs && !thisIs)) {
				return 0;
			}
			if (!anotherIs && thisIs) {
				return 1;
			}
			if (anotherIs && !thisIs) {
				return -1;
			}
		}
		return 0;
	}

}
