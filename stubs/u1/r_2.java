// Stand-in for a minified Facebook SDK class: the result of a login.
package u1;

import com.facebook.AccessToken;

public final class r_2 {
    private final AccessToken accessToken;

    public r_2(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /** The token of the login. */
    public AccessToken a() {
        return accessToken;
    }
}
