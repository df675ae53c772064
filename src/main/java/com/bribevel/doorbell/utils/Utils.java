package com.bribevel.doorbell.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obbefen.door.bean.ODPFeature;
import com.obbefen.door.message.PPDataParse;
import com.obbefen.door.model.ODPFeatureManager;

import java.util.HashMap;

/**
 * Account forms, MAC text, password rules and small view helpers.
 */
public class Utils {
    /** The door system password last typed by the user. */
    public static String ODP_System_Pwd = "";

    /**
     * The part of an account before its '@' (a door's C2C id gives its cloud account).
     */
    public static String getPreString(String account) {
        if (account == null) {
            return "";
        }
        int at = account.indexOf('@');
        return at < 0 ? account : account.substring(0, at);
    }

    /**
     * Inserts the separator between every two characters: "aabbcc" gives "aa:bb:cc".
     */
    public static String Stringinsert(String text, char separator) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (i > 0 && i % 2 == 0) {
                sb.append(separator);
            }
            sb.append(text.charAt(i));
        }
        return sb.toString();
    }

    /**
     * A user's e-mail to their C2C account on that server: "a@b.com" gives "a$b.com@server".
     */
    public static String toC2CAccount(String server, String account) {
        if (account == null || !account.contains("@")) {
            return account;
        }
        return account.replace('@', '$') + "@" + server;
    }

    /**
     * The inverse of toC2CAccount: "a$b.com@server" gives "a@b.com".
     */
    public static String processOrignalLoginAccount(String c2cAccount) {
        if (c2cAccount == null) {
            return null;
        }
        int at = c2cAccount.lastIndexOf('@');
        String name = at < 0 ? c2cAccount : c2cAccount.substring(0, at);
        return name.replace('$', '@');
    }

    public static String ConverUper(String text) {
        return text == null ? null : text.toUpperCase();
    }

    /** True when the text holds digits only. */
    public static boolean isDigit(String text) {
        return text.matches("[0-9]+");
    }

    public static boolean isContainOneUpper(String text) {
        return text.matches(".*[A-Z].*");
    }

    public static boolean isContainOneLower(String text) {
        return text.matches(".*[a-z].*");
    }

    /** True when the text holds letters only. */
    public static boolean isCharacter(String text) {
        return text.matches("[A-Za-z]+");
    }

    public static String[] splitString(String text, String separator) {
        return text.split(separator);
    }

    /**
     * Makes a ListView inside a scrolling screen as tall as all its rows.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * Takes a door's feature answer (1282) into the shared ODPFeature; keys it lacks keep their
     * value.
     */
    public static void updateODPFeature(String[] lines) {
        HashMap<String, String> values = PPDataParse.parsePPDataStrArray(lines);
        ODPFeature f = ODPFeatureManager.getInstance().getODPFeature();
        if (values.containsKey("RX_gain")) f.setmSpeakerVol(values.get("RX_gain"));
        if (values.containsKey("TX_gain")) f.setmMicroVol(values.get("TX_gain"));
        if (values.containsKey("V_Resolution")) f.setmResolution(values.get("V_Resolution"));
        if (values.containsKey("V_FrameRate")) f.setmFrameRate(values.get("V_FrameRate"));
        if (values.containsKey("V_Brightness")) f.setBrightness(values.get("V_Brightness"));
        if (values.containsKey("V_Contras")) f.setContrast(values.get("V_Contras"));
        if (values.containsKey("V_Hue")) f.setHue(values.get("V_Hue"));
        if (values.containsKey("V_Saturation")) f.setSaturation(values.get("V_Saturation"));
        if (values.containsKey("V_Sharpness")) f.setSharpness(values.get("V_Sharpness"));
        if (values.containsKey("V_Flip")) f.setFlip("1".equals(values.get("V_Flip")));
        if (values.containsKey("V_Mirror")) f.setMirror("1".equals(values.get("V_Mirror")));
        if (values.containsKey("V_Motion Detection")) f.setMotionDetec(values.get("V_Motion Detection"));
        if (values.containsKey("V_PIR")) f.setPIR(values.get("V_PIR"));
        if (values.containsKey("V_AEtargetY")) f.setTargetY(values.get("V_AEtargetY"));
        if (values.containsKey("Time_Zone")) f.setTimeZone(values.get("Time_Zone"));
        if (values.containsKey("V_MotionSensitivity")) f.setMotionSensitivity(values.get("V_MotionSensitivity"));
        if (values.containsKey("Quitetime_item")) f.setQuitetime(values.get("Quitetime_item"));
        if (values.containsKey("DST_enable")) f.setDstEnable(values.get("DST_enable"));
        if (values.containsKey("Ring_time")) f.setRingTime(values.get("Ring_time"));
        if (values.containsKey("SSID")) f.setODPSSID(values.get("SSID"));
        if (values.containsKey("SSID_PSWD")) f.setODPSSIDPwd(values.get("SSID_PSWD"));
    }
}
