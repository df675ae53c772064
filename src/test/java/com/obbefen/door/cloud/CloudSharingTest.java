/*
 * Drives the camera-sharing requests of the cloud package end to end against the cloud that
 * CloudFixture provides in mCloud. Each request class gets a callback that pushes its SharingInfo
 * into mResults, and next takes the results back in the order the test waits for them, so each
 * request is run and read before the next one starts. The @Before step creates an admin and a
 * friend account and binds a freshly named camera to the admin's device group. The helpers then
 * build inputs that always name the friend as the share user, and the tests check states, lists
 * and ownership after invites, cancels, admin replacement and nickname changes.
 */
package com.obbefen.door.cloud;

import static com.obbefen.door.cloud.CloudFixture.DOMAIN;
import static com.obbefen.door.cloud.CloudFixture.next;
import static com.obbefen.door.cloud.CloudFixture.saver;
import static org.junit.Assert.assertEquals;

import com.norvevia.web.EacSharing;
import com.norvevia.web.data.BWSData;
import com.obbefen.door.model.BindODP;
import com.obbefen.door.model.SystemConfigManager;
import com.obbefen.door.norvevia.SharingInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class CloudSharingTest extends CloudFixture {
    /**
     * Shared by every request in a test; each helper takes one result out after its request, so a
     * leftover entry would be read as the answer to a later request.
     */
    private final BlockingQueue<SharingInfo> mResults = new LinkedBlockingQueue<SharingInfo>();
    private String mAdmin;
    private String mFriend;
    private String mCam;
    private String mGroup;

    @Before
    public void bindACamera() throws Exception {
        mAdmin = CloudFixture.account(mCloud, "admin", "pw");
        mFriend = CloudFixture.account(mCloud, "friend", "pw");
        // System.nanoTime makes the camera account differ on each run, so it does not repeat a
        // camera account bound by an earlier test.
        mCam = "cam" + System.nanoTime();
        mGroup = deviceGroup(mAdmin);
        InputDataSaver input = camera(mAdmin);
        input.setCameraLoginAccount("admin");
        input.setCameraLoginPassword("1234");
        // The bind carries the camera's own login pair; a state other than 200 fails the test
        // before its body runs.
        new SharingCamBind(new SharingCamBind.SharingCamBindResult() {
            @Override
            public void onSharingCamBindResult(SharingInfo info) {
                mResults.add(info);
            }
        }).doExcute(input);
        assertEquals(200, next(mResults).getState());
    }

    /**
     * Builds a request whose sender is account but whose share user is always the friend in
     * DOMAIN, so passing mFriend makes the friend both sender and share user, which the tests use
     * to check the admin-only rules.
     */
    private InputDataSaver camera(String account) {
        InputDataSaver input = saver(account, "pw");
        input.setGroupId(mGroup);
        input.setCamAccount(mCam);
        input.setShareUserDomain(DOMAIN);
        input.setShareUserAccount(mFriend);
        return input;
    }

    private int invite(String account) throws InterruptedException {
        return invite(camera(account));
    }

    /**
     * Takes the input as given so a test can change the share user's domain and account first;
     * returns only the state of the answer.
     */
    private int invite(InputDataSaver input) throws InterruptedException {
        new SharingCamInvite(new SharingCamInvite.SharingCamInviteResult() {
            @Override
            public void onSharingCamInviteResult(SharingInfo info) {
                mResults.add(info);
            }
        }).doExcute(input);
        return next(mResults).getState();
    }

    /**
     * Asks as the admin; the answer's data is a JSON object whose UserList holds the accounts the
     * camera is shared with.
     */
    private JSONObject sharedUsers() throws Exception {
        new SharingUserListDownload(new SharingUserListDownload.SharingUserListDownloadResult() {
            @Override
            public void onSharingUserListDownloadResult(SharingInfo info) {
                mResults.add(info);
            }
        }).doExcute(camera(mAdmin));
        return new JSONObject(next(mResults).getData());
    }

    /**
     * shared picks the list of cameras shared with account over the list of cameras bound to it;
     * both answers keep their entries in a CameraList array.
     */
    private JSONArray cameras(String account, boolean shared) throws Exception {
        if (shared) {
            new SharedCamList(new SharedCamList.SharedCamListResult() {
                @Override
                public void onSharedCamListResult(SharingInfo info) {
                    mResults.add(info);
                }
            }).doExcute(saver(account, "pw"));
        } else {
            new SharingCamBindList(new SharingCamBindList.SharingCamBindListResult() {
                @Override
                public void onSharingCamBindListResult(SharingInfo info) {
                    mResults.add(info);
                }
            }).doExcute(saver(account, "pw"));
        }
        return new JSONObject(next(mResults).getData()).getJSONArray("CameraList");
    }

    @Test
    public void inviteListsTheFriendAndEitherSideCancels() throws Exception {
        // The friend did not bind the camera, so its invite is expected to give 403 and only the
        // admin's invite 200.
        assertEquals(403, invite(mFriend));
        assertEquals(200, invite(mAdmin));
        JSONObject users = sharedUsers();
        assertEquals(mFriend, users.getJSONArray("UserList").getJSONObject(0).getString("Account"));
        // The friend's shared list names the camera and, as AdminAccount, the account that bound
        // it.
        JSONObject shared = cameras(mFriend, true).getJSONObject(0);
        assertEquals(mCam, shared.getString("CamAccount"));
        assertEquals(mAdmin, shared.getString("AdminAccount"));

        // One callback serves both admin cancels below; each doExcute adds one result.
        SharingCamCancelByAdmin.SharingCamCancelResult cancelled = new SharingCamCancelByAdmin.SharingCamCancelResult() {
            @Override
            public void onSharingCamCancelResult(SharingInfo info) {
                mResults.add(info);
            }
        };
        new SharingCamCancelByAdmin(cancelled).doExcute(camera(mAdmin));
        assertEquals(200, next(mResults).getState());
        assertEquals(0, sharedUsers().getJSONArray("UserList").length());
        // A second cancel finds no share left and is expected to give 404 instead of 200.
        new SharingCamCancelByAdmin(cancelled).doExcute(camera(mAdmin));
        assertEquals(404, next(mResults).getState());

        // Sharing again lets the friend, as share user, end the share from its own side;
        // afterwards the friend's shared list is empty.
        assertEquals(200, invite(mAdmin));
        new SharingCamCancelByShareUser(new SharingCamCancelByShareUser.SharingCamCancelResult() {
            @Override
            public void onSharingCamCancelResult(SharingInfo info) {
                mResults.add(info);
            }
        }).doExcute(camera(mFriend));
        assertEquals(200, next(mResults).getState());
        assertEquals(0, cameras(mFriend, true).length());

        // A friend of another domain: the request still names the admin by the admin's domain.
        String partner = "partner" + System.nanoTime() + "@mail.example";
        EacSharing web = DataInitManager.getSharingHandle();
        // The partner account is signed up and confirmed with the code mCloud last recorded for
        // it, so the invite below names an existing account.
        assertEquals(200, BWSData.getState(web.signUp(BWSData.forSignUp("partner.example", partner, "pw", "partner", "555"))));
        assertEquals(200, BWSData.getState(web.signUpVerify(
                BWSData.forSignUpVerify("partner.example", partner, "pw", mCloud.lastCode(partner)))));
        InputDataSaver input = camera(mAdmin);
        input.setShareUserDomain("partner.example");
        input.setShareUserAccount(partner);
        assertEquals(200, invite(input));
        // The friend's share was cancelled above, so the partner is expected as the first entry of
        // UserList.
        assertEquals(partner, sharedUsers().getJSONArray("UserList").getJSONObject(0).getString("Account"));
    }

    @Test
    public void systemConfigManagerKeepsTheBoundAndTheSharedCameras() throws Exception {
        // The camera is shared first so the friend's shared-camera query later in this test has an
        // entry to return.
        assertEquals(200, invite(mAdmin));
        final BlockingQueue<Integer> lists = new LinkedBlockingQueue<Integer>();
        SystemConfigManager manager = SystemConfigManager.getInstance();
        SystemConfigManager.BindCamResult bound = new SystemConfigManager.BindCamResult() {
            @Override
            public void onBindCamResult(int result) {
                lists.add(result);
            }
        };
        // signIn sets the account the manager queries, so it comes before queryBindCameraList; the
        // call returns 1 and the listener also receives 1.
        CloudFixture.signIn(mAdmin, "pw");
        manager.addBindReqResult(bound);
        assertEquals(1, manager.queryBindCameraList());
        assertEquals(1, (int) next(lists));
        // Removing the listener stops it from adding to lists during the shared query, whose
        // result is read from the same queue.
        manager.removeBindReqResult(bound);
        BindODP camera = manager.getmAdminDbcList().get(0);
        assertEquals(mCam, camera.getCamAcc());
        assertEquals(mGroup, camera.getDgid());

        SystemConfigManager.SharedCamResult shared = new SystemConfigManager.SharedCamResult() {
            @Override
            public void onSharedCamResult(int result) {
                lists.add(result);
            }
        };
        CloudFixture.signIn(mFriend, "pw");
        manager.addSharedReqResult(shared);
        assertEquals(1, manager.querySharedCameraList());
        assertEquals(1, (int) next(lists));
        manager.removeSharedReqResult(shared);
        // getmSharedDbcList maps each shared camera account to the account of its admin.
        assertEquals(mAdmin, manager.getmSharedDbcList().get(mCam));
    }

    @Test
    public void adminIsReplacedByTheFriendAfterTheMailedCode() throws Exception {
        // ReplaceAdminAccount starts the change after the friend has become share user, and mCloud
        // records a code for the admin that the verify step needs.
        assertEquals(200, invite(mAdmin));
        new ReplaceAdminAccount(new ReplaceAdminAccount.ReplaceAdminAccountResult() {
            @Override
            public void onReplaceAdminAccount(SharingInfo info) {
                mResults.add(info);
            }
        }).doExcute(camera(mAdmin));
        assertEquals(200, next(mResults).getState());

        ReplaceAdminAccountVerify.ReplaceAdminAccountVerifyResult verified =
                new ReplaceAdminAccountVerify.ReplaceAdminAccountVerifyResult() {
            @Override
            public void onReplaceAdminAccountVerify(SharingInfo info) {
                mResults.add(info);
            }
        };
        InputDataSaver input = camera(mAdmin);
        // A wrong code 12345 is expected to give 500 and 0000 to give 20018; only the code mCloud
        // last recorded for the admin gives 200.
        input.setRandCode("12345");
        new ReplaceAdminAccountVerify(verified).doExcute(input);
        assertEquals(500, next(mResults).getState());
        input.setRandCode("0000");
        new ReplaceAdminAccountVerify(verified).doExcute(input);
        assertEquals(20018, next(mResults).getState());
        input.setRandCode(mCloud.lastCode(mAdmin));
        new ReplaceAdminAccountVerify(verified).doExcute(input);
        assertEquals(200, next(mResults).getState());
        // Verifying the same code again after the change is expected to give 409.
        new ReplaceAdminAccountVerify(verified).doExcute(input);
        assertEquals(409, next(mResults).getState());

        // Roles are swapped: the camera is bound to the friend, no longer to the admin, and
        // appears in the admin's shared list with the friend as AdminAccount.
        assertEquals(mCam, cameras(mFriend, false).getJSONObject(0).getString("CamAccount"));
        assertEquals(0, cameras(mAdmin, false).length());
        assertEquals(mFriend, cameras(mAdmin, true).getJSONObject(0).getString("AdminAccount"));
    }

    @Test
    public void onlyTheAdminSetsTheNickname() throws Exception {
        SetCameraNickName.SetCameraNickNameResult named = new SetCameraNickName.SetCameraNickNameResult() {
            @Override
            public void onSetCameraNickNameResult(SharingInfo info) {
                mResults.add(info);
            }
        };
        // No invite is needed here; camera(mFriend) makes the friend the sender, so the first try
        // is expected to give 403, and setUserAccount then turns the same input into the admin's
        // request.
        InputDataSaver input = camera(mFriend);
        input.setCameraNickName("Front door");
        new SetCameraNickName(named).doExcute(input);
        assertEquals(403, next(mResults).getState());
        input.setUserAccount(mAdmin);
        new SetCameraNickName(named).doExcute(input);
        assertEquals(200, next(mResults).getState());
        assertEquals("Front door", cameras(mAdmin, false).getJSONObject(0).getString("Nickname"));
    }
}
