/*
 * Asks the C2C CSBC library for "streamlist" service information for the current C2C account, then
 * stores the C2C token, its lifetime and the first address as the stream-list host and port in the
 * shared InputDataSaver. fetchService sets up the library and sends the request. Every raw reply
 * is first handed to the optional observer and then handled by onInfoCallback. The saved values
 * appear only when the callback runs, after fetchService has already returned 1 or 0.
 */
package com.obbefen.door.cloud;

import android.util.Log;

import com.norvevia.c2c.C2CHandle;
import com.norvevia.c2c.csbc.CSBCHandle;
import com.bribevel.doorbell.AppApplication;
import com.bribevel.doorbell.R;
import com.bribevel.doorbell.utils.Utils;

public class C2CFetchServicePre {
    private static final String TAG = "C2CFetchServicePre";
    /**
     * This may be null; the callback checks for that before each use.
     */
    private C2CFetchServiceResult observer;

    public C2CFetchServicePre(C2CFetchServiceResult observer){
        this.observer = observer;
    }

    public interface C2CFetchServiceResult {
        void onC2CFetchServiceResult(CSBCHandle.InfoCB info);
    }

    private String userAccount;
    /**
     * The observer is told before the try block starts, so it gets every event, including errors.
     * An exception thrown by the observer is not caught by the handler below.
     */
    private CSBCHandle.InfoCallback onInfoCallback = new CSBCHandle.InfoCallback()
    {
        @Override
        public void onInfoCallback(CSBCHandle.InfoCB infoCB) {
            if (C2CFetchServicePre.this.observer != null) {
                C2CFetchServicePre.this.observer.onC2CFetchServiceResult(infoCB);
            }

            try {

                switch (infoCB.getCallbackEvent()) {
                    case 0:
                        Log.i(TAG, "onInfoCallback ERROR");

                        break;
                    case 1:
                    {
                        Log.i(TAG, "onInfoCallback REQ_DONE");

                        Log.i(TAG, "tokenExpires=" + infoCB.getExpiresIn() + " seconds.");
                        Log.i(TAG, "token received");
                        System.out.println("C2C tokenExpires:" + infoCB.getExpiresIn());
                        final CSBCHandle.ServiceAddressGroup addrGroup = infoCB.getAddress();
                        Log.i(TAG, "serviceCount=" + addrGroup.getAddressNumber());

                        // Every returned address is logged, but only index 0 is stored below.
                        for (int i=0; i<addrGroup.getAddressNumber(); i++) {
                            CSBCHandle.ServiceAddress sa = addrGroup.getServiceAddress(i);
                            Log.i(TAG, "service[" + i + "]:");
                            Log.i(TAG, "address=" + sa.getAddress());
                            Log.i(TAG, "port=" + sa.getPort() + "\n");
                        }
                        InputDataSaver inputDataSaver = DataInitManager.getmInputData();
                        inputDataSaver.setC2CToken(infoCB.getToken());
                        inputDataSaver.setC2cTokenExpire(infoCB.getExpiresIn());

                        // Use the first service address returned
                        if (addrGroup.getAddressNumber() >= 1) {
                            CSBCHandle.ServiceAddress sa = addrGroup.getServiceAddress(0);
                            inputDataSaver.setStreamListHost(sa.getAddress());
                            inputDataSaver.setStreamListPort(sa.getPort() + "");
                        }
                        break;
                    }
                }
            } catch (Throwable e) {
                Log.i(TAG, "Error: " + e.getMessage());
            }
        }
    };

    public String getC2CAccount()
    {
        InputDataSaver inputDataSaver = DataInitManager.getmInputData();
        String u_doamin = inputDataSaver.getUserDomain();
        String u_account = inputDataSaver.getUserAccount();

        if (null != u_doamin && null != u_account) {
            return Utils.toC2CAccount(u_doamin, u_account);
        } else {
            return Utils.toC2CAccount(AppApplication.getInstance().getString(R.string.defaultC2CServer), AppApplication.getInstance().getString(R.string.userAccount));
        }
    }

    public int fetchService()
    {
        // userAccount is read again on each call and is used only in the log line after the
        // request.
        userAccount = DataInitManager.getmInputData().getUserAccount();

        boolean ret = false;

        C2CHandle.getInstance().enableCSBCLib();

        CSBCHandle.getInstance().initialize(onInfoCallback);
        CSBCHandle.getInstance().setDebugOn(true);
        CSBCHandle.getInstance().setInfoCallback(onInfoCallback);

        String c2cMethod = "streamlist";

        // rc below zero counts as failure. For example, rc = -1 logs the error and the method
        // returns 0.
        int rc = CSBCHandle.getInstance().getServiceInfo(c2cMethod, getC2CAccount());
        Log.i(TAG, "fetchService... userAccount: " + userAccount + " ret: " + rc);
        if(rc >= 0)
            ret = true;
        else
            Log.i(TAG, "getServiceInfo error=" + rc);

        return ret ? 1 : 0;
    }

}
