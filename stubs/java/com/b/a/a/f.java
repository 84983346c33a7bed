package com.b.a.a;

import android.content.Context;

/**
 * Stand-in for com.b.a.a.f, an obfuscated class of an outside library that one widget keeps as its
 * (image) loader: a(Context) gives the loader of that context; the widget calls nothing on it.
 */
public class f {

	private final Context context;

	private f(Context context) {
		this.context = context;
	}

	public static f a(Context context) {
		return new f(context);
	}
}
