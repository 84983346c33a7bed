/*
 * Turns the server's JSON replies for account requests into calls on HttpMsg, choosing the
 * handling by the type code fixed at construction. decode reads the reply text and checks the
 * boolean "state" field. On success, the type code decides the route: some types pass the "result"
 * string straight to despatch, and others go to helpers that build UserInfo objects. On a false
 * state, the server's "msg" and numeric "result" go to handleErrorInfo. The callbackInt and
 * callbackData stored by requestActions are echoed back in despatch.
 */
package os.xiehou360.im.mei.http.request.entity;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.tools.Tools;
import os.xiehou360.im.mei.http.request.factory.HttpMsg;
import os.xiehou360.im.mei.util.StringUtils;

public class AccountRequest extends BaseRequest {

	public AccountRequest(Context mContext, HttpMsg httpmsg, String uri, int type){
		this.type = type;
		this.httpMsg = httpmsg;
		this.url = uri;
		// The connection gets this object as its listener, so replies come back through the decode
		// and handleError overrides.
		this.conn = new HttpConnect(this.url, this,mContext);
	}
	
	@Override
	public void handleError(String error_message) throws IOException {
		// The same text fills both message slots, with a result code of 0.
		httpMsg.handleErrorInfo(error_message, error_message, 0, type,0,0);
	}

	
	/**
	 * 返回排行榜信息 
	 */
	private void returnRankList(String list){
		// A blank or null list string skips parsing, so an empty list is despatched rather than an
		// error.
		List<UserInfo> result = new ArrayList<UserInfo>();
		try {
			if(!StringUtils.isBlank(list)){
				JSONArray jsonList = new JSONArray(list);
				int size = jsonList.length();
				for(int i = 0;i<size;i++){
					JSONObject item = jsonList.getJSONObject(i);
					UserInfo userinfo = new UserInfo();
					userinfo.parseCommInfo(item);
					userinfo.setValue(item.optInt("value", 0));
					result.add(userinfo);
				}
			}
		} catch (Exception e) {
			// One malformed element aborts the whole list; the partial result is dropped and
			// nothing is despatched.
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", "请求失败，请稍后再试...", 0, type,0,0);
			return;
		}
		httpMsg.despatch(result, null, null, null, type, callbackInt, callbackInt, callbackInt);
	}
	
	/**
	 * 返回个人信息
	 */
	private void returnUserinfo(JSONObject ob){
		UserInfo user = new UserInfo();
		try {
			// Both nested objects are required: getJSONObject throws when either is absent, which
			// goes to the error path. The opt fields below just fall back to defaults.
			JSONObject object = ob.getJSONObject("user");
			JSONObject userValue = ob.getJSONObject("userValue");
			user.setAbout(object.optString("about", ""));
			user.setUid(object.optString("uid", ""));
			user.setName(object.optString("name", ""));
			user.setRegTime(object.optString("regTime", ""));
			user.setGender(object.optInt("gender", 0));
			user.setHead(object.optString("head", ""));
			user.setIsLive(object.optInt("live", 0));
			user.setCity(object.optString("city", ""));
			// Level and liveType default to 1, unlike the other numbers, which default to 0.
			user.setLevel(object.optInt("level", 1));
			user.setInviteDes(ob.optString("inviteDes", ""));
			user.setLiveType(ob.optInt("liveType", 1));
			
			// The relation fields are read from the top-level reply, not from the "user" object.
			user.setBlackState(ob.optInt("relationBlack", 0));
			user.setIsManager(ob.optInt("relationAdmin", 0));
			user.setIsFollow(ob.optInt("relation", 0));
			
			user.setFansNum(userValue.optInt("fansNum", 0));
			user.setFollowNum(userValue.optInt("followNum", 0));
			user.setFriendNum(userValue.optInt("friendNum", 0));
			user.setLiveNum(userValue.optInt("liveNum", 0));
			user.setScore(userValue.optInt("scoreReceive", 0));
			user.setJewelSend(userValue.optInt("jewelSend",0));
			
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", "请求失败，请稍后再试...", 0, type,0,0);
			return;
		}
		// The user is despatched with zeros instead of callbackInt.
		httpMsg.despatch(user, null, null, null, type, 0, 0, 0);
	}
	
	
	@Override
	public void decode(InputStream is) throws IOException{
		try {
			String temp = Tools.seekSep(is);
			// A null reply text fails the JSONObject parse just below and ends in the generic
			// catch.
			Log.v("返回数据", temp == null ? "" : temp);
			JSONObject ob = new JSONObject(temp);
			// getBoolean throws when "state" is missing or not a boolean, which also lands in the
			// generic catch.
			boolean state = ob.getBoolean("state");
			//如果数据成功
			if(state){
				switch (type) {
				case 1020:
				case 1021:
					httpMsg.despatch(ob.optString("result"), callbackData, null, null,type, callbackInt, 0, 0);
					break;
				case 1024:
					returnRankList(ob.optString("list"));
					break;
				case 1025:
					returnUserinfo(ob);
					break;
				case 1026:
					httpMsg.despatch(ob.optString("result", ""), callbackData, null, null,type,
							ob.optInt("liveTalk", -1), ob.optInt("liveTalk", -1), 0);
					break;
				case 1027:
					String temp1=ob.optString("result", "");
					httpMsg.despatch(temp1, callbackData, null, null,type, callbackInt, callbackInt, 0);
					break;
				case 1113:
					httpMsg.despatch(ob.optString("result"), callbackData, null, null,type, callbackInt, 0, 0);
					break;
				case 1126:
					httpMsg.despatch(null,callbackData, null, null,type, callbackInt, 0, 0);
					break;
				// Any other type code despatches nothing on success.
				default:
					break;
				}
			}
			//如果数据不成功
			else{
				// When the server omits "result", the error carries code 0.
				int result = ob.optInt("result",0);
				String mss = ob.optString("msg", "");
				httpMsg.handleErrorInfo(mss, null, result, type,0,0);
			}
		}catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", "请求失败，请稍后再试...", 0, type,0,0);
		}
	}

}
