package com.google.devtools.build.android.desugar.runtime;

/**
 * Replacement for desugar's ThrowableExtension (a helper that the desugar tool adds to builds for
 * old Android versions; not a published library): printStackTrace delegates to the Throwable.
 */
public final class ThrowableExtension {

	private ThrowableExtension() {
	}

	public static void printStackTrace(Throwable throwable) {
		throwable.printStackTrace();
	}
}
