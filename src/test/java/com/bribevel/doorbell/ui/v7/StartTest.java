/*
 * Checks the screens shown before sign-in: the splash's log-in button leads through EulaActivity
 * to UserLoginUI, declining the EULA finishes it, and the buy button starts an ACTION_VIEW intent
 * for BuildConfig.nortekUri. Each next activity is built from the intent the previous one started,
 * so whatever that intent carries is passed along as it would be on a device.
 */
package com.bribevel.doorbell.ui.v7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bribevel.doorbell.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashLogInShowsEulaAndAcceptOpensLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.log_in).performClick();
        Intent toEula = shadowOf(splash).getNextStartedActivity();
        assertEquals(EulaActivity.class.getName(), toEula.getComponent().getClassName());

        // Built from the splash's intent rather than a fresh one, so any extras the splash set
        // reach the EULA.
        EulaActivity eula = Robolectric.buildActivity(EulaActivity.class, toEula).setup().get();
        eula.findViewById(R.id.accept).performClick();
        Intent toLogin = shadowOf(eula).getNextStartedActivity();
        assertEquals(UserLoginUI.class.getName(), toLogin.getComponent().getClassName());
        UserLoginUI login = Robolectric.buildActivity(UserLoginUI.class, toLogin).setup().get();
        // isShown is true only if the button and all its parents are visible, so this checks that
        // the login form is really up.
        assertTrue(login.findViewById(R.id.login_ok).isShown());
    }

    @Test
    public void declineFinishesEulaAndBuyOpensTheShop() {
        // Built here without an intent from the splash; declining must still finish it.
        EulaActivity eula = Robolectric.buildActivity(EulaActivity.class).setup().get();
        eula.findViewById(R.id.decline).performClick();
        assertTrue(eula.isFinishing());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.buy).performClick();
        Intent buy = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals(com.obbefen.door.BuildConfig.nortekUri, buy.getDataString());
    }
}
