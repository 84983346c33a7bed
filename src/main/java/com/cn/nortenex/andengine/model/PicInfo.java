/*
 * Turns a JSON reply into a list of picture entries. analyse reads the "result" array, builds a
 * new PicInfo for each object element, joins imgPre to each image path and copies the reply-wide
 * hasMore flag into every entry. The instance it is called on only does the parsing, so its own
 * fields stay unset.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PicInfo implements Serializable {

    private static final long serialVersionUID = 2096067890135532426L;
    private String imgurl;
    private String imgName;
    private String picid;
    private boolean hasMore;
    /**
     * Prefix joined to each item's "imgurl"; when that key is absent the entry gets the bare
     * prefix.
     */
    private final String imgPre = "http://static.picstore.example/pic/";
    
    public String getImgurl() {
        return imgurl;
    }
    public String getName() {
        return imgName;
    }
    public String getPicid() {
        return picid;
    }
    
    public boolean isHasMore() {
        return hasMore;
    }
    /**
     * Returns null, not an empty list, in three cases: null input, no "result" array, or no object
     * elements. For example, a "result" of [1, "x"] skips both items and ends as null.
     */
    public ArrayList<PicInfo> analyse(JSONObject json) {
        if (json == null) {
            return null;
        }
        ArrayList<PicInfo> rtDatas = new ArrayList<PicInfo>();

        JSONArray result = json.optJSONArray("result");
        if (result == null) {
            return null;
        }
        boolean hasmore = json.optBoolean("hasMore");
        for (int i = 0; i < result.length(); i++) {
            JSONObject obj = result.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            PicInfo data = new PicInfo();
            data.imgurl = imgPre + obj.optString("imgurl");
            data.imgName = obj.optString("name");
            data.picid = obj.optString("picid");
            data.hasMore = hasmore;
            rtDatas.add(data);
        }
        if (rtDatas.size() == 0) {
            rtDatas = null;
        }
        return rtDatas;
    }

}
