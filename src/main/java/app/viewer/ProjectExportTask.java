/*
 * Runs one of two export steps for the project editor, selected by mode. Mode 0 zips the project
 * folder into the cache, copies that zip to the destination URI, and reports success or failure
 * through ExportResultRunnable with runOnUiThread. Any other mode offers the given URI to other
 * apps through a share chooser. It shows an error snackbar instead when the URI is null or the
 * chooser cannot start.
 */
package app.viewer;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.ixsator.htmlviewer.ProjectEditorActivity;
import com.ixsator.htmlviewer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

import com.google.android.material.snackbar.Snackbar;
import app.results.ExportResultRunnable;

public final class ProjectExportTask implements Runnable {
    public final int mode;
    public final ProjectEditorActivity activity;
    public final Uri uri;

    public ProjectExportTask(ProjectEditorActivity activity, Uri uri, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                int na = ProjectEditorActivity.DEFAULT_TAB;
                try {
                    // Zipping and copying share one try, so a failure in either step takes the
                    // single failure report below.
                    File tempZip = new File(activity.getCacheDir(), activity.getSafeProjectName() + ".zip");
                    DocumentUtils.zipDirectory(activity.projectDir, tempZip);
                    try (OutputStream os = activity.getContentResolver().openOutputStream(uri);
                            FileInputStream fis = new FileInputStream(tempZip)) {
                        // A null stream is turned into an exception so that it takes the same
                        // failure path, and try-with-resources still closes the zip input.
                        if (os == null) throw new java.io.IOException("Could not open destination for writing");
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = fis.read(buffer)) > 0) os.write(buffer, 0, read);
                    }
                } catch (Exception e) {
                    Log.e("ProjectEditor", "Project export failed", e);
                    // Failure returns at once, so only one result is ever posted per run.
                    activity.runOnUiThread(new ExportResultRunnable(7, activity, false));
                    return;
                }
                activity.runOnUiThread(new ExportResultRunnable(7, activity, true));
                return;
            }
            default: {
                // A finishing or destroyed activity gets neither chooser nor snackbar.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    if (uri == null) {
                        // Duration 0 is Snackbar.LENGTH_LONG.
                        Snackbar.make(activity.findViewById(R.id.main),
                                R.string.export_file_failed, 0)
                                .show();
                    } else {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("application/zip");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        // The read grant lets the app that receives the share open the URI.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            activity.startActivity(
                                    Intent.createChooser(shareIntent, activity.getString(R.string.share_project)));
                        } catch (Exception ex) {
                            Snackbar.make(activity.findViewById(R.id.main),
                                    R.string.export_file_failed,
                                    0).show();
                        }
                    }
                }
                return;
            }
        }
    }
}
