// Stand-in for a minified constant holder of an outside library: the OK and Cancel button texts that
// AndroidWrapper's dialog uses, here the framework's own strings.
package e2;

public final class a_2 {
    public static final int a = android.R.string.cancel;
    public static final int b = android.R.string.ok;
}
