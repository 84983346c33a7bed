/*
 * Builds DES-encrypted JSON requests for recharge lists, payment orders, account calls and bills,
 * then turns each JSON reply into model objects passed to HttpMsg. The constructor's type picks
 * both the endpoint for the one HttpConnect and the branch decode takes, so an instance serves one
 * kind of request. Each request method fills a JSONObject, encrypts its text, posts the bytes and
 * starts the connection. decode checks the reply's boolean "state" and either dispatches parsed
 * data or routes the failure through userErrInfo, with the position field carrying a page, code or
 * amount back.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.factory.MyTool;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.BillInfo;
import com.cn.nortenex.andengine.model.PayInfo;
import com.cn.nortenex.andengine.model.UnicomPayInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeOperation extends BaseRequstClass implements IHttpListener, IHttpUrl {
    public static final String TAG = "RechargeOperation";
    /**
     * Created once in the constructor with this object as listener, so every reply comes back to
     * decode and every transport error to handleError.
     */
    public HttpConnect conn = null;
    Context context;
    private HttpMsg httpMsg;
    /**
     * Fixed at construction; chooses the endpoint, the decode branch, and is passed to every
     * HttpMsg callback.
     */
    private int type;
    /**
     * Echoed in despatch calls; only getMMPayInfo, getPayUnicomOrder and getMybill assign it, so
     * after any other request it keeps what an earlier call stored, or 0 on a new instance.
     */
    private int position;

    public RechargeOperation(Context context, HttpMsg httpMsg, int type) {
        this.context = context;
        this.httpMsg = httpMsg;
        this.type = type;
        String url = "";
        // The request type decides which endpoint is called
        if (type == 1901 || type == 1903 || type == 1906 || type == 1917) {
            url = "http://api.service.example/call.do?cmd=mobileTrade.chargeList";
        } else if (type == 1904 || type == 1905 || type == 1907 || type == 1908 || type == 1909 || type == 1910
                || type == 1919 || type == 1920) {
            url = "http://api.service.example/call.do?cmd=mobileTrade.charge";
        } else if (type == 1902 || type == 1911 || type == 1912 || type == 1916) {
            url = "http://api.service.example/call.do?cmd=mobileTrade.tradeAccount";
        } else if (type == 1913 || type == 1914 || type == 1915) {
            url = "http://api.service.example/call.do?cmd=mobileTrade.chargeEvent";
        }

        // For example type 1916 falls in the third group here, and decode later hands its reply to
        // returnBillList.
        conn = new HttpConnect(url, this, context);
    }

    public void getMMPayInfo(String uid, String loginKey, int code, int position) {
        // Kept so the reply's despatch carries this position back to the caller.
        this.position = position;
        byte[] data = null;
        try {
            JSONObject parameobject = new JSONObject();
            parameobject.put("uid", uid);
            parameobject.put("type", code);
            parameobject.put("loginKey", loginKey);
            // The JSON text is encrypted first and then converted with getBytes, which uses the
            // platform default charset; if any step throws, the trace is printed and data stays
            // null when handed to setPostData.
            data = DESencryption.getEncString(parameobject.toString()).getBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The body is attached before the connection is started, the same order every request
        // method here follows.
        conn.setPostData(data);
        conn.start();
    }

    public void getWechatByZWX(String uid, String key, int code, String channel) {
        byte[] data = null;
        try {
            JSONObject parameobject = new JSONObject();
            parameobject.put("uid", uid);
            parameobject.put("loginKey", key);
            parameobject.put("code", code);
            // A fixed type of 15 is sent whatever this instance's type field holds; the endpoint
            // is still the one chosen in the constructor.
            parameobject.put("type", 15);
            parameobject.put("channel", channel);
            data = DESencryption.getEncString(parameobject.toString()).getBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        conn.setPostData(data);
        conn.start();
    }

    /**
     * Sends only uid and the caller's code as "type", with no loginKey.
     */
    public void getPayList(String uid, int code) {
        byte[] data = null;
        try {
            JSONObject parameobject = new JSONObject();
            parameobject.put("uid", uid);
            parameobject.put("type", code);
            data = DESencryption.getEncString(parameobject.toString()).getBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        conn.setPostData(data);
        conn.start();
    }

    public void payCard(String uid, String loginKey, int code, String cardNumber, String inputCode, int bossType,
                        String channel) {
        byte[] data = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // Card payment sends the fixed type 3; inputCode travels under the key "cardPwd"
            // inside the encrypted body.
            jsonObject.put("type", 3);
            jsonObject.put("uid", uid);
            jsonObject.put("loginKey", loginKey);
            jsonObject.put("channel", channel);
            jsonObject.put("code", code);
            jsonObject.put("cardNumber", cardNumber);
            jsonObject.put("cardPwd", inputCode);
            jsonObject.put("bossType", bossType);
            data = DESencryption.getEncString(jsonObject.toString()).getBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        conn.setPostData(data);
        conn.start();
    }

    public void getUnicomBasicinfo(String uid, String loginKey) {
        byte[] data = null;
        try {
            JSONObject object = new JSONObject();
            object.put("uid", uid);
            // Fixed request type 12, with no code or channel.
            object.put("type", 12);
            object.put("loginKey", loginKey);
            data = DESencryption.getEncString(object.toString()).getBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        conn.setPostData(data);
        conn.start();
    }

    public void getPayUnicomOrder(String uid, int rmb, int code, String loginKey, String channel, String macaddress,
                                  String ipaddress, String imei, String appversion, String channelid) {
        // The amount is stored in position, so the reply to this order is despatched with rmb as
        // its position argument.
        this.position = rmb;
        byte[] data = null;
        try {
            JSONObject object = new JSONObject();
            object.put("uid", uid);
            object.put("code", code);
            object.put("loginKey", loginKey);
            object.put("channel", channel);
            // Fixed request type 11; the device fields are copied as given.
            object.put("type", 11);
            object.put("macaddress", macaddress);
            object.put("ipaddress", ipaddress);
            object.put("imei", imei);
            object.put("appversion", appversion);
            object.put("channelid", channelid);
            data = DESencryption.getEncString(object.toString()).getBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        conn.setPostData(data);
        conn.start();
    }

    public void getAlipayOrder(String loginKey, int code, String uid, String channel) {
        byte[] data = null;
        try {
            JSONObject parameobject = new JSONObject();
            parameobject.put("loginKey", loginKey);
            parameobject.put("code", code);
            // Fixed request type 8.
            parameobject.put("type", 8);
            parameobject.put("uid", uid);
            parameobject.put("channel", channel);
            data = DESencryption.getEncString(parameobject.toString()).getBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        conn.setPostData(data);
        conn.start();
    }

    public void getUnionpayOrder(String loginKey, int code, String uid, String channel) {
        byte[] data = null;
        try {
            JSONObject object = new JSONObject();
            object.put("uid", uid);
            object.put("code", code);
            object.put("loginKey", loginKey);
            object.put("channel", channel);
            // Fixed request type 14.
            object.put("type", 14);
            data = DESencryption.getEncString(object.toString()).getBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        conn.setPostData(data);
        conn.start();
    }

    public void getWechatOrder(String loginKey, int rmb, String uid, String channel) {
        byte[] data = null;
        try {
            JSONObject object = new JSONObject();
            object.put("uid", uid);
            // The rmb argument goes under "code", the key the other order methods use for their
            // code.
            object.put("code", rmb);
            object.put("type", 7);
            object.put("loginKey", loginKey);
            object.put("channel", channel);
            data = DESencryption.getEncString(object.toString()).getBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        conn.setPostData(data);
        conn.start();
    }

    /**
     * Sends only uid and loginKey, with no "type" field.
     */
    public void getMyWealth(String loginKey, String uid) {
        byte[] data = null;
        try {
            JSONObject object = new JSONObject();
            object.put("uid", uid);
            object.put("loginKey", loginKey);
            data = DESencryption.getEncString(object.toString()).getBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        conn.setPostData(data);
        conn.start();
    }

    /**
     * The type parameter shadows the field: it goes into the JSON while decode still branches on
     * the constructor's type, and position here is not stored in the field.
     */
    public void getAccountInfo(int type, String uid, String loginKey, int position) {
        byte[] data = null;
        JSONObject parameobject = null;
        try {
            parameobject = new JSONObject();
            parameobject.put("uid", uid);
            // loginKey is left out of the body when null.
            if (loginKey != null) {
                parameobject.put("loginKey", loginKey);
            }
            parameobject.put("type", type);
            // Only a positive position is sent as "code"; 3 adds "code":3, while 0 or a negative
            // value leaves the key out.
            if (position > 0) {
                parameobject.put("code", position);
            }
            data = DESencryption.getEncString(parameobject.toString()).getBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        conn.setPostData(data);
        conn.start();
    }

    /**
     * As in getAccountInfo, the type parameter only sets the JSON field and does not change which
     * decode branch runs.
     */
    public void RechargeEventOperation(String uid, String loginKey, int type) {
        byte[] data = null;
        JSONObject parameobject = null;
        try {
            parameobject = new JSONObject();
            parameobject.put("uid", uid);
            if (loginKey != null) {
                parameobject.put("loginKey", loginKey);
            }
            parameobject.put("type", type);
            data = DESencryption.getEncString(parameobject.toString()).getBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        conn.setPostData(data);
        conn.start();
    }

    public void getMybill(String uid, String loginKey, int type, int page) {
        byte[] data = null;
        // The page is stored so returnBillList can pass it back in both position slots.
        this.position = page;
        try {
            JSONObject parameobject = new JSONObject();
            parameobject.put("uid", uid);
            if (loginKey != null) {
                parameobject.put("loginKey", loginKey);
            }
            parameobject.put("type", type);
            parameobject.put("pageIndex", page);
            data = DESencryption.getEncString(parameobject.toString()).getBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        conn.setPostData(data);
        conn.start();
    }

    @Override
    public void handleError(String err) throws IOException {
        // Transport failures reach HttpMsg with result code 0 and this instance's type.
        httpMsg.handleErrorInfo(err, 0, type);
    }

    /**
     * Parses "result" as a JSON array, one PayInfo per element, and isunionPay tells
     * parsingPayinfo which layout to read. A result that MyTool.stringValid rejects despatches an
     * empty list, while a malformed array or element falls to the catch and reports a fixed
     * message with code 0.
     */
    private void returnPayListInfo(JSONObject parameobject, boolean isunionPay) {
        try {
            List<PayInfo> payInfos = new ArrayList<PayInfo>();
            String result = parameobject.optString("result", "");
            if (MyTool.stringValid(result)) {
                JSONArray array = new JSONArray(result);
                JSONObject jsonObject;
                PayInfo payInfo;
                for (int index = 0; index < array.length(); index++) {
                    jsonObject = array.getJSONObject(index);
                    payInfo = new PayInfo();
                    payInfo.parsingPayinfo(jsonObject, isunionPay);
                    payInfos.add(payInfo);
                }
            }
            httpMsg.despatch(payInfos, null, null, type, position, 0);
        } catch (Exception e) {
            httpMsg.handleErrorInfo("\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5...", 0, type);
        }
    }

    /**
     * Same pattern as returnPayListInfo, but takes the result text directly and uses
     * parsingExchangeList.
     */
    private void returnExchangeList(String result) {
        try {
            List<PayInfo> payInfos = new ArrayList<PayInfo>();
            if (MyTool.stringValid(result)) {
                PayInfo payInfo;
                JSONObject jsonObject;
                JSONArray array = new JSONArray(result);
                for (int index = 0; index < array.length(); index++) {
                    jsonObject = array.getJSONObject(index);
                    payInfo = new PayInfo();
                    payInfo.parsingExchangeList(jsonObject);
                    payInfos.add(payInfo);
                }
            }
            httpMsg.despatch(payInfos, null, null, type, position, 0);
        } catch (Exception e) {
            httpMsg.handleErrorInfo("\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5...", 0, type);
        }
    }

    /**
     * Reads four optional fields: "accumulate" fills the per-day list and "timeLimit" the single
     * head item. First-recharge data comes from "firstReward" if valid, else from "firstList";
     * both despatch position arguments are 0.
     */
    private void returnEventList(JSONObject parameobject) {
        try {
            List<PayInfo> firstRechargeInfos = new ArrayList<PayInfo>();
            List<PayInfo> perdayRechargeInfos = new ArrayList<PayInfo>();
            PayInfo payInfo = null;
            PayInfo headPayInfo = null;
            String firstReward = parameobject.optString("firstReward", "");
            String accumulate = parameobject.optString("accumulate", "");
            String timeLimit = parameobject.optString("timeLimit", "");
            String firstList = parameobject.optString("firstList", "");
            if (MyTool.stringValid(accumulate)) {
                JSONArray array = new JSONArray(accumulate);
                JSONObject jsonObject;
                for (int index = 0; index < array.length(); index++) {
                    jsonObject = array.getJSONObject(index);
                    payInfo = new PayInfo();
                    payInfo.parsingRechargeEvent(jsonObject);
                    perdayRechargeInfos.add(payInfo);
                }
            }
            if (MyTool.stringValid(timeLimit)) {
                headPayInfo = new PayInfo();
                JSONObject jsonObject = new JSONObject(timeLimit);
                headPayInfo.parsingRechargeEvent(jsonObject);
            }
            // When firstReward is present, firstList is ignored and the first-recharge list holds
            // exactly one item.
            if (MyTool.stringValid(firstReward)) {
                JSONObject jsonObject = new JSONObject(firstReward);
                payInfo = new PayInfo();
                payInfo.parsingRechargeEvent(jsonObject);
                // A reported state of 0 becomes 2, anything else becomes 1
                int state;
                // Example: a parsed state of 0 is stored as 2, and a parsed state of 5 as 1.
                if (payInfo.getState() == 0) {
                    state = 2;
                } else {
                    state = 1;
                }
                payInfo.setState(state);
                firstRechargeInfos.add(payInfo);
            } else if (MyTool.stringValid(firstList)) {
                JSONArray array = new JSONArray(firstList);
                JSONObject jsonObject;
                for (int index = 0; index < array.length(); index++) {
                    jsonObject = array.getJSONObject(index);
                    payInfo = new PayInfo();
                    payInfo.parsingRechargeEvent(jsonObject);
                    // Items from firstList are all forced to state 0, apart from the 1 and 2 used
                    // for a firstReward item.
                    payInfo.setState(0);
                    firstRechargeInfos.add(payInfo);
                }
            }
            // headPayInfo stays null when timeLimit is missing, and either list may be empty.
            httpMsg.despatch(firstRechargeInfos, perdayRechargeInfos, headPayInfo, type, 0, 0);
        } catch (Exception e) {
            httpMsg.handleErrorInfo("\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5...", 0, type);
        }
    }

    /**
     * One BillInfo per array element, with the same empty-list and fixed-error behaviour as the
     * pay list parsers.
     */
    private void returnBillList(String result) {
        try {
            List<BillInfo> billInfos = new ArrayList<BillInfo>();
            if (MyTool.stringValid(result)) {
                JSONArray jsonArray = new JSONArray(result);
                BillInfo billInfo;
                JSONObject jsonObject;
                for (int index = 0; index < jsonArray.length(); index++) {
                    jsonObject = jsonArray.getJSONObject(index);
                    billInfo = new BillInfo();
                    billInfo.parseingBill(jsonObject);
                    billInfos.add(billInfo);
                }
            }
            // The page stored by getMybill fills both int slots, so page 2 gives despatch(list,
            // null, null, type, 2, 2).
            httpMsg.despatch(billInfos, null, null, type, position, position);
        } catch (Exception e) {
            httpMsg.handleErrorInfo("\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5...", 0, type);
        }
    }

    @Override
    public void decode(InputStream in) throws IOException {
        try {
            // The reply body is read to text and logged with the type before it is parsed.
            String temp = Tools.seekSep(in);
            Log.v(TAG, "\u7c7b\u578b+" + type + ":" + temp);
            JSONObject ob = new JSONObject(temp);
            // getBoolean throws when "state" is absent or not boolean, which ends in the outer
            // catch with its fixed message.
            if (ob.getBoolean("state")) {
                // Types sharing an endpoint still differ here: 1901, 1903 and 1906 parse the pay
                // list without the union layout, and 1917 with it.
                switch (type) {
                    case 1901:
                        returnPayListInfo(ob, false);
                        break;
                    case 1902:
                        httpMsg.despatch(null, null, null, type, 0, 0);
                        break;
                    case 1903:
                        returnPayListInfo(ob, false);
                        break;
                    case 1904:
                        String payinfo = ob.optString("result", "");
                        // 1904 is the only case that passes 1 as the last despatch argument.
                        httpMsg.despatch(payinfo, null, null, type, position, 1);
                        break;
                    case 1905:
                        UnicomPayInfo unicomPayBasicInfo = new UnicomPayInfo();
                        unicomPayBasicInfo.ParseUnicomBasicInfo(ob);
                        httpMsg.despatch(unicomPayBasicInfo, null, null, type, position, 0);
                        break;
                    case 1906:
                        returnPayListInfo(ob, false);
                        break;
                    case 1907:
                        UnicomPayInfo unicomPayOrderInfo = new UnicomPayInfo();
                        unicomPayOrderInfo.ParseUnicomOrderInfo(ob);
                        httpMsg.despatch(unicomPayOrderInfo, null, null, type, position, 0);
                        break;
                    case 1908:
                        httpMsg.despatch(ob.optString("result", ""), null, null, type, position, 0);
                        break;
                    case 1909:
                        String respCode = ob.optString("respCode", "");
                        // Success needs respCode "00" and a tn that is neither blank nor the text
                        // "null". Otherwise the server's respMsg is reported, or a fixed message
                        // when it is empty or "null", always with code 0.
                        if (respCode.equals("00")) {
                            String tn = ob.optString("tn", "");
                            if (tn.trim().equals("") || tn.equals("null")) {
                                httpMsg.handleErrorInfo("\u8fd4\u56de\u6570\u636e\u9519\u8bef", 0, type);
                            } else {
                                httpMsg.despatch(tn, null, null, type, position, 0);
                            }
                        } else {
                            String messageg = ob.optString("respMsg", "");
                            if (messageg.equals("") || messageg.equals("null")) {
                                messageg = "\u8fd4\u56de\u6570\u636e\u9519\u8bef";
                            }
                            httpMsg.handleErrorInfo(messageg, 0, type);
                        }
                        break;
                    case 1910:
                        httpMsg.despatch(ob.optString("result", ""), null, null, type, position, 0);
                        break;
                    case 1911:
                        returnExchangeList(ob.optString("result", ""));
                        break;
                    case 1912:
                        httpMsg.despatch(ob.optString("result", ""), null, null, type, 0, 0);
                        break;
                    case 1913:
                        String result = ob.optString("result", "");
                        httpMsg.despatch(result, null, null, type, 0, 0);
                        break;
                    case 1914:
                        returnEventList(ob);
                        break;
                    case 1915:
                        // When "result" is absent the fixed default text is despatched instead of
                        // an empty string.
                        httpMsg.despatch(ob.optString("result", "\u9886\u53d6\u6210\u529f"), null, null, type, 0, 0);
                        break;
                    case 1916:
                        returnBillList(ob.optString("result", ""));
                        break;
                    case 1917:
                        returnPayListInfo(ob, true);
                        break;
                    case 1919:
                        // No data is sent, only position in both int slots.
                        httpMsg.despatch(null, null, null, type, position, position);
                        break;
                    case 1920:
                        // The whole raw response is handed on
                        httpMsg.despatch(temp, null, null, type, position, 0);
                        break;
                    // Any type without a case here reports a fixed message with code 0.
                    default:
                        httpMsg.handleErrorInfo("\u8bf7\u6c42\u9519\u8bef", 0, type);
                        break;
                }
            } else {
                // On a false state, "result" is read as a numeric code (0 when missing) and "msg"
                // as the server's text.
                int result = ob.optInt("result");
                String msg = ob.optString("msg", "");
                userErrInfo(result, msg);
            }
        } catch (Exception e) {
            // Parse errors and exceptions thrown from any branch all end as one fixed message with
            // code 0.
            httpMsg.handleErrorInfo("\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5...", 0, type);
        }
    }

    // Prefer the server's message; fall back to the text for the result code
    private void userErrInfo(int result, String msg) {
        // A null, empty or literal "null" msg counts as missing, and returnErrInfo then turns the
        // code into text; the numeric result is passed on in both branches.
        if (msg == null || msg.equals("") || msg.equals("null")) {
            httpMsg.handleErrorInfo(returnErrInfo(result), result, type);
        } else {
            httpMsg.handleErrorInfo(msg, result, type);
        }
    }
}
