// Stand-in for Google Sign-In's GoogleSignIn. It signs in one local test account, whose id is made
// from the provider and the device ("google-" and the ANDROID_ID or device name), with the scopes of
// the client's options. There is no sign-in screen: the client's silent sign-in signs the account in,
// and a result that comes back for the sign-in intent is the same account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;

public final class GoogleSignIn {
    static GoogleSignInAccount signedIn;
    private static GoogleSignInClient lastClient;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        lastClient = new GoogleSignInClient(context.getApplicationContext(), options);
        return lastClient;
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    /** The result of the sign-in intent: the local account, signed in by the last client made. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (lastClient == null) {
            return Task.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_FAILED));
        }
        return Task.forResult(signIn(lastClient));
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.grantedScopes.containsAll(Arrays.asList(scopes));
    }

    static GoogleSignInAccount signIn(GoogleSignInClient client) {
        String device = Settings.Secure.getString(client.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        signedIn = new GoogleSignInAccount("google-" + (device != null ? device : Build.DEVICE), client.options.scopes);
        return signedIn;
    }
}
