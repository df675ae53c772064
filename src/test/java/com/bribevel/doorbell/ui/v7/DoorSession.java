package com.bribevel.doorbell.ui.v7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bribevel.doorbell.AppUtils;
import com.bribevel.doorbell.R;
import com.bribevel.doorbell.StartApp;
import com.obbefen.door.BuildConfig;
import com.obbefen.door.cloud.DataInitManager;
import com.obbefen.door.model.ODPInfo;
import com.obbefen.door.model.ODPManager;
import com.obbefen.door.model.SystemConfigManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.cloud.CloudStandIn;
import standin.doorbell.DoorState;
import standin.doorbell.DoorbellStandIn;

/**
 * What the screen tests share, as their base: the stand-ins as the start command starts them; a
 * user of the app with one door, reached as the app reaches it (the account made and signed in
 * through the login screen, the door added on the door list); moving through the screens as the
 * user does (rows, started screens, dialogs) while the main looper runs along with the stand-ins'
 * answers; and the screens opened on the way, closed after each test.
 */
abstract class DoorSession {
    interface Check {
        boolean met() throws Exception;
    }

    static final String PEER = "door9@c2c.example";
    static final String MAC = "A0B1C2D3E4F5";
    static final String SYSTEM_PASSWORD = "Sys-pwd-9";
    /** The fields of the two-field dialogs (sign-up, new password). */
    static final int[] FIELDS = {R.id.field_one, R.id.field_two};

    static CloudStandIn sCloud;
    static DoorbellStandIn sDoorbell;
    /** The bind-list answers that the app has had while this user (its mail) was signed in. */
    static volatile String bindAnswersUser;
    static final AtomicInteger bindAnswers = new AtomicInteger();
    static final SystemConfigManager.BindCamResult COUNT_BIND_ANSWERS = new SystemConfigManager.BindCamResult() {
        @Override
        public void onBindCamResult(int result) {
            if (bindAnswersUser.equalsIgnoreCase(DataInitManager.getmInputData().getUserAccount())) {
                bindAnswers.incrementAndGet();
            }
        }
    };

    static final ArrayList<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
    String mail;
    String peer;
    DoorState door;
    ODPInfo info;

    @BeforeClass
    public static void startStandIns() throws Exception {
        StartApp.startStandIns();
        sCloud = CloudStandIn.start();
        sDoorbell = DoorbellStandIn.start(null);
    }

    @AfterClass
    public static void stopDoorbell() {
        DoorbellStandIn.stop();
    }

