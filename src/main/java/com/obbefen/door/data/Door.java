/*
 * Reads and writes a door in the "obbefen_door.reg" SharedPreferences file, under keys that start
 * with its slot, such as "door1.id". read(Context, int) always returns a Door, which is blank for
 * an empty slot. read(Context, String) scans slot 0 and then slot 1 for the id. save overwrites
 * the door's own slot.
 */
package com.obbefen.door.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A stored door: one of two slots (0 and 1) in SharedPreferences. A door's index is its slot.
 */
public class Door {
    private static final String SHAREPRE_DOOR_NAME = "obbefen_door.reg";

    private int mIndex;
    private String mId;
    private String mAccount;
    private String mPassword;
    private String mODPName;
    private int mOdpSmpAccState;
    private String mVersionInfo = "";
    private int mIsCloudRecording;

    /**
     * @param id the door's C2C peer id; account and password are the local login it accepts
     */
    public Door(int index, String id, String account, String password, String name) {
        mIndex = index;
        // Nulls become "", so a door built here can be compared by id without a null check.
        mId = id == null ? "" : id;
        mAccount = account == null ? "" : account;
        mPassword = password == null ? "" : password;
        mODPName = name == null ? "" : name;
    }

    /**
     * An empty slot gives a door whose id is "".
     */
    public static Door read(Context context, int index) {
        SharedPreferences prefs = context.getSharedPreferences(SHAREPRE_DOOR_NAME, Context.MODE_PRIVATE);
        // Slot 1 reads the keys "door1.id", "door1.acc" and so on; each falls back to "" or 0 when
        // the key is missing.
        String key = "door" + index + ".";
        Door door = new Door(index, prefs.getString(key + "id", ""), prefs.getString(key + "acc", ""),
                prefs.getString(key + "pwd", ""), prefs.getString(key + "name", ""));
        door.mOdpSmpAccState = prefs.getInt(key + "smp_state", 0);
        door.mVersionInfo = prefs.getString(key + "version", "");
        door.mIsCloudRecording = prefs.getInt(key + "cloud_recording", 0);
        return door;
    }

    /**
     * The slot that holds this door id, or an empty door (index -1, no slot) when none does.
     */
    public static Door read(Context context, String doorId) {
        // Only slots 0 and 1 are checked, and the first match wins. An id of "" matches the first
        // empty slot.
        for (int i = 0; i < 2; i++) {
            Door door = read(context, i);
            if (door.getId().equals(doorId)) {
                return door;
            }
        }
        // Index -1 tells the caller that no slot holds the id.
        return new Door(-1, "", "", "", "");
    }

    public static void save(Context context, Door door) {
        // Every field is written under the door's own index, replacing whatever that slot held.
        // commit writes before it returns, and its result is not checked.
        String key = "door" + door.mIndex + ".";
        context.getSharedPreferences(SHAREPRE_DOOR_NAME, Context.MODE_PRIVATE).edit()
                .putString(key + "id", door.mId)
                .putString(key + "acc", door.mAccount)
                .putString(key + "pwd", door.mPassword)
                .putString(key + "name", door.mODPName)
                .putInt(key + "smp_state", door.mOdpSmpAccState)
                .putString(key + "version", door.mVersionInfo)
                .putInt(key + "cloud_recording", door.mIsCloudRecording)
                .commit();
    }

    public String getId() { return mId; }
    public String getAccount() { return mAccount; }
    public String getPassword() { return mPassword; }
    public int getIndex() { return mIndex; }
    public String getODPName() { return mODPName; }
    public void setODPName(String name) { mODPName = name; }
    public int getOdpSmpAccState() { return mOdpSmpAccState; }
    public String getVersionInfo() { return mVersionInfo; }
    public int getIsCloudRecording() { return mIsCloudRecording; }
    public void setIsCloudRecording(int flag) { mIsCloudRecording = flag; }
}
