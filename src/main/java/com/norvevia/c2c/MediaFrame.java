package com.norvevia.c2c;

import java.io.Serializable;

/**
 * An audio or video frame delivered by C2CHandle.
 */
public interface MediaFrame extends Serializable {

    int getPayloadTypeCode();
}
