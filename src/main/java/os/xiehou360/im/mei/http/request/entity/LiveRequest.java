/*
 * Turns the JSON replies to live-streaming requests into lists of LiveInfo, UserInfo, BannerInfo
 * or LiveInfoRes objects and hands them to an HttpMsg callback. decode reads the reply text and
 * checks its boolean "state" field. On true, it switches on the request type fixed at construction
 * and calls a helper for that type. On false, or on any exception, it reports through
 * httpMsg.handleErrorInfo instead. Every helper reads the inherited fields type, httpMsg and
 * callbackInt and passes them on in its despatch call, so the receiver can tell which request a
 * result answers.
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

import os.xiehou360.im.mei.domain.live.BannerInfo;
import os.xiehou360.im.mei.domain.live.LiveInfo;
import os.xiehou360.im.mei.domain.live.LiveInfoRes;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.http.HttpConnect;
import os.xiehou360.im.mei.util.StringUtils;
import com.cn.nortenex.andengine.tools.Tools;
import os.xiehou360.im.mei.http.request.factory.HttpMsg;

/**
 * <p>请求直播应答实体类</p>
 **/
public class LiveRequest extends BaseRequest {
	
	private static String TAG = "LiveRequest";
	
	/**
	 * The url field is assigned before HttpConnect is built because the connection is given
	 * this.url and this request object itself.
	 */
	public LiveRequest(Context context, HttpMsg httpMsg, String url, int type){
		
		this.type = type;
		this.httpMsg = httpMsg;
		this.url = url;
		
		conn = new HttpConnect(this.url, this, context);
	}

	@Override
	public void handleError(String err) throws IOException {

		Log.i(TAG, "LiveRequest =handleError== " + err);
		// A transport error string is passed as both message arguments, with result code 0 and the
		// current type.
		httpMsg.handleErrorInfo(err, err, 0, type, 0, 0);
	}

	@Override
	public void decode(InputStream in) throws IOException {

		try {
			String temp = Tools.seekSep(in);
			JSONObject ob = new JSONObject(temp);
			Log.i(TAG, "LiveRequest === "  + ob.toString());
			// getBoolean throws if "state" is missing or not a boolean, and the catch below then
			// reports the generic failure text.
			boolean state = ob.getBoolean("state");
			if (state) {
				
				// A type with no case falls to default, and neither despatch nor handleErrorInfo
				// is called.
				switch (type) {
				case 1105: 				//直播首页热门列表
					// hasNew defaults to 0 when absent and is forwarded as the seventh despatch
					// argument.
					returnLivePopularList(ob.optString("list",""),ob.optInt("hasNew",0));
					break;
				case 1104:							//用户直播关注
					returnConcernLive(ob);
					break;
				case 1103:							//直播banner
					returnBanner(ob.optString("result",""));
					break;
				case 1020:
					// Type 1020 forwards the raw "result" string unparsed, along with callbackData
					// and callbackInt unchanged.
					httpMsg.despatch(ob.optString("result",""), callbackData, null, null, type, callbackInt, 0, 0);
					break;
				case 1019:
					returnSearchList(ob.optString("result",""));
					break;
				case 1125:
					returnLiveNewList(ob);
					break;
				case 1131:
					returnUserLiveState(ob);
					break;
				case 1132:
					returnTapedRecode(ob);
					break;
				default:
					break;
				}
			}else {
				// A server-side refusal passes "msg" as the message, null as the second text, and
				// the numeric "result" code, or 0 if it is missing.
				int result = ob.optInt("result",0);
				httpMsg.handleErrorInfo(ob.optString("msg",""),null,result, type,0,0);
			}
		} catch (Exception e) {
			// This also catches exceptions from despatch calls that sit outside a helper's own try
			// block, such as the final call in returnSearchList.
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", "请求失败，请稍后再试...", 0, type, 0, 0);
		}
	}
	
