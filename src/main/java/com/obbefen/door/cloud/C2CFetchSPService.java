/*
 * Asks the C2C CSBC library for "sphttps" service information for the current C2C account, then
 * stores the returned token, its lifetime and the first service address in the shared
 * InputDataSaver as the SP token, SP host and SP port. fetchService enables and initializes the
 * library, registers onInfoCallback and sends the request. Its return value only says whether the
 * request was accepted. The stored values change later, inside the callback, so code that reads
 * the SP host, port or token must wait for that event, not for fetchService to return.
 */
package com.obbefen.door.cloud;

import android.util.Log;

import com.norvevia.c2c.C2CHandle;
import com.norvevia.c2c.csbc.CSBCHandle;
import com.bribevel.doorbell.AppApplication;
import com.bribevel.doorbell.R;
import com.bribevel.doorbell.utils.Utils;

public class C2CFetchSPService {
    private static final String TAG = "C2CFetchSPService";

    /**
     * Event 0 is only logged and event 1 saves the reply; any other event value matches no case
     * and changes nothing. Every Throwable is caught and logged, so an error here, such as a null
     * address group, does not leave the callback.
     */
    private CSBCHandle.InfoCallback onInfoCallback = new CSBCHandle.InfoCallback()
    {
        @Override
        public void onInfoCallback(CSBCHandle.InfoCB infoCB) {
            try {
                switch (infoCB.getCallbackEvent()) {
                    case 0:
                        Log.i(TAG, "sp_onInfoCallback ERROR");
                        break;
                    case 1:
                    {
                        Log.i(TAG, "sp_onInfoCallback REQ_DONE");
                        /************************* get token and expires *************************/
                        Log.i(TAG, "sp_tokenExpires=" + infoCB.getExpiresIn() + " seconds.");
                        Log.i(TAG, "sp_token received");
                        final CSBCHandle.ServiceAddressGroup addrGroup = infoCB.getAddress();
                        Log.i(TAG, "sp_serviceCount=" + addrGroup.getAddressNumber());

                        InputDataSaver inputDataSaver = DataInitManager.getmInputData();
                        inputDataSaver.setSpToken(infoCB.getToken());
                        inputDataSaver.setSpTokenExpire(infoCB.getExpiresIn());
                        // Use the first service address returned
                        if (addrGroup.getAddressNumber() >= 1) {
                            CSBCHandle.ServiceAddress serviceAddress = addrGroup.getServiceAddress(0);
                            inputDataSaver.setSpHost(serviceAddress.getAddress());
                            inputDataSaver.setSpPort(serviceAddress.getPort() + "");
                        }
                        break;
                    }
                }
            } catch (Throwable e) {
                Log.i(TAG, "sp_token_error: " + e.getMessage());
            }
        }
    };


    /**
     * The stored domain and account are used only when both are non-null; if either is null, both
     * the domain and the account come from string resources instead.
     */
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
        boolean ret = false;

        // The library is enabled and initialized with the callback before getServiceInfo, so the
        // reply has a handler when it arrives.
        C2CHandle.getInstance().enableCSBCLib();

        CSBCHandle.getInstance().initialize(onInfoCallback);
        CSBCHandle.getInstance().setDebugOn(true);
        CSBCHandle.getInstance().setInfoCallback(onInfoCallback);

        String c2cMethod = "sphttps";

        // A negative rc means the request was refused. For example, rc = -2 logs the error and the
        // method returns 0, while rc = 0 returns 1.
        int rc = CSBCHandle.getInstance().getServiceInfo(c2cMethod, getC2CAccount());
        if(rc >= 0)
            ret = true;
        else
            Log.i(TAG, "getServiceInfo error=" + rc);

        return ret ? 1 : 0;
    }
}
