/*
 * Keeps one shared cloud session for the app: it logs into the EAC account service, registers with
 * C2C, refreshes the EAC, C2C and SP tokens when their age passes a limit, and mirrors the bound
 * and shared camera lists into in-memory collections. A successful startEACLogin fetches the
 * device group list and then creates a new group, which becomes the current group and gets its
 * token; five seconds later the bind and shared camera lists are queried. A successful bind query
 * rebuilds mAdminDbcList before processDeleteUnusedDGID runs, because pruning keeps any group that
 * a bound camera or mProtectedDGIDList still names. Results reach registered observer sets, and
 * account changes are pushed to doors through a queue that a worker thread drains with retries.
 * Most query methods do nothing and return 0 unless eacLoginState is 1.
 */
package com.obbefen.door.model;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.norvevia.c2c.C2CEvent;
import com.norvevia.c2c.C2CHandle;
import com.norvevia.c2c.C2CListener;
import com.obbefen.door.BuildConfig;
import com.obbefen.door.bean.CloudAccOpResult;
import com.obbefen.door.bean.ODPSmpAccInfo;
import com.obbefen.door.cloud.C2CFetchSPService;
import com.obbefen.door.cloud.C2CFetchServicePre;
import com.obbefen.door.cloud.DataInitManager;
import com.obbefen.door.cloud.EACCreateDeviceGroupList;
import com.obbefen.door.cloud.EACGetDeviceGroupList;
import com.obbefen.door.cloud.EACLoginPresener;
import com.obbefen.door.cloud.EACRemoveDeviceGroup;
import com.obbefen.door.cloud.InputDataSaver;
import com.obbefen.door.cloud.SetCameraNickName;
import com.obbefen.door.cloud.SharedCamList;
import com.obbefen.door.cloud.SharingCamBindList;
import com.obbefen.door.cloud.SharingCamCancelByAdmin;
import com.obbefen.door.cloud.SharingCamCancelByShareUser;
import com.obbefen.door.cloud.SharingUserListDownload;
import com.obbefen.door.data.APPSharePre;
import com.obbefen.door.data.LocalUserInfo;
import com.obbefen.door.norvevia.EACInfo;
import com.obbefen.door.norvevia.SharingInfo;
import com.obbefen.door.utils.CircleQueue;
import com.bribevel.doorbell.AppApplication;
import com.bribevel.doorbell.AppUtils;
import com.bribevel.doorbell.R;
import com.bribevel.doorbell.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理EAC/C2C登录、令牌刷新以及云端绑定和共享列表
 */
public class SystemConfigManager {
    /**
     * Created lazily by getInstance; its constructor also hooks this instance into C2CHandle.
     */
    private static SystemConfigManager mInstance;
    private final static String TAG = "SystemConfigManager";
    /**
     * Pending account-change results for doors; created on first startSendResultToDBC, drained
     * head-first by CloudAccOpResultThread, and marked acknowledged by removeResultAcc.
     */
    private ConcurrentLinkedQueue<CloudAccOpResult> queue;
    /**
     * Device groups from the latest successful group list fetch; cleared and refilled on each
     * fetch, and appended to when a group is created.
     */
    private ArrayList<DeviceGroupInfo> mDeviceGroupInfoList = new ArrayList<>();
    /**
     * Cameras bound to this account paired with their device group ID; rebuilt by
     * updateDBCListAdmin and read by processDeleteUnusedDGID to keep groups that still hold a
     * camera.
     */
    private ArrayList<BindODP> mAdminDbcList = new ArrayList<>();
    /**
     * Camera account to admin account for cameras shared with this user, rebuilt by
     * updateSharedList; a camera that appears twice keeps the last admin read.
     */
    private HashMap<String, String> mSharedDbcList = new HashMap<>();
    /**
     * Per startCheckC2CToken: 0 is the initial value, 1 a successful fetch, 2 a failed one; 0
     * forces a fetch on the next check.
     */
    private int fetchServiceState;// 获取C2C Token的状态
    /**
     * 1 after an EAC login answered with state 200, 0 after any other answer; the query methods,
     * startCheckEACToken and the login retry timer all read it.
     */
    private int eacLoginState;// eac 登录说状态
    /**
     * Holds the auto-login status; the C2C listener sets it to 2 and persists it when a logout
     * completes.
     */
    private int appLoginStatus;// APP登录状态保存
    private int micVol;
    /**
     * 1 when queryBindCameraList could send its request, 0 when it could not because EAC was not
     * logged in; 1 means "sent", not "succeeded". checkCloudDBCTokenAndBindList re-sends only
     * while it is 0.
     */
    private int queryBindRet;
    /**
     * Same meaning as queryBindRet, for the shared camera list query.
     */
    private int querySharedRet;
    private Timer mC2CTokenTimer;
    /**
     * One-shot 5-second retry after a failed EAC login; each new login attempt cancels it first,
     * so this field holds at most one pending retry.
     */
    private Timer mEacEachTimer;
    private HashSet<C2CHandle.ProtocolMessageCallback> mProtocolListenerObservers = new HashSet<>();
    private HashSet<C2CRegResult> mRegObservers = new HashSet<>();
    private HashSet<C2CLogoutResult> mLogoutObservers = new HashSet<>();
    private HashSet<BindCamResult> mBindCamResultObsrvers = new HashSet<>();
    private HashSet<SharedCamResult> mSharedCamResultObsrvers = new HashSet<>();
    private C2CFetchServicePre mC2CFetchService;
    private C2CFetchSPService mFetchSpService;
    private C2CLogoutResult mC2CLogoutResult;
    private C2CRegResult mC2CRegResult;
    /**
     * startC2CLogout sets 1 and the C2C listener moves 1 to 2 on the next setup event; logout
     * observers are told only during that move.
     */
    private int logoutState;// 0=初始化，1=请求登出，2收到c2c结果
    /**
     * Group IDs created in this session (constructed with 3); processDeleteUnusedDGID never
     * deletes a listed group, so a fresh group survives before any camera is bound to it.
     */
    private CircleQueue mProtectedDGIDList = new CircleQueue(3);// 保护不被删除的DGID队列
    /**
     * Refresh limits in seconds: 900 (15 min) for EAC, 1080 (18 min) for C2C, 1500 (25 min) for
     * SP; the expiry checks multiply them by 1000L to get milliseconds.
     */
    private final int EAC_TOKEN_REFRESH_TIME = 60 * 15;
    private final int C2C_TOKEN_REFRESH_TIME = 60 * 18;
    private final int SP_TOKEN_REFRESH_TIME = 60 * 25;
    /**
     * Wall-clock millis of the last successful fetch; starting at 0 makes the first expiry check
     * true, since 0 + 900000 is far below the current time.
     */
    private long lastEACTokenTime;
    private long lastC2CTokeTime;
    private long lastSpTokenTime;