    /** Closes every screen opened, so none of them hears the next test's messages. */
    @After
    public void close() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
    }

    /** The C2C account of a mail, as the app registers it. */
    static String c2c(String mail) {
        return AppUtils.processWebLoginAccount(mail, BuildConfig.USER_DOMAIN);
    }

    static String newMail(String name) {
        return name + System.nanoTime() + "@mail.example";
    }

    /** A screen created from this intent and shown. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The screen of this class opened last. */
    static <T extends Activity> T last(Class<T> screen) {
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (screen.isInstance(opened.get(i).get())) {
                return screen.cast(opened.get(i).get());
            }
        }
        throw new AssertionError("no " + screen.getSimpleName());
    }

    /** Opens the screen that the activity started last, checking its class. */
    static <T extends Activity> T openNext(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return open(screen, next);
    }

    /**
     * Opens a screen and closes it (Back, or the phone turned) before the main looper runs the
     * answer it waits for: its wait closes with it, and its time-out doesn't come after it.
     */
    static void closeWhileWaiting(Class<? extends Activity> screen, Intent intent, int timeOut, int seconds) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent)
                .create().start().resume();
        Dialog wait = ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy();
        assertFalse(wait.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        assertNotEquals(controller.get().getString(timeOut), ShadowToast.getTextOfLatestToast());
    }

    /** The user comes back to a screen that another one (or another app) covered. */
    static void comeBack(Activity screen) {
        for (ActivityController<?> controller : opened) {
            if (controller.get() == screen) {
                controller.pause().stop().restart().start().resume();
            }
        }
    }

    /** Runs the main looper, its clock along with real time, until the check is met. */
    static void waitFor(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.met()) {
            assertTrue("waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast(),
                    System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Waits until the list shows this many rows. */
    static void waitForRows(final ListView rows, final int count) throws Exception {
        waitFor(count + " rows", new Check() {
            @Override
            public boolean met() {
                return rows.getAdapter().getCount() == count;
            }
        });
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

    /** Waits for a shown dialog (not a progress dialog) with this message or title. */
    static AlertDialog dialog(Activity activity, int message) throws Exception {
        return dialog(activity.getString(message));
    }

    static AlertDialog dialog(final String text) throws Exception {
        final AlertDialog[] found = new AlertDialog[1];
        waitFor("the dialog \"" + text + "\"", new Check() {
            @Override
            public boolean met() {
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

    /** Fills the dialog's fields with these ids and presses OK. */
    static void answer(AlertDialog dialog, int[] ids, String... texts) {
        for (int i = 0; i < texts.length; i++) {
            ((EditText) dialog.findViewById(ids[i])).setText(texts[i]);
        }
        ok(dialog);
    }

    /** Types into a dialog that is one text field and presses OK. */
    static void answer(AlertDialog dialog, String text) {
        ((EditText) shadowOf(dialog).getView()).setText(text);
        ok(dialog);
    }

    /** Taps the row with this label in a hub. */
    static void clickRow(Activity hub, int label) {
        clickRow(hub, R.id.hub_list, hub.getString(label));
    }

    static void clickRow(Activity hub, int listId, String label) {
        ListView list = (ListView) hub.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (label.equals(String.valueOf(adapter.getItem(i)))) {
                tapItem(list, i);
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Taps a row of a list screen. */
    static void tapItem(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The row views of a list, laid out. */
    static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The login screen, as the app first shows it. */
    static UserLoginUI loginScreen() {
        ShadowAlertDialog.reset();
        ShadowToast.reset();
        return open(UserLoginUI.class, null);
    }

    /** Creates a verified account through the login screen's dialogs, with the code the cloud mailed. */
    static void signUp(UserLoginUI login, String mail, String password) throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        login.mCreateAccount.performClick();
        AlertDialog signup = awaitDialog(before);
        answer(signup, FIELDS, mail, password);
        answer(awaitDialog(signup), sCloud.lastCode(mail));
        waitForToast(R.string.signup_ok);
    }

    /** A verified account, made on a new login screen; returns that login screen. */
    static UserLoginUI signUp(String mail, String password) throws Exception {
        UserLoginUI login = loginScreen();
        signUp(login, mail, password);
        return login;
    }

    /** Logs in and returns the door list it opens. */
    static DoorPhoneList logIn(final UserLoginUI login, String mail, String password) throws Exception {
        login.mWebAcc.setText(mail);
        login.mWebPwd.setText(password);
        login.mLogin.performClick();
        waitFor("the door list", new Check() {
            @Override
            public boolean met() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        return openNext(login, DoorPhoneList.class);
    }

    /** Adds a door on the door list: its C2C account, local account and password, and name. */
    static void addDoor(DoorPhoneList doors, String... fields) throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        doors.findViewById(R.id.add_door).performClick();
        answer(awaitDialog(before), new int[] {R.id.door_acc_input, R.id.door_local_acc_input,
                R.id.door_local_pwd_input, R.id.door_name_input}, fields);
    }

    /**
     * A new user, signed up and logged in, with a door known to the doorbell stand-in and added on
     * the door list; withGroup: added once the user's device group has its token.
     */
    private void userWithDoor(String name, String mac, String systemPassword, boolean withGroup) throws Exception {
        door = sDoorbell.addDoor(peer, "local", "local-pwd", name, mac, systemPassword, c2c(mail));
        DoorPhoneList doors = logIn(signUp(mail, "pw"), mail, "pw");
        if (withGroup) {
            // The login makes the user's device group, then asks its token. A bind list answered
            // in between has the app delete the new group: the door comes once the token is there.
            waitFor("the device group's token", new Check() {
                @Override
                public boolean met() {
                    return !TextUtils.isEmpty(DataInitManager.getmInputData().getEacToken());
                }
            });
        }
        addDoor(doors, peer, "local", "local-pwd", name);
        info = ODPManager.getmInstance().getOneODP(peer);
        // The door's status answer, whose admin flag makes the app read the bind list once more.
        waitFor("the door's status", new Check() {
            @Override
            public boolean met() {
                return info.getOdpLiveStatus() == 1;
            }
        });
    }

    /** A new user with the door "Door" ({@link #PEER}, {@link #MAC}, {@link #SYSTEM_PASSWORD}). */
    DoorState door() throws Exception {
        mail = newMail("ann");
        peer = PEER;
        userWithDoor("Door", MAC, SYSTEM_PASSWORD, false);
        return door;
    }

    /**
     * A new user with a door that it owns ("Porch", system password "System1"), attached to the
     * user's device group.
     */
    void ownerWithDoor() throws Exception {
        mail = newMail("owner");
        peer = "porch" + System.nanoTime() + "@sip.example";
        bindAnswersUser = mail;
        bindAnswers.set(0);
        SystemConfigManager.getInstance().addBindReqResult(COUNT_BIND_ANSWERS);
        // Each login asks the bind list 5 s later, for the user then signed in; one answered while
        // this login makes the user's device group has the app delete that group. The owner signs
        // in when no earlier login's ask is due within 2 s or under way (asked less than 1 s ago).
        waitFor("a time free of the earlier logins' bind lists", new Check() {
            @Override
            public boolean met() {
                long now = System.currentTimeMillis();
                for (long login : sCloud.logins()) {
                    if (login + 5000 > now - 1000 && login + 5000 < now + 2000) {
                        return false;
                    }
                }
                return true;
            }
        });
        userWithDoor("Porch", "001122334455", "System1", true);
        waitFor("the group and service tokens", new Check() {
            @Override
            public boolean met() {
                return !TextUtils.isEmpty(DataInitManager.getmInputData().getEacToken())
                        && !TextUtils.isEmpty(DataInitManager.getmInputData().getSpToken());
            }
        });
        // The door asks for the group's token and attaches itself with it; then the bind list
        // gives the door its group. The bind lists that the cloud gave before the attach lack the
        // door: each answers first, so none of them comes after the list asked here.
        sDoorbell.push(peer, 522);
        waitFor("the door attached", new Check() {
            @Override
            public boolean met() {
                return door.getToken() != null;
            }
        });
        final int before = sCloud.camLists(bindAnswersUser);
        waitFor("the bind lists given before the attach", new Check() {
            @Override
            public boolean met() {
                return bindAnswers.get() >= before;
            }
        });
        SystemConfigManager.getInstance().checkCloudBindList();
        waitFor("the door's group", new Check() {
            @Override
            public boolean met() {
                return info.getmDGID() != null && info.getOdpSmpAccState() == 1;
            }
        });
    }

    /**
     * Starts the door's free trial from its settings; the trial's success opens Cloud recording,
     * returned once it shows the trial.
     */
    CloudRecordingActivity startFreeTrial() throws Exception {
        UserSystemSettingsDoor settings = doorSettings();
        clickRow(settings, R.string.function_20);
        SubscriptionActivity trial = openNext(settings, SubscriptionActivity.class);
        trial.findViewById(R.id.subs_btn2).performClick();
        waitForToast(R.string.bind_ok);
        return openRecording(trial);
    }

    /** The cloud recording screen that this one started, once it shows the door's answer. */
    static CloudRecordingActivity openRecording(Activity from) throws Exception {
        final CloudRecordingActivity recording = openNext(from, CloudRecordingActivity.class);
        waitFor("the door's recording settings", new Check() {
            @Override
            public boolean met() {
                return recording.findViewById(R.id.ll_door_button).isEnabled();
            }
        });
        return recording;
    }

    /** The devices' about screen, as the drawer opens it. */
    static UserAboutDevice aboutDevices() {
        return open(UserAboutDevice.class, null);
    }

    /** The door's settings, opened from the system settings as the app opens them. */
    UserSystemSettingsDoor doorSettings() {
        UserSystemSettings settings = open(UserSystemSettings.class, null);
        clickRow(settings, R.id.hub_list, door.getName());
        return openNext(settings, UserSystemSettingsDoor.class);
    }
}
