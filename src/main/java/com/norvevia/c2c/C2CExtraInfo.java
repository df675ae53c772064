package com.norvevia.c2c;

import java.io.Serializable;

/**
 * Extra info that the native library hands over with C2C_REGISTER_DONE.
 */
public class C2CExtraInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