	//录播历史列表
	private void returnTapedRecode(JSONObject ob){
		List<LiveInfoRes> list = new ArrayList<LiveInfoRes>();
		try {
			// getString throws when "liveList" is absent, so that reply is reported as a failure.
			// A present but blank value skips the loop and dispatches an empty list.
			String result=ob.getString("liveList");
			if (!StringUtils.isBlank(result)){
				
				JSONArray jsonArray = ob.getJSONArray("liveList");
	            for (int i=0; i<jsonArray.length(); i++){
	            	// Each element is re-parsed from its string form, so an element that is not a
	            	// JSON object throws and aborts the whole list.
	            	JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
	            	LiveInfoRes res = new LiveInfoRes();
	            	res.resolveJson(jsonObject);
	            	list.add(res);
	            }

			}
			// callbackInt fills all three int slots of the despatch call.
			httpMsg.despatch(list, null, null, null, type, callbackInt, callbackInt, callbackInt);
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", "请求失败，请稍后再试...", 0, type, 0, 0);
		}
	}
	
	private void returnUserLiveState(JSONObject ob){
		try {
			// Each of the three fields defaults to 0 when missing. They are passed boxed as the
			// first three despatch arguments.
			int liveState = ob.optInt("liveState",0);//在线状态
			int hasSG = ob.optInt("hasSG",0);
			int liveId = ob.optInt("liveId",0);
			httpMsg.despatch(liveState, hasSG, liveId, null, type, callbackInt, callbackInt, callbackInt);
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", "请求失败，请稍后再试...", 0, type, 0, 0);
		}
	}
	
	//搜索列表
	private void returnSearchList(String result){
		List<UserInfo> userInfos = new ArrayList<UserInfo>();
		try {
			// A blank or missing "result" dispatches an empty list rather than an error.
			if(!StringUtils.isBlank(result)){
				
				JSONArray  jsonArray = new JSONArray(result);
				int size = jsonArray.length();
				
				for(int i=0; i<size; i++){
					
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					UserInfo userInfo = new UserInfo();
					userInfo.parseSearchList(jsonObject);
					
					userInfos.add(userInfo);
				}
				
			}
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", "请求失败，请稍后再试...", 0, type, 0, 0);
			// Returning here means a partly built list is never dispatched after a parse failure.
			return;
		}
		httpMsg.despatch(userInfos, null, null, null, type, callbackInt, callbackInt, callbackInt);
	}
	
	//直播关注
	private void returnConcernLive(JSONObject ob){
		// The list not chosen by the branches below stays null, so the receiver gets exactly one
		// non-null list. num stays -1 unless callbackInt is 1 and hasFocus is true.
		List<LiveInfo> liveInfos = null;
		List<UserInfo> userInfos = null;
		int num = -1;
		
		try {
			String list = ob.optString("list","");
			
			// Example: callbackInt 1, hasFocus false and a list of two users dispatch (null, two
			// UserInfo, …, 1, -1, 0). With any other callbackInt, "list" is always read as live
			// entries and hasFocus is ignored.
			if(callbackInt == 1){		//直播首页关注直播
				
				boolean hasFocus = ob.optBoolean("hasFocus",false);//true 时 list 为直播列表，否则为用户列表
				if(hasFocus){
					
					num = ob.optInt("num",-1);
					liveInfos = new ArrayList<LiveInfo>();
					
					if(!StringUtils.isBlank(list)){
						
						JSONArray  jsonArray = new JSONArray(list);
						int size = jsonArray.length();
						
						for(int i=0; i<size; i++){
							
							JSONObject liveoObject = jsonArray.getJSONObject(i);
							LiveInfo liveInfo = new LiveInfo();
							liveInfo.parsing(liveoObject);
							
							liveInfos.add(liveInfo);
						}
					}
					
				}else {
					
					userInfos = new ArrayList<UserInfo>();
					
					if(!StringUtils.isBlank(list)){
						
						JSONArray  jsonArray = new JSONArray(list);
						int size = jsonArray.length();
						
						for(int i=0; i<size; i++){
							
							JSONObject userinfoObject= jsonArray.getJSONObject(i);
							UserInfo userInfo = new UserInfo();
							userInfo.parseSearchList(userinfoObject);
							
							// These two fields are set after parseSearchList, so "sign" and
							// "status" decide their final values.
							userInfo.setAbout(userinfoObject.optString("sign", ""));
							userInfo.setIsLive(userinfoObject.optInt("status", 0));
							
							userInfos.add(userInfo);
						}
						
					}
				}
				
			}else{
				
				liveInfos = new ArrayList<LiveInfo>();
				
				if(!StringUtils.isBlank(list)){
					
					JSONArray  jsonArray = new JSONArray(list);
					int size = jsonArray.length();
					
					for(int i=0; i<size; i++){
						
						JSONObject liveoObject = jsonArray.getJSONObject(i);
						LiveInfo liveInfo = new LiveInfo();
						liveInfo.parsing(liveoObject);
						
						liveInfos.add(liveInfo);
					}
				}
			}
			
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", "请求失败，请稍后再试...", 0, type, 0, 0);
			return;
		}
		// The second int slot carries num, which is the "num" value when followed lives were
		// returned and -1 otherwise.
		httpMsg.despatch(liveInfos, userInfos, null, null, type, callbackInt, num, 0);
		
	}
	
