/*
 * Java side of a native service-lookup client. One shared instance forwards initialize, UID
 * setting, service queries and shutdown to native methods, and hands results to a single
 * replaceable InfoCallback as InfoCB objects. initialize and deInitialize toggle an isInitialized
 * flag under the instance lock, so each takes effect only once per cycle. getServiceInfo turns
 * missing optional arguments into the text "null", rejects nulls, sets the UID and then queries.
 * The private callback method passes any InfoCB to whichever callback is registered at that
 * moment. InfoCB, ServiceAddressGroup and ServiceAddress hold the response, with three address
 * slots.
 */
package com.norvevia.c2c.csbc;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

/**
 * Simple Service Broadcasting client-side SDK.
 * <ol>
 * <li>
 * First, call this method {@link #initialize(InfoCallback)} to initialize CSBC.</li>
 * <li>
 * Then, you need to get IP Camera's service information.
 * Call this method {@link #getServiceInfo(String, String, String)} see details. Can call this method 
 * for multiple times</li>
 * <li>
 * Before you call {@link #deInitialize()} to deInitialize CSBC, you may call {@link #setInfoCallback(InfoCallback)}
 * with a {@code null} value argument to stop receiving callbacks.
 * </ol>
 * <p>
 */
public class CSBCHandle implements ICSBCHandle{
    private static final String TAG = CSBCHandle.class.getSimpleName();
    public static final String VERSION = "1.0.1";
    /**
     * Evaluates to 1000001: the shifted term is 0 << 16 = 0, so only 1000000 + 1 remains.
     */
    public static final int BUILD = (1000000 + (0 << 16)) + 1;

    public static final int CSBC_TIMEOUT = 0x01;
    public static final int CSBC_NOTFOUND_REQ = 0x02;

    public static final String SERVICE_CVR = "cvr";
    public static final String SERVICE_STREAMING_LIST = "streaminglist";
    public static final String SERVICE_OTA = "ota";
    public static final String SERVICE_CVR_EVENT = "cvrevent";
    public static final String SERVICE_ABCBACKEND = "abcbackend";

    /**
     * Callback event
     */
    public static interface CBEvent {
        public static final int ERROR = 0;
        public static final int REQ_DONE = 1;
        public static final int NOTICE = 2;
    }

    /**
     * Created by getInstance on first use and never reset, so every caller shares the same
     * callback and initialized flag.
     */
    private static CSBCHandle mCSBCHandle = null;

    private CSBCHandle() {
        isInitialized = false;
    }

    /**
     * Get {@code CSBCHandle} instance.
     *
     * @return csbc instance
     */
    public static CSBCHandle getInstance() {
        if (mCSBCHandle == null) {
            mCSBCHandle = new CSBCHandle();
        }

        return mCSBCHandle;
    }

    private native int _initialize();

    private native int _setC2CUID(String c2cUid);

    private native int _getServiceInfo(String service, String c2cUid, String groupId, String extra);

    private native void _deInitialize();

    private native void _setDebugOn(boolean isDebugOn);

    private InfoCallback mInfoCallback;

    private boolean isInitialized = false;

    /**
     * Returns -1 when already initialized, without calling the native side and without replacing
     * the stored callback, so a second call cannot swap callbacks; setInfoCallback does that. A
     * null callback is accepted with only a warning, and callback() then drops every result.
     */
    @Override
    public int initialize(InfoCallback callback) {
        synchronized (this) {
            if (isInitialized) {
                return -1;
            }

            mInfoCallback = callback;
            if (mInfoCallback == null) {
                Log.w(TAG, "CSBC: InfoCallback is null");
            }

            // The flag is set before _initialize runs, so whatever that native call returns, any
            // later initialize gets -1 until deInitialize clears the flag.
            isInitialized = true;
            return _initialize();
        }
    }

    @Override
    public int getServiceInfo(@NonNull final String service, @NonNull final String c2cUid) {
        // Fills both missing arguments with the four-character string "null" rather than a Java
        // null, so they pass the null checks in the four-argument overload.
        return getServiceInfo(service, c2cUid, "null", "null");
    }

