package com.qiniu.io;

import java.util.HashMap;

/**
 * Replacement for the old Qiniu SDK's PutExtra (com.qiniu.io): extra form fields of an upload
 * (the "x:..." user variables), sent with the file.
 */
public class PutExtra {
	public HashMap<String, String> params = new HashMap<String, String>();
}
