package com.ixsator.htmlviewer;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the system print spooler, which these machines lack (Robolectric's PrintManager
 * has no print service). A print request is only recorded, with its job name and the app's
 * document adapter, so that a test can lay out and write the document as the spooler would.
 */
@Implements(PrintManager.class)
public class ShadowPrintManager {
    public static final List<String> jobNames = new ArrayList<>();
    public static final List<PrintDocumentAdapter> adapters = new ArrayList<>();

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        jobNames.add(printJobName);
        adapters.add(documentAdapter);
        return null;
    }

    @Resetter
    public static void reset() {
        jobNames.clear();
        adapters.clear();
    }
}