    /**
     * Adds under the set's lock; the set holds each observer once, so each observer gets one call
     * per bind query result.
     */
    public void addBindReqResult(BindCamResult observer) {
        synchronized (mBindCamResultObsrvers) {
            if (!mBindCamResultObsrvers.contains(observer)) {
                mBindCamResultObsrvers.add(observer);
            }
        }
    }

    public void removeBindReqResult(BindCamResult observer) {
        if (mBindCamResultObsrvers.contains(observer)) {
            mBindCamResultObsrvers.remove(observer);
        }
    }

    public void addSharedReqResult(SharedCamResult observer) {
        synchronized (mSharedCamResultObsrvers) {
            if (!mSharedCamResultObsrvers.contains(observer)) {
                mSharedCamResultObsrvers.add(observer);
            }
        }
    }

    public void removeSharedReqResult(SharedCamResult observer) {
        if (mSharedCamResultObsrvers.contains(observer)) {
            mSharedCamResultObsrvers.remove(observer);
        }
    }

    /**
     * Registers the observer and then installs the same fan-out object on C2CHandle on every call,
     * so C2C protocol messages reach every observer in the set.
     */
    public void addProtocolMessageCallback(C2CHandle.ProtocolMessageCallback observer) {
        synchronized (mProtocolListenerObservers) {
            if (!mProtocolListenerObservers.contains(observer)) {
                mProtocolListenerObservers.add(observer);
            }
        }
        C2CHandle.getInstance().setProtocolMessageCallback(mProtocolMessageFanOut);
    }

    /**
     * What the doors send over C2C goes to every registered ProtocolMessageCallback.
     */
    private final C2CHandle.ProtocolMessageCallback mProtocolMessageFanOut = new C2CHandle.ProtocolMessageCallback() {
        @Override
        public Object receiveProtocolMessage(int lineId, int eventCode, int subCode, Bundle parameters) {
            // Copies the set under its lock so observers can be added or removed while a message
            // is dispatched, and the callbacks run without the lock held.
            ArrayList<C2CHandle.ProtocolMessageCallback> observers;
            synchronized (mProtocolListenerObservers) {
                observers = new ArrayList<>(mProtocolListenerObservers);
            }
            for (C2CHandle.ProtocolMessageCallback observer : observers) {
                observer.receiveProtocolMessage(lineId, eventCode, subCode, parameters);
            }
            // The observers' return values are dropped; C2CHandle always gets null back.
            return null;
        }
    };

    public void removeProtocolMessageCallback(C2CHandle.ProtocolMessageCallback observer) {
        if (mProtocolListenerObservers.contains(observer)) {
            mProtocolListenerObservers.remove(observer);
        }
    }

    public void addC2CRegResult(C2CRegResult observer) {
        synchronized (mRegObservers) {
            if (!mRegObservers.contains(observer)) {
                mRegObservers.add(observer);
            }
        }
    }

    public void removeC2CRegResult(C2CRegResult observer) {
        if (mRegObservers.contains(observer)) {
            mRegObservers.remove(observer);
        }
    }

    public void addC2CLogoutResult(C2CLogoutResult observer) {
        synchronized (mLogoutObservers) {
            if (!mLogoutObservers.contains(observer)) {
                mLogoutObservers.add(observer);
            }
        }
    }

    public void removeC2CLogoutResult(C2CLogoutResult observer) {
        if (mLogoutObservers.contains(observer)) {
            mLogoutObservers.remove(observer);
        }
    }

    public CircleQueue getmProtectedDGIDList() {
        return mProtectedDGIDList;
    }

    public void setmProtectedDGIDList(CircleQueue mProtectedDGIDList) {
        this.mProtectedDGIDList = mProtectedDGIDList;
    }

    /**
     * Returns the internal list itself, which the group-list callbacks clear and refill in place,
     * so callers see later changes.
     */
    public ArrayList<DeviceGroupInfo> getmDeviceGroupInfoList() {
        return mDeviceGroupInfoList;
    }

    /**
     * Returns the internal list that updateDBCListAdmin clears and rebuilds in place.
     */
    public ArrayList<BindODP> getmAdminDbcList() {
        return mAdminDbcList;
    }

    /**
     * With 0, the next checkCloudDBCTokenAndBindList sends the bind list query again.
     */
    public void resetQueryBindRet() {
        this.queryBindRet = 0;
    }

    /**
     * With 0, the next checkCloudDBCTokenAndBindList sends the shared list query again.
     */
    public void resetQuerySharedRet() {
        this.querySharedRet = 0;
    }

    /**
     * Returns the internal map that updateSharedList clears and rebuilds in place.
     */
    public HashMap<String, String> getmSharedDbcList() {
        return mSharedDbcList;
    }

    public int getFetchServiceState() {
        return fetchServiceState;
    }

    public void setFetchServiceState(int fetchServiceState) {
        this.fetchServiceState = fetchServiceState;
    }

    public int getEacLoginState() {
        return eacLoginState;
    }

    public void setEacLoginState(int eacLoginState) {
        this.eacLoginState = eacLoginState;
    }

    /**
     * Returns the stored int status, not a boolean; the C2C listener sets it to 2 after a logout.
     */
    public int isAppAutoLogin() {
        return appLoginStatus;
    }

    public void setAppAutoLogin(int state) {
        appLoginStatus = state;
    }

    /**
     * Writes the current in-memory status through APPSharePre so it survives a restart.
     */
    public void saveAppAutoLogin(Context context) {
        APPSharePre.saveAppAutoLogin(context, appLoginStatus);
    }

    public int getMicVol() {
        return micVol;
    }

    public void setMicVol(int micVol) {
        this.micVol = micVol;
    }

    public int getLogoutState() {
        return logoutState;
    }

    public void setLogoutState(int logoutState) {
        this.logoutState = logoutState;
    }

    /**
     * The first call builds the instance, which also enables the C2C library and adds the C2C
     * event listener.
     */
    public static SystemConfigManager getInstance() {
        if (mInstance == null) {
            mInstance = new SystemConfigManager();
        }
        return mInstance;
    }