    @Override
    public int getServiceInfo(@NonNull final String service, @NonNull final String c2cUid, @NonNull final String groupId) {
        // TextUtils.isEmpty is true for both null and "", so either becomes "null"; for example,
        // (svc, uid, "") is sent as (svc, uid, "null", "null"). A non-empty group such as "g1" is
        // kept, and only extra is defaulted.
        if (TextUtils.isEmpty(groupId)) {
            return getServiceInfo(service, c2cUid, "null", "null");
        }

        return getServiceInfo(service, c2cUid, groupId, "null");
    }

    @Override
    public int getServiceInfo(@NonNull final String service, @NonNull final String c2cUid, @NonNull final String groupId
            , @NonNull final String extra) {
        // Any null argument throws NullPointerException with its message before any native call is
        // made. c2cUid is checked first, so if several arguments are null, its message is the one
        // thrown.
        validateNotNull(c2cUid, "CSBC: C2CUid is null");
        validateNotNull(service, "CSBC: getServiceInfo >> service is null.");
        validateNotNull(groupId, "CSBC: getServiceInfo >> groupId is null.");
        validateNotNull(extra, "CSBC: getServiceInfo >> extra is null.");

        // set UID first
        _setC2CUID(c2cUid);
        // The return value of _setC2CUID is discarded, so only the query's code reaches the caller
        // and is logged. The response data itself reaches the app separately, as an InfoCB through
        // callback.
        int res_code = _getServiceInfo(service, c2cUid, groupId, extra);

        Log.i(TAG, "CSBC: get service info (" + res_code
                + "), service=" + service +
                " uid=" + c2cUid +
                " group=" + groupId +
                " extra=" + extra);
        return res_code;
    }

