/*
 * Describes one red-pocket item read by decodeRedPocket. The method sets the plain fields, then
 * walks an "images" list and uses the nested TempImage holder to pick the 2x image for the normal
 * and pressed states. isCheck is a selection flag that only its setter changes.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedPocket implements Serializable {

    private int code;  //红包编号
    private String imgUrl;  //红包图片地址
    private String name;  //红包名称
    private int price;  //价格
    private String title; //分享话题
    private String normalImg;
    private String pressedImg;
    private boolean isCheck;  //是否选中

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNormalImg() {
        return normalImg;
    }

    public void setNormalImg(String normalImg) {
        this.normalImg = normalImg;
    }

    public String getPressedImg() {
        return pressedImg;
    }

    public void setPressedImg(String pressImg) {
        this.pressedImg = pressImg;
    }

    public void decodeRedPocket(JSONObject json) {
        // Any exception, including a null json or malformed image text, is caught and ignored.
        // Fields assigned before the failure keep their new values, and the rest stay as they
        // were.
        try {
            this.code = json.optInt("code", -1);
            this.imgUrl = json.optString("imgUrl", "");
            this.name = json.optString("name", "");
            this.price = json.optInt("price", 0);
            this.title = json.optString("title", "");
            // optString turns either a JSON array or a string holding array text into text that
            // new JSONArray can parse; an absent key gives an empty string and skips the loop.
            String images = json.optString("images");
            if (images != null && images.length() > 0) {
                JSONArray jarry = new JSONArray(images);
                for (int i = 0; i < jarry.length(); i++) {
                    TempImage ti = new TempImage();
                    ti.decodeImage(jarry.optJSONObject(i));
                    // Only 2x entries count, and if several match a state, the last one in the
                    // array wins. A non-object entry makes decodeImage throw, which ends the loop.
                    if (ti.scale.equals("2x") && ti.state.equals("normal")) {
                        normalImg = ti.filename;
                    }
                    if (ti.scale.equals("2x") && ti.state.equals("pressed")) {
                        pressedImg = ti.filename;
                    }
                }
            }
        } catch (Exception e) {
            
        }
    }
    /**
     * Inner holder for one image descriptor. decodeImage copies four keys and defaults each to the
     * empty string, so the equals checks above never see null.
     */
    class TempImage {
        private void decodeImage(JSONObject json) {
            this.filename = json.optString("filename", "");
            this.idiom = json.optString("idiom", "");
            this.scale = json.optString("scale", "");
            this.state = json.optString("state", "");
        }
        String filename;
        String idiom;
        String scale;
        String state;
    }
}
