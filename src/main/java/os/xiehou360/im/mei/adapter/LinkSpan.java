/*
 * The same link handling as MyURLSpan under another name, with nothing added.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;

/**
 * 家族聊天顶部文字中的链接：与 MyURLSpan 同一处理（uid、频道等链接的点击跳转）
 */
public class LinkSpan extends MyURLSpan {

	public LinkSpan(String url, Context context) {
		super(url, context);
	}
}
