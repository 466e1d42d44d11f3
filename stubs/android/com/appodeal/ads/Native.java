// Stand-in for the Appodeal ads SDK 2.x (com.appodeal.ads:sdk), not served here: only the members the app calls.
package com.appodeal.ads;

public class Native {
    public enum NativeAdType {
        Auto
    }

    public enum MediaAssetType {
        ALL
    }
}
