/*
 * Starts the splash screen, checks that its layout views exist, then advances the main looper past
 * the delay to see MainActivity started and the splash finishing.
 */
package ir.cyrirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void showsBrandThenOpensMainScreenAndFinishes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(splash.findViewById(R.id.brandContainer));
        assertNotNull(splash.findViewById(R.id.splashLogo));
        assertNotNull(splash.findViewById(R.id.splashProgress));
        assertNotNull(splash.findViewById(R.id.txtCopyright));

        // Three seconds covers the 2000 ms SPLASH_DELAY_MS with room to spare; idling less would
        // leave the posted task unrun, and no next activity would be recorded.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
