package com.bribevel.doorbell.ui.v7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bribevel.doorbell.R;
import com.bribevel.doorbell.utils.Utils;
import com.obbefen.door.BuildConfig;
import com.obbefen.door.cloud.InputDataSaver;
import com.obbefen.door.cloud.SharingCamInvite;
import com.obbefen.door.message.ReceivedMessageType;
import com.obbefen.door.model.AccountPrivilege;
import com.obbefen.door.norvevia.SharingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A door's sharing, its account list and the hand-over of its admin role, from account
 * management, against the cloud's shares and the door's accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorAccountsTest extends DoorSession {
    /** A second user, known to the cloud and already on the door's account list. */
    private String friendOnTheDoor() throws Exception {
        String friend = newMail("friend");
        signUp(friend, "pw");
        door.setAccountState(c2c(friend), "1");
        return friend;
    }

    private CloudManagementActivity openSharing() throws Exception {
        ShadowToast.reset();
        UserAccountManager accounts = open(UserAccountManager.class, null);
        clickRow(accounts, R.id.hub_list, "Porch " + accounts.getString(R.string.function_31));
        CloudManagementActivity sharing = openNext(accounts, CloudManagementActivity.class);
        waitForToast(R.string.request_ok);
        return sharing;
    }

    private static AccountPrivilege share(final ListView list, final int position, final boolean shared)
            throws Exception {
        waitFor("row " + position + (shared ? " shared" : " not shared"), new Check() {
            @Override
            public boolean met() {
                return list.getCount() > position
                        && ((AccountPrivilege) list.getAdapter().getItem(position)).isPrivilege() == shared;
            }
        });
        return (AccountPrivilege) list.getAdapter().getItem(position);
    }

    /** The last 520 the door got, once it tells of this change. */
    private String[] awaitAccountChange(final String type) throws Exception {
        final ReceivedMessageType[] last = new ReceivedMessageType[1];
        waitFor("520 " + type, new Check() {
            @Override
            public boolean met() throws Exception {
                last[0] = door.awaitReceived(520, 0);
                return last[0] != null && last[0].getPayloadStr()[0].equals("Added_type=" + type);
            }
        });
        return last[0].getPayloadStr();
    }

    /**
     * Lays the list out anew (as a keyboard closing does) once the door's answers, which come on
     * another thread, have had their time; the main looper stands meanwhile.
     */
    private static void layOutAfterTheAnswers(ListView list) throws InterruptedException {
        Thread.sleep(1000);
        list.layout(0, 0, list.getWidth(), list.getHeight() + 1);
    }

    @Test
    public void adminInvitesAndCancelsAShare() throws Exception {
        ownerWithDoor();
        ListView list = (ListView) openSharing().findViewById(R.id.all_cloud_account);
        share(list, 0, true);
        row(list, 0);
        // A friend joins the door, which then tells its accounts unasked.
        String friend = friendOnTheDoor();
        sDoorbell.push(peer, 1026, "Get_SMP_result=1", "SMP_account1=" + c2c(mail), "SMP_account_state1=1",
                "SMP_account2=" + c2c(friend), "SMP_account_state2=1");
        layOutAfterTheAnswers(list);
        assertEquals(mail, share(list, 0, true).getAccountInfo().getShowEmail());
        assertEquals(friend, share(list, 1, false).getAccountInfo().getShowEmail());

        list.performItemClick(null, 1, 1);
        share(list, 1, true);
        assertEquals("Added_account=" + c2c(friend), awaitAccountChange("2")[1]);

        // Opened again, the screen marks the share from the cloud's list of the door's users.
        list = (ListView) openSharing().findViewById(R.id.all_cloud_account);
        share(list, 1, true);
        list.performItemClick(null, 1, 1);
        share(list, 1, false);
        assertEquals("Added_account=" + c2c(friend), awaitAccountChange("4")[1]);
        assertFalse(door.getAccounts().containsKey(c2c(friend)));
    }

    private AllAccountShowShare openAccounts() throws Exception {
        ShadowToast.reset();
        UserAccountManager accounts = open(UserAccountManager.class, null);
        clickRow(accounts, R.id.hub_list, "Porch " + accounts.getString(R.string.accounts_text));
        AllAccountShowShare screen = openNext(accounts, AllAccountShowShare.class);
        // It waits up to 10 s for the door's admin among the doors shared with the user.
        waitForToast(R.string.request_ok);
        return screen;
    }

    /** Fills the add dialog and presses OK; the main looper runs up to the OK's wait alone. */
    private static void addAccount(AllAccountShowShare screen, String mail, String systemPassword) throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        screen.findViewById(R.id.account_add).performClick();
        AlertDialog add = awaitDialog(before);
        ((EditText) add.findViewById(R.id.edit_one)).setText(mail);
        ((EditText) add.findViewById(R.id.edit_two)).setText(systemPassword);
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        while (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static void remove(ListView list, int position) {
        row(list, position).findViewById(R.id.account_remove).performClick();
    }

    @Test
    public void doorsAccountsAreListedWithTheOwnerAsAdminAddedAndRemoved() throws Exception {
        ownerWithDoor();
        Utils.ODP_System_Pwd = "";
        final AllAccountShowShare screen = openAccounts();
        final ListView list = (ListView) screen.findViewById(R.id.account_list);
        // The list can come a moment after the toast: the door's list answer, coming after its
        // admin answer, queues the toast before the rows.
        waitForRows(list, 1);
        waitFor("the owner as admin", new Check() {
            @Override
            public boolean met() {
                return mail.equals(((TextView) screen.findViewById(R.id.admin_acc)).getText().toString());
            }
        });
        assertEquals(View.VISIBLE, screen.findViewById(R.id.status).getVisibility());

        String friend = newMail("friend");
        addAccount(screen, friend, "wrong");
        waitForToast(R.string.add_account_failed);
        row(list, 0);
        addAccount(screen, friend, "System1");
        layOutAfterTheAnswers(list);
        waitForToast(R.string.add_account_ok);
        // The added row comes after the toast.
        waitForRows(list, 2);
        assertTrue(door.getAccounts().containsKey(c2c(friend)));

        remove(list, 0);
        waitForToast(R.string.can_not_delete_self);

        // Without the door's system password, the screen asks for it and reads the list again.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        remove(list, 1);
        answer(awaitDialog(before), new int[] {R.id.edit}, "System1");
        waitForToast(R.string.request_ok);
        remove(list, 1);
        waitForToast(R.string.remove_ok);
        assertEquals(1, list.getCount());
        assertFalse(door.getAccounts().containsKey(c2c(friend)));
    }

    @Test
    public void adminIsReplacedOnlyWithTheMailedCode() throws Exception {
        ownerWithDoor();
        final String friend = friendOnTheDoor();
        final LinkedBlockingQueue<SharingInfo> invited = new LinkedBlockingQueue<SharingInfo>();
        InputDataSaver invite = new InputDataSaver();
        invite.setShareUserDomain(BuildConfig.USER_DOMAIN);
        invite.setUserAccount(mail);
        invite.setUserDomain(BuildConfig.USER_DOMAIN);
        invite.setViewerBranch("");
        invite.setGroupId(info.getmDGID());
        invite.setCamAccount(Utils.getPreString(peer));
        invite.setShareUserAccount(friend);
        new SharingCamInvite(new SharingCamInvite.SharingCamInviteResult() {
            @Override
            public void onSharingCamInviteResult(SharingInfo info) {
                invited.add(info);
            }
        }).doExcute(invite);
        assertEquals(200, invited.poll(10, TimeUnit.SECONDS).getState());

        AllAccountShowShare screen = openAccounts();
        ListView list = (ListView) screen.findViewById(R.id.account_list);
        waitForRows(list, 2);
        row(list, 1).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(peer, next.getStringExtra("odp_peer_id"));
        assertEquals(friend, next.getStringExtra("replace_acc"));
        final ChangeAdminResetCode replace = open(ChangeAdminResetCode.class, next);

        replace.findViewById(R.id.resend_code).performClick();
        waitForToast(R.string.ntut_tip_13);
        String code = sCloud.lastCode(mail);
        EditText input = (EditText) replace.findViewById(R.id.door_phone_pwd_input);
        input.setText(code.equals("1234") ? "4321" : "1234");
        replace.findViewById(R.id.activie_password).performClick();
        waitForToast(R.string.replace_code_error);
        assertFalse(replace.isFinishing());

        input.setText(code);
        replace.findViewById(R.id.activie_password).performClick();
        waitFor("the account list again", new Check() {
            @Override
            public boolean met() {
                return replace.isFinishing();
            }
        });
        Intent back = shadowOf(replace).getNextStartedActivity();
        assertEquals(AllAccountShowShare.class.getName(), back.getComponent().getClassName());
        assertEquals(info.getOdpIndex(), back.getIntExtra("door_id", -1));
        assertEquals(Arrays.asList("Added_type=1", "Added_account=" + c2c(friend)),
                Arrays.asList(awaitAccountChange("1")));
        assertEquals(0, info.getOdpSmpAccState());
    }

    /**
     * Opens an account screen of the door and closes it (Back, or the phone turned) before the main
     * looper runs the door's answer: its wait closes with it, and its time-out doesn't come after it.
     */
    private static void closeWhileWaiting(Class<? extends Activity> screen, int label) {
        UserAccountManager accounts = open(UserAccountManager.class, null);
        clickRow(accounts, R.id.hub_list, "Door " + accounts.getString(label));
        closeWhileWaiting(screen, shadowOf(accounts).getNextStartedActivity(), R.string.request_time_out, 26);
    }

    @Test
    public void accountScreensClosedWhileTheyWaitLeaveNoWaitBehind() throws Exception {
        door();
        closeWhileWaiting(AllAccountShowShare.class, R.string.accounts_text);
        closeWhileWaiting(CloudManagementActivity.class, R.string.function_31);
    }
}
