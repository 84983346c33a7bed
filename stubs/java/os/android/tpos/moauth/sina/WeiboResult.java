package os.android.tpos.moauth.sina;

/**
 * Stand-in for the share-result callback of the app's partner share wrappers (the partner SDKs are not
 * served): for a QQ-zone share shareResult gets "1" when the post was shared, anything else when it was not;
 * for a Sina Weibo or Renren post it gets the text to show (SharePageActivity).
 */
public interface WeiboResult {

	public void shareResult(String result);
}
