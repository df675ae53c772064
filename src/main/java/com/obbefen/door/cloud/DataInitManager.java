/*
 * Holds the process-wide state of the cloud layer: one InputDataSaver with hosts, ports, accounts
 * and tokens, and the EacSharing, StreamList and ServicePrivilege handles, all in static fields.
 * getInstance creates the saver. InitInputDataSaver fills it from BuildConfig and LocalUserInfo.
 * Each initialize method reads the saver to set up its handle. The static handle getters return
 * null until their initialize method has run, and the presenters depend on getSharingHandle.
 */
package com.obbefen.door.cloud;

import android.content.Context;

import com.norvevia.web.EacSharing;
import com.norvevia.web.ServicePrivilege;
import com.norvevia.web.StreamList;
import com.obbefen.door.BuildConfig;
import com.obbefen.door.data.LocalUserInfo;

public class DataInitManager {
    private static DataInitManager mInstance;
    private static EacSharing eacSharing;
    private static StreamList streamList;
    private static ServicePrivilege sp;
    private static InputDataSaver mInputData;


    /**
     * Because mInputData is static, this constructor assigns the shared saver; getInstance runs it
     * at most once.
     */
    private DataInitManager() {
        this.mInputData = new InputDataSaver();
    }

    /**
     * The first call builds the instance and later calls return that same instance.
     */
    public static DataInitManager getInstance() {
        if (mInstance == null) {
            mInstance = new DataInitManager();
        }
        return mInstance;
    }

    public static EacSharing getSharingHandle() {
        return eacSharing;
    }

    public static StreamList getStreamListHandle() {
        return streamList;
    }

    public static ServicePrivilege getServicePrivilege() {
        return sp;
    }

    public static InputDataSaver getmInputData() {
        return mInputData;
    }


    // Fill the InputDataSaver from BuildConfig and the local user info.
    public void InitInputDataSaver() {
        // getmInputData returns this same static field, so an existing saver is kept and filled.
        // Every call overwrites all the fields listed below, including an SP or stream-list host
        // saved earlier by a C2C fetch callback.
        mInputData = getmInputData();
        if (mInputData == null) {
            mInputData = new InputDataSaver();
        }

        mInputData.setAppName(BuildConfig.APP_NAME);
        mInputData.setCompany(BuildConfig.COMPANY);
        mInputData.setEACHost(BuildConfig.EAC_DOMAIN);
        mInputData.setEACPort(BuildConfig.EAC_PORT);
        mInputData.setUserDomain(BuildConfig.USER_DOMAIN);
        mInputData.setSharingHost(BuildConfig.SHARE_DOMAIN);
        mInputData.setSharingPort(BuildConfig.SHARE_PORT);
        mInputData.setUserAccount(LocalUserInfo.getInstance().getC2cAccount());
        mInputData.setUserPassword(LocalUserInfo.getInstance().getC2cPassword());
        mInputData.setStreamListHost(BuildConfig.STREAMLIST_HOST);           // Stream List server
        mInputData.setStreamListPort(BuildConfig.STREAMLIST_PORT);
        mInputData.setSpHost(BuildConfig.SP_HOST);                           // Service Privilege server
        mInputData.setSpPort(BuildConfig.SP_PORT);
    }


    // Initialize Service Privilege handle.
    public void initializeSP(Context context, InputDataSaver inputDataSaver) {
        // The handle is created once, but init runs on every call, so calling this again after the
        // SP host changes points the handle at the new host.
        if(sp == null) {
            sp = ServicePrivilege.getInstance();
        }
        sp.init(inputDataSaver.getAppName(), inputDataSaver.getSpHost(), inputDataSaver.getSpPort());
    }

    // Initialize SharingHandle.
    public void initializeSharingHandle(Context context, InputDataSaver inputDataSaver) {
        // Debug output is switched on only when the handle is first created; init runs every time
        // with the current app name, company, host and port.
        if(eacSharing == null) {
            eacSharing = EacSharing.getInstance();
            eacSharing.setDebugOn(true);
        }
        eacSharing.init(inputDataSaver.getAppName(), inputDataSaver.getCompany(), inputDataSaver.getSharingHost(), inputDataSaver.getSharingPort());
    }

    // Initialize StremList Handle.
    public void initializeStreamListHandle(Context context, InputDataSaver inputDataSaver) {
        // Same pattern as the other handles: fetch the instance once, then re-init with the
        // stream-list host and port now in the saver.
        if(streamList == null) {
            streamList = StreamList.getInstance();
            streamList.setDebugOn(true);
        }
        streamList.init(inputDataSaver.getAppName(), inputDataSaver.getStreamListHost(), inputDataSaver.getStreamListPort());
    }

}
