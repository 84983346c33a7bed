package com.tencent.tauth;

import com.tencent.utils.HttpUtils;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/**
 * Stand-in for the QQ SDK's IRequestListener: the outcome of a QQ open-API request.
 */
public interface IRequestListener {
	void onComplete(JSONObject response);

	void onIOException(IOException e);

	void onMalformedURLException(MalformedURLException e);

	void onJSONException(JSONException e);

	void onConnectTimeoutException(ConnectTimeoutException e);

	void onSocketTimeoutException(SocketTimeoutException e);

	void onNetworkUnavailableException(HttpUtils.NetworkUnavailableException e);

	void onHttpStatusException(HttpUtils.HttpStatusException e);

	void onUnknowException(Exception e);
}
