// Stand-in for Play Games' Games: the games scope, under the minified name the code uses.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Scope;

public final class Games {
    /** The games scope. */
    public static final Scope zzc = new Scope("https://www.googleapis.com/auth/games_lite");

    private Games() {
    }
}
