package com.obbefen.door.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.text.TextUtils;

import com.norvevia.web.data.BWSData;
import com.obbefen.door.BuildConfig;
import com.obbefen.door.model.SystemConfigManager;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.cloud.CloudStandIn;

/** Starts the cloud stand-in, joins the app's web handles to it, and makes verified accounts. */
final class CloudFixture {
    static final String DOMAIN = BuildConfig.USER_DOMAIN;

    private CloudFixture() {
    }

    static CloudStandIn start() throws Exception {
        CloudStandIn cloud = CloudStandIn.start();
        DataInitManager manager = DataInitManager.getInstance();
        manager.InitInputDataSaver();
        InputDataSaver input = DataInitManager.getmInputData();
        manager.initializeSharingHandle(RuntimeEnvironment.getApplication(), input);
        manager.initializeStreamListHandle(RuntimeEnvironment.getApplication(), input);
        manager.initializeSP(RuntimeEnvironment.getApplication(), input);
        return cloud;
    }

    /** The request fields of a signed-in user, as the app keeps them. */
    static InputDataSaver saver(String mail, String password) {
        InputDataSaver input = new InputDataSaver();
        input.setUserDomain(DOMAIN);
        input.setUserAccount(mail);
        input.setUserPassword(password);
        input.setViewerBranch("");
        return input;
    }

    /** A new verified account with this password. */
    static String account(CloudStandIn cloud, String name, String password) throws Exception {
        String mail = name + System.nanoTime() + "@mail.example";
        assertEquals(200, BWSData.getState(DataInitManager.getSharingHandle().signUp(
                BWSData.forSignUp(DOMAIN, mail, password, name, "555"))));
        assertEquals(200, BWSData.getState(DataInitManager.getSharingHandle().signUpVerify(
                BWSData.forSignUpVerify(DOMAIN, mail, password, cloud.lastCode(mail)))));
        return mail;
    }

    /**
     * Signs the user in as the app does: SystemConfigManager's EAC login, which makes a new device
     * group and fetches its token. Returns the app's request fields.
     */
    static InputDataSaver signIn(String mail, String password) throws InterruptedException {
        InputDataSaver input = DataInitManager.getmInputData();
        input.setUserAccount(mail);
        input.setUserPassword(password);
        input.setEacToken(null);
        SystemConfigManager.getInstance().startEACLogin(input);
        for (int i = 0; i < 100 && TextUtils.isEmpty(input.getEacToken()); i++) {
            Thread.sleep(100);
        }
        assertFalse("no device-group token", TextUtils.isEmpty(input.getEacToken()));
        return input;
    }

    static <T> T next(BlockingQueue<T> results) throws InterruptedException {
        T result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no result within 10 s", result);
        return result;
    }
}
