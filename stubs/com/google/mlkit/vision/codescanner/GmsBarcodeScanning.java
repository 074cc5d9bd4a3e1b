/*
 * STAND-IN for com.google.mlkit.vision.codescanner.GmsBarcodeScanning of Google's ML Kit code
 * scanner (com.google.android.gms:play-services-code-scanner). The real client is served from
 * Google's Maven only and needs Play services and a camera, which these machines lack. This
 * stand-in keeps only the members the app calls: a scan hands back the code that a test or a try
 * put into nextCode (once); with no code set, the scan ends cancelled, as when the user closes the
 * real scanner.
 */
package com.google.mlkit.vision.codescanner;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;

public final class GmsBarcodeScanning {
    /** The raw value the next scan returns; set by a test or a try, cleared by the scan. */
    public static volatile String nextCode;

    private GmsBarcodeScanning() {
    }

    public static GmsBarcodeScanner getClient(Context context) {
        return new GmsBarcodeScanner() {
            @Override
            public Task<Barcode> startScan() {
                String code = nextCode;
                nextCode = null;
                return code == null ? Tasks.forCanceled() : Tasks.forResult(new Barcode(code));
            }
        };
    }
}
