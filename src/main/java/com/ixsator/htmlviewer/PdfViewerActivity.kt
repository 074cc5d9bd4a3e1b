/*
 * Displays a PDF opened from an intent and offers printing, merging, signing, cropping, page
 * jumping, a color-inverting night mode and a file-properties dialog. The intent's data Uri, or a
 * "pdf_uri" string extra, picks the document: file Uris open directly, while other Uris show the
 * progress bar and hand work to the single background executor. The four result launchers and the
 * numbered listener and task objects all receive this activity and work on its shared fields
 * (pdfUri, pageCount, progressBar, pdfRendererView). handleResult cleans the cache and replaces
 * this screen with a fresh instance on the new file, carrying the original name and a snackbar
 * message forward.
 */
package com.ixsator.htmlviewer

import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.viewer.BillingManager
import app.viewer.DismissClickListener
import app.viewer.PdfActionTask
import app.viewer.PdfButtonListener
import app.viewer.PdfResultHandler
import app.viewer.PdfShareClickListener
import app.viewer.ViewerCallback
import app.ui.ActionClickListener
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.card.MaterialCardView
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.rajat.pdfviewer.PdfRendererView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class PdfViewerActivity : AppCompatActivity() {

    lateinit var pdfRendererView: PdfRendererView
    lateinit var progressBar: LinearProgressIndicator
    lateinit var pageInfoText: TextView
    lateinit var lowerOverlay: View
    lateinit var upperOverlay: MaterialCardView

    /**
     * Null only when the intent carried no document, in which case onCreate stops before loading.
     */
    @JvmField
    var pdfUri: Uri? = null
    /**
     * Kept across relaunches by handleResult, so the title shows the user's original name rather
     * than a cache file name.
     */
    @JvmField
    var originalFileName: String? = null
    /**
     * Whatever file this holds when the activity is destroyed is deleted in onDestroy.
     */
    @JvmField
    var tempFile: File? = null
    /**
     * Zero means the page count is unknown: the jump dialog is not offered and the properties
     * dialog hides its pages row.
     */
    @JvmField
    var pageCount: Int = 0
    @JvmField
    var currentPage: Int = 1

    /**
     * Saved under "night_mode" in onSaveInstanceState and read back in onCreate, so the inversion
     * survives recreation.
     */
    @JvmField
    var nightMode = false
    @JvmField
    var selectedPages: ArrayList<Int>? = null

    // Background thread for document tasks
    @JvmField
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * findRecyclerView needs no activity state, so it is a static helper.
     */
    companion object {
        const val requestCode = 0

        /** Returns the first [RecyclerView] found below [group], searching depth-first. */
        @JvmStatic
        fun findRecyclerView(group: ViewGroup): RecyclerView? {
            // Children are visited in index order, and each ViewGroup child is searched fully
            // before its next sibling is checked. A RecyclerView nested inside child 0 is
            // therefore returned ahead of child 1, even if child 1 is itself a RecyclerView. A
            // group with no children returns null at once.
            for (index in 0 until group.childCount) {
                val child = group.getChildAt(index)
                // A RecyclerView is returned before any test for ViewGroup, so the search never
                // descends into it.
                if (child is RecyclerView) {
                    return child
                }
                if (child is ViewGroup) {
                    val view = findRecyclerView(child)
                    if (view != null) {
                        return view
                    }
                }
            }
            return null
        }
    }

    /**
     * Launchers are registered as field initializers because registerForActivityResult must run
     * before the activity reaches the STARTED state. Each one reports back through a
     * PdfResultHandler built with its own number.
     */
    @JvmField
    val createDocumentLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), PdfResultHandler(this, 1))

    @JvmField
    val openDocumentLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), PdfResultHandler(this, 2))

    @JvmField
    val signLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), PdfResultHandler(this, 3))

    @JvmField
    val cropLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), PdfResultHandler(this, 4))

    /**
     * Runs from both onCreate and onResume, so a subscription change made while away takes effect
     * on return. findViewById may return null, and ids missing from the layout are skipped.
     */
    fun updateSubscriptionViews() {
        val visibility = if (BillingManager.isSubscribed(this)) View.GONE else View.VISIBLE
        val adIds = intArrayOf(R.id.sepAfterLastAction, R.id.tvMoreLabel, R.id.adThisFile)
        for (id in adIds) findViewById<View?>(id)?.visibility = visibility
    }

    /**
     * Re-evaluates the status bar icon appearance when the configuration changes without the
     * activity being recreated.
     */
    override fun onConfigurationChanged(newCfg: Configuration) {
        super.onConfigurationChanged(newCfg)
        updateSystemBars()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge-to-edge drawing is enabled before the content view is set; the inset listener on
        // rootLayout is then attached to handle the system bar areas.
        enableEdgeToEdge()
        setContentView(R.layout.activity_pdf_viewer)

        updateSystemBars()
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.rootLayout)!!, PdfResultHandler(this, 5))

        // Setup toolbar with icon color
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            toolbar.setNavigationOnClickListener(PdfButtonListener(this, 2))
        }

        // Tint toolbar icons with the theme's primary color
        val iconColor = getColor(R.color.md_theme_primary)
        toolbar.setNavigationIconTint(iconColor)
        toolbar.overflowIcon = toolbar.overflowIcon
        toolbar.overflowIcon?.setTint(iconColor)

        pdfRendererView = findViewById(R.id.pdfRendererView)
        progressBar = findViewById(R.id.progressBar)
        pageInfoText = findViewById(R.id.pageInfoText)
        lowerOverlay = findViewById(R.id.panelView)!!
        upperOverlay = findViewById(R.id.cardView)!!

        // View controls
        findViewById<View>(R.id.btnZoomIn).setOnClickListener(PdfButtonListener(this, 0))
        findViewById<View>(R.id.btnZoomOut).setOnClickListener(PdfButtonListener(this, 1))

        // Action buttons
        findViewById<View>(R.id.btnActionMerge)!!.setOnClickListener(ActionClickListener(10, this, PdfActionTask(this, 1)))
        findViewById<View>(R.id.btnActionSign)!!.setOnClickListener(ActionClickListener(10, this, PdfActionTask(this, 2)))
        findViewById<View>(R.id.btnActionCrop)!!.setOnClickListener(ActionClickListener(10, this, PdfActionTask(this, 3)))

        // Sets the initial visibility; onResume refreshes it on every return.
        updateSubscriptionViews()

        // Get PDF URI from intent
        pdfUri = intent.data ?: intent.getStringExtra("pdf_uri")?.let { Uri.parse(it) }

        // With no Uri, the method returns early: the views stay wired but no title, status
        // listener or load is set up, and the activity stays open showing the error.
        if (pdfUri == null) {
            Snackbar.make(findViewById<View>(R.id.rootLayout)!!, R.string.snackbar_error_loading_pdf, 0).show()
            return
        }

        // An explicit name from the intent wins over the name resolved from the Uri.
        originalFileName = intent.getStringExtra("original_file_name")
        val fileName = getFileName(pdfUri!!)

        if (originalFileName == null) {
            originalFileName = fileName
        }

        originalFileName?.let { title ->
            supportActionBar?.title = title
        } ?: run {
            fileName?.let { title ->
                supportActionBar?.title = title
            }
        }

        // Restored before any loading starts, so the status listener finds the saved value once
        // the document opens.
        savedInstanceState?.let {
            nightMode = it.getBoolean("night_mode", false)
        }

        // Attached before either load path runs, so the success report made inside openPdf reaches
        // it.
        pdfRendererView.statusListener = ViewerCallback(4, this)

        // File Uris open at once on the calling thread; any other scheme is handed to the executor
        // with the progress bar visible.
        if (pdfUri!!.scheme == "file") {
            openPdf(pdfUri!!)
        } else {
            progressBar.visibility = View.VISIBLE
            executor.execute(PdfActionTask(this, 4))
        }

        // Post the preview message passed with the intent, if any
        val previewMessage = intent.getIntExtra("preview_message", 0)
        // Zero is the default when the extra is absent, so no snackbar appears. Posting to the
        // view delays it until the view has been laid out.
        if (previewMessage != 0) {
            pdfRendererView.post { Snackbar.make(findViewById<View>(R.id.rootLayout)!!, previewMessage, Snackbar.LENGTH_LONG).show() }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_pdf_viewer, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_open_with -> {
                pdfUri?.let { uri ->
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(uri, "application/pdf")
                    // The read grant lets the receiving app open content Uris that it has no
                    // permission of its own to read.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    try {
                        startActivity(intent)
                    } catch (e: Exception) {
                        Snackbar.make(findViewById<View>(R.id.rootLayout)!!, R.string.snackbar_no_app_to_open_pdf, -1).show()
                    }
                }
                return true
            }
            R.id.menu_print -> {
                pdfUri?.let {
                    // The progress bar is made indeterminate because this work has no known
                    // length.
                    progressBar.visibility = View.VISIBLE
                    progressBar.isIndeterminate = true
                    executor.execute(PdfActionTask(this, 0))
                }
                return true
            }
            R.id.menu_jump_to_page -> {
                // The item is still reported as handled, so nothing opens while the page count is
                // unknown.
                if (pageCount == 0) return true
                val dialogView = layoutInflater.inflate(R.layout.dialog_jump_to_page, null)
                val pageInput = dialogView.findViewById<EditText>(R.id.pageInput)
                dialogView.findViewById<TextView>(R.id.pageRangeHint).text =
                    getString(R.string.dialog_jump_hint_format, pageCount)

                // The dialog is created before the buttons are wired, because both listeners need
                // the instance they will dismiss.
                val dialog = MaterialAlertDialogBuilder(this)
                dialog.setView(dialogView)
                val dialogInstance = dialog.create()

                dialogView.findViewById<View>(R.id.btnJumpCancel).setOnClickListener(DismissClickListener(dialogInstance, 9))
                dialogView.findViewById<View>(R.id.btnJumpGo).setOnClickListener(
                    PdfShareClickListener(this, pageInput, dialogInstance, 1)
                )

                dialogInstance.show()
                return true
            }
            R.id.menu_night_mode -> {
                // onPrepareOptionsMenu keeps the checkbox in step after the activity is recreated.
                nightMode = !nightMode
                applyNightMode(nightMode)
                item.isChecked = nightMode
                return true
            }
            R.id.menu_properties -> {
                val uri = pdfUri ?: return true

                // Resolve file name
                val displayName = originalFileName ?: getFileName(uri)

                // Resolve file size
                val sizeBytes: Long = when {
                    // -1 marks an unknown size. It is used when the query returns no cursor or no
                    // row, when the SIZE column is missing or null, and when the query throws. For
                    // file Uris, File.length returns 0 if the file is missing.
                    uri.scheme == "content" -> {
                        try {
                            contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                                if (cursor.moveToFirst()) {
                                    val col = cursor.getColumnIndex(OpenableColumns.SIZE)
                                    if (col >= 0 && !cursor.isNull(col)) cursor.getLong(col) else -1L
                                } else -1L
                            } ?: -1L
                        } catch (e: Exception) {
                            -1L
                        }
                    }
                    "file" == uri.scheme -> File(uri.path!!).length()
                    else -> -1L
                }

                // Format size for display
                val sizeFormatted = if (sizeBytes >= 0) {
                    // Example: 1023 gives "1023 B", 1536 gives 1536 / 1024.0 = 1.5, shown as "1.5
                    // KB", and 3145728 gives "3.0 MB". String.format uses the default locale, so
                    // the decimal separator may be a comma.
                    when {
                        sizeBytes < 1024L -> "$sizeBytes B"
                        sizeBytes < 1024L * 1024L -> String.format("%.1f KB", sizeBytes / 1024.0)
                        else -> String.format("%.1f MB", sizeBytes / (1024.0 * 1024.0))
                    }
                } else null

                // Build dialog
                val dialogView = layoutInflater.inflate(R.layout.dialog_file_properties, null)
                val nameText = dialogView.findViewById<TextView>(R.id.propName)
                val sizeText = dialogView.findViewById<TextView>(R.id.propSize)
                val pagesText = dialogView.findViewById<TextView>(R.id.propPages)

                nameText.text = displayName ?: "-"
                sizeText.text = sizeFormatted ?: "-"
                pagesText.text = if (pageCount > 0) "$pageCount" else "-"

                // Hide rows that have no data
                if (displayName == null) dialogView.findViewById<View>(R.id.propNameRow).visibility = View.GONE
                if (sizeFormatted == null) dialogView.findViewById<View>(R.id.propSizeRow).visibility = View.GONE
                if (pageCount <= 0) dialogView.findViewById<View>(R.id.propPagesRow).visibility = View.GONE

                val dialogInstance = MaterialAlertDialogBuilder(this).setView(dialogView).create()
                dialogView.findViewById<View>(R.id.btnPropClose).setOnClickListener(DismissClickListener(dialogInstance, 6))
                dialogInstance.show()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.menu_night_mode)?.isChecked = nightMode
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        updateSubscriptionViews()
    }

    fun getFileName(uri: Uri): String? {
        var result: String? = null
        if ("content" == uri.scheme) {
            try {
                contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        if (index >= 0) result = cursor.getString(index)
                    }
                }
            } catch (e: Exception) {
                // Fall through to lastPathSegment
            }
        }
        return result ?: uri.lastPathSegment
    }

    /**
     * Requires pdfUri to be set. The suggested name is kept only if it ends in ".pdf" in any
     * letter case: "Scan.PDF" stays, while "scan" or a null name becomes "document.pdf".
     */
    fun applyPageSelection() {
        val rawName = getFileName(pdfUri!!)
        val fileName = if (rawName != null && rawName.lowercase().endsWith(".pdf")) rawName else "document.pdf"
        val i = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "application/pdf"
            putExtra(Intent.EXTRA_TITLE, fileName)
        }
        try {
            // The chosen destination comes back through createDocumentLauncher's handler.
            createDocumentLauncher.launch(i)
        } catch (_: ActivityNotFoundException) {
            Snackbar.make(findViewById<View>(R.id.rootLayout)!!, R.string.snackbar_no_app_to_handle_request, 0).show()
        }
    }

    /**
     * Deletes leftover merged, signed, print and edited files and saved signatures from the cache,
     * then reopens this viewer on the given file.
     */
    fun handleResult(file: File, previewMessage: Int) {
        // The file about to be shown is skipped, so it survives even when it carries one of these
        // prefixes. Files with other names are left alone. The signatures folder is cleared only
        // when the cache directory could be listed.
        cacheDir.listFiles()?.let { files ->
            files.forEach { f ->
                if (f.absolutePath != file.absolutePath) {
                    val n = f.name
                    if (n.startsWith("merged_") || n.startsWith("signed_") || n.startsWith("print_") || n.startsWith("edited_"))
                        f.delete()
                }
            }
            File(cacheDir, "signatures").listFiles()?.forEach { f -> f.delete() }
        }
        // The authority must match a FileProvider declared for this package, and the file must lie
        // under that provider's configured paths, or getUriForFile throws.
        val newUri = FileProvider.getUriForFile(this, "${packageName}.provider", file)
        val intent = Intent(this, PdfViewerActivity::class.java).apply {
            data = newUri
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            putExtra("preview_message", previewMessage)
            putExtra("original_file_name", originalFileName)
        }
        // Finishing after the start replaces this screen, and this instance's onDestroy then
        // closes its renderer and deletes its temp file.
        startActivity(intent)
        finish()
    }

    fun openPdf(uri: Uri) {
        try {
            pdfRendererView.initWithUri(uri)
            // Pdf-Viewer 2.1.1 reports load success only for downloads; a Uri is open once
            // initWithUri returns, so the listener hears it here (hides progress, reapplies night mode).
            pdfRendererView.statusListener?.onPdfLoadSuccess(uri.toString())
            /* left out: Pdf-Viewer internals (the inlined body of PdfRendererView.initWithUri), replaced by the call above:
            val context = pdfRendererView.context
            val fetchedPdfFd = context.contentResolver.openFileDescriptor(uri,
                "r") ?: return
            pdfRendererView.c(fetchedPdfFd, uri.toString().hashCode().toString())
            */
        } catch (e: Exception) {
            // A failed open hides the progress bar that the background path may have shown.
            progressBar.visibility = View.GONE
            Snackbar.make(findViewById<View>(R.id.rootLayout)!!, R.string.snackbar_error_loading_pdf, 0).show()
        }
    }

    fun updateSystemBars() {
        val activityWindow = window
        val decorView = window.decorView
        val controller = WindowCompat.getInsetsController(activityWindow, decorView)
        // true unless the configuration is in night mode
        controller.isAppearanceLightStatusBars = (resources.configuration.uiMode and 0x30) != 32
        /* left out: androidx.core internals (WindowInsetsControllerCompat impl selection), replaced by
           WindowCompat.getInsetsController above:
        val keyboardController = K3.a_2(decorView)
        val sdkInt = Build.VERSION.SDK_INT
        val controller = if (sdkInt >= 35) {
            n0_2(activityWindow, keyboardController)
        } else if (sdkInt >= 30) {
            m0_2(activityWindow, keyboardController)
        } else {
            k0_2(activityWindow, keyboardController)
        }
        controller.c((resources.configuration.uiMode and 0x30) != 32)
        */
    }

    /**
     * The matrix maps each color channel c to 255 - c and keeps alpha unchanged, so white (255)
     * becomes black (0) and black text turns white. A hardware layer with this paint filters
     * everything the view draws.
     */
    fun applyNightMode(enabled: Boolean) {
        if (enabled) {
            val matrix = ColorMatrix(floatArrayOf(
                -1f,  0f,  0f, 0f, 255f,
                0f, -1f,  0f, 0f, 255f,
                0f,  0f, -1f, 0f, 255f,
                0f,  0f,  0f, 1f,   0f
            ))
            pdfRendererView.setLayerType(View.LAYER_TYPE_HARDWARE, Paint().apply {
                colorFilter = ColorMatrixColorFilter(matrix)
            })
        } else {
            // Dropping the layer also drops its paint, which removes the filter.
            pdfRendererView.setLayerType(View.LAYER_TYPE_NONE, null)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("night_mode", nightMode)
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Guards against destruction before onCreate assigned the view.
            if (::pdfRendererView.isInitialized) {
                pdfRendererView.closePdfRender()
            }
        } catch (e: Exception) {
            // Ignore
        }
        // shutdown lets queued tasks finish but refuses new ones.
        executor.shutdown()
        tempFile?.delete()
    }

}
