package com.norvevia.qrscanner;

/**
 * The code scanner's types: QRCodeScanner hands each decoded text to a ScannerListener.
 */
public class CodeScanner {

    public interface ScannerListener {
        void onScanResult(String text);
    }
}
