/*
 * Holds an account name and its state, both fixed at construction, and compares by value so that
 * lists of them can be matched. equals and hashCode use the same two fields, which keeps them
 * consistent.
 */
package com.obbefen.door.bean;

/**
 * An account that a door lists (answer 1026) and its state there; equal when both match.
 */
public class ODPSmpAccInfo {
    private final String mAcc;
    private final String mState;

    public ODPSmpAccInfo(String acc, String state) {
        mAcc = acc;
        mState = state;
    }

    public String getAcc() {
        return mAcc;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ODPSmpAccInfo)) {
            return false;
        }
        ODPSmpAccInfo other = (ODPSmpAccInfo) o;
        return same(mAcc, other.mAcc) && same(mState, other.mState);
    }

    /**
     * This comparison handles null: two nulls match, but a null and a string do not.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // A null field counts as 0. For example, account "a" with a null state hashes to
        // "a".hashCode() * 31.
        return (mAcc == null ? 0 : mAcc.hashCode()) * 31 + (mState == null ? 0 : mState.hashCode());
    }
}
