/*
 * Walks the door's password reset screens in Robolectric while sDoorbell answers for the door: the
 * tip screen fetches the door's time and MAC, PinPwd checks a reset code and SystemResetPwd sets
 * the new password. toNewPassword chains the first two screens for a flow started from any screen,
 * and newPassword fills both fields and submits. Each openNext must follow the click that starts
 * that screen, so the steps run in this order. Results are read back from door, whose system
 * password stays at SYSTEM_PASSWORD while inputs are refused.
 */
package com.bribevel.doorbell.ui.v7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bribevel.doorbell.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The door's system password reset: the door's time and MAC, the reset code and the new password,
 * over C2C from the door's settings and over the door's own Wi-Fi from its password screen; and
 * the e-mail that asks for a reset code.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest extends DoorSession {

    @Before
    public void setUp() throws Exception {
        door();
    }

    /**
     * Poll condition on a view's enabled state, used because the next buttons turn on only after
     * the door's time arrives.
     */
    private static Check enabled(final Activity screen, final int view) {
        return new Check() {
            @Override
            public boolean met() {
                return screen.findViewById(view).isEnabled();
            }
        };
    }

    private static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    /** The door's time and MAC, then the reset code: up to the new password's screen. */
    private SystemResetPwd toNewPassword(Activity from) throws Exception {
        // The next button stays disabled until the door's time and MAC arrive, so it is polled
        // before the texts are read.
        SystemRenewPwdTip tip = openNext(from, SystemRenewPwdTip.class);
        waitFor("the door's time", enabled(tip, R.id.next_password));
        assertEquals("A0:B1:C2:D3:E4:F5", text(tip, R.id.tip_mac));
        assertFalse(text(tip, R.id.tip_time).isEmpty());
        tip.findViewById(R.id.next_password).performClick();
        // The tip screen finishes itself on next, so going back skips it.
        assertTrue(tip.isFinishing());

        PinPwd pin = openNext(tip, PinPwd.class);
        ((EditText) pin.findViewById(R.id.pin_pwd_input)).setText(door.getResetCode());
        pin.findViewById(R.id.pin_pwd_ok).performClick();
        // The right code brings the reset_code_ok dialog; OK on it opens the new password screen.
        ok(dialog(pin, R.string.reset_code_ok));
        return openNext(pin, SystemResetPwd.class);
    }

    /**
     * The password goes into door_phone_current_pwd, its repeat into door_phone_new_pwd, and
     * activie_password submits both.
     */
    private static void newPassword(SystemResetPwd reset, String password, String again) {
        ((EditText) reset.findViewById(R.id.door_phone_current_pwd)).setText(password);
        ((EditText) reset.findViewById(R.id.door_phone_new_pwd)).setText(again);
        reset.findViewById(R.id.activie_password).performClick();
    }

    @Test
    public void theResetOverC2CChecksTheCodeAndThePasswordRules() throws Exception {
        UserSystemSettingsDoor settings = doorSettings();
        clickRow(settings, R.string.forget_password);
        SystemRenewPwdTip tip = openNext(settings, SystemRenewPwdTip.class);
        waitFor("the door's time", enabled(tip, R.id.next_password));
        // A time answer with more than the time and no result is the door's refusal.
        sDoorbell.push(PEER, 776, "TIME_NOW=2026-01-02 03:04:05", "FAIL_REASON=1");
        // The refusal shows a dialog, yet after OK the next button still works.
        ok(dialog(tip, R.string.request_back_door_fail_msg_1));
        tip.findViewById(R.id.next_password).performClick();

        PinPwd pin = openNext(tip, PinPwd.class);
        ((EditText) pin.findViewById(R.id.pin_pwd_input)).setText("0000");
        pin.findViewById(R.id.pin_pwd_ok).performClick();
        ok(dialog(pin, R.string.reset_code_fail));
        assertFalse(pin.isFinishing());
        ((EditText) pin.findViewById(R.id.pin_pwd_input)).setText(door.getResetCode());
        pin.findViewById(R.id.pin_pwd_ok).performClick();
        ok(dialog(pin, R.string.reset_code_ok));
        SystemResetPwd reset = openNext(pin, SystemResetPwd.class);

        // Each row holds password, repeat and expected toast: "Ab1" has three characters,
        // "12345678" no letter, "abcdefg1" no capital, "ABCDEFG1" no small letter, "Abcdefgh" no
        // digit, the sixth row's fields differ and the last is empty.
        String[][] refused = {
                { "Ab1", "Ab1", reset.getString(R.string.pnp_pwd_tip_6) },
                { "12345678", "12345678", reset.getString(R.string.pnp_pwd_tip_7) },
                { "abcdefg1", "abcdefg1", reset.getString(R.string.pnp_pwd_tip_8) },
                { "ABCDEFG1", "ABCDEFG1", reset.getString(R.string.pnp_pwd_tip_9) },
                { "Abcdefgh", "Abcdefgh", reset.getString(R.string.pnp_pwd_tip_10) },
                { "Abcdefg1", "Abcdefg2", reset.getString(R.string.password_5) },
                { "", "", reset.getString(R.string.password_3) },
        };
        for (String[] r : refused) {
            newPassword(reset, r[0], r[1]);
            // The input itself is the assertion message, so a failure names the case that broke.
            assertEquals(r[0], r[2], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(SYSTEM_PASSWORD, door.getSystemPassword());

        newPassword(reset, "Abcdefg1", "Abcdefg1");
        ok(dialog(reset, R.string.reset_pwd_ok));
        assertEquals("Abcdefg1", door.getSystemPassword());
        Intent back = shadowOf(reset).getNextStartedActivity();
        assertEquals(UserSystemSettingsDoor.class.getName(), back.getComponent().getClassName());
        // Success returns to the settings screen with CLEAR_TOP, dropping the reset screens above
        // it.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void theResetOverTheDoorsWifiReturnsTheNewPassword() throws Exception {
        UserSystemSettingsDoor settings = doorSettings();
        clickRow(settings, R.string.door_phone_ap_password);
        DoorPhoneAPPasswordInput input = openNext(settings, DoorPhoneAPPasswordInput.class);
        // This flow starts from the forget-password row on the Wi-Fi password screen.
        clickRow(input, R.string.forget_password);
        SystemResetPwd reset = toNewPassword(input);

        newPassword(reset, "Wifi-pass1", "Wifi-pass1");
        ok(dialog(reset, R.string.reset_pwd_ok));
        assertEquals("Wifi-pass1", door.getSystemPassword());
        Intent back = shadowOf(reset).getNextStartedActivity();
        assertEquals(DoorPhoneAPPasswordInput.class.getName(), back.getComponent().getClassName());
        // The new password goes back to the Wi-Fi password screen in the RESET_PWD extra.
        assertEquals("Wifi-pass1", back.getStringExtra("RESET_PWD"));
    }

    @Test
    public void theResetCodeIsAskedForByMailWithTheDoorsTimeAndMac() throws Exception {
        UserSystemSettingsDoor settings = doorSettings();
        clickRow(settings, R.string.request_reset_code);
        BackDoorPwdRequestReset request = openNext(settings, BackDoorPwdRequestReset.class);
        waitFor("the door's time", enabled(request, R.id.request_reset_backdoor_pwd));
        // The same refusal push as in the C2C test; after OK the request button still works.
        sDoorbell.push(PEER, 776, "TIME_NOW=2026-01-02 03:04:05", "FAIL_REASON=1");
        ok(dialog(request, R.string.request_back_door_fail_msg_1));
        request.findViewById(R.id.request_reset_backdoor_pwd).performClick();

        // The mail goes out through a chooser that wraps an ACTION_SEND intent.
        Intent chooser = shadowOf(request).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contact@mailbox.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(request.getString(R.string.app_name)
                + "-Request Reset Code-"));
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.contains(request.getString(R.string.obbefen_doorbell_mac) + ":A0:B1:C2:D3:E4:F5"));
        // The body must hold a time in yyyy-MM-dd HH:mm:ss form after its label; (?s) lets .*
        // match across line breaks.
        assertTrue(body, body.matches("(?s).*" + request.getString(R.string.obbefen_doorbell_time)
                + ":\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.*"));
    }
}
