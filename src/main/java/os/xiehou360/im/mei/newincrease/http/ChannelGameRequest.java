/*
 * Sends one command to an HTTP endpoint and hands the reply to an HttpMsg. The command name goes
 * in the URL query, and the same cmd plus the caller's id are passed back with the reply so the
 * receiver can tell requests apart. Each instance creates a single HttpConnect, with itself as the
 * listener, when it is constructed.
 */
package os.xiehou360.im.mei.newincrease.http;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;

public class ChannelGameRequest implements IHttpListener {
    private static final String TAG = "ChannelGameRequest";
    private final HttpMsg httpMsg;
    private final String id;
    private final String cmd;
    private final HttpConnect conn;

    public ChannelGameRequest(Context context, HttpMsg httpMsg, String cmd, String id) {
        this.httpMsg = httpMsg;
        this.id = id;
        this.cmd = cmd;
        String url = "http://call.example/call.do?cmd=" + cmd;
        conn = new HttpConnect(url, this, context);
    }

    public void sendRequest(String json) {
        // The JSON is encrypted to a string first, then turned into bytes with the platform
        // default charset.
        byte[] data = DESencryption.getEncString(json).getBytes();
        conn.setPostData(data);
        conn.start();
    }

    @Override
    public void handleError(String s) throws IOException {
        try {
            // Any exception thrown while handling the error is caught here, so it never leaves
            // handleError.
            httpMsg.handleErrorInfo(s, 0, 0);
        } catch (Exception e) {
        }
    }

    @Override
    public void decode(InputStream stream) throws IOException {
        // Reads the response text from the stream and dispatches it tagged with this request's cmd
        // and id.
        String temp = Tools.seekSep(stream);
        httpMsg.despatch(temp, cmd, id, 0, 0, 0);
    }
}
