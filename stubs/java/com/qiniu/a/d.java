package com.qiniu.a;

import com.qiniu.auth.JSONObjectRet;

/**
 * Replacement for com.qiniu.a.d, the obfuscated name under which one caller types an upload
 * callback of the old Qiniu SDK: an upload callback (a JSONObjectRet).
 */
public abstract class d extends JSONObjectRet {
}
