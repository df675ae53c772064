package com.bribevel.doorbell.ui.v7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bribevel.doorbell.AppUtils;
import com.bribevel.doorbell.R;
import com.bribevel.doorbell.StartApp;
import com.obbefen.door.BuildConfig;
import com.obbefen.door.cloud.DataInitManager;
import com.obbefen.door.model.ODPInfo;
import com.obbefen.door.model.ODPManager;
import com.obbefen.door.model.SystemConfigManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.cloud.CloudStandIn;
import standin.doorbell.DoorState;
import standin.doorbell.DoorbellStandIn;

/**
 * A user of the app with one door, reached as the app reaches it: the account made and signed in
 * through the login screen, the door added on the door list, and the door attached to the user's
 * device group with the token the app hands it. Also the screens opened on the way, to close them.
 */
class DoorSession {
    interface Check {
        boolean met() throws Exception;
    }

    static CloudStandIn sCloud;
    static DoorbellStandIn sDoorbell;

    final ArrayList<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
    String mail;
    String peer;
    DoorState door;
    ODPInfo info;

    static void startStandIns() throws Exception {
        StartApp.startStandIns();
        sCloud = CloudStandIn.start();
        sDoorbell = DoorbellStandIn.start(null);
    }

    /** The C2C account of a mail, as the app registers it. */
    static String c2c(String mail) {
        return AppUtils.processWebLoginAccount(mail, BuildConfig.USER_DOMAIN);
    }

    static String newMail(String name) {
        return name + System.nanoTime() + "@mail.example";
    }

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Opens the screen that the activity started last, checking its class. */
    <T extends Activity> T openNext(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return open(screen, next);
    }

    void close() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    static void waitFor(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.met()) {
            assertTrue("waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast(),
                    System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void waitForToast(int text) throws Exception {
        final String expected = RuntimeEnvironment.getApplication().getString(text);
        waitFor(expected, new Check() {
            @Override
            public boolean met() {
                return expected.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits for a shown dialog other than the given one and returns it. */
    static AlertDialog awaitDialog(final AlertDialog before) throws Exception {
        waitFor("a dialog", new Check() {
            @Override
            public boolean met() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                return latest != null && latest != before && latest.isShowing();
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Fills the dialog's fields with these ids and presses OK. */
    static void answer(AlertDialog dialog, int[] ids, String... texts) {
        for (int i = 0; i < texts.length; i++) {
            ((EditText) dialog.findViewById(ids[i])).setText(texts[i]);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickRow(Activity hub, int listId, String label) {
        ListView list = (ListView) hub.findViewById(listId);
        for (int i = 0; i < list.getCount(); i++) {
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** The row views of a list, laid out. */
    static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A verified account, made through the login screen's dialogs; returns that login screen. */
    UserLoginUI signUp(String mail, String password) throws Exception {
        ShadowAlertDialog.reset();
        ShadowToast.reset();
        UserLoginUI login = open(UserLoginUI.class, null);
        login.mCreateAccount.performClick();
        AlertDialog signup = awaitDialog(null);
        answer(signup, new int[] {R.id.field_one, R.id.field_two}, mail, password);
        AlertDialog code = awaitDialog(signup);
        ((EditText) shadowOf(code).getView()).setText(sCloud.lastCode(mail));
        code.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.signup_ok);
        return login;
    }

    /**
     * A new user with a door that it owns ("Porch", system password "System1"), attached to the
     * user's device group; the door settings of that door are open.
     */
    static DoorSession ownerWithDoor() throws Exception {
        final DoorSession s = new DoorSession();
        s.mail = newMail("owner");
        s.peer = "porch" + System.nanoTime() + "@sip.example";
        s.door = sDoorbell.addDoor(s.peer, "local", "local-pwd", "Porch", "001122334455", "System1", c2c(s.mail));
        final UserLoginUI login = s.signUp(s.mail, "pw");
        // As at a fresh start of the app: no tokens of an earlier test's user.
        DataInitManager.getmInputData().setEacToken(null);
        DataInitManager.getmInputData().setSpToken(null);
        login.mWebAcc.setText(s.mail);
        login.mWebPwd.setText("pw");
        login.mLogin.performClick();
        waitFor("the door list", new Check() {
            @Override
            public boolean met() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        DoorPhoneList doors = s.openNext(login, DoorPhoneList.class);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        doors.findViewById(R.id.add_door).performClick();
        answer(awaitDialog(before), new int[] {R.id.door_acc_input, R.id.door_local_acc_input,
                R.id.door_local_pwd_input, R.id.door_name_input}, s.peer, "local", "local-pwd", "Porch");
        s.info = ODPManager.getmInstance().getOneODP(s.peer);
        waitFor("the group and service tokens", new Check() {
            @Override
            public boolean met() {
                return !TextUtils.isEmpty(DataInitManager.getmInputData().getEacToken())
                        && !TextUtils.isEmpty(DataInitManager.getmInputData().getSpToken());
            }
        });
        // The door asks for the group's token and attaches itself with it; the bind list, which
        // the login queries a few seconds after it, then gives the door its group.
        sDoorbell.push(s.peer, 522);
        waitFor("the door attached", new Check() {
            @Override
            public boolean met() {
                return s.door.getToken() != null;
            }
        });
        SystemConfigManager.getInstance().checkCloudBindList();
        waitFor("the door's group", new Check() {
            @Override
            public boolean met() {
                return s.info.getmDGID() != null && s.info.getOdpSmpAccState() == 1;
            }
        });
        return s;
    }

    /** The door's settings, opened from the system settings as the app opens them. */
    UserSystemSettingsDoor doorSettings() {
        UserSystemSettings settings = open(UserSystemSettings.class, null);
        clickRow(settings, R.id.hub_list, "Porch");
        return openNext(settings, UserSystemSettingsDoor.class);
    }
}
