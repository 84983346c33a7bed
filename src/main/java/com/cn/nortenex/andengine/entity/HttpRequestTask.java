package com.cn.nortenex.andengine.entity;

import android.content.Context;
import java.util.Map;

/**
 * 恋恋（猜猜）一类的请求：地址由调用方给出（guess.* / guessNew.*），参数作 JSON 发出。
 */
public class HttpRequestTask extends HttpRequest {

	public HttpRequestTask(Context context, Object callback, String url) {
		super(context, callback, url);
	}

	public void post(int type, Map params) {
		this.type = type;
		start(url, toJson(params));
	}

	public void request(int type, Map params, int arg1) {
		this.type = type;
		this.arg1 = arg1;
		start(url, toJson(params));
	}

	public void request(Object uid, String cursor) {
		start(url, body("uid", uid, "cursor", cursor));
	}

	public void request(Object uid, String otherUid, String cursor) {
		start(url, body("uid", uid, "otherUid", otherUid, "cursor", cursor));
	}

	public void requestGuessList(Object uid, String lastId) {
		start(url, body("uid", uid, "lastId", lastId, "attention", 1));
	}

	public void requestGuess(long uid, String guessId) {
		start(url, body("uid", uid, "guessId", guessId));
	}

	public void loadResults(String uid, String guessId) {
		start(url, body("uid", uid, "guessId", guessId, "kind", "result"));
	}

	public void addAnswer(Map params) {
		start(url, toJson(params));
	}

	public void loadQuestions(long uid, String guessId) {
		start(url, body("uid", uid, "guessId", guessId, "kind", "question"));
	}

	public void loadAnswerDetail(String answerId, String guessId) {
		start(url, body("answerId", answerId, "guessId", guessId, "kind", "answer"));
	}

	public void addShare(long uid, Object key) {
		start(url, body("uid", uid, "loginKey", key));
	}

	public void sendShare(long uid, String key) {
		start(url, body("uid", uid, "loginKey", key));
	}

	public void requestWithLogin(long uid, String key) {
		start(url, body("uid", uid, "loginKey", key));
	}

	public void requestWithUid(long uid) {
		start(url, body("uid", uid));
	}

	public void post(Map params) {
		start(url, toJson(params));
	}
}
