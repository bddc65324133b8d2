// Stand-in for the Cocos Creator engine's CocosHelper: there is no engine thread here, so a runnable for
// the game thread runs at once on the caller's thread.
package com.cocos.lib;

public class CocosHelper {

    public static void runOnGameThread(Runnable runnable) {
        runnable.run();
    }
}
