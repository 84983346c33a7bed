/*
 * Decodes the member-centre reply into one list of VipInfo and four lists of PartInfo, read from
 * "vip" and "part1" to "part4". decodeVipCenter replaces all five lists with new ones on every
 * call, so earlier contents are dropped, and a missing key leaves its list empty. The nested
 * PartInfo carries a description URL, an icon URL and a name per entry.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipCenterNewInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private List<VipInfo> vipInfo;
	private List<PartInfo> partInfo1;
	private List<PartInfo> partInfo2;
	private List<PartInfo> partInfo3;
	private List<PartInfo> partInfo4;
	
	
	public List<VipInfo> getVipInfo() {
		return vipInfo;
	}
	public void setVipInfo(List<VipInfo> vipInfo) {
		this.vipInfo = vipInfo;
	}
	public List<PartInfo> getPartInfo1() {
		return partInfo1;
	}
	public void setPartInfo1(List<PartInfo> partInfo1) {
		this.partInfo1 = partInfo1;
	}
	public List<PartInfo> getPartInfo2() {
		return partInfo2;
	}
	public void setPartInfo2(List<PartInfo> partInfo2) {
		this.partInfo2 = partInfo2;
	}
	public List<PartInfo> getPartInfo3() {
		return partInfo3;
	}
	public void setPartInfo3(List<PartInfo> partInfo3) {
		this.partInfo3 = partInfo3;
	}
	public List<PartInfo> getPartInfo4() {
		return partInfo4;
	}
	public void setPartInfo4(List<PartInfo> partInfo4) {
		this.partInfo4 = partInfo4;
	}
	/**
	 * object must not be null; the first optString call reads from it directly.
	 */
	public void decodeVipCenter(JSONObject object){
		this.vipInfo = new ArrayList<VipInfo>(); 
		// optString with an empty default gives "" both for a missing key and for an empty string
		// value, and in both cases the list stays empty.
		if("".equals(object.optString("vip", ""))){
			
		}else{
			// A key holding a non-array value passes the empty-string check, but optJSONArray then
			// gives null and the loop is skipped.
			JSONArray array = object.optJSONArray("vip");
			for(int i = 0; array != null && i < array.length(); i++){
				VipInfo vipInfo = new VipInfo();
				// Each element goes straight to the parser, so the array elements must be JSON
				// objects.
				vipInfo.parseVipInfo(array.optJSONObject(i));
				this.vipInfo.add(vipInfo);
			}
			
		}
		// The four part blocks repeat the vip block with PartInfo, so a change to one block's
		// handling has to be copied to the others.
		this.partInfo1 = new ArrayList<VipCenterNewInfo.PartInfo>();
		if("".equals(object.optString("part1", ""))){
			
		}else{
			JSONArray array = object.optJSONArray("part1");
			for(int i = 0; array != null && i < array.length(); i++){
				PartInfo partInfo = new PartInfo();
				partInfo.decodePartInfo(array.optJSONObject(i));
				this.partInfo1.add(partInfo);
			}
		}
		this.partInfo2 = new ArrayList<VipCenterNewInfo.PartInfo>();
		if("".equals(object.optString("part2", ""))){
			
		}else{
			JSONArray array = object.optJSONArray("part2");
			for(int i = 0; array != null && i < array.length(); i++){
				PartInfo partInfo = new PartInfo();
				partInfo.decodePartInfo(array.optJSONObject(i));
				this.partInfo2.add(partInfo);
			}
			
		}
		this.partInfo3 = new ArrayList<VipCenterNewInfo.PartInfo>();
		if("".equals(object.optString("part3", ""))){
			
		}else{
			JSONArray array = object.optJSONArray("part3");
			for(int i = 0; array != null && i < array.length(); i++){
				PartInfo partInfo = new PartInfo();
				partInfo.decodePartInfo(array.optJSONObject(i));
				this.partInfo3.add(partInfo);
			}
			
		}
		this.partInfo4 = new ArrayList<VipCenterNewInfo.PartInfo>();
		if("".equals(object.optString("part4", ""))){
			
		}else{
			JSONArray array = object.optJSONArray("part4");
			for(int i = 0; array != null && i < array.length(); i++){
				PartInfo partInfo = new PartInfo();
				partInfo.decodePartInfo(array.optJSONObject(i));
				this.partInfo4.add(partInfo);
			}
			
		}
	}
	
	/**
	 * Being static, instances need no enclosing VipCenterNewInfo and serialize on their own.
	 */
	public static class PartInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		
		private String descUrl;
		private String iconUrl;
		private String  name;
		public String getDescUrl() {
			return descUrl;
		}
		public void setDescUrl(String descUrl) {
			this.descUrl = descUrl;
		}
		public String getIconUrl() {
			return iconUrl;
		}
		public void setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		/**
		 * Missing keys become empty strings, so after decoding the getters return "" rather than
		 * null.
		 */
		public void decodePartInfo(JSONObject object){
			this.descUrl = object.optString("descUrl", "");
			this.iconUrl = object.optString("iconUrl", "");
			this.name = object.optString("name", "");
		}
	}
}
