package com.obbefen.door.message;

import android.util.Log;

import java.util.HashMap;

/**
 * Turns the key=value lines of a message body into a map.
 */
public class PPDataParse {
    private static final String TAG = "PPDataParse";

    public static HashMap<String, String> parsePPDataStrArray(String[] lines, short msgId) {
        HashMap<String, String> map = parsePPDataStrArray(lines);
        Log.d(TAG, "message " + msgId + ": " + map.size() + " values");
        return map;
    }

    /**
     * Each line is split at its first '='; a line without one is skipped. Never null.
     */
    public static HashMap<String, String> parsePPDataStrArray(String[] lines) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (lines == null) {
            return map;
        }
        for (String line : lines) {
            int at = line == null ? -1 : line.indexOf('=');
            if (at > 0) {
                map.put(line.substring(0, at), line.substring(at + 1));
            }
        }
        return map;
    }
}
