package com.norvevia.c2c;

import java.io.Serializable;

/**
 * Resource info that the native library hands over with C2C_RELEASE_DONE.
 */
public class C2CResourceInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
