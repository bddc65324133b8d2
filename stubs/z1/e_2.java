// Stand-in for a minified Facebook SDK class: a share's hashtag, with its builder.
package z1;

public final class e_2 {
    public final String hashtag;

    e_2(String hashtag) {
        this.hashtag = hashtag;
    }

    @Override
    public String toString() {
        return hashtag;
    }

    public static final class b_2 {
        private String hashtag;

        /** Sets the hashtag. */
        public b_2 e(String hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        /** Builds the hashtag. */
        public e_2 b() {
            return new e_2(hashtag);
        }
    }
}
