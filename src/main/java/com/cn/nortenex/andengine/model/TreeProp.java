/*
 * Parses the prop catalogue reply into two lists of TreeProp, and also adapts store items into the
 * same type through fromTreeStore. analyse returns null for null input, a false "state" or any
 * exception. Otherwise it returns an outer list whose first element holds the "manureCosts"
 * entries and whose second holds the "recoverCosts" entries plus one extra entry built from the
 * top-level "heart" and "heartPic" keys.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class TreeProp implements Serializable,Comparable<TreeProp>{

	private static final long serialVersionUID = 1549045123792227608L;

	private int code;
	private String name;
	private int type;
	private String price;
	private int addValue;
	private int addIntimate;
	private String imageUrl;
	
	private int index;
	
	/**
	 * True only on props made by fromTreeStore; analyse leaves it false.
	 */
	private boolean isStoreProp = false;
	
	private int costType;   //消耗类型
	private int allMoney;   //总价
	private int glamour;   //加属性

	public int getAddValue(){
		return this.addValue;
	}
	
	public int getIndex(){
		return this.index;
	}
	
	public int getCode(){
		return this.code;
	}
	
	public int getAllMoney(){
		return this.allMoney;
	}
	
	public int getAddIntimate(){
		return this.addIntimate;
	}
	
	public String getImageUrl(){
		return this.imageUrl;
	}
	
	public String getName(){
		return this.name;
	}
	
	public String getPrice(){
		return this.price;
	}
	
	public int getType(){
		return this.type;
	}
	
	public boolean getIsStoreProp(){
		return this.isStoreProp;
	}
	
	public int getCostType(){
		return this.costType;
	}
	
	public int getGlamour(){
		return this.glamour;
	}
	
	/**
	 * Fills this instance rather than a new one and returns it for chaining; count is stored as
	 * its decimal text in price, so 3 becomes "3".
	 */
	public TreeProp fromTreeStore(String imageUrl,String name,int count,int type,int index){
		this.imageUrl = imageUrl;
		this.name = name;
		this.price = new StringBuilder().append(count).toString();
		this.type = type;
		this.index = index;
		this.isStoreProp = true;
		
		return this;
	}
	
	public ArrayList<ArrayList<TreeProp>> analyse(JSONObject obj){
		ArrayList<ArrayList<TreeProp>> rt = null;
		if(obj == null){
			rt = null;
		}else {
			try {
				// A missing "state" key reads as false and also gives null.
				if(!obj.optBoolean("state")){
					rt = null;
				}else {
					rt = new ArrayList<ArrayList<TreeProp>>();
					ArrayList<TreeProp> models = new ArrayList<TreeProp>();
					JSONArray items = obj.optJSONArray("manureCosts");
					
					// A missing or non-array key leaves this list empty, yet it is still added, so
					// on success the outer list always has two elements.
					if (items != null) {
						for(int i = 0;i < items.length();i++){
							JSONObject tempJson = items.getJSONObject(i);
							
							TreeProp model = new TreeProp();
							
							model.code = tempJson.optInt("code");
							model.name = tempJson.optString("name");
							model.type = tempJson.optInt("type");
							model.price = tempJson.optString("cost");
							model.addValue = tempJson.optInt("value");
							model.addIntimate = tempJson.optInt("marryValue");
							model.imageUrl = tempJson.optString("icon");
							model.costType = tempJson.optInt("costType");
							model.glamour = tempJson.optInt("glamour");
							
							models.add(model);
						}
						
						// analyse never sets index, so every entry compares equal and the stable
						// Collections.sort keeps server order.
						Collections.sort(models);
					}
					
					
					rt.add(models);
					
					
					models = new ArrayList<TreeProp>();
					items = obj.optJSONArray("recoverCosts");
					
					
					if (items != null) {
						for(int i = 0;i < items.length();i++){
							JSONObject tempJson = items.getJSONObject(i);
							
							TreeProp model = new TreeProp();
							
							model.code = tempJson.optInt("code");
							model.name = tempJson.optString("name");
							model.type = tempJson.optInt("type");
							model.price = tempJson.optString("cost");
							model.addValue = tempJson.optInt("value");
							model.addIntimate = tempJson.optInt("marryValue");
							model.imageUrl = tempJson.optString("icon");	
							model.costType = tempJson.optInt("costType");
							model.glamour = tempJson.optInt("glamour");
							
							models.add(model);
						}
						Collections.sort(models);
					}
					
					// Appended after the sort, so this entry always sits last in the second list;
					// its image path joins the fixed prefix, the "heartPic" value and ".png".
					TreeProp model = new TreeProp();
					model.name = "爱心";
					model.price = obj.optString("heart");
					model.type = 0;
					model.imageUrl = "http://static.app.example/pic/tree/" + obj.optString("heartPic") + ".png";
					models.add(model);
					
					rt.add(models);
				}
			} catch (Exception e) {
				rt = null;
			}
		}
		
		return rt;
	}

	/**
	 * Ascending by index; store props carry the index from their source, while parsed catalogue
	 * props all have 0.
	 */
	@Override
	public int compareTo(TreeProp another) {
		return this.index - another.getIndex();
	}
	
}