	//直播Banner
	private void returnBanner(String result) {
		
		// The raw banner string is written to standard output before parsing.
		System.out.println("banner================="+result);
		List<BannerInfo> bannerInfos = new ArrayList<BannerInfo>();
		
		try {
			
			if(!StringUtils.isBlank(result)){
				
				JSONArray  jsonArray = new JSONArray(result);
				int size = jsonArray.length();
				for(int i=0; i<size; i++){
					
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					BannerInfo bannerInfo = new BannerInfo();
					bannerInfo.parseInfo(jsonObject);
					
					bannerInfos.add(bannerInfo);
				}
			}
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", "请求失败，请稍后再试...", 0, type, 0, 0);
			return;
		}
		
		httpMsg.despatch(bannerInfos, null, null, null, type, callbackInt, 0, 0);
	}
	
	/**
	 * Unlike the other list helpers, this one fills LiveInfo field by field instead of calling
	 * parsing. On failure it reports e.toString() rather than the fixed retry text.
	 */
	private void returnLiveNewList(JSONObject object){
		try {
			List<LiveInfo> list = new ArrayList<LiveInfo>();
			String listString = object.optString("list", "");
			int result = object.optInt("result", 0);
			if (!StringUtils.isBlank(listString)){
				// The blank check uses optString, but parsing uses getJSONArray. A non-blank value
				// that is not an array therefore throws into the catch.
				JSONArray jsonArray =object.getJSONArray("list");
				for(int i=0; i<jsonArray.length(); i++){
					LiveInfo live = new LiveInfo();
					JSONObject ob = jsonArray.getJSONObject(i);
					live.setTitle(ob.optString("title", ""));
					live.setUserName(ob.optString("name", ""));
					live.setUid(ob.optString("uid", ""));
					live.setId(ob.optInt("id", 0));
					live.setLevel(ob.optInt("level", 0));
					live.setHead(ob.optString("head", ""));
					live.setCity(ob.optString("city", ""));
					live.setWatchCount(ob.optInt("watchCount", 0));
					live.setStatus(ob.optInt("status", 0));
					list.add(live);
				}
			}
			// "result" defaults to 0 and travels boxed as the second despatch argument.
			httpMsg.despatch(list, result, null, null, type, callbackInt, 0, 0);
		} catch (Exception e) {
			httpMsg.handleErrorInfo(e.toString(), null, 0, type, 0, 0);
		}
	}
	
	//热门列表
	private void returnLivePopularList(String result,int hasNew){
		
		List<LiveInfo> liveInfos = new ArrayList<LiveInfo>();
		
		try {
			
			if(!StringUtils.isBlank(result)){
				
				JSONArray  jsonArray = new JSONArray(result);
				int size = jsonArray.length();
				
				for(int i=0; i<size; i++){
					
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					LiveInfo liveInfo = new LiveInfo();
					liveInfo.parsing(jsonObject);
					
					liveInfos.add(liveInfo);
				}
			}
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", "请求失败，请稍后再试...", 0, type, 0, 0);
			return;
		}
		
		// hasNew, as read by decode, is passed through in the seventh argument.
		httpMsg.despatch(liveInfos, null, null, null, type, callbackInt, hasNew, 0);
	}

}
