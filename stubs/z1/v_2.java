// Stand-in for a minified Facebook SDK class: a video to share, with its builder.
package z1;

import android.net.Uri;

public final class v_2 {
    public final Uri localUrl;

    v_2(Uri localUrl) {
        this.localUrl = localUrl;
    }

    @Override
    public String toString() {
        return "video " + localUrl;
    }

    public static final class b_2 {
        private Uri localUrl;

        /** Sets the video's local uri. */
        public b_2 i(Uri localUrl) {
            this.localUrl = localUrl;
            return this;
        }

        /** Builds the video. */
        public v_2 f() {
            return new v_2(localUrl);
        }
    }
}
