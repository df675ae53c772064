package com.bribevel.doorbell.ui.v7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bribevel.doorbell.AppUtils;
import com.bribevel.doorbell.R;
import com.bribevel.doorbell.StartApp;
import com.norvevia.web.data.BWSData;
import com.obbefen.door.BuildConfig;
import com.obbefen.door.cloud.DataInitManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import standin.cloud.CloudStandIn;
import standin.doorbell.DoorState;
import standin.doorbell.DoorbellStandIn;

/**
 * What the tests of the door screens share: a door known to the app and to the doorbell stand-in,
 * a signed-in user, and moving through the screens as the user does (rows, started screens,
 * dialogs) while the main looper runs along with the stand-in's answers.
 */
final class DoorScreens {
    private static final HashMap<Activity, ActivityController<? extends Activity>> sControllers =
            new HashMap<Activity, ActivityController<? extends Activity>>();
    static final String PEER = "door9@c2c.example";
    static final String MAC = "A0B1C2D3E4F5";
    static final String SYSTEM_PASSWORD = "Sys-pwd-9";
    private static final String DOMAIN = BuildConfig.USER_DOMAIN;

    private DoorScreens() {
    }

    /**
     * The stand-ins as the start command starts them, a new user logged in through the login
     * screen, and one door, added on the door list and known to the doorbell stand-in.
     */
    static DoorState door() throws Exception {
        StartApp.startStandIns();
        Application app = RuntimeEnvironment.getApplication();
        String mail = "ann" + System.nanoTime() + "@mail.example";
        DataInitManager.getInstance().InitInputDataSaver();
        DataInitManager.getInstance().initializeSharingHandle(app, DataInitManager.getmInputData());
        DataInitManager.getSharingHandle().signUp(BWSData.forSignUp(DOMAIN, mail, "secret", "Ann", "555"));
        DataInitManager.getSharingHandle().signUpVerify(BWSData.forSignUpVerify(DOMAIN, mail, "secret",
                CloudStandIn.start().lastCode(mail)));
        DoorState door = DoorbellStandIn.start(null).addDoor(PEER, "local", "local-pwd", "Door", MAC,
                SYSTEM_PASSWORD, AppUtils.processWebLoginAccount(mail, DOMAIN));

        final UserLoginUI login = show(UserLoginUI.class, new Intent(app, UserLoginUI.class));
        login.mWebAcc.setText(mail);
        login.mWebPwd.setText("secret");
        login.mLogin.performClick();
        waitUntil("the door list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        DoorPhoneList doors = started(login, DoorPhoneList.class);
        doors.findViewById(R.id.add_door).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.door_acc_input)).setText(PEER);
        ((EditText) add.findViewById(R.id.door_local_acc_input)).setText("local");
        ((EditText) add.findViewById(R.id.door_local_pwd_input)).setText("local-pwd");
        ((EditText) add.findViewById(R.id.door_name_input)).setText("Door");
        ok(add);
        return door;
    }

    /** The devices' about screen, as the drawer opens it. */
    static UserAboutDevice aboutDevices() {
        return show(UserAboutDevice.class, new Intent(RuntimeEnvironment.getApplication(), UserAboutDevice.class));
    }

    /** The door's settings, from the system settings. */
    static UserSystemSettingsDoor doorSettings() {
        UserSystemSettings settings = show(UserSystemSettings.class,
                new Intent(RuntimeEnvironment.getApplication(), UserSystemSettings.class));
        tapRow(settings, "Door");
        return started(settings, UserSystemSettingsDoor.class);
    }

    /** A screen created from this intent and shown. */
    static <T extends Activity> T show(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        sControllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Closes every screen shown, so none of them hears the next test's messages. */
    static void closeAll() {
        for (ActivityController<? extends Activity> controller : sControllers.values()) {
            controller.pause().stop().destroy();
        }
        sControllers.clear();
    }

    /** Taps the row with this label in a hub. */
    static void tapRow(Activity hub, int label) {
        tapRow(hub, hub.getString(label));
    }

    static void tapRow(Activity hub, String text) {
        ListView list = (ListView) hub.findViewById(R.id.hub_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (text.equals(adapter.getItem(i).toString())) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps a row of a list screen. */
    static void tapItem(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The screen that this one started last, created and shown. */
    static <T extends Activity> T started(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return show(screen, intent);
    }

    /** The user comes back to a screen that another one (or another app) covered. */
    static void comeBack(Activity screen) {
        sControllers.get(screen).pause().stop().restart().start().resume();
    }

    /** Runs the main looper, its clock along with real time, until the condition holds. */
    static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain for " + what);
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Waits for a shown dialog (not a progress dialog) with this message or title. */
    static AlertDialog dialog(Activity activity, int message) throws Exception {
        return dialog(activity.getString(message));
    }

    static AlertDialog dialog(final String text) throws Exception {
        final AlertDialog[] found = new AlertDialog[1];
        waitUntil("the dialog \"" + text + "\"", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Dialog> shown = ShadowDialog.getShownDialogs();
                for (int i = shown.size() - 1; i >= 0; i--) {
                    Dialog d = shown.get(i);
                    if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)
                            && (text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))
                            || text.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))) {
                        found[0] = (AlertDialog) d;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Presses a dialog's OK (positive) button. */
    static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
