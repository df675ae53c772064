package com.obbefen.door;

/**
 * Build settings. The hosts and ports point at this machine, where the cloud stand-in answers.
 */
public final class BuildConfig {
    public static final String APP_NAME = "doorbell";
    public static final String COMPANY = "bribevel";
    public static final String USER_DOMAIN = "sip.example";

    public static final String CLOUD_HOST = "127.0.0.1";
    public static final String CLOUD_PORT = "18080";
    public static final String EAC_DOMAIN = CLOUD_HOST;
    public static final String EAC_PORT = CLOUD_PORT;
    public static final String SHARE_DOMAIN = CLOUD_HOST;
    public static final String SHARE_PORT = CLOUD_PORT;
    public static final String STREAMLIST_HOST = CLOUD_HOST;
    public static final String STREAMLIST_PORT = CLOUD_PORT;
    public static final String SP_HOST = CLOUD_HOST;
    public static final String SP_PORT = CLOUD_PORT;

    // The doorbell and chime: C2C frames reach it through the native library (whose own setting is
    // the DOORBELL_C2C_PORT environment variable), local Wi-Fi (LAN) messages over UDP here.
    public static final String DOORBELL_HOST = "127.0.0.1";
    public static final int DOORBELL_C2C_PORT = 18090;
    public static final int DOORBELL_LAN_PORT = 18091;

    // Marks the free-trial plan in a plan's description.
    public static final String MODULE_CR_PLAN = "FreeTrial";

    public static final String nortekUri = "http://127.0.0.1:18080/buy";
    public static final String nortekCharRoomUri = "http://127.0.0.1:18080/chat";
    public static final String nortekMyPlanBuyUri = "http://127.0.0.1:18080/plans";

    private BuildConfig() {
    }
}
