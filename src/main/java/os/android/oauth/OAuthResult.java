package os.android.oauth;

import os.android.auth.AuthResult;

/** The same sign-in result as AuthResult, under the name the newer publish screen casts to. */
public class OAuthResult extends AuthResult {
	private static final long serialVersionUID = 1L;
}
