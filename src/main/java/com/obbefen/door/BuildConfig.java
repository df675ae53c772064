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

    // Marks the free-trial plan in a plan's description.
    public static final String MODULE_CR_PLAN = "FreeTrial";

    public static final String nortekUri = "http://127.0.0.1:18080/buy";
    public static final String nortekCharRoomUri = "http://127.0.0.1:18080/chat";
    public static final String nortekMyPlanBuyUri = "http://127.0.0.1:18080/plans";

    private BuildConfig() {
    }
}
