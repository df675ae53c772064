/*
 * Static helpers used across the app. They create and delete folders under an APP_NAME directory
 * on external storage, hand saved files to the media scanner, check whether a service class is
 * running, and build date strings for file names. They also convert between dates and millisecond
 * strings, rewrite login accounts, scale between dp and pixels, list permissions and turn C2C
 * error codes into notifications. None of the methods keeps state apart from the storage path,
 * which is read once when the class loads.
 */
package com.bribevel.doorbell;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.norvevia.c2c.C2CSubEvent;
import com.bribevel.doorbell.utils.FileOperation;
import com.bribevel.doorbell.utils.NotificationUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@TargetApi(11)
/**
 * 系统工具类
 */
public class AppUtils {

    private static final String TAG = "AppUtils";
    // 软件名称
    public static final String APP_NAME = "Cloud2Me";
    // SD卡路径
    public static String SD_PATH= Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Error codes that reportError dispatches on; any other code passes through reportError
     * without effect.
     */
    public static final int ERR_C2C_INCOMING_ERROR = 983041;
    public static final int ERR_C2C_PACKET_LOSS = 983042;

    /****
     * 使用Uri的方法更新图库
     */
    public static void mediaScan(File file){
        // The Uri is needed only to pull out the file extension; the scan itself is given the
        // plain file path.
        Uri uri;
        // 判断版本，获取文件Uri
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
        } else {
            // From Android N on, getUriForFile needs the file to lie under a path configured for
            // the provider whose authority is the package name plus ".FileProvider"; otherwise it
            // throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(AppApplication.getInstance(), AppApplication.getInstance().getPackageName() + ".FileProvider", file);
        }

        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        // Null when the extension has no known MIME type, and passed to the scanner as such.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // No completion callback is given, so the caller is not told when the scan finishes.
        MediaScannerConnection.scanFile(
                AppApplication.getInstance().getApplicationContext(),
                new String[]{file.toString()},
                new String[]{mimeType},
                null);
     }


    /***
     * 判断服务是否开启
     *
     * @return
     */
    public static boolean isServiceRunning(Context context, Class<?> cls) {
        ActivityManager managerService = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = managerService
                .getRunningServices(Integer.MAX_VALUE);
        // Matching is by fully qualified class name, and the first running service whose component
        // class equals cls ends the search with true.
        for (ActivityManager.RunningServiceInfo entry : serviceList) {
            if (entry.service.getClassName().equals(cls.getName())) {
                return true;
            }
        }
        return false;
    }

    /*****
     * 根据文件名 获取文件路径
     *
     * @return
     */
    public static File getExternalFileDir(Context context, String... type) {
        // Builds SD_PATH/APP_NAME/type[0]/type[1]/… with one level per argument, creating each
        // missing level on the way. With no arguments, the base folder is returned without being
        // created.
        File file = new File(SD_PATH + "/" + AppUtils.APP_NAME);
        for (int i = 0; i < type.length; i++) {
            file = new File(file, type[i]);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return file;
    }

    /*****
     * 根据文件名 删除文件夹
     *
     * @return
     */
    public static boolean deletExternalFileDir(Context context, String type) {
        File file = new File(SD_PATH + "/" + AppUtils.APP_NAME);
        File delFile = new File(file, type);
        // Only one level below the app folder is addressed, and the result of
        // FileOperation.deleteDir is returned unchanged.
        return FileOperation.deleteDir(delFile);
    }

    /*****
     * 获取缓存文件夹
     *
     * @return
     */
    public static File getExternalCacheDir(Context context) {
        try {
            // getExternalFileDir with no types returns the bare app folder without creating it, so
            // the mkdirs call below also creates that folder if it is missing.
            String myDir = getExternalFileDir(context) + File.separator + "cache";
            File file = new File(myDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            return file;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Description：返回时间戳
     */
    public static String createFileTimestamp() {
        // Uses a 12-hour clock with an English AM/PM marker, and dots instead of colons, so the
        // text contains no ':' characters.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy hh.mm.ss a", Locale.ENGLISH);
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 获取时间
     */
    public static String createFileTime() {
        // Same layout as createFileTimestamp, but on a 24-hour clock, without AM/PM and in the
        // device's default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH.mm.ss", Locale.getDefault());
        return formatter.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 获取日期
     */
    public static String createFileDay() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
        return dateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 报告出错情况
     */
    public static void reportError(Context context, int eventCode, Object... values){
        if(ERR_C2C_INCOMING_ERROR == eventCode) {
            // values must hold at least one element, because values[0] is read in both branches
            // without a length check.
            if(values[0] == null){
                Log.e(TAG,"report error message fail, 'ERR_C2C_INCOMING_ERROR'");
                return;
            }

            // C2C 事件内容
            if(values[0] instanceof C2CSubEvent) {
                int event = ((C2CSubEvent) values[0]).getCode();
            }
        }else if(ERR_C2C_PACKET_LOSS == eventCode){
            // The packet-loss branch needs an Integer line ID in values[0]; anything else is
            // logged and dropped.
            if(values[0] == null || !(values[0] instanceof Integer)){
                Log.e(TAG,"report error message fail, 'ERR_C2C_PACKET_LOSS'");
                return ;
            }

            // 发送通知(当C2C中数据包有丢失时发送通知提示)
            NotificationUtils instance = new NotificationUtils(context);
            Notification msg = new Notification.Builder(context).setSmallIcon(android.R.drawable.ic_dialog_alert).setContentTitle("C2C PACKET LOSS").setContentText("Line ID: "+ values[0]).build();
            // The same fixed id is passed for every packet-loss notice.
            instance.sendNotification(555042613, msg);
        }
    }

    /**
     * Every '@' in the account becomes '$', and "@" plus the domain is appended: "a@b" with domain
     * "d" gives "a$b@d". An account without '@' comes back unchanged, and a null account throws
     * NullPointerException.
     */
    public static String processWebLoginAccount(String account, String domain){
        String aftAccount;
        if(account.contains("@")) {
            String tempName = account.replace("@","$");
            aftAccount = tempName + "@"+domain;
            Log.d(TAG,"transform the account to "+aftAccount);
            return aftAccount;
        }
        return account;
    }

    public static String dateToStamp(String s) throws ParseException {
        // The pattern has no spaces: full weekday name, comma, short month name, day, comma, year.
        // It is parsed in the default locale and time zone, and the result is that day's midnight
        // in epoch milliseconds, as a decimal string.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE,MMMd,yyyy");
        Date date = simpleDateFormat.parse(s);
        long ts = date.getTime();
        return String.valueOf(ts);
    }

    public static String stampToDate(String s) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE,MMMd,yyyy");
        // s must hold decimal epoch milliseconds, such as the output of dateToStamp; any other
        // text throws NumberFormatException.
        long ts = new Long(s);
        return simpleDateFormat.format(new Date(ts));
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest integer: 10.3dp at
        // density 2.0 gives 20.6 + 0.5 = 21.1, so 21.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Uses the same rounding in reverse: 31px at density 1.5 gives 20.67 + 0.5 = 21.17, so 21.
        return (int) (pxValue / scale + 0.5f);
    }

    public static String[] getRequestPerList(){
        // A new array of eleven permissions is built on each call, so changes to one result do not
        // affect later calls.
        return new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.INTERNET,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN};
    }
}
