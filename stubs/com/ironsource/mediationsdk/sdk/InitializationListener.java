// Stand-in for ironSource's InitializationListener: hears that init completed.
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();
}
