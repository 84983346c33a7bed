package os.xiehou360.im.mei.activity;

import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;

/**
 * The legacy "my information" screen: the older lists (ranks, visitors, comments, nearby users ...) open it,
 * with no extras, when the tapped user is the signed-in one. It is the own-profile screen UserInfoSelfActivity.
 */
public class MyInformationActivity extends UserInfoSelfActivity {
}
