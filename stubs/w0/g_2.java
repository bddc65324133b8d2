// Stand-in for a minified Facebook SDK class, the type of a field the code keeps and never uses.
package w0;

public final class g_2 {
}
