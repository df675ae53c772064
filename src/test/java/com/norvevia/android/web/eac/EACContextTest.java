/*
 * Runs EACContext's account calls against a cloud that CloudStandIn starts once for the class and
 * stops after it. Each test instance gets a fresh mail from nanoTime, so accounts from other tests
 * or runs do not interfere. Outcomes are judged by state codes: 200 for success, 403 for a
 * refusal, 404 for an unknown mail. Verification and reset codes are read back with
 * sCloud.lastCode for the same mail.
 */
package com.norvevia.android.web.eac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.obbefen.door.BuildConfig;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class EACContextTest {
    private static CloudStandIn sCloud;

    @AfterClass
    public static void stopCloud() {
        CloudStandIn.stop();
    }

    @BeforeClass
    public static void startCloud() throws Exception {
        sCloud = CloudStandIn.start();
    }

    /** A client of the cloud stand-in's account API, and a new user's mail. */
    private EACContext mEac;
    private final String mDomain = BuildConfig.USER_DOMAIN;
    /**
     * JUnit builds a new instance for each test method, so each test signs up a different address.
     */
    private final String mMail = "eac" + System.nanoTime() + "@mail.example";

    @Before
    public void connect() throws Exception {
        // The client points at the configured cloud host and port plus CloudStandIn.EAC_PATH, with
        // the API key that server expects.
        mEac = new EACContext("http://" + BuildConfig.CLOUD_HOST + ":" + BuildConfig.CLOUD_PORT
                + CloudStandIn.EAC_PATH, CloudStandIn.EAC_API_KEY);
    }

    @Test
    public void signUpVerifyLoginForgotModifyAgainstTheEncryptedApi() throws Exception {

        assertEquals(200, mEac.signUp(mDomain, mMail, "first-pass", "Eve").getState());
        // A wrong code is refused; only the code the cloud issued for this mail verifies it.
        assertEquals(403, mEac.verify(mDomain, mMail, "first-pass", "wrong").getState());
        VerifyResult verified = mEac.verify(mDomain, mMail, "first-pass", sCloud.lastCode(mMail));
        assertEquals(200, verified.getState());
        assertEquals(mMail.replace('@', '$') + "@" + mDomain, verified.getViewerAccount());
        // Signing up an already verified mail again is refused.
        assertEquals(403, mEac.signUp(mDomain, mMail, "other", "Eve").getState());

        assertEquals(403, mEac.login(mDomain, mMail, "wrong").getState());
        LoginResult login = mEac.login(mDomain, mMail, "first-pass");
        assertEquals(200, login.getState());
        assertFalse(login.getLoginToken().isEmpty());
        // No message captured by ShadowLog may contain the login token.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, String.valueOf(item.msg).contains(login.getLoginToken()));
        }

        assertEquals(404, mEac.forgot(mDomain, "nobody@mail.example").getState());
        assertEquals(200, mEac.forgot(mDomain, mMail).getState());
        // A wrong reset code is refused; the right one changes the password and returns a
        // non-empty login token, after which the first password no longer logs in.
        assertEquals(403, mEac.modifyPwd(mDomain, mMail, "0000", "second-pass").getState());
        ModifyResult modified = mEac.modifyPwd(mDomain, mMail, sCloud.lastCode(mMail), "second-pass");
        assertEquals(200, modified.getState());
        assertNotEquals("", modified.getLoginToken());
        assertEquals(403, mEac.login(mDomain, mMail, "first-pass").getState());

        String token = mEac.login(mDomain, mMail, "second-pass").getLoginToken();
        // modifyProfile needs the token from a login: a bad token is refused even with the correct
        // current password.
        assertEquals(403, mEac.modifyProfile(mDomain, mMail, "second-pass", "third", "Eva", "bad-token").getState());
        assertEquals(200, mEac.modifyProfile(mDomain, mMail, "second-pass", "third-pass", "Eva", token).getState());
        assertEquals(200, mEac.login(mDomain, mMail, "third-pass").getState());
    }

    @Test
    public void aPasswordOfMoreThanTwentyCharactersSignsUpAndLogsIn() throws Exception {
        // 25 characters, so sign-up, verify, login and profile change all run with a password
        // longer than twenty.
        String pwd = "a-rather-long-pass-phrase";

        assertEquals(200, mEac.signUp(mDomain, mMail, pwd, "Eve").getState());
        assertEquals(200, mEac.verify(mDomain, mMail, pwd, sCloud.lastCode(mMail)).getState());
        String token = mEac.login(mDomain, mMail, pwd).getLoginToken();
        assertTrue(token.length() > 0);
        assertEquals(200, mEac.modifyProfile(mDomain, mMail, pwd, "new-" + pwd, "Eva", token).getState());
        assertEquals(200, mEac.login(mDomain, mMail, "new-" + pwd).getState());
    }
}
