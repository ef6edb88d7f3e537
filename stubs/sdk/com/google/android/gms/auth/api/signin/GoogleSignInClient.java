// Stand-in for Google Sign-In's GoogleSignInClient (the real SDK is not served here).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInClient {
}
