package app.tasks

import android.app.Activity
import android.app.AlertDialog
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.YuvImage
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.core.content.FileProvider

/* left out: classes of the library kinds and of names the app kinds now reach directly
import actions.ActionRunnable

import app.viewer.tasks.EmlUtils
import app.viewer.tasks.ResultDispatcher
import app.viewer.tasks.ResultTask

import barcode.MetadataKey

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.internal.ads.k0_2
*/
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ixsator.htmlviewer.CropPdfActivity
import com.ixsator.htmlviewer.HtmlViewPage
import com.ixsator.htmlviewer.PdfViewerActivity
import com.ixsator.htmlviewer.SignaturePlacementActivity
import com.ixsator.htmlviewer.WordViewerActivity
/* left out: classes of the library kinds and of names the app kinds now reach directly
import com.journeyapps.barcodescanner.CaptureActivity

import dispatch.OperationsController
import dispatch.ResultCallbackHolder
import dispatch.ViewOperation
import dispatch.ViewerHost
*/

import editor.QueryListener

import io.github.rosemoe.sora.lang.completion.CompletionPublisher
import io.github.rosemoe.sora.widget.CodeEditor
import io.github.rosemoe.sora.widget.EditorSearcher

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import app.viewer.ViewerCallback
import app.viewer.PdfStamper
import app.viewer.StampData
import app.viewer.PdfActionTask
import app.viewer.FileOpenUtils
import app.viewer.PdfLoadTask
import app.viewer.PdfResultHandler
import app.viewer.HtmlPageLoader
import app.viewer.SourcePreviewLoader
import app.viewer.SearchListener
import app.viewer.EditorFragment
import app.viewer.SignaturePlacementRunnable
import app.viewer.HistoryDatabaseHelper
import app.viewer.ElementInspector
import app.viewer.BillingManager

import mail.ParsedMessage
/* left out: classes of the library kinds and of names the app kinds now reach directly
import helpers.ActivityFileCallback
import common.AlertDialogParams
import common.SerialExecutor
*/
import search.SearchViewListener
import org.json.JSONException
/* left out: classes of the library kinds and of names the app kinds now reach directly
import layout.BlockLayout
import listeners.DialogActionListener
import model.ElementDetails
import scanner.ScanOutcome
import scanner.ScanSession
*/
import model.ElementInfo

/** Runnable that performs one of several deferred actions, selected by [kind]. */
class TaskRunner(val kind: Int, val target: Any?, val argument: Any?) : Runnable {

    /* left out: the fragment special-effects constructor of library kind 2, which is left out below
    /**
     * The controller is not stored. This builds a kind-2 runner with the list as target and the
     * operation as argument.
     */
    constructor(operations: ArrayList<*>, operation: ViewOperation, controller: OperationsController) :
            this(2, operations, operation)
    */

