package os.xiehou360.im.mei.share;

/**
 * 分享或授权的结果回调（同 WeiboListener：onResult 成功，error 失败，backResult 授权信息）。
 */
public class ShareListener extends WeiboListener {
}
