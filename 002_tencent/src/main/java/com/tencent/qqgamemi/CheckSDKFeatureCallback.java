/*
 * Told the feature bitmask (SDKApiHelper.SDKFeauture bits) once the whitelist answer is known.
 */
package com.tencent.qqgamemi;

public interface CheckSDKFeatureCallback {
    void check(int sdkFeature);
}