    override fun run() {
        val a = target
        val b = argument
        // Each kind fixes the runtime types of target and argument. A mismatch throws
        // ClassCastException when the cast runs.
        when (kind) {
            /* left out: library kinds nobody in the app creates (ResourcesCompat font callback, androidx.core RequestExecutor reply, fragment special-effects state, SerialExecutor, sora CompletionPublisher)
            0 -> (a as TypefaceCallback).onTypefaceLoaded(b as Typeface)
            1 -> {
                val task = a as ResultDispatcher
                val result = b as EmlUtils
                task.dispatcher.post(ResultTask(0, result, task))
            }
            2 -> {
                val list = a as ArrayList<Any?>
                val handler = b as ViewOperation
                // The contains check makes this run at most once per operation. If the operation
                // is no longer in the list, nothing happens.
                if (list.contains(handler)) {
                    list.remove(handler)
                    val view = handler.host.view
                    val node = handler.state
                    k0_2.a(view, node)
                }
            }
            3 -> {
                val lock = a as SerialExecutor
                val work = b as Runnable
                // The finally block always calls scheduleNext, even when the work throws. Without
                // it, one failing task would leave the SerialExecutor waiting and every queued
                // task would stall.
                try {
                    work.run()
                } finally {
                    lock.scheduleNext()
                }
            }
            4 -> CompletionPublisher.a(a as CompletionPublisher, b as Comparator<*>)
            */
            5 -> Toast.makeText(a as Activity, b as String, Toast.LENGTH_LONG).show()
            6 -> Toast.makeText((a as BillingManager).context, b as String, Toast.LENGTH_LONG).show()
            7 -> {
                val cb = a as ViewerCallback
                val activity = b as Activity
                (cb.owner as BillingManager).showInAppMessages(activity)
            }
            8 -> {
                val page = a as CropPdfActivity
                val newAnchor = b as View
                val parent = newAnchor.parent as View
                val params = page.cropContainer.layoutParams as FrameLayout.LayoutParams
                val offset = (page.resources.displayMetrics.density * 8.0f).toInt()
                // The bottom margin lifts the crop container 8dp above the anchor. For example,
                // with density 2.75 the offset is 22px; a parent 2000px high and an anchor top at
                // 1800 give a margin of 200 + 22 = 222.
                params.bottomMargin = parent.height - newAnchor.top + offset
                page.cropContainer.layoutParams = params
                // This is posted rather than run inline, so it runs on a later main-looper turn,
                // after this change to the layout params.
                page.cropContainer.post(app.dispatch.TaskRunner(18, page))
            }
            9 -> {
                val page = a as CropPdfActivity
                val bounds = b as RectF?
                val imageBounds = page.getDisplayedBitmapRect()
                // The displayed bitmap rect may be null, for example before an image is shown. The
                // crop rect is then left unchanged.
                if (imageBounds != null) {
                    page.cropOverlay.setBounds(imageBounds, bounds)
                }
            }
            10 -> {
                val editor = a as CodeEditor
                val onComplete = b as Runnable?
                if (editor.isWordwrap()) {
                    editor.setWordwrap(false)
                    onComplete?.run()
                }
            }
            11 -> {
                val viewer = a as QueryListener
                val query = b as String
                val frag = viewer.fragment as EditorFragment
                if (frag.isAdded() && frag.editor != null) {
                    val opts = EditorSearcher.SearchOptions(false, false)
                    frag.editor.getSearcher().search(query, opts)
                }
            }
            12 -> {
                val listener = a as SearchViewListener
                val view = b as SearchView
                val frag = listener.fragment as EditorFragment
                if (frag.isAdded()) {
                    // The view must hold focus before showSoftInput, because the keyboard attaches
                    // to the focused view. Flag 1 is SHOW_IMPLICIT.
                    view.requestFocus()
                    val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                    if (imm != null) {
                        imm.showSoftInput(view, 1)
                    }
                }
            }
            13 -> {
                val inspector = a as ElementInspector
                val json = b as String
                try {
                    val details = ElementInfo.fromJson(json)
                    inspector.listener?.onElementSelected(details)
                } catch (exc: JSONException) {
                    exc.printStackTrace()
                }
            }
            14 -> {
                val viewer = a as HtmlViewPage
                val msg = b as ParsedMessage
                if (viewer.isAdded()) {
                    viewer.message = msg
                    viewer.renderEmailPreview(msg)
                }
            }
            15 -> {
                val host = a as HtmlViewPage
                val bitmap = b as Bitmap
                val context = host.context
                if (host.isAdded && context != null) {
                    val popup = MaterialAlertDialogBuilder(context)
                    popup.setTitle(2132017924)
                    val imageView = ImageView(context)
                    imageView.setImageBitmap(bitmap)
                    imageView.setPadding(32, 32, 32, 32)
                    popup.setView(imageView)
                    popup.setPositiveButton(2132018085, null)
                    popup.show()
                }
            }
            16 -> {
                val listener = a as SearchListener
                val term = b as String
                val viewer = listener.page
                // Find runs only while the page is attached and actionsSuppressed is true.
                // webSearchActive is set before the search starts.
                if (viewer.isAdded() && viewer.hideOverlays) {
                    viewer.webSearchActive = true
                    HtmlViewPage.performFind(viewer, term)
                }
            }
            17 -> {
                val activity = a as PdfViewerActivity
                val positions = b as ArrayList<StampData>
                try {
                    // The timestamp gives each stamping a new cache file. getUriForFile throws if
                    // the FileProvider authority "<package>.provider" or its paths do not cover
                    // cacheDir, and that lands in the catch below.
                    val dest = File(activity.cacheDir, "signed_${System.currentTimeMillis()}.pdf")
                    val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.provider", dest)
                    PdfStamper.stampPdf(activity, activity.pdfUri, uri, positions)
                    // runOnUiThread runs the task at once when already on the main thread, and
                    // posts it otherwise.
                    activity.runOnUiThread(PdfLoadTask(activity, dest, 1))
                } catch (ex: Exception) {
                    activity.runOnUiThread(PdfActionTask(activity, 10))
                }
            }
            18 -> {
                val activity = a as PdfViewerActivity
                val target = b as Uri
                try {
                    activity.contentResolver.openInputStream(activity.pdfUri!!).use { input ->
                        activity.contentResolver.openOutputStream(target).use { output ->
                            if (input == null || output == null) {
                                throw Exception("Stream is null")
                            }
                            val buffer = ByteArray(8192)
                            var read: Int
                            // read returns -1 at the end of the stream, which ends the loop. Each
                            // pass writes only the bytes actually read.
                            while (input.read(buffer).also { read = it } > 0) {
                                output.write(buffer, 0, read)
                            }
                            activity.runOnUiThread(PdfActionTask(activity, 6))
                        }
                    }
                } catch (ex: Exception) {
                    activity.runOnUiThread(PdfActionTask(activity, 7))
                }
            }
            19 -> {
                val activity = a as PdfViewerActivity
                @Suppress("UNCHECKED_CAST") val uris = b as List<Uri>
                try {
                    val merged = File(activity.cacheDir, "merged_${System.currentTimeMillis()}.pdf")
                    val outUri = FileProvider.getUriForFile(activity, "${activity.packageName}.provider", merged)
                    FileOpenUtils.mergePdfs(activity, uris, outUri, PdfResultHandler(activity, 0))
                    // The merged file is loaded only if mergePdfs returns without throwing. Any
                    // exception before this point reports code 11 instead.
                    activity.runOnUiThread(PdfLoadTask(activity, merged, 2))
                } catch (ex: Exception) {
                    activity.runOnUiThread(PdfActionTask(activity, 11))
                }
            }
            20 -> {
                val page = a as SignaturePlacementActivity
                val newAnchor = b as View
                val parent = newAnchor.parent as View
                val params = page.zoomLayout.layoutParams as FrameLayout.LayoutParams
                val offset = (page.resources.displayMetrics.density * 8.0f).toInt()
                // This uses the same margin rule as kind 8: parent height minus anchor top, plus
                // 8dp.
                params.bottomMargin = parent.height - newAnchor.top + offset
                page.zoomLayout.layoutParams = params
                page.zoomLayout.post(SignaturePlacementRunnable(page, 1))
            }
            21 -> {
                val context = a as Context
                val address = b as String
                try {
                    val helper = HistoryDatabaseHelper(context)
                    val record = ViewerCallback(3)
                    record.owner = address
                    helper.saveAddress(record)
                } catch (exc: RuntimeException) {
                    Log.w("Task3", "Could not save history", exc)
                }
            }
            22 -> {
                val loader = a as HtmlPageLoader
                val html = b as String
                // If no page is active the HTML is dropped, but loading is still marked finished
                // so the progress state does not stay on.
                HtmlViewPage.activeInstance?.setSourceContent(1, html)
                loader.progressHelper?.finishLoading()
            }
            23 -> {
                val loader = a as SourcePreviewLoader
                val html = b as String
                HtmlViewPage.activeInstance?.let { page ->
                    val file = loader.previewFile
                    // A file URL is set only in mode 2 with a preview file. In every other case
                    // webUrlToLoad is cleared to null.
                    val url = if (loader.mode == 2 && file != null) {
                        Uri.fromFile(file).toString()
                    } else {
                        null
                    }
                    page.previewUrl = url
                    // The email result is kept only in mode 3. Other modes clear it so an earlier
                    // message is not reused.
                    page.message = if (loader.mode == 3) loader.emailResult else null
                    page.setSourceContent(loader.mode, html)
                }
            }
            24 -> {
                val activity = a as WordViewerActivity
                val docName = b as String
                // UI updates are skipped once the activity is finishing or destroyed.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    activity.fileName = docName
                    if (activity.getSupportActionBar() != null) {
                        activity.getSupportActionBar()!!.setTitle(docName)
                    }
                }
            }
            25 -> {
                val activity = a as WordViewerActivity
                val pdf = b as File
                if (!activity.isFinishing && !activity.isDestroyed) {
                    activity.progressIndicator.setVisibility(View.GONE)
                    activity.webView.loadUrl(Uri.fromFile(pdf).toString())
                }
            }
            /* left out: library kinds nobody in the app creates (zxing-android-embedded CaptureManager result, Pdf-Viewer download error/success, datatransport JobInfoSchedulerService.jobFinished)
            26 -> {
                val holder = a as ResultCallbackHolder
                val result = b as ScanOutcome
                val scanner = holder.callback as ScanSession
                val activity: CaptureActivity = scanner.activity
                var barcodePath: String? = null
                if (scanner.returnImagePath) {
                    val source = result.frame
                    val raw = source.image
                    // Null strides mean the YUV rows are taken as tightly packed. The JPEG covers
                    // the whole frame at quality 90 and is only an intermediate step to get a
                    // decodable bitmap.
                    val rawResult = YuvImage(raw.data, source.imageFormat, raw.width, raw.height, null)
                    val rect = Rect(0, 0, raw.width, raw.height)
                    val jpegStream = ByteArrayOutputStream()
                    rawResult.compressToJpeg(rect, 90, jpegStream)
                    val rawImage = jpegStream.toByteArray()
                    val opts = BitmapFactory.Options()
                    // inSampleSize 2 halves both sides, so a 1920x1080 frame decodes to 960x540, a
                    // quarter of the pixels. Rotation is applied after this, to the smaller
                    // bitmap.
                    opts.inSampleSize = 2
                    var bm = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.size, opts)
                    if (source.rotation != 0) {
                        val matrix = Matrix()
                        matrix.postRotate(source.rotation.toFloat())
                        bm = Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrix, false)
                    }
                    try {
                        val file = File.createTempFile("barcodeimage", ".jpg", activity.cacheDir)
                        val os = FileOutputStream(file)
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, os)
                        os.close()
                        barcodePath = file.absolutePath
                    } catch (e: IOException) {
                        Log.w("j", "Unable to create temporary file and store bitmap! $e")
                    }
                }
                val intent = Intent("com.google.zxing.client.android.SCAN")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                intent.putExtra("SCAN_RESULT", result.barcode.text)
                val barcode = result.barcode
                intent.putExtra("SCAN_RESULT_FORMAT", barcode.format.toString())
                val data = barcode.rawBytes
                // Raw bytes are attached only when present and non-empty.
                if (data != null && data.size > 0) {
                    intent.putExtra("SCAN_RESULT_BYTES", data)
                }
                val meta = barcode.metadata
                if (meta != null) {
                    if (meta.containsKey(MetadataKey.UPC_EAN_EXTENSION)) {
                        intent.putExtra("SCAN_RESULT_UPC_EAN_EXTENSION", meta[MetadataKey.UPC_EAN_EXTENSION]!!.toString())
                    }
                    val rotation = meta[MetadataKey.ORIENTATION] as Number?
                    if (rotation != null) {
                        intent.putExtra("SCAN_RESULT_ORIENTATION", rotation.toInt())
                    }
                    val ecl = meta[MetadataKey.ERROR_CORRECTION_LEVEL] as String?
                    if (ecl != null) {
                        intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", ecl)
                    }
                    val segmented = meta[MetadataKey.BYTE_SEGMENTS] as Iterable<ByteArray>?
                    if (segmented != null) {
                        var idx = 0
                        for (blob in segmented) {
                            // Segments are numbered from 0, as SCAN_RESULT_BYTE_SEGMENTS_0, _1 and
                            // so on, in iteration order.
                            intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_$idx", blob)
                            idx++
                        }
                    }
                }
                if (barcodePath != null) {
                    intent.putExtra("SCAN_RESULT_IMAGE_PATH", barcodePath)
                }
                // -1 is Activity.RESULT_OK.
                activity.setResult(-1, intent)
                scanner.closeAndFinish()
            }
            27 -> {
                val activity = a as com.rajat.pdfviewer.PdfViewerActivity
                val exc = b as IOException
                com.rajat.pdfviewer.PdfViewerActivity.z(activity, false)
                val messages = ActivityFileCallback.getStrings(activity)
                val msg: String
                // Specific exception types are checked before any message text.
                // FileNotFoundException is an IOException too, but it is not caught by the earlier
                // branches. The later branches match substrings, so they must stay in step with
                // the exact wording of the IOException they receive.
                if (exc is UnknownHostException) {
                    msg = messages.noConnectionMessage
                } else if (exc is SocketTimeoutException) {
                    msg = "Network timeout! Please check your connection."
                } else if (exc is FileNotFoundException) {
                    msg = "File not found on the server."
                } else if (exc.message?.contains("Invalid content type received") == true) {
                    msg = "The server returned a non-PDF file. Please check the URL."
                } else if (exc.message?.contains("Downloaded file is not a valid PDF") == true) {
                    msg = "The file appears to be corrupted or is not a valid PDF."
                } else if (exc.message?.contains("Incomplete download") == true) {
                    msg = "The download was incomplete. Please check your internet connection and try again."
                } else if (exc.message?.contains("Failed to download after") == true) {
                    msg = "Failed to download the PDF after multiple attempts. Please check your internet connection."
                } else {
                    msg = "An unexpected error occurred: ${exc.localizedMessage}"
                }
                // Retry is offered only for errors that retrying may cure: host lookup, timeout,
                // incomplete download, and any message containing "Failed to download", which also
                // covers "Failed to download after". A missing file or bad content gets only
                // Cancel.
                val tellUser = exc is UnknownHostException
                        || exc is SocketTimeoutException
                        || exc.message?.contains("Failed to download") == true
                        || exc.message?.contains("Incomplete download") == true
                val strings = ActivityFileCallback.getStrings(activity)
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(strings.errorTitle)
                    .setMessage(msg)
                    .apply {
                        if (tellUser) {
                            setPositiveButton(activity.pdf_viewer_retry, DialogActionListener(activity, 2))
                        }
                    }
                    .setNegativeButton(activity.pdf_viewer_cancel, null)
                    .show()
            }
            28 -> {
                val activity = a as com.rajat.pdfviewer.PdfViewerActivity
                val localPath = b as String
                com.rajat.pdfviewer.PdfViewerActivity.z(activity, false)
                activity.g0 = localPath
                val item = activity.c0
                // h0 ends up true on both branches. When c0 is set, it is also enabled and its
                // icon made fully opaque (alpha 255).
                if (item == null) {
                    activity.h0 = true
                } else {
                    activity.h0 = true
                    if (item != null) {
                        item.setEnabled(true)
                        item.getIcon()?.setAlpha(255)
                    }
                }
            }
            else -> {
                // Every unlisted kind lands here. jobFinished with false tells JobScheduler the
                // job is done and should not be rescheduled.
                val serv: JobService = a as JobInfoSchedulerService
                val params = b as JobParameters
                serv.jobFinished(params, false)
            }
            */
        }
    }
}
