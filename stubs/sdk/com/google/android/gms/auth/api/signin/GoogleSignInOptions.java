// Stand-in for Google Sign-In's GoogleSignInOptions (the real SDK is not served here).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(new ArrayList<Scope>(), false, null);

    private final List<Scope> scopes;
    private final boolean emailRequested;
    private final String serverClientId;

    private GoogleSignInOptions(List<Scope> scopes, boolean emailRequested, String serverClientId) {
        this.scopes = Collections.unmodifiableList(scopes);
        this.emailRequested = emailRequested;
        this.serverClientId = serverClientId;
    }

    public List<Scope> getScopes() {
        return scopes;
    }

    public boolean isEmailRequested() {
        return emailRequested;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public static class Builder {
        private final List<Scope> scopes;
        private boolean emailRequested;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            scopes = new ArrayList<Scope>(options.scopes);
            emailRequested = options.emailRequested;
            serverClientId = options.serverClientId;
        }

        public Builder requestScopes(Scope scope) {
            scopes.add(scope);
            return this;
        }

        public Builder requestEmail() {
            emailRequested = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, emailRequested, serverClientId);
        }
    }
}
