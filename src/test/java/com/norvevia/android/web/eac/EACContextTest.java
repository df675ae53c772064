package com.norvevia.android.web.eac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.obbefen.door.BuildConfig;

import org.junit.AfterClass;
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

    @Test
    public void signUpVerifyLoginForgotModifyAgainstTheEncryptedApi() throws Exception {
        EACContext eac = new EACContext("http://" + BuildConfig.CLOUD_HOST + ":" + BuildConfig.CLOUD_PORT
                + CloudStandIn.EAC_PATH, CloudStandIn.EAC_API_KEY);
        String domain = BuildConfig.USER_DOMAIN;
        String mail = "eac" + System.nanoTime() + "@mail.example";

        assertEquals(200, eac.signUp(domain, mail, "first-pass", "Eve").getState());
        assertEquals(403, eac.verify(domain, mail, "first-pass", "wrong").getState());
        VerifyResult verified = eac.verify(domain, mail, "first-pass", sCloud.lastCode(mail));
        assertEquals(200, verified.getState());
        assertEquals(mail.replace('@', '$') + "@" + domain, verified.getViewerAccount());
        assertEquals(403, eac.signUp(domain, mail, "other", "Eve").getState());

        assertEquals(403, eac.login(domain, mail, "wrong").getState());
        LoginResult login = eac.login(domain, mail, "first-pass");
        assertEquals(200, login.getState());
        assertFalse(login.getLoginToken().isEmpty());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, String.valueOf(item.msg).contains(login.getLoginToken()));
        }

        assertEquals(404, eac.forgot(domain, "nobody@mail.example").getState());
        assertEquals(200, eac.forgot(domain, mail).getState());
        assertEquals(403, eac.modifyPwd(domain, mail, "0000", "second-pass").getState());
        ModifyResult modified = eac.modifyPwd(domain, mail, sCloud.lastCode(mail), "second-pass");
        assertEquals(200, modified.getState());
        assertNotEquals("", modified.getLoginToken());
        assertEquals(403, eac.login(domain, mail, "first-pass").getState());

        String token = eac.login(domain, mail, "second-pass").getLoginToken();
        assertEquals(403, eac.modifyProfile(domain, mail, "second-pass", "third", "Eva", "bad-token").getState());
        assertEquals(200, eac.modifyProfile(domain, mail, "second-pass", "third-pass", "Eva", token).getState());
        assertEquals(200, eac.login(domain, mail, "third-pass").getState());
    }

    @Test
    public void aPasswordOfMoreThanTwentyCharactersSignsUpAndLogsIn() throws Exception {
        EACContext eac = new EACContext("http://" + BuildConfig.CLOUD_HOST + ":" + BuildConfig.CLOUD_PORT
                + CloudStandIn.EAC_PATH, CloudStandIn.EAC_API_KEY);
        String domain = BuildConfig.USER_DOMAIN;
        String mail = "eac" + System.nanoTime() + "@mail.example";
        String pwd = "a-rather-long-pass-phrase";

        assertEquals(200, eac.signUp(domain, mail, pwd, "Eve").getState());
        assertEquals(200, eac.verify(domain, mail, pwd, sCloud.lastCode(mail)).getState());
        String token = eac.login(domain, mail, pwd).getLoginToken();
        assertTrue(token.length() > 0);
        assertEquals(200, eac.modifyProfile(domain, mail, pwd, "new-" + pwd, "Eva", token).getState());
        assertEquals(200, eac.login(domain, mail, "new-" + pwd).getState());
    }
}