    private void validateNotNull(String value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * Not synchronized and not tied to isInitialized, so it can swap or clear the callback at any
     * time. Passing null makes callback() drop every later result.
     */
    @Override
    public void setInfoCallback(InfoCallback callback) {
        mInfoCallback = callback;
    }

    @Override
    public void deInitialize() {
        // Does nothing when not initialized, so repeated calls run _deInitialize at most once per
        // initialize. The stored callback is left in place, which is why the class notes suggest
        // calling setInfoCallback(null) first.
        synchronized (this) {
            if (!isInitialized) {
                return;
            }

            isInitialized = false;
            _deInitialize();
            Log.i(TAG, "CSBC: deInitialized");
        }
    }

    // service info response data
    public static class InfoCB {
        /**
         * Fields are package-private and filled through the setters; noticeEvent, errorCode and
         * deviceGroup are left out of toString.
         */
        int callbackEvent;
        int noticeEvent;
        int errorCode;
        int responseCode;
        String serviceName;
        int expiresIn;
        ServiceAddressGroup address;
        String userId;
        String token;
        String extraMsg;
        String deviceGroup;

        public void setCallbackEvent(int event) {
            this.callbackEvent = event;
        }

        public int getCallbackEvent() {
            return this.callbackEvent;
        }

        public void setNoticeEvent(int event) {
            this.noticeEvent = event;
        }

        public int getNoticeEvent() {
            return this.noticeEvent;
        }

        public void setErrorCode(int error) {
            this.errorCode = error;
        }

        public int getErrorCode() {
            return this.errorCode;
        }

        public void setResponseCode(int statusCode) {
            this.responseCode = statusCode;
        }

        public int getResponseCode() {
            return this.responseCode;
        }

        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }

        public String getServiceName() {
            return this.serviceName;
        }

        public void setAddress(ServiceAddressGroup g) {
            this.address = g;
        }

        public ServiceAddressGroup getAddress() {
            return this.address;
        }

        public void setExpiresIn(int expiresIn) {
            this.expiresIn = expiresIn;
        }

        public int getExpiresIn() {
            return this.expiresIn;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return this.userId;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getToken() {
            return this.token;
        }

        public void setExtraMessage(String extra) {
            this.extraMsg = extra;
        }

        public String getExtraMessage() {
            return this.extraMsg;
        }

        public void setDeviceGroup(String group) {
            this.deviceGroup = group;
        }

        public String getDeviceGroup() {
            return this.deviceGroup;
        }

        @Override
        public String toString() {
            String strInfo = "";

            strInfo += "callbackEvent=" + this.callbackEvent;
            strInfo += " responseCode=" + this.responseCode;
            strInfo += " serviceName=" + this.serviceName;

            int limit = 0;

            // Walks the first addressNumber slots. With addressNumber 2, it appends " addrNum=2
            // address[0]=… port[0]=… address[1]=… port[1]=…". A zero count prints "addrNum=0", and
            // a missing group prints a null note instead of throwing.
            ServiceAddressGroup addr = this.getAddress();
            if (addr != null) {
                if (addr.addressNumber != 0) {
                    limit = addr.addressNumber;
                    strInfo += " addrNum=" + limit;

                    for (int i = 0; i < limit; i++)
                    {
                        String address = addr.service[i].address;
                        int port = addr.service[i].port;
                        strInfo += (" address[" + i + "]=" + address);
                        strInfo += (" port[" + i + "]=" + port);
                    }
                } else {
                    strInfo += " addrNum=0";
                }
            } else {
                strInfo += " serviceAddressGroup is null";
            }

            strInfo += " expiresIn=" + this.expiresIn;
            strInfo += " userId=" + this.userId;
            strInfo += " token=" + this.token;
            strInfo += " extraMsg=" + this.extraMsg;

            return strInfo;
        }
    }

    /**
     * Information callback, will call by CSBC sdk.
     */
    public interface InfoCallback {

        /**
         * Callback from CSBC c sdk.
         * @param info - information
         */
        void onInfoCallback(InfoCB info);
    }

    @Override
    public void setDebugOn(final boolean debug) {
        _setDebugOn(debug);
    }

    /**
     * arg2 is ignored, and any arg1 that is not an InfoCB is dropped without notice.
     */
    private void callback(Object arg1, Object arg2){
        if(arg1 instanceof InfoCB){
            InfoCB info = (InfoCB) arg1;

            // Reads the field once into a local, so a concurrent setInfoCallback(null) between the
            // null check and the call cannot cause a NullPointerException.
            InfoCallback callback = mInfoCallback;
            if (callback != null) {
                callback.onInfoCallback(info);
            }
        }
    }

    /**
     * Service address group, include multi service info.
     */
    public static class ServiceAddressGroup {

        /**
         * Fixes the slot count at three. Index arguments to getServiceAddress, setAddress and
         * setPort must be 0 to 2, or the array access throws ArrayIndexOutOfBoundsException.
         */
        public static final int MAX_SERVICE_SIZE = 3;

        int addressNumber;

        ServiceAddress[] service = new ServiceAddress[MAX_SERVICE_SIZE];

        /**
         * Fills every slot with an empty ServiceAddress, so the setters and toString never meet a
         * null element, even in slots beyond addressNumber.
         */
        public ServiceAddressGroup() {
            for (int i = 0; i < service.length; i++) {
                service[i] = new ServiceAddress();
            }
        }

        /**
         * Get addresses number.
         *
         * @return
         */
        public int getAddressNumber() {
            return addressNumber;
        }

        /**
         * Get service address info.
         *
         * @param index
         * @return
         */
        public ServiceAddress getServiceAddress(int index) {
            return service[index];
        }

        public void setAddress(int index, String address) {
            service[index].address = address;
        }

        public void setPort(int index, int port) {
            service[index].port = port;
        }

        public void setAddressNumber(int number) {
            this.addressNumber = number;
        }
    }

    /**
     * Service address.
     */
    public static class ServiceAddress {
        private String address = "";
        private int port = 0;

        ServiceAddress() {
            setAddress("");
            setPort(0);
        }

        ServiceAddress(String address, int port) {
            setAddress(address);
            setPort(port);
        }

        /**
         * Get address of service.
         *
         * @return
         */
        public String getAddress() {
            // The field is only ever written through setAddress, which already maps null to "", so
            // this check keeps the same rule on reads: callers always get a non-null string.
            if (address == null) {
                address = "";
            }
            return address;
        }

        void setAddress(String address) {
            if (address == null) {
                this.address = "";
            } else {
                this.address = address;
            }
        }

        /**
         * Get port of service address.
         *
         * @return
         */
        public int getPort() {
            return port;
        }

        void setPort(int port) {
            // Negative ports are clamped to 0, so -5 is stored as 0. There is no upper bound, so
            // 70000 is kept as given.
            if (port < 0) {
                this.port = 0;
            } else {
                this.port = port;
            }
        }
    }
}
