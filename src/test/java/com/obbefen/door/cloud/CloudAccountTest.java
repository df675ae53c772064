/*
 * Tests the app's account presenters against CloudStandIn through CloudFixture, which starts the
 * cloud before each test and wires DataInitManager's handles to it. Presenters report through
 * callbacks, which push each result into a queue, and next waits up to ten seconds for it. The
 * tests cover sign-in with its device group token and refresh, the branch limit on login, sign-up
 * verification, password reset and password change. Each test makes its own time-stamped account,
 * so no two tests share a user.
 */
package com.obbefen.door.cloud;

import static com.obbefen.door.cloud.CloudFixture.next;
import static com.obbefen.door.cloud.CloudFixture.saver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.obbefen.door.model.SystemConfigManager;
import com.obbefen.door.norvevia.EACInfo;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest extends CloudFixture {
    /**
     * Runs one login through EACLoginPresener and returns the state of the EACInfo it reports.
     * Examples are 200 on success, 403 for a wrong password, and 408 for the fourth branch traced
     * below.
     */
    private static int login(InputDataSaver input) throws InterruptedException {
        final BlockingQueue<EACInfo> results = new LinkedBlockingQueue<EACInfo>();
        EACLoginPresener presenter = new EACLoginPresener();
        presenter.setObserver(new EACLoginPresener.EACLoginResult() {
            @Override
            public void onEACLoginResult(EACInfo rspInfo) {
                results.add(rspInfo);
            }
        });
        presenter.doExcute(input);
        return next(results).getState();
    }

    @Test
    public void loginMakesADeviceGroupWhoseTokenADoorbellAttachesWith() throws Exception {
        String mail = CloudFixture.account(mCloud, "owner", "pw");
        InputDataSaver input = CloudFixture.signIn(mail, "pw");
        assertEquals(1, SystemConfigManager.getInstance().getEacLoginState());
        String cam = "cam" + System.nanoTime();
        // bindCameraByToken attaches a camera using only the group token. The owner's camera list
        // must then show it in the group that sign-in created.
        assertTrue(mCloud.bindCameraByToken(cam, input.getEacToken()));
        JSONObject camera = DataInitManager.getSharingHandle().getCamList(owner(mail)).getJSONArray("CameraList").getJSONObject(0);
        assertEquals(cam, camera.getString("CamAccount"));
        assertEquals(input.getGroupId(), camera.getString("DeviceGroupId"));

        // A refresh login of the signed-in user renews the token of the same group.
        String group = input.getGroupId();
        String token = input.getEacToken();
        // The refresh finishes elsewhere, so the loop checks every 100 ms for up to 10 s until the
        // token changes. The group id must not change.
        SystemConfigManager.getInstance().startEACRefreshLogin(input);
        for (int i = 0; i < 100 && token.equals(input.getEacToken()); i++) {
            Thread.sleep(100);
        }
        assertNotEquals(token, input.getEacToken());
        assertEquals(group, input.getGroupId());
    }

    @Test
    public void loginWithAllBranchesTakenNamesTheOldestToReplace() throws Exception {
        String mail = CloudFixture.account(mCloud, "branches", "pw");
        InputDataSaver input = saver(mail, "pw");
        // A wrong password fails with 403 before any branch is used.
        assertEquals(403, login(saver(mail, "wrong")));
        // The same saver signs in three branches in turn. A fourth, watch, is refused with 408,
        // and the saver's replaced branch then names phone, the first branch signed in.
        for (String branch : new String[]{"phone", "tablet", "tv"}) {
            input.setViewerBranch(branch);
            assertEquals(200, login(input));
        }
        input.setViewerBranch("watch");
        assertEquals(408, login(input));
        assertEquals("phone", input.getReplacedBranch());
    }

    @Test
    public void signUpIsVerifiedByTheMailedCodeOnly() throws Exception {
        final BlockingQueue<Integer> results = new LinkedBlockingQueue<Integer>();
        String mail = "new" + System.nanoTime() + "@mail.example";
        // This saver has no signed-in user, and the sign-up fields alone carry the new account.
        InputDataSaver input = saver(null, null);
        input.setSignupAcc(mail);
        input.setSignupPwd("secret");
        input.setUserName("Ann");
        input.setUserPhone("555");
        EACSignupPresener.OnDatachange signUp = new EACSignupPresener.OnDatachange() {
            @Override
            public void onDataChange(int i, String s) {
                results.add(i);
            }
        };
        new EACSignupPresener(signUp).doExcute(input);
        assertEquals(200, (int) next(results));

        EACAccVerifyPresener.OnVerifyDatachange verify = new EACAccVerifyPresener.OnVerifyDatachange() {
            @Override
            public void onVerifyDatachange(int errorCode, String errorMessage) {
                results.add(errorCode);
            }
        };
        // A wrong code is refused with 403, and the account still cannot log in, which also gives
        // 403.
        input.setRandCode("0000");
        new EACAccVerifyPresener(verify).doExcute(input);
        assertEquals(403, (int) next(results));
        assertEquals(403, login(saver(mail, "secret")));

        // The code CloudStandIn last mailed to this address verifies the account. After that,
        // login gives 200 and the cloud holds the account with its password.
        input.setRandCode(mCloud.lastCode(mail));
        new EACAccVerifyPresener(verify).doExcute(input);
        assertEquals(200, (int) next(results));
        assertEquals(200, login(saver(mail, "secret")));
        assertTrue(mCloud.isAccount(mail, "secret"));

        // Reusing the same saver, a second sign-up of the now verified mail answers 409.
        new EACSignupPresener(signUp).doExcute(input);
        assertEquals(409, (int) next(results));
    }

    @Test
    public void forgottenPasswordIsReplacedAfterTheCodeIsVerified() throws Exception {
        final BlockingQueue<Integer> results = new LinkedBlockingQueue<Integer>();
        String mail = CloudFixture.account(mCloud, "forgot", "old");
        // Nobody is signed in: the reset names its account as the sign-up account only.
        InputDataSaver input = saver(null, null);
        input.setSignupAcc(mail);
        EACForgetPwdPresener forgot = new EACForgetPwdPresener(new EACForgetPwdPresener.OnDatachange() {
            @Override
            public void onDataChange(int errorCode, String errorMessage) {
                results.add(errorCode);
            }
        });
        // An empty saver names no account, so the reset answers 404.
        forgot.doExcute(saver(null, null));
        assertEquals(404, (int) next(results));
        forgot.doExcute(input);
        assertEquals(200, (int) next(results));

        // The mailed code is verified first. EACModPwdPresener then sets the new password and
        // writes it back into the saver, so afterwards only the new password logs in.
        input.setRandCode(mCloud.lastCode(mail));
        new EACForgetPwdVerifyPre(new EACForgetPwdVerifyPre.OnVerifyDatachange() {
            @Override
            public void onVerifyDataChange(int errorCode, String errorMessage) {
                results.add(errorCode);
            }
        }).doExcute(input);
        assertEquals(200, (int) next(results));

        input.setUserNewPassword("new");
        new EACModPwdPresener(new EACModPwdPresener.OnModifyDatachange() {
            @Override
            public void onModifyDataChange(int errorCode, String errorMessage) {
                results.add(errorCode);
            }
        }).doExcute(input);
        assertEquals(200, (int) next(results));
        assertEquals("new", input.getUserPassword());
        assertEquals(403, login(saver(mail, "old")));
        assertEquals(200, login(saver(mail, "new")));
    }

    @Test
    public void signedInUserChangesItsPassword() throws Exception {
        final BlockingQueue<Integer> results = new LinkedBlockingQueue<Integer>();
        String mail = CloudFixture.account(mCloud, "change", "old");
        // The saver carries both the old and the new password. Before a login on this saver the
        // change answers 403 and leaves the stored password as it was. After the login, the same
        // call succeeds.
        InputDataSaver input = saver(mail, "old");
        input.setSignupAcc(mail);
        input.setUserNewPassword("new");
        EACModUserPwdPresener change = new EACModUserPwdPresener(new EACModUserPwdPresener.OnModifyDatachange() {
            @Override
            public void onModifyDataChange(int i, String s) {
                results.add(i);
            }
        });
        change.doExcute(input);
        assertEquals(403, (int) next(results));
        assertEquals("old", input.getUserPassword());

        assertEquals(200, login(input));
        change.doExcute(input);
        assertEquals(200, (int) next(results));
        assertEquals("new", input.getUserPassword());
        assertEquals(200, login(input));
    }
}
