/*
 * Declares the calls of a service-information client: initialize with an InfoCallback, request
 * info for a service and C2C uid with an optional group id and extra text, replace the callback,
 * deinitialize, and switch debug on or off.
 */
package com.norvevia.c2c.csbc;

/**
 * The service-information client that CSBCHandle implements.
 */
public interface ICSBCHandle {

    int initialize(CSBCHandle.InfoCallback callback);

    int getServiceInfo(String service, String c2cUid);

    int getServiceInfo(String service, String c2cUid, String groupId);

    int getServiceInfo(String service, String c2cUid, String groupId, String extra);

    void setInfoCallback(CSBCHandle.InfoCallback callback);

    void deInitialize();

    void setDebugOn(boolean debug);
}
