// Stand-in for a minified Facebook SDK class, the type of a field the code keeps and never uses.
package com.facebook;

public final class f_2 {
}
