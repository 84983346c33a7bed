/*
 * Love/guess requests sent to a URL the caller supplies. Each method fixes the request code and
 * result class through kind before start. parse and other add two special shapes: sticker URL
 * strings for 5021, and a LoveComment list as other_msg for 5019.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import com.cn.nortenex.andengine.model.GuessEntity;
import com.cn.nortenex.andengine.model.GuessInfo;
import com.cn.nortenex.andengine.model.LoveComment;
import com.cn.nortenex.andengine.model.LoveDetail;
import com.cn.nortenex.andengine.model.LoveLoveQuestion;
import com.cn.nortenex.andengine.model.QuestionEntity;
import com.cn.nortenex.andengine.model.QuestionInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 恋恋（猜猜）一类的请求：地址由调用方给出（guess.* / guessNew.*），参数作 JSON 发出。
 * 各方法定下请求码与回答的解析：列表（5001 最新、5002 关注、5010 某人的、5013 我答过的）、题目（5014）、详情（5019：info 为
 * LoveDetail，other_msg 为评论列表）、评论（5016 列表，5017 新评论的 id）、贴纸（5021：图片地址的列表）、题库（5023）。
 */
public class HttpRequestTask extends HttpRequest {

	public HttpRequestTask(Context context, Object callback, String url) {
		super(context, callback, url);
	}

	public void post(int type, Map params) {
		// A class is chosen only for 5016, 5019 and 5013; any other code clears resultClass, so
		// the base parse falls back to msg or the reply text. Passing 5017 sets resultKey "id",
		// which makes the new comment's id the result.
		kind(type, type == 5016 ? LoveComment.class : type == 5019 ? LoveDetail.class : type == 5013 ? GuessInfo.class : null);
		start(url, toJson(params));
	}

	/**
	 * Unlike post, this keeps resultClass and resultKey from earlier calls and records arg1 for
	 * the callback.
	 */
	public void request(int type, Map params, int arg1) {
		this.type = type;
		this.arg1 = arg1;
		start(url, toJson(params));
	}

	public void request(Object uid, String cursor) {
		kind(5001, GuessInfo.class);
		start(url, body("uid", uid, "cursor", cursor));
	}

	public void request(Object uid, String otherUid, String cursor) {
		kind(5010, GuessInfo.class);
		start(url, body("uid", uid, "otherUid", otherUid, "cursor", cursor));
	}

	public void requestGuessList(Object uid, String lastId) {
		kind(5002, GuessEntity.class);
		start(url, body("uid", uid, "lastId", lastId, "attention", 1));
	}

	public void requestGuess(long uid, String guessId) {
		kind(5014, QuestionEntity.class);
		start(url, body("uid", uid, "guessId", guessId));
	}

	public void loadResults(String uid, String guessId) {
		kind(5004, QuestionInfo.class);
		start(url, body("uid", uid, "guessId", guessId, "kind", "result"));
	}

	public void addAnswer(Map params) {
		kind(5006, null);
		start(url, toJson(params));
	}

	public void loadQuestions(long uid, String guessId) {
		kind(5003, QuestionInfo.class);
		start(url, body("uid", uid, "guessId", guessId, "kind", "question"));
	}

	public void loadAnswerDetail(String answerId, String guessId) {
		kind(5005, QuestionInfo.class);
		start(url, body("answerId", answerId, "guessId", guessId, "kind", "answer"));
	}

	/**
	 * addShare, sendShare and requestWithLogin send the same body under code 5012.
	 */
	public void addShare(long uid, Object key) {
		kind(5012, null);
		start(url, body("uid", uid, "loginKey", key));
	}

	public void sendShare(long uid, String key) {
		kind(5012, null);
		start(url, body("uid", uid, "loginKey", key));
	}

	public void requestWithLogin(long uid, String key) {
		kind(5012, null);
		start(url, body("uid", uid, "loginKey", key));
	}

	public void requestWithUid(long uid) {
		kind(5023, LoveLoveQuestion.class);
		start(url, body("uid", uid));
	}

	public void post(Map params) {
		start(url, toJson(params));
	}

	private void kind(int type, Class<?> cls) {
		this.type = type;
		this.resultClass = cls;
		// Once set, resultKey stays for later calls on this object, because parse checks it before
		// resultClass.
		if (type == 5017) {
			resultKey = "id";
		}
	}

	@Override
	protected Object parse(JSONObject object) throws Exception {
		// Sticker entries may be plain strings or objects with a url field, and both become
		// strings: ["a.png",{"url":"b.png"}] gives [a.png, b.png]. An object without url gives "",
		// and a missing list gives an empty list.
		if (type == 5021) {
			List<String> urls = new ArrayList<String>();
			JSONArray list = object.optJSONArray("list");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject o = list.optJSONObject(i);
				urls.add(o == null ? list.optString(i) : o.optString("url"));
			}
			return urls;
		}
		return super.parse(object);
	}

	@Override
	protected Object other(JSONObject object) throws Exception {
		JSONArray list = object.optJSONArray("other_msg");
		// Only 5019 turns an other_msg array into LoveComment objects; otherwise, or when
		// other_msg is not an array, the base text form is used.
		if (type == 5019 && list != null) {
			List<LoveComment> comments = new ArrayList<LoveComment>();
			Gson gson = new Gson();
			for (int i = 0; i < list.length(); i++) {
				comments.add(gson.fromJson(list.get(i).toString(), LoveComment.class));
			}
			return comments;
		}
		return super.other(object);
	}
}
