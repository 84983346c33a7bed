package os.xiehou360.im.mei.auth;

import os.xiehou360.im.mei.share.ShareListener;

/**
 * 分享或授权的结果回调（同 share.ShareListener / WeiboListener）。
 */
public class AuthCallback extends ShareListener {
}
