package os.android.tpos.moauth.sina;

/**
 * Stand-in for the share-result callback of the app's partner share wrappers (the partner SDKs are not
 * served): shareResult gets "1" when the post was shared, anything else when it was not.
 */
public interface WeiboResult {

	public void shareResult(String result);
}
