package com.obbefen.door.model;

/**
 * A cloud device group: its name and id.
 */
public class DeviceGroupInfo {
    private final String mName;
    private final String mId;

    public DeviceGroupInfo(String name, String id) {
        mName = name;
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
