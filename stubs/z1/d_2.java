// Stand-in for a minified Facebook SDK class: shared content (a link and a hashtag), with its builder.
package z1;

import android.net.Uri;

public abstract class d_2 {
    public final Uri contentUrl;
    public final e_2 hashtag;

    protected d_2(Uri contentUrl, e_2 hashtag) {
        this.contentUrl = contentUrl;
        this.hashtag = hashtag;
    }

    public abstract static class a_2 {
        protected Uri contentUrl;
        protected e_2 hashtag;

        /** Sets the content's link. */
        public a_2 h(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        /** Sets the hashtag. */
        public a_2 m(e_2 hashtag) {
            this.hashtag = hashtag;
            return this;
        }
    }
}
