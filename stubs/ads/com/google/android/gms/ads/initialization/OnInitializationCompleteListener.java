/* Stand-in for Google Mobile Ads (not served here): no ad service; only the members the game calls. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
