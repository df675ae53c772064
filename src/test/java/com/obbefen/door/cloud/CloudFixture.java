package com.obbefen.door.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.text.TextUtils;

import com.norvevia.web.data.BWSData;
import com.obbefen.door.BuildConfig;
import com.obbefen.door.model.SystemConfigManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.cloud.CloudStandIn;

/**
 * The base of the cloud tests: starts the cloud stand-in before each test (stopped after the
 * class), joins the app's web handles to it, and makes verified accounts and device groups.
 */
abstract class CloudFixture {
    static final String DOMAIN = BuildConfig.USER_DOMAIN;

    CloudStandIn mCloud;

    @Before
    public void startCloud() throws Exception {
        mCloud = start();
    }

    @AfterClass
    public static void stopCloud() {
        CloudStandIn.stop();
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

    /** A user's fields in a request to the cloud. */
    static JSONObject owner(String mail) throws JSONException {
        return new JSONObject().put("Domain", DOMAIN).put("Account", mail).put("Branch", "");
    }

    /** A new device group of this user; returns its id. */
    static String deviceGroup(String mail) throws Exception {
        return DataInitManager.getSharingHandle().createDeviceGroup(owner(mail).put("DeviceGroupName", "hello"))
                .getString("DeviceGroupId");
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
