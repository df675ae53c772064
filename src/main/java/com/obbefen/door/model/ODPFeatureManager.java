package com.obbefen.door.model;

import com.obbefen.door.bean.ODPFeature;

/**
 * Holds the one feature set the door settings screens work on.
 */
public class ODPFeatureManager {
    private static ODPFeatureManager mInstance;
    private final ODPFeature mFeature = new ODPFeature();

    public static synchronized ODPFeatureManager getInstance() {
        if (mInstance == null) {
            mInstance = new ODPFeatureManager();
        }
        return mInstance;
    }

    public ODPFeature getODPFeature() {
        return mFeature;
    }
}
