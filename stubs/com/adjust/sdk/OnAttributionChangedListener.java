/*
 * Stand-in for the Adjust SDK's attribution callback (com.adjust.sdk.OnAttributionChangedListener).
 */
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
