package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.Lifecycle;

import cn.selsatra.pay.PayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsTheGameUpToResumed() throws Exception {
        HorqueActivity game = Host.launch().get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof HorqueApplication);
        assertSame(game, HorqueActivity.GetActivity());
        assertEquals(Lifecycle.State.RESUMED, game.getLifecycle().getCurrentState());
        assertTrue(Host.engine(), Host.engine().matches(
                "(?s)SetAssetManager .*\nOnCreate .*HorqueActivity.*\nOnStart\nOnResume\nOnSurfaceChanged null 320 470\n"));
        assertEquals("24", NativeBindings.GetAppVersion());
        assertEquals("1.9.7", NativeBindings.GetAppVersionName());
        assertEquals(game.getFilesDir().getAbsolutePath(), NativeBindings.GetInternalDir());
        assertEquals(320, (int) NativeBindings.GetDisplayWidth());
        assertFalse(NativeBindings.getTokenFailed);
        assertEquals(32, NativeBindings.GetGcmRegId().length());
        assertEquals("YOUR_WX_APP_ID", PayManager.getInstance().getWXPayManager().appId);
    }

    @Test
    public void everyLifecycleStepReachesTheEngine() throws Exception {
        ActivityController<HorqueActivity> game = Host.launch();
        game.get().onLowMemory();
        assertTrue(NativeBindings.shouldPurge.getAndSet(false));

        game.pause().stop().restart().resume().pause().stop().destroy();
        assertTrue(Host.engine(), Host.engine().endsWith(
                "OnPause\nOnStop\nOnRestart\nOnStart\nOnResume\nOnPause\nOnStop\nOnDestroy\n"));
        assertNull(HorqueActivity.GetActivity());
    }
}
