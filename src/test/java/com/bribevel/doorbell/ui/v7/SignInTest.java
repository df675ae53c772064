/*
 * Drives sign-in, the door list and the account hub through their real screens in Robolectric,
 * with sCloud and sDoorbell from DoorSession as the servers on the other side. Each test makes its
 * own account with newMail and names its door peers with System.nanoTime(), so tests can share the
 * class-wide servers without reusing a user or a door. Inherited helpers (loginScreen, signUp,
 * logIn, addDoor, answer, awaitDialog, waitFor, waitForToast) move the UI. The assertions then
 * read both the screens and the cloud's own record of accounts and issued codes. Steps that open a
 * dialog first keep the latest dialog, so awaitDialog can be told which one counts as old.
 */
package com.bribevel.doorbell.ui.v7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.bribevel.doorbell.R;
import com.bribevel.doorbell.GetFcmTokenService;
import com.obbefen.door.data.APPSharePre;
import com.obbefen.door.data.Door;
import com.obbefen.door.model.ODPManager;
import com.obbefen.door.model.SystemConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.doorbell.DoorState;

/**
 * Sign-in, the door list and the account hub against the cloud and doorbell stand-ins, started as
 * the start command starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends DoorSession {
    /**
     * Reads the adapter item at the given position of hub_list as a string; for the door list this
     * is the "name (status)" text that waitForStatus compares exactly, and String.valueOf turns a
     * null item into "null" instead of throwing.
     */
    private static String rowText(Activity hub, int position) {
        ListView list = (ListView) hub.findViewById(R.id.hub_list);
        return String.valueOf(list.getAdapter().getItem(position));
    }

    /** Waits until the door list's first row shows the door with this name and status. */
    private static void waitForStatus(final Activity doors, String name, int status) throws Exception {
        // The exact row text to wait for, e.g. "Porch (" + the localized door_status_online string
        // + ")"; any change to the door list's row format breaks every status test.
        final String row = name + " (" + doors.getString(status) + ")";
        waitFor(row, new Check() {
            @Override
            public boolean met() {
                return row.equals(rowText(doors, 0));
            }
        });
    }

    @Test
    public void createdAccountLogsInToTheDoorList() throws Exception {
        UserLoginUI login = loginScreen();
        String mail = newMail("user");
        // Signing up on this screen must leave the new mail in mWebAcc and create the account in
        // the cloud before any login happens.
        signUp(login, mail, "pass-1");
        assertEquals(mail, login.mWebAcc.getText().toString());
        assertTrue(sCloud.isAccount(mail, "pass-1"));

        // A successful login must finish the login screen, and a fresh account's door list starts
        // with no rows.
        DoorPhoneList doors = logIn(login, mail, "pass-1");
        assertTrue(login.isFinishing());
        assertEquals(0, ((ListView) doors.findViewById(R.id.hub_list)).getCount());
    }

    @Test
    public void refusedLoginStaysWithAMessage() throws Exception {
        UserLoginUI login = loginScreen();
        // With both fields empty the click is refused on the spot: the login_empty_tip toast is
        // read at once, not waited for.
        login.mLogin.performClick();
        assertEquals(login.getString(R.string.login_empty_tip), ShadowToast.getTextOfLatestToast());

        String mail = newMail("user");
        signUp(login, mail, "right");
        login.mWebPwd.setText("wrong");
        login.mLogin.performClick();
        // A wrong password must give login_failed without starting another activity or finishing
        // the screen, so the user can try again.
        waitForToast(R.string.login_failed);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void forgottenPasswordIsReplacedWithTheMailedCode() throws Exception {
        String mail = newMail("user");
        UserLoginUI login = signUp(mail, "old-pass");

        // Kept so awaitDialog can tell the mail dialog this click opens apart from any older
        // dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        login.mForgotPwd.performClick();
        AlertDialog mailDialog = awaitDialog(before);
        answer(mailDialog, mail);
        // The second dialog, awaited against the first, takes the code the cloud issued for this
        // mail and the new password in FIELDS order; after the change only the new password must
        // be valid.
        answer(awaitDialog(mailDialog), FIELDS, sCloud.lastCode(mail), "new-pass");
        waitForToast(R.string.password_changed);
        assertTrue(sCloud.isAccount(mail, "new-pass"));
        assertTrue(!sCloud.isAccount(mail, "old-pass"));
    }

    /** A new user, signed up and logged in: the door list. */
    private static DoorPhoneList newUserDoorList(String mail, String password) throws Exception {
        UserLoginUI login = signUp(mail, password);
        DoorPhoneList doors = logIn(login, mail, password);
        // Checked here so that every test built on this helper also covers the login screen
        // closing.
        assertTrue(login.isFinishing());
        return doors;
    }

    @Test
    public void addedDoorsAreListedAndStoredInTwoSlots() throws Exception {
        DoorPhoneList doors = newUserDoorList(newMail("user"), "pw");
        // The second door gets an empty display name, which exercises the default name asserted
        // further down.
        addDoor(doors, "front$1@sip.example", "local-1", "pwd-1", "Front door");
        addDoor(doors, "back$1@sip.example", "local-2", "pwd-2", "");
        ListView list = (ListView) doors.findViewById(R.id.hub_list);
        assertEquals(2, list.getCount());
        assertTrue(rowText(doors, 0).startsWith("Front door ("));
        // Clicking row 1 must open EventLogActivity with the second door's id as its doorId extra.
        list.performItemClick(null, 1, 1);
        Intent log = shadowOf(doors).getNextStartedActivity();
        assertEquals(EventLogActivity.class.getName(), log.getComponent().getClassName());
        assertEquals("back$1@sip.example", log.getStringExtra("doorId"));
        // Slot 1 holds the door added second; because its given name was empty, the stored ODP
        // name reads "Doorbell 1".
        Door stored = Door.read(doors, 1);
        assertEquals("back$1@sip.example", stored.getId());
        assertEquals("local-2", stored.getAccount());
        assertEquals("pwd-2", stored.getPassword());
        assertEquals("Doorbell 1", stored.getODPName());

        // A third door is refused with door_list_full and the list stays at two rows, matching the
        // two storage slots.
        addDoor(doors, "side$1@sip.example", "local-3", "pwd-3", "Side door");
        assertEquals(doors.getString(R.string.door_list_full), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getCount());
    }

    @Test
    public void doorSendingItsStatusUnaskedUpdatesTheList() throws Exception {
        final String peer = "porch" + System.nanoTime() + "@sip.example";
        // The doorbell side has to know the door before the app adds it, so that the status query
        // has something to answer.
        DoorState porch = sDoorbell.addDoor(peer, "local", "local-pwd", "Porch", "001122334455", "System1", null);
        DoorPhoneList doors = newUserDoorList(newMail("user"), "pw");
        addDoor(doors, peer, "local", "local-pwd", "Porch");
        waitForStatus(doors, "Porch", R.string.door_status_online);

        // Setting live status 0 and pushing it unasked must turn the row to door_status_unknown;
        // this is the unsolicited path, with no request from the list.
        porch.setLiveStatus(0);
        sDoorbell.pushLiveStatus(peer);
        waitForStatus(doors, "Porch", R.string.door_status_unknown);
    }

    @Test
    public void doorListAsksADoorForItsStatusWhenAddedAndWhenShown() throws Exception {
        String peer = "hall" + System.nanoTime() + "@sip.example";
        DoorState hall = sDoorbell.addDoor(peer, "local", "local-pwd", "Hall", "001122334466", "System1", null);
        DoorPhoneList doors = newUserDoorList(newMail("user"), "pw");
        addDoor(doors, peer, "local", "local-pwd", "Hall");
        waitForStatus(doors, "Hall", R.string.door_status_online);

        // Only the door's state changes here, with nothing pushed, so the row can update only if
        // the list asks again when it is shown after comeBack.
        hall.setLiveStatus(0);
        comeBack(doors);
        waitForStatus(doors, "Hall", R.string.door_status_unknown);
    }

    @Test
    public void doorAlertsShowOnTheDoorList() throws Exception {
        String peer = "gate" + System.nanoTime() + "@sip.example";
        sDoorbell.addDoor(peer, "local", "local-pwd", "Gate", "001122334466", "System1", null);
        DoorPhoneList doors = newUserDoorList(newMail("user"), "pw");
        addDoor(doors, peer, "local", "local-pwd", "Gate");

        // Each awaitDialog below is given the previous dialog, because the earlier dialog can
        // still be the latest one when the next push arrives.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // For this push, SysTitle must become the dialog title, and the message must be
        // door_motion_alert formatted with the door's display name.
        sDoorbell.push(peer, 2305, "SysTitle=Doorbell", "MotionDetect=1");
        AlertDialog motion = awaitDialog(before);
        assertEquals("Doorbell", shadowOf(motion).getTitle().toString());
        assertEquals(doors.getString(R.string.door_motion_alert, "Gate"), shadowOf(motion).getMessage().toString());

        // For this push the title is the door's display name and the body is MsgContent exactly as
        // sent.
        sDoorbell.push(peer, 2313, "MsgContent=Back at five");
        AlertDialog message = awaitDialog(motion);
        assertEquals("Gate", shadowOf(message).getTitle().toString());
        assertEquals("Back at five", shadowOf(message).getMessage().toString());

        sDoorbell.push(peer, 1545, "updateType=0");
        assertEquals(doors.getString(R.string.door_firmware_alert),
                shadowOf(awaitDialog(message)).getMessage().toString());
    }

    @Test
    public void changedPasswordIsTheOneTheCloudTakes() throws Exception {
        String mail = newMail("user");
        newUserDoorList(mail, "before");
        // The hub's first row opens a dialog whose FIELDS take the new password and its repeat.
        UserAccountManager accounts = open(UserAccountManager.class, null);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ((ListView) accounts.findViewById(R.id.hub_list)).performItemClick(null, 0, 0);
        answer(awaitDialog(before), FIELDS, "after", "after");
        waitForToast(R.string.password_changed);
        assertTrue(sCloud.isAccount(mail, "after"));
        assertTrue(!sCloud.isAccount(mail, "before"));
    }

    @Test
    public void logoutClosesTheDoorListForTheLoginScreen() throws Exception {
        final DoorPhoneList doors = newUserDoorList(newMail("user"), "pw");
        // What the drawer's logout does.
        assertTrue(SystemConfigManager.getInstance().startC2CLogout() >= 0);
        // The door list closes some time after the logout call, so the test waits for it to finish
        // instead of asserting at once.
        waitFor("the door list closing", new Check() {
            @Override
            public boolean met() {
                return doors.isFinishing();
            }
        });
        Intent next = shadowOf(doors).getNextStartedActivity();
        assertEquals(UserLoginUI.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK clears the task, so going back from the login screen cannot
        // return to the closed door list.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void storedDoorIsRegisteredForPushOnceTheTokenIsFetched() throws Exception {
        final String peer = "hall" + System.nanoTime() + "@sip.example";
        Application app = RuntimeEnvironment.getApplication();
        // A door saved in slot 0 before login is what the door list shows as its first row.
        Door.save(app, new Door(0, peer, "local", "local-pwd", "Hall"));
        DoorPhoneList doors = newUserDoorList(newMail("user"), "pw");
        assertTrue(rowText(doors, 0).startsWith("Hall ("));
        // Right after login the door is not yet registered for push (status 0); it reaches 1 only
        // after GetFcmTokenService has run.
        assertEquals(0, ODPManager.getmInstance().getODPInfoRegGCMStatus(peer));

        // Robolectric records started services without running them, so the service intent is
        // taken from the application and driven by hand with create and startCommand.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GetFcmTokenService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(GetFcmTokenService.class, service).create().startCommand(0, 1);
        waitFor("the push registration", new Check() {
            @Override
            public boolean met() {
                return ODPManager.getmInstance().getODPInfoRegGCMStatus(peer) == 1;
            }
        });
        // The fetched token must also be stored through APPSharePre.
        assertTrue(!APPSharePre.readGcmToken(app).isEmpty());
    }
}
