// Stand-in for a minified Facebook SDK class: link content, with its builder.
package z1;

import android.net.Uri;

public final class f_2 extends d_2 {

    f_2(Uri contentUrl, e_2 hashtag) {
        super(contentUrl, hashtag);
    }

    @Override
    public String toString() {
        return "link " + contentUrl + " " + hashtag;
    }

    public static final class b_2 extends d_2.a_2 {
        /** Builds the content. */
        public f_2 r() {
            return new f_2(contentUrl, hashtag);
        }
    }
}
