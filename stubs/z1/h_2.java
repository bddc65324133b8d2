// Stand-in for a minified Facebook SDK class: media content (photos and videos), with its builder.
package z1;

import java.util.ArrayList;
import java.util.List;

public final class h_2 extends d_2 {
    public final List<Object> media;

    h_2(List<Object> media) {
        super(null, null);
        this.media = media;
    }

    @Override
    public String toString() {
        return "media " + media;
    }

    public static final class b_2 {
        private final List<Object> media = new ArrayList<Object>();

        /** Adds a photo. */
        public b_2 o(s_2 photo) {
            media.add(photo);
            return this;
        }

        /** Adds a video. */
        public b_2 o(v_2 video) {
            media.add(video);
            return this;
        }

        /** Builds the content. */
        public h_2 p() {
            return new h_2(media);
        }
    }
}
