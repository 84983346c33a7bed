/*
 * Holds three serializable lists of VipInfo entries, filled from a JSON object by decodeVipType,
 * which replaces all three lists on each call; the getters and setters hand the lists over
 * directly.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipTypeInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private List<VipInfo> vip1;
	private List<VipInfo> vip2;
	private List<VipInfo> vip3;
	
	
	

	public List<VipInfo> getVip1() {
		return vip1;
	}




	public void setVip1(List<VipInfo> vip1) {
		this.vip1 = vip1;
	}




	public List<VipInfo> getVip2() {
		return vip2;
	}




	public void setVip2(List<VipInfo> vip2) {
		this.vip2 = vip2;
	}




	public List<VipInfo> getVip3() {
		return vip3;
	}




	public void setVip3(List<VipInfo> vip3) {
		this.vip3 = vip3;
	}
	



	/**
	 * Keys map one step off from the field names: list0 fills vip1, list1 fills vip2 and list2
	 * fills vip3. A missing key leaves its list empty rather than null, so callers can iterate
	 * over all three after any decode.
	 */
	public void decodeVipType(JSONObject json){
		
		this.vip1 = new ArrayList<VipInfo>();
		// optString gives the empty default when the key is absent; a present non-array value
		// passes this check, but optJSONArray then returns null and the loop guard stops at zero
		// iterations.
		if(!json.optString("list0","").equals("")){
			JSONArray list1 = json.optJSONArray("list0");
			for(int i=0;list1!=null && i<list1.length();i++){
				VipInfo info = new VipInfo();
				// Each element is parsed into a fresh VipInfo and appended in array order,
				// including elements that are not objects, for which optJSONObject passes null.
				info.parseVipDetailInfo(list1.optJSONObject(i));

				this.vip1.add(info);
			}
		}
		
		
		this.vip2 = new ArrayList<VipInfo>();
		if(!json.optString("list1","").equals("")){
			JSONArray list2 = json.optJSONArray("list1");
			for(int i=0;list2!=null && i<list2.length();i++){
				VipInfo info = new VipInfo();
						info.parseVipDetailInfo(list2.optJSONObject(i));

				this.vip2.add(info);
			}
		}
		
		
		this.vip3 = new ArrayList<VipInfo>();
		if(!json.optString("list2","").equals("")){
			JSONArray list3 = json.optJSONArray("list2");
			for(int i=0;list3!=null && i<list3.length();i++){
				VipInfo info = new VipInfo();
				info.parseVipDetailInfo(list3.optJSONObject(i));
				
				this.vip3.add(info);
			}
		}
		
	}
	
	
	
	
	
}
