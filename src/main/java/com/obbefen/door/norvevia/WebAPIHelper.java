package com.obbefen.door.norvevia;

import com.norvevia.web.data.BWSData;

import org.json.JSONObject;

/**
 * Turns the replies of the cloud web services into their info objects. Every reply carries
 * "State" and "Description"; the data handed on is the whole reply as JSON text.
 */
public class WebAPIHelper {
    public static final String KEY_PAGE_COUNT = "page_count";
    public static final String KEY_EVENT_COUNT = "event_count";
    public static final String KEY_DOWNLOAD_REMAIN_COUNT = "download_remain_count";

    public static EACInfo constructEACInfoFromJson(JSONObject json) {
        return new EACInfo(BWSData.getState(json), BWSData.getDescription(json), json.toString());
    }

    public static SharingInfo constructSharingInfoFromJson(JSONObject json) {
        return new SharingInfo(BWSData.getState(json), BWSData.getDescription(json), json.toString());
    }

    public static StreamListInfo constructStreamListInfoFromJson(JSONObject json) {
        return new StreamListInfo(BWSData.getState(json), json.toString(),
                json.optInt(KEY_PAGE_COUNT, 0), json.optInt(KEY_EVENT_COUNT, 0));
    }

    public static UsageInfo constructUsageInfoFromJson(JSONObject json) {
        return new UsageInfo(BWSData.getState(json), json.optInt(KEY_DOWNLOAD_REMAIN_COUNT, 0));
    }

    public static SpServiceInfo constructSpServiceInfoFromJson(JSONObject json) {
        return new SpServiceInfo(BWSData.getState(json), BWSData.getDescription(json), json.toString());
    }
}
