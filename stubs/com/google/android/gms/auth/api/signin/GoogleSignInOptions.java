// Stand-in for Google Sign-In's GoogleSignInOptions: s = the default sign-in options; t, u, v, w =
// the email, openid, games-lite and games scopes; j scopes, k account, l id token requested,
// m auth code requested, n force code for refresh token, o server client id, p hosted domain,
// q extensions, r log session id.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class GoogleSignInOptions {
    public static final Scope t = new Scope("email");
    public static final Scope u = new Scope("openid");
    public static final Scope v = new Scope("https://www.googleapis.com/auth/games_lite");
    public static final Scope w = new Scope("https://www.googleapis.com/auth/games");
    public static final GoogleSignInOptions s = new GoogleSignInOptions(3,
            new ArrayList<>(Arrays.asList(u, new Scope("profile"))), null, false, false, false, null, null,
            new HashMap<>(), null);

    public final int version;
    public final ArrayList<Scope> j;
    public final Account k;
    public final boolean l;
    public final boolean m;
    public final boolean n;
    public final String o;
    public final String p;
    public final ArrayList<Object> q;
    public final String r;

    public GoogleSignInOptions(int version, ArrayList<Scope> scopes, Account account, boolean idTokenRequested,
            boolean serverAuthCodeRequested, boolean forceCodeForRefreshToken, String serverClientId,
            String hostedDomain, Map<String, Object> extensions, String logSessionId) {
        this.version = version;
        this.j = scopes;
        this.k = account;
        this.l = idTokenRequested;
        this.m = serverAuthCodeRequested;
        this.n = forceCodeForRefreshToken;
        this.o = serverClientId;
        this.p = hostedDomain;
        this.q = new ArrayList<>(extensions.values());
        this.r = logSessionId;
    }

    /** The extensions keyed by their type. */
    public static HashMap<String, Object> e(ArrayList<Object> extensions) {
        HashMap<String, Object> map = new HashMap<>();
        for (Object extension : extensions) {
            map.put(extension.getClass().getName(), extension);
        }
        return map;
    }
}
