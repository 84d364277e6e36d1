/*
 * No-op implementation of MRBInterface. Every lifecycle, low-memory, broadcast and activity-result
 * hook does nothing.
 */
package com.privera.android.horque;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class HorqueSDKStub implements MRBInterface {
    public void OnCreate(final HorqueSKUActivity activity, final Bundle savedInstanceState) {
    }

    public void OnStart() {
    }

    public void OnResume() {
    }

    public void OnPause() {
    }

    public void OnStop() {
    }

    public void OnDestroy() {
    }

    /**
     * Both this and RespondToMessage always return false, for every back press and every message.
     */
    public boolean OnBackPressed() {
        return false;
    }

    @SuppressWarnings("unused")
    public void OnLowMemory() {
    }

    @SuppressWarnings("unused")
    public void OnBroadcastReceive(final Context context, final Intent intent) {
    }

    @SuppressWarnings("unused")
    public void OnActivityResult(final int requestCode, final int resultCode, final Intent data) {
    }

    @Override
    public boolean RespondToMessage(Bundle data) {
        return false;
    }
}
