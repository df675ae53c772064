package com.google.zxing.client.android.result;

import com.google.zxing.Result;
import com.google.zxing.client.android.QRCodeScanner;
import com.google.zxing.client.result.ResultParser;

/**
 * Stand-in for zxing's Android result.ResultHandlerFactory: parses a decoded code with zxing core
 * for the scanner to show.
 */
public final class ResultHandlerFactory {

    private ResultHandlerFactory() {
    }

    public static ResultHandler makeResultHandler(QRCodeScanner scanner, Result rawResult) {
        return new ResultHandler(ResultParser.parseResult(rawResult));
    }
}
