package com.beldelin.platform.android.facebook;

import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.beldelin.platform.android.BeldelinUtil;

/**
 * Logs changes of the current profile.
 */
final class BeldelinFbSdk$5 extends ProfileTracker {

    protected final void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
        BeldelinUtil.logd("BeldelinFbSdk", "profile changed: " + (currentProfile == null ? null : currentProfile.getId()));
    }
}
