/*
 * Adds nothing to FaceUtil; it only gives the face-code formatter a name for the tag views.
 */
package os.xiehou360.im.mei.activity.talk.img.utils;

import android.content.Context;

import os.xiehou360.im.mei.utils.FaceUtil;

/**
 * 标签文字里的表情代码换成表情图：即 FaceUtil（format），以标签控件用的名字。
 */
public class TextFormatter extends FaceUtil {

	public TextFormatter(Context context) {
		super(context);
	}
}
