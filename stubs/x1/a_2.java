// Stand-in for a minified Facebook SDK class: the result of a share, with the post's id.
package x1;

public final class a_2 {
    private final String postId;

    public a_2(String postId) {
        this.postId = postId;
    }

    /** The post id. */
    public String a() {
        return postId;
    }
}
