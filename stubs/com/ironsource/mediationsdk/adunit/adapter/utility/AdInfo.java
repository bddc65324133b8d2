// Stand-in for ironSource's AdInfo: details of a shown ad (never any here).
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
}