    /**
     * Prepares C2CHandle, then adds a listener that sends register events to mRegObservers and
     * setup events to mLogoutObservers while a logout is pending.
     */
    private SystemConfigManager() {
        C2CHandle c2CHandle = C2CHandle.getInstance();
        c2CHandle.enableCSBCLib();
        c2CHandle.showDebugMessage(true);
        c2CHandle.addListener(new C2CListener() {
            @Override
            protected void receiveMessage(C2CEvent c2cEvent) {
                // Register done, register failed and server-side logout all go to the registration
                // observers unchanged.
                if (C2CEvent.C2C_REGISTER_DONE == c2cEvent || C2CEvent.C2C_REGISTER_FAIL == c2cEvent || C2CEvent.C2C_LOGOUT_BY_SVR == c2cEvent) {
                    for (C2CRegResult observer : mRegObservers) {
                        if (observer != null) {
                            observer.onC2CRegResult(c2cEvent);
                        }
                    }
                }
                // After startC2CLogout, the next setup event ends the logout; setup events seen
                // while logoutState is not 1 are ignored here.
                if (C2CEvent.C2C_SETUP_ERROR == c2cEvent || C2CEvent.C2C_SETUP_DONE == c2cEvent) {
                    if (getInstance().getLogoutState() == 1) {// if user press logout just now
                        getInstance().setLogoutState(2);// set logout state to done
                        // 0-failed 1-ok
                        int result = 0;
                        if (C2CEvent.C2C_SETUP_ERROR == c2cEvent) {

                        } else if (C2CEvent.C2C_SETUP_DONE == c2cEvent) {

                            // A completed logout sets auto-login status 2 and persists it before
                            // the observers hear the result.
                            SystemConfigManager.getInstance().setAppAutoLogin(2);
                            SystemConfigManager.getInstance().saveAppAutoLogin(AppApplication.getInstance());
                            result = 1;
                        }
                        for (C2CLogoutResult observer : mLogoutObservers) {
                            if (observer != null) {
                                observer.onC2CLogoutResult(result);
                            }
                        }
                    }
                }
            }

        });
    }

    /**
     * Fetches the token for the current group from the sharing handle, reading the "message" field
     * as the token and "timestamp" as its server time, and stores both in the shared input data.
     * Any Throwable, such as a missing field or an unset group, is logged and swallowed, and
     * lastEACTokenTime keeps its old value so the expiry check still sees the old time.
     */
    public void updateEacTokenInfo() {
        try {
            Log.i("SystemConfigManager", "updateEacTokenInfo...");
            JSONObject jobject = DataInitManager.getSharingHandle().getTokenInfo(DataInitManager.getmInputData().getGroupId());
            String mAccountListToken = jobject.getString("message");
            Long mTimestamp = jobject.getLong("timestamp");
            DataInitManager.getmInputData().setEacToken(mAccountListToken);
            DataInitManager.getmInputData().setEacTimestamp(mTimestamp);
            lastEACTokenTime = System.currentTimeMillis();
            Log.i("SystemConfigManager", "EAC token updated, time stamp:" + mTimestamp);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // refresh eac token
    public int updateEacTokenInfo(String dgid) {
        try {
            Log.i("SystemConfigManager", "updateEacTokenInfo..." + dgid);
            JSONObject jobject = DataInitManager.getSharingHandle().getTokenInfo(dgid);
            String mAccountListToken = jobject.getString("message");
            Long mTimestamp = jobject.getLong("timestamp");
            DataInitManager.getmInputData().setEacToken(mAccountListToken);
            DataInitManager.getmInputData().setEacTimestamp(mTimestamp);
            lastEACTokenTime = System.currentTimeMillis();
            Log.i("SystemConfigManager", "EAC token updated, time stamp:" + mTimestamp);
            return 1;
        } catch (Throwable e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Delegates directly; the periodic part is the 5-second retry that startEACLogin schedules
     * after a failure.
     */
    public void startEACLoginPeriod(final InputDataSaver data) {
        startEACLogin(data);
    }

    /**
     * Cancels only the timers held in fields; the one-shot list query timers created after a login
     * are local and are not affected.
     */
    public void stopGetTokenAll() {
        stopC2CTokenGet();
        stopEACLoginPeriod();
    }

    public void stopC2CTokenGet() {
        if (mC2CTokenTimer != null) {
            mC2CTokenTimer.cancel();
            mC2CTokenTimer = null;
        }
    }

    public void stopEACLoginPeriod() {
        if (mEacEachTimer != null) {
            mEacEachTimer.cancel();
            mEacEachTimer = null;
        }
    }

    /**
     * Cancels any pending retry, then starts a login whose answer arrives through the observer. On
     * state 200 it sets eacLoginState to 1, runs the group fetch-and-create chain, and queries the
     * bind and shared lists 5000 ms later on a new Timer. Any other state sets 0 and schedules the
     * same login with the same input after 5000 ms, repeating until one succeeds or
     * stopEACLoginPeriod cancels the retry.
     */
    public void startEACLogin(final InputDataSaver input) {
        if (mEacEachTimer != null) {
            mEacEachTimer.cancel();
            mEacEachTimer = null;
        }
        final EACLoginPresener mEacLogin = new EACLoginPresener();
        mEacLogin.setObserver(new EACLoginPresener.EACLoginResult() {
            @Override
            public void onEACLoginResult(EACInfo result) {
                if (result.getState() == 200) {
                    SystemConfigManager.getInstance().setEacLoginState(1);
                    getDeviceGroupIDAndLogin();
                    Log.i("SystemConfigManager", "start getDeviceGroupID");

                    // The list queries check eacLoginState, which is already 1 when this task
                    // runs, so both requests are sent.
                    TimerTask mTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // query bind list
                            checkCloudBindList();
                            // query shared camera list
                            checkCloudSharedList();

                        }
                    };

                    java.util.Timer timer = new java.util.Timer();
                    timer.schedule(mTimerTask, 5000);

                } else {
                    SystemConfigManager.getInstance().setEacLoginState(0);
                }

                // Reads the field set just above, so this runs exactly when the login failed.
                if (eacLoginState != 1) {
                    mEacEachTimer = new Timer();
                    mEacEachTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Log.i("SystemConfigManager", "re try EAC login...");
                            startEACLogin(input);
                        }
                    }, 1000 * 5);
                }
            }
        });

