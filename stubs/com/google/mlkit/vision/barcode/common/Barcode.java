/*
 * STAND-IN for com.google.mlkit.vision.barcode.common.Barcode of Google's ML Kit (served from
 * Google's Maven only). Only getRawValue() is kept; the code-scanner stand-in
 * (GmsBarcodeScanning) creates it with the code a test or a try gives.
 */
package com.google.mlkit.vision.barcode.common;

public class Barcode {
    private final String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }

    public String getRawValue() {
        return rawValue;
    }
}
