/*
 * An empty activity that adds nothing to its BaseActivity behaviour.
 */
package os.xiehou360.im.mei.activity.family;

import os.xiehou360.im.mei.activity.BaseActivity;

public class FamilyChatActivity extends BaseActivity {
}