        // Sends the request; everything above runs later in the observer callback.
        mEacLogin.doExcute(input);
    }

    /**
     * Same flow as startEACLogin, except that the group is fetched again only when the group ID or
     * token is missing; else the group's token is renewed. Retries call this method again, not
     * startEACLogin.
     */
    public void startEACRefreshLogin(final InputDataSaver input) {
        if (mEacEachTimer != null) {
            mEacEachTimer.cancel();
            mEacEachTimer = null;
        }
        final EACLoginPresener mEacLogin = new EACLoginPresener();
        mEacLogin.setObserver(new EACLoginPresener.EACLoginResult() {
            @Override
            public void onEACLoginResult(EACInfo result) {
                if (result.getState() == 200) {
                    SystemConfigManager.getInstance().setEacLoginState(1);
                    // A missing group ID or token runs the full fetch-and-create chain; otherwise
                    // only the existing group's token is renewed, which also resets
                    // lastEACTokenTime.
                    if (TextUtils.isEmpty(DataInitManager.getmInputData().getGroupId()) || TextUtils.isEmpty(DataInitManager.getmInputData().getEacToken())) {
                        getDeviceGroupIDAndLogin();
                        Log.i("SystemConfigManager", "start getDeviceGroupID");
                    } else {
                        updateEacTokenInfo();
                    }

                    TimerTask mTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // query bind list
                            checkCloudBindList();
                            // query shared camera list
                            checkCloudSharedList();

                        }
                    };

                    java.util.Timer timer = new java.util.Timer();
                    timer.schedule(mTimerTask, 5000);
                } else {
                    SystemConfigManager.getInstance().setEacLoginState(0);
                }

                if (eacLoginState != 1) {
                    mEacEachTimer = new Timer();
                    mEacEachTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Log.i("SystemConfigManager", "re try EAC login...");
                            // Retries through this method so a failed refresh keeps the refresh
                            // path and does not create a new group.
                            startEACRefreshLogin(input);
                        }
                    }, 1000 * 5);
                }
            }
        });

        mEacLogin.doExcute(input);
    }

    /**
     * Builds the C2C account from the login name and domain with AppUtils.processWebLoginAccount
     * and starts registration; the return code is only logged, and the outcome arrives later as a
     * C2CEvent for mRegObservers.
     */
    public void startC2CLogin(final InputDataSaver input) {
        final C2CHandle c2CHandle = C2CHandle.getInstance();
        String ownServer = input.getUserDomain();
        String loginName = input.getUserAccount();
        String password = input.getUserPassword();
        String c2CAccount = AppUtils.processWebLoginAccount(loginName, ownServer);
        int ret;
        ret = c2CHandle.startRegisterProcess(ownServer, c2CAccount, password);
        Log.i("SystemConfigManager", " startRegisterProcess , ret=" + ret + "  server:" + ownServer + "  acc:" + c2CAccount);
    }

    /**
     * A null input starts nothing; EAC login and C2C registration run independently, and neither
     * waits for the other.
     */
    public void startEACAndC2CLogin(final InputDataSaver input) {
        if (input != null) {
            startEACLogin(input);
            startC2CLogin(input);
        }
    }

    /**
     * Creates a group and, on state 200, appends it to mDeviceGroupInfoList, makes it the current
     * group, protects it from pruning and fetches its token. Failures are only logged, so callers
     * learn nothing.
     */
    private void createDevicesGroupID() {
        Log.i("SystemConfigManager", "createDevicesGroupID...");
        EACCreateDeviceGroupList mCreateDeviceGroupList = new EACCreateDeviceGroupList();
        mCreateDeviceGroupList.setObserver(new EACCreateDeviceGroupList.EACCreateDeviceGroupListOb() {
            @Override
            public void onCreateDeviceGroupListResult(EACInfo info) {
                if (info.getState() == 200) {
                    try {
                        JSONObject obj = new JSONObject(info.getData());
                        String groupName = obj.getString("DeviceGroupName");
                        String groupId = obj.getString("DeviceGroupId");
                        mDeviceGroupInfoList.add(new DeviceGroupInfo(groupName, groupId));
                        DataInitManager.getmInputData().setGroupId(groupId);

                        // setmProtectedDGIDList can store null, so the queue is rebuilt here
                        // before inserting.
                        if (mProtectedDGIDList == null) {
                            mProtectedDGIDList = new CircleQueue(3);
                        }
                        if (mProtectedDGIDList != null) {
                            Log.i("tst", "add protected dgid : " + groupId);
                            mProtectedDGIDList.insert(groupId);
                        }

                        Log.i("SystemConfigManager", "update eac token in createDevicesGroupID");
                        // Must follow setGroupId, because updateEacTokenInfo() reads the group ID
                        // from the shared input data.
                        updateEacTokenInfo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mCreateDeviceGroupList.doExcute(DataInitManager.getmInputData());
    }

    /**
     * Same as the private version, but reports to the observer: 1 after the group is stored, 0 on
     * a non-200 state or a JSON error. The token fetch catches its own errors, so it cannot turn a
     * 1 into 0.
     */
    public void createDevicesGroupID(final ICreateDGIDAndGetToken observer) {
        Log.i("SystemConfigManager", "createDevicesGroupID...");

        EACCreateDeviceGroupList mCreateDeviceGroupList = new EACCreateDeviceGroupList();
        mCreateDeviceGroupList.setObserver(new EACCreateDeviceGroupList.EACCreateDeviceGroupListOb() {
            @Override
            public void onCreateDeviceGroupListResult(EACInfo info) {
                if (info.getState() == 200) {
                    try {
                        JSONObject obj = new JSONObject(info.getData());
                        String groupName = obj.getString("DeviceGroupName");
                        String groupId = obj.getString("DeviceGroupId");
                        mDeviceGroupInfoList.add(new DeviceGroupInfo(groupName, groupId));
                        DataInitManager.getmInputData().setGroupId(groupId);

                        if (mProtectedDGIDList == null) {
                            mProtectedDGIDList = new CircleQueue(3);
                        }
                        if (mProtectedDGIDList != null) {
                            Log.i("tst", "add protected dgid : " + groupId);
                            mProtectedDGIDList.insert(groupId);
                        }

                        Log.i("SystemConfigManager", "update eac token in createDevicesGroupID");
                        updateEacTokenInfo();
                        observer.onCreateDGIDAndGetToken(1);

                    } catch (Exception e) {
                        e.printStackTrace();
                        observer.onCreateDGIDAndGetToken(0);
                    }
                } else {
                    observer.onCreateDGIDAndGetToken(0);
                }
            }
        });
        mCreateDeviceGroupList.doExcute(DataInitManager.getmInputData());
    }

    /**
     * Refetches the group list and deletes every group that is neither protected nor used by a
     * bound camera. Example: groups A, B, C, protected list [C], one bound camera in A: only B is
     * removed. It is called right after updateDBCListAdmin so the bound list is current when
     * pruning.
     */
    private void processDeleteUnusedDGID() {
        Log.i("SystemConfigManager", "processDeleteUnusedDGID...");
        EACGetDeviceGroupList getDeviceGroupList = new EACGetDeviceGroupList();
        getDeviceGroupList.setObserver(new EACGetDeviceGroupList.EACGetDeviceGroupListOb() {
            @Override
            public void onGetDeviceGroupListResult(EACInfo info) {
                if (info.getState() == 200) {
                    // Cleared only on state 200, so a failed fetch leaves the previous list in
                    // place.
                    mDeviceGroupInfoList.clear();
                    try {
                        JSONObject object = new JSONObject(info.getData());
                        JSONArray deviceGroupList = object.getJSONArray("DeviceGroupList");
                        for (int i = 0; i < deviceGroupList.length(); i++) {
                            JSONObject groupInfo = deviceGroupList.getJSONObject(i);
                            String groupName = groupInfo.getString("DeviceGroupName");
                            String groupId = groupInfo.getString("DeviceGroupId");
                            Log.i("SystemConfigManager", "processDeleteUnusedDGID," + "Device Group info:" + groupName + " id:" + groupId);
                            mDeviceGroupInfoList.add(new DeviceGroupInfo(groupName, groupId));
                        }

                        // A null result means no group is protected, as the check below treats it.
                        ArrayList<String> pl = mProtectedDGIDList.getAllElements();

                        int size = mDeviceGroupInfoList.size();
                        for (int i = 0; i < size; i++) {
                            String emDgid = mDeviceGroupInfoList.get(i).getId();
                            Log.d("tst", "mDeviceGroupInfoList:" + emDgid);
                            if (pl != null) {
                                Log.d("tst", "protected list:" + pl.toString());
                            }
                            if (pl == null || (pl != null && !pl.contains(emDgid))) {
                                // check bind list to if it needs to be
                                // delete or not.
                                boolean needToDelete = true;
                                for (BindODP abd : mAdminDbcList) {
                                    // Matching ignores case, so "abc" and "ABC" count as the same
                                    // group.
                                    if (abd.getDgid().equalsIgnoreCase(emDgid)) {
                                        needToDelete = false;
                                    }
                                }
                                if (needToDelete) {
                                    // need to delete
                                    Log.d("tst", "delete dgid:" + emDgid);
                                    EACRemoveDeviceGroup removeDGList = new EACRemoveDeviceGroup();
                                    removeDGList.setObserver(new EACRemoveDeviceGroup.EACRemoveDeviceGroupOb() {
                                        @Override
                                        public void onRemoveDeviceGroupResult(EACInfo result, String mDGID) {
                                            if (result.getState() == 200) {
                                                Log.i("tst", "remove ok:" + mDGID);
                                            }
                                        }
                                    });
                                    // A fresh input holds this group's ID, so the current group in
                                    // the shared input data is untouched; mDeviceGroupInfoList
                                    // still lists a removed group until the next fetch.
                                    InputDataSaver mInputDataSaver = new InputDataSaver();
                                    mInputDataSaver.setUserDomain(BuildConfig.USER_DOMAIN);
                                    mInputDataSaver.setUserAccount(LocalUserInfo.getInstance().getC2cAccount());
                                    mInputDataSaver.setViewerBranch("");
                                    mInputDataSaver.setGroupId(emDgid);
                                    removeDGList.doExcute(mInputDataSaver);
                                }
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i("SystemConfigManager", "request devices group info failed.");
                }
            }
        });
        getDeviceGroupList.doExcute(DataInitManager.getmInputData());
    }

    /**
     * Fetches and rebuilds the group list, then creates a new group after every successful parse,
     * even when the list is empty; the new group becomes current and protected. A non-200 state or
     * a JSON error stops the chain, so no group ID or token is set.
     */
    private void getDeviceGroupIDAndLogin() {
        Log.i("SystemConfigManager", "getDeviceGroupIDAndLogin...");
        EACGetDeviceGroupList getDeviceGroupList = new EACGetDeviceGroupList();
        getDeviceGroupList.setObserver(new EACGetDeviceGroupList.EACGetDeviceGroupListOb() {
            @Override
            public void onGetDeviceGroupListResult(EACInfo info) {
                if (info.getState() == 200) {
                    mDeviceGroupInfoList.clear();
                    try {
                        JSONObject object = new JSONObject(info.getData());
                        JSONArray deviceGroupList = object.getJSONArray("DeviceGroupList");
                        for (int i = 0; i < deviceGroupList.length(); i++) {
                            JSONObject groupInfo = deviceGroupList.getJSONObject(i);
                            String groupName = groupInfo.getString("DeviceGroupName");
                            String groupId = groupInfo.getString("DeviceGroupId");
                            Log.i("SystemConfigManager", "getDeviceGroupIDAndLogin," + "Device Group info:" + groupName + " id:" + groupId);
                            mDeviceGroupInfoList.add(new DeviceGroupInfo(groupName, groupId));
                        }

                        createDevicesGroupID();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i("SystemConfigManager", "request devices group info failed.");
                }
            }
        });
        getDeviceGroupList.doExcute(DataInitManager.getmInputData());
    }

    /**
     * True once the stored time plus 900000 ms lies before now; a token stored at t is expired
     * from t + 900001 ms on.
     */
    private boolean isEACTokeExpire(long time) {
        if ((time + EAC_TOKEN_REFRESH_TIME * 1000L) < System.currentTimeMillis()) {
            return true;
        }
        return false;
    }

    /**
     * Same rule with 1080000 ms.
     */
    private boolean isC2CTokeExpire(long time) {
        if ((time + C2C_TOKEN_REFRESH_TIME * 1000L) < System.currentTimeMillis()) {
            return true;
        }
        return false;
    }

    /**
     * Same rule with 1500000 ms.
     */
    private boolean isSpTokeExpire(long time) {
        if ((time + SP_TOKEN_REFRESH_TIME * 1000L) < System.currentTimeMillis()) {
            return true;
        }
        return false;
    }

    /**
     * Only a logged-in session refreshes. Each call made after expiry starts another refresh
     * login, because lastEACTokenTime changes only when a token actually arrives.
     */
    public void startCheckEACToken() {
        if (eacLoginState == 1) {
            if (isEACTokeExpire(lastEACTokenTime)) {// 1000 * 60 * 15
                Log.i("SystemConfigManager", "refresh eac token. startCheckEACToken()");
                startEACRefreshLogin(DataInitManager.getmInputData());
            }
        }
    }

    public void startCheckC2CToken() {
        // Fetches when the token is empty, when no fetch has been tried yet (state 0), or after 18
        // minutes. A failed fetch keeps the old time, so a stored non-empty token is tried again
        // only once it expires.
        if (TextUtils.isEmpty(DataInitManager.getmInputData().getC2CToken()) || getInstance().getFetchServiceState() == 0 || isC2CTokeExpire(lastC2CTokeTime)) {
            Log.i("SystemConfigManager", "startCheckC2CToken ======== GetC2CToken =========");
            mC2CFetchService = new C2CFetchServicePre(null);
            int ret = mC2CFetchService.fetchService();
            getInstance().setFetchServiceState(ret);// 0=初始化，1=获取成功，2=获取失败
            if (ret == 1) {
                lastC2CTokeTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Sets state 1 before the reset so the listener treats the following setup event as the logout
     * result. A negative return means the reset failed at once, and state 0 keeps later setup
     * events from being taken as a logout. The return code is passed back as is.
     */
    public int startC2CLogout() {
        // set the request state to 1
        getInstance().setLogoutState(1);// 0=初始化，
        // 1=请求登出，
        // 2收到c2c结果

        int ret = C2CHandle.getInstance().resetAllNotification();
        if (ret < 0) {
            // logout the c2c network failed
            getInstance().setLogoutState(0);
        }
        return ret;
    }

    public void startCheckSpToken() {
        // Fetches when the SP token is empty or older than 25 minutes; a failed fetch keeps the
        // old time, so the next call tries again.
        if (TextUtils.isEmpty(DataInitManager.getmInputData().getSpToken()) || isSpTokeExpire(lastSpTokenTime)) {
            Log.i("SystemConfigManager", "startCheckSpToken ======== GetSpToken =========");
            mFetchSpService = new C2CFetchSPService();
            int ret = mFetchSpService.fetchService();
            if (ret == 1) {
                lastSpTokenTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Returns 1 when the request was sent and 0 when EAC is not logged in. On state 200 the shared
     * map is rebuilt before observers get 1, so they read the new data; any other state sends them
     * 0.
     */
    public int querySharedCameraList() {
        if (eacLoginState == 1) {
            SharedCamList.SharedCamListResult callback = new SharedCamList.SharedCamListResult() {
                @Override
                public void onSharedCamListResult(SharingInfo result) {
                    if (result.getState() == 200) {
                        Log.i("SystemConfigManager", "querySharedCameraList," + result.getData());
                        // 更新共享的list
                        updateSharedList(result.getData());
                        for (SharedCamResult item : mSharedCamResultObsrvers) {
                            item.onSharedCamResult(1);
                        }

                    } else {
                        for (SharedCamResult item : mSharedCamResultObsrvers) {
                            item.onSharedCamResult(0);
                        }
                        Log.i("querySharedCameraList", "error code," + result.getState() + " " + result.getStateMessage());
                    }
                }
            };
            SharedCamList mSharedCamList = new SharedCamList(callback);
            mSharedCamList.doExcute(DataInitManager.getmInputData());
            return 1;
        }
        return 0;
    }

    /**
     * Sends the name for the camera's own group and account prefix (Utils.getPreString of its door
     * account); the result is only logged. Returns 1 if sent, 0 if EAC is not logged in.
     */
    public int setDBCNickName(ODPInfo mDBC, String nickName) {
        if (eacLoginState == 1) {
            SetCameraNickName.SetCameraNickNameResult callback = new SetCameraNickName.SetCameraNickNameResult() {
                @Override
                public void onSetCameraNickNameResult(SharingInfo result) {
                    if (result.getState() == 200) {
                        Log.i("SystemConfigManager", "setDBCNickName," + result.getData());
                    } else {
                        Log.i("setDBCNickName", "error code," + result.getState() + " " + result.getStateMessage());
                    }
                }
            };
            SetCameraNickName mSetCameraNickName = new SetCameraNickName(callback);

            InputDataSaver inputData = new InputDataSaver();
            inputData.setUserDomain(BuildConfig.USER_DOMAIN);
            inputData.setUserAccount(LocalUserInfo.getInstance().getC2cAccount());
            inputData.setGroupId(mDBC.getmDGID());
            inputData.setCamAccount(Utils.getPreString(mDBC.getAccInfo().getOdpAcc()));
            inputData.setViewerBranch("");
            inputData.setCameraNickName(nickName);
            mSetCameraNickName.doExcute(inputData);
            return 1;
        }
        return 0;
    }

    /**
     * Downloads the accounts this camera is shared with and passes them to processDBCAndCloudAcc,
     * which cancels cloud shares missing locally. Returns 1 if sent, 0 if EAC is not logged in.
     */
    public int querySharedAccList(ODPInfo mDBC) {
        if (eacLoginState == 1) {
            SharingUserListDownload.SharingUserListDownloadResult callback = new SharingUserListDownload.SharingUserListDownloadResult() {
                @Override
                public void onSharingUserListDownloadResult(SharingInfo result) {
                    if (result.getState() == 200) {
                        Log.i("SystemConfigManager", "querySharedAccList," + result.getData());
                        // 处理共享账号和云服名单的问题
                        processDBCAndCloudAcc(mDBC, result.getData());

                    } else {
                        Log.i("querySharedAccList", "error code," + result.getState() + " " + result.getStateMessage());
                    }
                }
            };
            SharingUserListDownload mSharingUserListDownload = new SharingUserListDownload(callback);
            InputDataSaver mInputDataSaver = new InputDataSaver();
            mInputDataSaver.setUserDomain(BuildConfig.USER_DOMAIN);
            mInputDataSaver.setUserAccount(LocalUserInfo.getInstance().getC2cAccount());
            mInputDataSaver.setGroupId(mDBC.getmDGID());
            mInputDataSaver.setCamAccount(Utils.getPreString(mDBC.getAccInfo().getOdpAcc()));
            mSharingUserListDownload.doExcute(mInputDataSaver);
            return 1;
        }
        return 0;
    }

    /**
     * For each account in the cloud "UserList", a cancel is started when the camera's local list
     * does not contain ODPSmpAccInfo(account, "1"); the match uses that class's equals. A bad
     * entry is skipped without stopping the rest, and a missing "UserList" aborts the whole pass.
     */
    private void processDBCAndCloudAcc(ODPInfo mODPInfo, String cloudAccList) {
        try {
            JSONObject object = new JSONObject(cloudAccList);
            JSONArray cloudAccArr = object.getJSONArray("UserList");
            for (int i = 0; i < cloudAccArr.length(); i++) {
                JSONObject obj = cloudAccArr.getJSONObject(i);
                try {
                    final String acc = obj.getString("Account");
                    if (!mODPInfo.getmDBCSmpAccList().contains(new ODPSmpAccInfo(acc, "1"))) {
                        Log.i("SystemConfigManager", "start share cancel:" + acc);
                        // 如果该账号在云上有，在本地底下没注册，就注销掉该共享账号
                        inviteCancelShareUserByAdmin(mODPInfo, acc);
                    }
                    for (ODPSmpAccInfo cInf : mODPInfo.getmDBCSmpAccList()) {
                        Log.i("SystemConfigManager", "processDBCAndCloudAcc:" + cInf.getAcc());
                    }
                } catch (JSONException e) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a type-4 result for the door: not acknowledged, 5 retries, with the user account
     * converted to C2C form using the default C2C server string. The worker sends at retry counts
     * 5 to 1, about 2 s apart, and drops the entry when the count reaches 0, unless
     * removeResultAcc acknowledges it first.
     */
    private void mTellResultToDBC(String userAcc, ODPInfo mODPInfo) {
        CloudAccOpResult mCloudAccOpResult = new CloudAccOpResult();
        mCloudAccOpResult.setRecivedAck(false);
        mCloudAccOpResult.setRetryTimes(5);
        String c2cAcc = Utils.toC2CAccount(AppApplication.getInstance().getString(R.string.defaultC2CServer), userAcc);
        mCloudAccOpResult.setOpAccResult(c2cAcc);
        mCloudAccOpResult.setOpDBCAcc(mODPInfo.getAccInfo().getOdpAcc());
        Log.i("SystemConfigManager", "mTellResultToDBC:" + c2cAcc);
        mCloudAccOpResult.setOpType(4);
        getInstance().startSendResultToDBC(mCloudAccOpResult);
    }

    /**
     * 注销云服上共享的账号,让它在DBC上消失
     */
    private void inviteCancelShareUserByAdmin(final ODPInfo mODPInfo, final String shareUserAccount) {
        SharingCamCancelByAdmin.SharingCamCancelResult callback = new SharingCamCancelByAdmin.SharingCamCancelResult() {
            @Override
            public void onSharingCamCancelResult(SharingInfo result) {
                if (result.getState() == 200) {
                    Log.i("SystemConfigManager", "cancel share by admin:" + shareUserAccount + " ok!");
                    // The door is told only after the cloud confirms the cancel; a failed cancel
                    // is only logged.
                    mTellResultToDBC(shareUserAccount, mODPInfo);
                } else {
                    Log.i("SystemConfigManager", "cancel share by admin:" + shareUserAccount + " failed!");
                }
            }
        };
        SharingCamCancelByAdmin sharingCamCancelByAdmin = new SharingCamCancelByAdmin(callback);
        // The admin's own account plus the camera's group identify the share to cancel.
        InputDataSaver mInputDataSaver = new InputDataSaver();
        mInputDataSaver.setCamAccount(Utils.getPreString(mODPInfo.getAccInfo().getOdpAcc()));
        mInputDataSaver.setUserAccount(LocalUserInfo.getInstance().getC2cAccount());
        mInputDataSaver.setUserDomain(BuildConfig.USER_DOMAIN);
        mInputDataSaver.setViewerBranch("");
        mInputDataSaver.setGroupId(mODPInfo.getmDGID());
        mInputDataSaver.setShareUserAccount(shareUserAccount);
        sharingCamCancelByAdmin.doExcute(mInputDataSaver);
    }

    /**
     * 由被共享的用户自己注销云服上的共享账号
     */
    private void inviteCancelShareUserBySharedUser(final ODPInfo mODPInfo, final String shareUserAccount) {
        SharingCamCancelByShareUser.SharingCamCancelResult callback = new SharingCamCancelByShareUser.SharingCamCancelResult() {
            @Override
            public void onSharingCamCancelResult(SharingInfo result) {
                if (result.getState() == 200) {
                    Log.i("SystemConfigManager", "cancel share by shared user:" + shareUserAccount + " ok!");
                    mTellResultToDBC(shareUserAccount, mODPInfo);
                } else {
                    Log.i("SystemConfigManager", "cancel share by shared user:" + shareUserAccount + " failed!");
                }
            }
        };
        SharingCamCancelByShareUser sharingCamCancelByShareUser = new SharingCamCancelByShareUser(callback);
        InputDataSaver mInputDataSaver = new InputDataSaver();
        mInputDataSaver.setCamAccount(Utils.getPreString(mODPInfo.getAccInfo().getOdpAcc()));
        // Here the shared user's account is the requesting user, and no group ID is set.
        mInputDataSaver.setUserAccount(shareUserAccount);
        mInputDataSaver.setViewerBranch("");
        mInputDataSaver.setUserDomain(BuildConfig.USER_DOMAIN);
        sharingCamCancelByShareUser.doExcute(mInputDataSaver);
    }

    /**
     * 更新共享给别人的账号列表
     *
     * @param jsonStr
     */
    private void updateSharedList(String jsonStr) {
        // Rebuilds the map from "CameraList" and copies each entry's "DeviceGroupId" to the
        // matching local device found by account prefix. A parse error partway keeps the entries
        // read before it.
        if (mSharedDbcList != null) {
            mSharedDbcList.clear();
            try {
                JSONObject object = new JSONObject(jsonStr);
                JSONArray jsonArray = object.getJSONArray("CameraList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject cObj = jsonArray.getJSONObject(i);
                    String camAcc = cObj.getString("CamAccount");
                    String mAdmin = cObj.getString("AdminAccount");
                    mSharedDbcList.put(camAcc, mAdmin);
                    // 更新DGID
                    ODPInfo mDBCTemp = ODPManager.getmInstance().getOneODPPreName(camAcc);
                    if (mDBCTemp != null) {
                        mDBCTemp.setmDGID(cObj.getString("DeviceGroupId"));
                    }
                    Log.i("tst", " shared cam:" + camAcc + " admin:" + mAdmin);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 1 if sent, 0 if EAC is not logged in. On success, account states and the bound list
     * are updated before observers get 1, and pruning runs last because processDeleteUnusedDGID
     * reads mAdminDbcList; pruning against an old list could delete a group that now holds a
     * camera.
     */
    public int queryBindCameraList() {
        if (eacLoginState == 1) {
            SharingCamBindList.SharingCamBindListResult callback = new SharingCamBindList.SharingCamBindListResult() {
                @Override
                public void onSharingCamBindListResult(SharingInfo result) {
                    if (result.getState() == 200) {
                        Log.i("SystemConfigManager", "queryBindCameraList," + result.getData());
                        // 更新DBC账号状态和id
                        ODPManager.getmInstance().updateODPAccState(result.getData());
                        // 更新绑定列表
                        updateDBCListAdmin(result.getData());
                        for (BindCamResult item : mBindCamResultObsrvers) {
                            item.onBindCamResult(1);
                        }
                        processDeleteUnusedDGID();
                    } else {
                        for (BindCamResult item : mBindCamResultObsrvers) {
                            item.onBindCamResult(0);
                        }
                        Log.i("queryBindCameraList", "error code," + result.getState() + " " + result.getStateMessage());
                    }
                }
            };
            SharingCamBindList mSharingCamBindList = new SharingCamBindList(callback);
            mSharingCamBindList.doExcute(DataInitManager.getmInputData());
            return 1;
        }
        return 0;
    }

    /**
     * The lock guards only starting the thread. The thread waits 45 s and sends the same bind
     * query; on success it updates account states and the bound list, and pushes the local name to
     * the cloud when the device's account state is 1. Observers are not notified and no pruning
     * runs. An interrupt ends the wait early and the query still runs.
     */
    public synchronized void queryBindListAndSetNickName(final ODPInfo odp) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(45000);// sleep 45 seconds.
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.d("SystemConfigManager", "start queryBindListAndSetNickName ...");
                // Checked after the wait, so a logout during the 45 s skips the query.
                if (eacLoginState == 1) {
                    SharingCamBindList.SharingCamBindListResult callback = new SharingCamBindList.SharingCamBindListResult() {
                        @Override
                        public void onSharingCamBindListResult(SharingInfo result) {
                            if (result.getState() == 200) {
                                Log.i("SystemConfigManager", "queryB...NickName," + result.getData());
                                // 更新DBC账号状态和id
                                ODPManager.getmInstance().updateODPAccState(result.getData());
                                // 更新绑定列表
                                updateDBCListAdmin(result.getData());
                                // 设置云端设备名称
                                if (odp.getOdpSmpAccState() == 1) {
                                    setDBCNickName(odp, odp.getOdpName());
                                    Log.d("SystemConfigManager", "query...NickName..." + odp.getAccInfo().getOdpAcc() + " .." + odp.getOdpName());
                                }
                            } else {
                                Log.i("query...NickName", "error code," + result.getState() + " " + result.getStateMessage());
                            }
                        }
                    };
                    SharingCamBindList mSharingCamBindList = new SharingCamBindList(callback);
                    mSharingCamBindList.doExcute(DataInitManager.getmInputData());
                }
            }
        }.start();
    }

    /**
     * 更新绑定列表
     *
     * @param jsonStr
     */
    private void updateDBCListAdmin(String jsonStr) {
        // Locks on this instance, the same lock queryBindListAndSetNickName uses to start its
        // thread. A parse error partway leaves only the cameras read before it.
        synchronized (this) {
            if (mAdminDbcList != null) {
                mAdminDbcList.clear();
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    JSONArray jsonArray = object.getJSONArray("CameraList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject cObj = jsonArray.getJSONObject(i);
                        String camAcc = cObj.getString("CamAccount");
                        String dgid = cObj.getString("DeviceGroupId");
                        mAdminDbcList.add(new BindODP(camAcc, dgid));
                        Log.i("tst", " == bind DBC:" + camAcc + " dgid:" + dgid);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Works only on the queue's head: it drops the head when it has no retries left, is
     * acknowledged, or names an unknown door; otherwise it sends the state change and lowers the
     * retry count. Each pass sleeps 2000 ms, and the thread ends when the queue is empty, so an
     * entry waits until all entries ahead of it are finished.
     */
    class CloudAccOpResultThread extends Thread {
        @Override
        public void run() {
            super.run();
            if (queue != null) {
                while (!queue.isEmpty()) {
                    Log.i("tst", " CloudAccOpResultThread === 1");
                    CloudAccOpResult cor = queue.peek();
                    if (cor.getRetryTimes() == 0 || cor.isRecivedAck()) {
                        queue.remove(cor);
                        Log.i("tst", " CloudAccOpResultThread === 2");
                    } else if (cor != null) {
                        Log.i("tst", " CloudAccOpResultThread === 3");
                        String opAcc = cor.getOpAccResult();
                        String opDBC = cor.getOpDBCAcc();
                        ODPInfo mDBC = ODPManager.getmInstance().getOneODP(opDBC);
                        if (mDBC == null) {
                            Log.i("tst", " CloudAccOpResultThread === 4");
                            Log.i("SystemConfigManager", "Can't find this DBC:" + opDBC);
                            queue.remove(cor);
                        } else {
                            Log.i("tst", " CloudAccOpResultThread === 5");
                            int opType = cor.getOpType();
                            int retryTimes = cor.getRetryTimes();
                            // Sends the door's account, local account and password along with the
                            // operation type and target account.
                            TcSendCommand.sendChangeAccState(mDBC.getAccInfo().getOdpAcc(), mDBC
                                    .getAccInfo().getOdpLocalAcc(), mDBC.getAccInfo().getOdpLocalPwd(),
                                    opType, opAcc);
                            cor.setRetryTimes(retryTimes - 1);
                        }
                    }
                    try {
                        Log.i("tst", " CloudAccOpResultThread === 6");
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.i("SystemConfigManager", "the CloudAccOpResult queue is null...");
            }
        }
    }

    private CloudAccOpResultThread mProcessThread;

    /**
     * Creates the queue on first use, adds the result, and starts a new worker when none exists or
     * the previous one has finished.
     */
    public void startSendResultToDBC(CloudAccOpResult result) {
        Log.i("SystemConfigManager", " startSendResultToDBC === 1");
        if (queue == null) {
            Log.i("SystemConfigManager", " startSendResultToDBC === 2");
            queue = new ConcurrentLinkedQueue<CloudAccOpResult>();
        }
        queue.offer(result);
        Log.i("SystemConfigManager", " startSendResultToDBC === 3");
        // if mProcessThread dead, let it null;
        if (mProcessThread != null && !mProcessThread.isAlive()) {
            mProcessThread = null;
            Log.i("SystemConfigManager", " startSendResultToDBC === 4");
        }
        if (mProcessThread == null) {
            Log.i("SystemConfigManager", " startSendResultToDBC === 5");
            mProcessThread = new CloudAccOpResultThread();
            mProcessThread.start();
        }
    }

    /**
     * Marks each entry with a matching account, ignoring case, as acknowledged with 0 retries; the
     * worker removes it when it reaches the head. Returns -1 when no queue exists yet and 1
     * otherwise, matched or not.
     */
    public int removeResultAcc(String account) {
        if (queue == null) {
            Log.i("SystemConfigManager", "removeResultAcc:the queue is null...");
            return -1;
        }
        Iterator<CloudAccOpResult> it = queue.iterator();
        while (it.hasNext()) {
            CloudAccOpResult aCloudAccOpResult = it.next();
            Log.i("SystemConfigManager", "removeResultAcc:" + aCloudAccOpResult.getOpAccResult());
            if (aCloudAccOpResult.getOpAccResult().equalsIgnoreCase(account)) {
                Log.i("SystemConfigManager", "removeResultAcc. find this one, remove: " + account);
                aCloudAccOpResult.setRecivedAck(true);
                aCloudAccOpResult.setRetryTimes(0);
            }
        }
        return 1;
    }

    /**
     * Checks the C2C token, then re-sends only the list queries whose last attempt could not be
     * sent (ret 0).
     */
    public void checkCloudDBCTokenAndBindList() {
        getInstance().startCheckC2CToken();
        if (queryBindRet == 0) {
            checkCloudBindList();
        }
        if (querySharedRet == 0) {
            checkCloudSharedList();
        }
    }

    public void checkCloudBindList() {
        // Stores whether the request was sent, not its outcome.
        queryBindRet = queryBindCameraList();
    }

    public void checkCloudSharedList() {
        querySharedRet = querySharedCameraList();
    }

    // 绑定免费器材云服的结果接口
    public interface BindCamResult {
        /**
         * 1 after a successful bind list query, 0 after a failed one.
         */
        public void onBindCamResult(int result);
    }

    // 分享免费器材云服的结果接口
    public interface SharedCamResult {
        /**
         * 1 after a successful shared list query, 0 after a failed one.
         */
        public void onSharedCamResult(int result);
    }

    // 注册c2c的结果接口
    public interface C2CRegResult {
        /**
         * Receives register done, register failed, or logout by the server.
         */
        public void onC2CRegResult(C2CEvent result);
    }

    // 注销c2c的结果接口
    public interface C2CLogoutResult {
        /**
         * 1 when the logout ended with setup done, 0 when it ended with setup error.
         */
        public void onC2CLogoutResult(int result);
    }

    // 创建DGID，并获取Eac token的结果
    public interface ICreateDGIDAndGetToken {
        /**
         * 1 when the group was created and stored, 0 otherwise; the returned int is ignored here.
         */
        public int onCreateDGIDAndGetToken(int result);
    }
}
