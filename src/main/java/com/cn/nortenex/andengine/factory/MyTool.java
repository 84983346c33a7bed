/*
 * Static string helpers and one shared sort setting. The pinyin transliterator is created lazily
 * once and used only under the class lock.
 */
package com.cn.nortenex.andengine.factory;

import android.icu.text.Transliterator;
import android.os.Build;

import com.cn.nortenex.andengine.model.EUserSort;

/**
 * 请求层的小工具
 */
public class MyTool {

	/**
	 * 联系人列表的排序方式（UserInfo.compareTo使用），默认按亲密度
	 */
	public static EUserSort userInfoSortType = EUserSort.belongIntimacy;

	/**
	 * Created on first use and reused afterwards; guarded by the MyTool class lock.
	 */
	private static Transliterator pinyin;

	/**
	 * 字符串有内容：不是null、不是空串、不是"null"
	 */
	public static boolean stringValid(String str) {
		// Whitespace-only text counts as empty. The "null" comparison is made on the untrimmed
		// string, so " null" still counts as valid.
		return str != null && str.trim().length() > 0 && !str.equals("null");
	}

	/**
	 * 是否全是数字
	 */
	public static boolean isNumeric(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 汉字转成拼音（不带声调，无空格，小写），其他字符不变；系统没有转换功能时返回空串
	 */
	public static String getPingYin(String str) {
		// Android's ICU Transliterator is only available from API level 29.
		if (str == null || Build.VERSION.SDK_INT < 29) {
			return "";
		}
		synchronized (MyTool.class) {
			if (pinyin == null) {
				pinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
			}
			return pinyin.transliterate(str).replace(" ", "");
		}
	}
}
