package com.google.zxing.client.android.result;

import com.google.zxing.client.result.ParsedResult;

/**
 * Stand-in for zxing's Android result.ResultHandler: the text of a decoded code as zxing core's
 * result parser shows it.
 */
public class ResultHandler {

    private final ParsedResult mResult;

    ResultHandler(ParsedResult result) {
        mResult = result;
    }

    public CharSequence getDisplayContents() {
        return mResult.getDisplayResult().replace("\r", "");
    }
}
