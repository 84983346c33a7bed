/*
 * Builds love-tree activity messages by interleaving a fixed template, picked by action index 0 to
 * 17, with the caller's arguments. getOutStr alternates template piece and argument, then appends
 * whatever is left on the longer side. An action outside the table just joins the arguments. The
 * table is an instance field, so each instance holds its own copy.
 */
package os.xiehou360.im.mei.utils;

public class TreeStrMange {

	private static TreeStrMange mStrMange;
		
	private TreeStrMange() {
		
	}
	
	public TreeStrMange getInstance() {
		if (mStrMange == null) {
			mStrMange = new TreeStrMange();
		}
		return mStrMange;
	}
	
	/**
	 * The empty first piece in most rows lets the first argument, usually a name, open the
	 * message. Row 0 has no empty piece, so its text comes before the first argument.
	 */
	private String[][] cache = {
		{"悉心的照料了爱情树"}, // 0
		{"", "的爱情树开通了"}, // 1
		{"", "为", "的爱情树播撒了阳光，爱情树又长高了一点"}, // 2
		{"", "为", "的爱情树浇了水，爱情树又长高了一点"}, // 3
		{"", "花费了", "魔豆,使用了", "。[爱情树成长值+", "]"}, // 4
		{"", "给", "送了一袋", "，希望", "的爱情树快快成长！[爱情树成长值+", "]"}, // 5
		{"", "为爱情树购买了一瓶复活药水,爱情树起死回生了"}, // 6
		{"", "赠送给", "一瓶复活药水，爱情树已经起死回生了"}, // 7
		{"", "除掉了一条小虫，爱情树更健康了"}, // 8
		{"", "为", "的爱情树除掉了一条小虫，爱情树更健康了"}, // 9
		{"", "用", "颗爱心兑换了", "点生命值"}, // 10
		{"", "收获了", "个"}, // 11
		{"", "用", "个", "兑换了"}, // 12
		{"", "给", "送了一颗爱心"}, // 13
		{"", "在树上放了一条小虫，并留言小虫富含蛋白质哦"}, // 14
		{"", "在树上投了一个爱情果，还说味道不错哦"}, // 15
		{"", "使用了一瓶", "[爱情树健康值+", "]"}, // 16
		{"", "赠送给", "一瓶", "[爱情树健康值+", "]"}, // 17
 
	};
	
	public String getOutStr(int action, String ... arg) {
		int argLength = arg==null?0:arg.length;
		StringBuffer rt = new StringBuffer();
		String[] tmpCache = null;
		if (action >= 0 && action < cache.length) {
			tmpCache = cache[action];
			boolean cacheIsShort = false;
			int minLength = argLength;
			if (argLength > tmpCache.length) {
				minLength = tmpCache.length;
				cacheIsShort = true;
			}
			// This equals the longer of the two lengths. For action 3 (three pieces) with args
			// "A","B": minLength 2, maxLength 3, giving "A" + "为" + "B" + "的爱情树浇了水，爱情树又长高了一点".
			int maxLength = minLength + Math.abs(argLength - tmpCache.length);
			// interleave template pieces and arguments, then append whichever is left over
			for (int i = 0; i < minLength; i ++) {
				rt.append(tmpCache[i]);
				rt.append(arg[i]);
			}
			// When there are more arguments than pieces, the extra arguments are appended back to
			// back with nothing between them.
			if (cacheIsShort) {
				for (int i = minLength; i < maxLength; i ++) {
					rt.append(arg[i]);
				}
			} else {
				for (int i = minLength; i < maxLength; i ++) {
					rt.append(tmpCache[i]);
				}
			}
		} else {
			// With no template the arguments are joined with no separator, so action 99 with
			// "a","b" gives "ab".
			for (String string : arg) {
				rt.append(string);
			}
		}
		
		return rt.toString();
	}
}
