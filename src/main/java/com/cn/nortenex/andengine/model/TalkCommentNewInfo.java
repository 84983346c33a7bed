/*
 * Holds one reply in a comment thread. unmashalTalkCommentInfo fills it by copying each key into
 * the field of the same name, and the setters let callers change fields such as liked and likedNum
 * afterwards. Every key is optional: strings default to empty, counts to 0, flags to false and
 * status to -1.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class TalkCommentNewInfo implements Serializable {

    private static final long serialVersionUID = -2904400179379979664L;
    
    private String  id ;
    private String  dtId; //动态ID
    private String  uid;  //回复人UID
    private String  name; //回复人昵称
    private String  head;
    /**
     * Defaults to 0 when the reply omits "vipLevel".
     */
    private int     vipLevel;
    private String  replayContext;  //回复内容
    private String  refContext;  //回复参考内容
    private String  refAtMsg;
    private String  replayDate; //回复日期
    private String  anonymousId; //匿名标识
    /**
     * Defaults to -1 when the key is absent, so a missing status stays apart from a status the
     * reply sends as 0.
     */
    private int status;
    private boolean owner; //是否是发布人
    private boolean lz; //回复是LZ？
    /**
     * Kept as a string exactly as received, so no numeric check or arithmetic happens on it.
     */
    private String floorNum; //评论楼主楼层号
    /**
     * liked and likedNum are stored separately; nothing here updates the count when setLiked flips
     * the flag.
     */
    private boolean liked;
    private int likedNum;
    private String atMsg;
    
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getDtId() {
        return dtId;
    }
    public void setDtId(String dtId) {
        this.dtId = dtId;
    }
    public String getUid() {
        return uid;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
  
    public String getHead() {
        return head;
    }
    public void setHead(String head) {
        this.head = head;
    }
    public int getVipLevel() {
        return vipLevel;
    }
    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }
    public String getReplayContext() {
        return replayContext;
    }
    public void setReplayContext(String replayContext) {
        this.replayContext = replayContext;
    }
    public String getRefContext() {
        return refContext;
    }
    public void setRefContext(String refContext) {
        this.refContext = refContext;
    }
    public String getRefAtMsg() {
        return refAtMsg;
    }
    public void setRefAtMsg(String refAtMsg) {
        this.refAtMsg = refAtMsg;
    }
    public String getReplayDate() {
        return replayDate;
    }
    public void setReplayDate(String replayDate) {
        this.replayDate = replayDate;
    }
    public String getAnonymousId() {
        return anonymousId;
    }
    public void setAnonymousId(String anonymousId) {
        this.anonymousId = anonymousId;
    }

   
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public boolean getOwner() {
        return owner;
    }
    public void setOwner(boolean owner) {
        this.owner = owner;
    }
    public boolean isLz() {
        return lz;
    }
    public void setLz(boolean lz) {
        this.lz = lz;
    }
    public String getFloorNum() {
        return floorNum;
    }
    public void setFloorNum(String floorNum) {
        this.floorNum = floorNum;
    }
    public int getLikedNum() {
        return likedNum;
    }
    public void setLikedNum(int likedNum) {
        this.likedNum = likedNum;
    }
    public String getAtMsg() {
        return atMsg;
    }
    public void setAtMsg(String atMsg) {
        this.atMsg = atMsg;
    }
    public boolean isLiked() {
        return liked;
    }
    public void setLiked(boolean liked) {
        this.liked = liked;
    }
    /**
     * A null json throws NullPointerException at the first read, before any field changes.
     */
    public void unmashalTalkCommentInfo(JSONObject json) {
        // Each of the eighteen keys is read on its own, and a missing one only falls back to its
        // default, so a partial object still decodes.
        this.id = json.optString("id", "");
        this.dtId = json.optString("dtId", "");
        this.uid = json.optString("uid", "");
        this.name = json.optString("name", "");
        this.head = json.optString("head", "");
        this.vipLevel = json.optInt("vipLevel", 0);
        this.replayContext = json.optString("replayContext", "");
        this.refContext = json.optString("refContext", "");
        // refContext and refAtMsg come from their own keys and are not derived from atMsg or
        // replayContext.
        this.refAtMsg = json.optString("refAtMsg", "");
        this.replayDate = json.optString("replayDate", "");
        this.anonymousId = json.optString("anonymousId", "");
        // The -1 fallback here differs from the 0 used for vipLevel and likedNum.
        this.status = json.optInt("status", -1);
        this.owner = json.optBoolean("owner", false);
        this.lz = json.optBoolean("lz", false);
        this.floorNum = json.optString("floorNum", "");
        this.liked = json.optBoolean("liked", false);
        this.likedNum = json.optInt("likedNum", 0);
        this.atMsg = json.optString("atMsg", "");
    }
}
