/*
 * STAND-IN for com.google.mlkit.vision.codescanner.GmsBarcodeScanner of Google's ML Kit code
 * scanner (play-services-code-scanner, not served by Maven Central; needs a camera). Only
 * startScan() is kept; see GmsBarcodeScanning for what the stand-in hands back.
 */
package com.google.mlkit.vision.codescanner;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;

public interface GmsBarcodeScanner {
    Task<Barcode> startScan();
}
