// Stand-in for a minified Facebook SDK class: a photo to share, with its builder.
package z1;

import android.graphics.Bitmap;

public final class s_2 {
    public final Bitmap bitmap;

    s_2(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public String toString() {
        return bitmap == null ? "photo" : "photo " + bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    public static final class b_2 {
        private Bitmap bitmap;

        /** Sets the bitmap. */
        public b_2 o(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        /** Builds the photo. */
        public s_2 i() {
            return new s_2(bitmap);
        }
    }
}
