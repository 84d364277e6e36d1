package com.privera.android.horque;

import android.os.Bundle;

/**
 * The vendor SDK as HorqueActivity calls it. HorqueSDKStub is the build without a vendor SDK.
 */
public interface MRBInterface {
    void OnCreate(HorqueSKUActivity activity, Bundle savedInstanceState);

    void OnStart();

    void OnResume();

    void OnPause();

    void OnStop();

    void OnDestroy();

    /**
     * True when the SDK took the back press.
     */
    boolean OnBackPressed();

    /**
     * Sees each message from the engine before the activity does; true when the SDK took it.
     */
    boolean RespondToMessage(Bundle data);
}
