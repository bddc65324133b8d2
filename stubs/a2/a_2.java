// Stand-in for a minified Facebook SDK class: the share dialog. Every content can be shown; showing
// reports the share as done (see k1.j_2).
package a2;

import android.app.Activity;

public class a_2 extends k1.j_2 {

    public enum d_2 {
        AUTOMATIC
    }

    public a_2(Activity activity) {
    }

    /** Whether content of this class can be shown. */
    public static boolean u(Class<?> contentType) {
        return true;
    }

    /** Shows the content in the given mode. */
    public void B(z1.d_2 content, d_2 mode) {
        l(content);
    }
}
