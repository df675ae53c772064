package norvevia.bronci.com.norvevia_eacsharing;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "norvevia.bronci.com.norvevia_eacsharing";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "bronciOregonTestServer";
  public static final int VERSION_CODE = 1140006;
  public static final String VERSION_NAME = "1.1.4";
  public static final String FLAVOR_company = "bronci";
  public static final String DOMAIN = "sip.example";
  public static final String EAC_HOST = "access.example";
  public static final String NOTIFICATION_HOST = "push.example";
  public static final String FLAVOR_server = "oregonTestServer";
}
