/*
 * Turns face codes in text into inline images. Two static id tables are filled once, when the
 * class loads, by reflecting over R.drawable for consecutively numbered names. getFaceText builds
 * codes that index these tables. addSmileySpans finds codes with a regex and places a square image
 * span over each one whose index is in range.
 */
package os.xiehou360.im.mei.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import os.xiehou360.im.mei.R;

/**
 * 内置表情：文字里的表情码 [f000]（默认表情）、[e000]（emoji）显示成图片。
 * 表情图是 drawable 里按序号命名的 f000、f001 …… 和 emoji_000、emoji_001 ……，有几张算几张。
 */
public class FaceUtil {

	/** 默认表情的图片 */
	public static int[] cat_face = loadIds("f", "");
	/** emoji 的图片 */
	public static int[] sIconIds = loadIds("emoji_", "");

	/**
	 * Group 1 picks the table and group 2 must be exactly three digits, so [f7] or [f1000] stays
	 * as text.
	 */
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[(f|e)(\\d{3})\\]");

	private final Context context;

	public FaceUtil(Context context) {
		this.context = context;
	}

	private static int[] loadIds(String prefix, String suffix) {
		List<Integer> ids = new ArrayList<Integer>();
		// A missing name makes getField throw, which ends the scan. If f000 to f004 exist but f005
		// does not, f006 is never loaded even if it exists.
		for (int i = 0; i < 1000; i++) {
			try {
				ids.add(R.drawable.class.getField(prefix + String.format(Locale.US, "%03d", i) + suffix).getInt(null));
			} catch (Exception e) {
				break;
			}
		}
		int[] result = new int[ids.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ids.get(i);
		}
		return result;
	}

	/**
	 * 表情码。type 2 是默认表情，其他是 emoji；index 超出范围给空串
	 */
	public String getFaceText(int index, int type) {
		// Any type other than 2, including 0, selects the emoji table.
		int[] ids = type == 2 ? cat_face : sIconIds;
		if (index < 0 || index >= ids.length) {
			return "";
		}
		// For example, index 7 with type 2 gives [f007], which addSmileySpans maps back to
		// cat_face[7].
		return "[" + (type == 2 ? "f" : "e") + String.format(Locale.US, "%03d", index) + "]";
	}

	/** 把表情码换成图片 */
	public SpannableStringBuilder addSmileySpans(CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
		// Matching runs on a snapshot string. Setting spans leaves the characters unchanged, so
		// the match offsets stay valid for the builder.
		Matcher matcher = FACE_PATTERN.matcher(builder.toString());
		// Every image is drawn 20dp square, whatever its own size.
		int size = Commtool.dip2px(context, 20);
		while (matcher.find()) {
			int[] ids = "f".equals(matcher.group(1)) ? cat_face : sIconIds;
			int index = Integer.parseInt(matcher.group(2));
			// A code past the loaded count stays plain text: with 300 emoji, [e300] is skipped.
			if (index >= ids.length) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(ids[index]);
			if (drawable == null) {
				continue;
			}
			drawable.setBounds(0, 0, size, size);
			builder.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	// 同一件事在别的页面里的叫法（FaceTextHelper、FaceHelper、TextFormatter）

	public SpannableStringBuilder convert(CharSequence text) {
		return addSmileySpans(text);
	}

	public SpannableStringBuilder parse(CharSequence text) {
		return addSmileySpans(text);
	}

	public SpannableStringBuilder parseFace(CharSequence text) {
		return addSmileySpans(text);
	}

	public SpannableStringBuilder format(CharSequence text) {
		return addSmileySpans(text);
	}

	public String getFace(int index, int type) {
		return getFaceText(index, type);
	}
}
