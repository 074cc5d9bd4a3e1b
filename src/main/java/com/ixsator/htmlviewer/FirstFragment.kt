/*
 * Builds and drives the home screen: a URL box with a sized suggestion drop-down, a recent list
 * that merges opened files with browsing history, action buttons, greetings and a status panel.
 * Every way of opening content ends in navigateToViewer, which moves to the viewer destination
 * with a Bundle. That covers typed or shared URLs, voice input, history links, pasted raw HTML,
 * and documents from the picker or from incoming intents. Document opening runs on one
 * single-thread executor that onCreateView creates and onDestroy shuts down. onResume reapplies
 * per-visit state: lesson progress, a one-time language offer, pending HTML, the back callback,
 * the paste button and the theme icon.
 */
package com.ixsator.htmlviewer

/* left out: LocaleListCompat internals, replaced by LocaleManagerCompat.getSystemLocales
import L.g_2
*/
import androidx.core.os.LocaleListCompat
import androidx.core.app.LocaleManagerCompat
import androidx.appcompat.app.AppCompatDelegate
import android.animation.ValueAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.InputFilter
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.core.widget.NestedScrollView
/* left out: ViewModelProvider internals, replaced by ViewModelProvider(activity).get
import androidx.lifecycle.X
*/
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
/* left out: ViewModelProvider internals
import com.google.android.gms.internal.ads.td
*/
import android.speech.RecognizerIntent
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
/* left out: ML Kit code scanner internals, replaced by GmsBarcodeScanning
import d2.f_2
*/
import dispatch.D_2
import android.view.MotionEvent
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.PreferenceManager
import java.io.File
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
/* left out: ViewModelProvider internals
import kotlin.jvm.internal.p_2
*/
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import app.ui.ActionClickListener
import app.viewer.ItemClickHandler
/* left out: ViewModelProvider internals
import u2.p5_2
*/
import app.viewer.RecentFileOpenTask
import viewer.AgentSelectionListener
import app.viewer.BackKeyListener
import app.viewer.BillingManager
import app.viewer.DialogHolder
import app.viewer.DismissClickListener
import app.viewer.DocumentUtils
import app.viewer.FileOpenTask
import app.viewer.FileOpenUtils
import app.viewer.FileTreeAdapter
import app.viewer.FragmentActionListener
import app.viewer.FragmentRunnable
import app.viewer.HistoryDatabaseHelper
import app.viewer.ItemClickListener
import app.viewer.ItemListAdapter
import app.viewer.PageRangeConfirmListener
import app.viewer.MarginAnimatorListener
import app.viewer.NameResultCallback
import app.viewer.PreDrawListener
import app.viewer.HistoryEntry
import app.viewer.SearchTextWatcher
import app.viewer.StateViewModel
import app.viewer.SuggestionAdapter
import viewer.UrlTextWatcher
import app.viewer.WordConverterHelper
import dispatch.SearchStateListener

/**
 * The suppression covers deprecated fragment calls used below, such as setHasOptionsMenu,
 * onOptionsItemSelected, startActivityForResult and onActivityResult.
 */
@Suppress("DEPRECATION")
class FirstFragment : Fragment() {
    @JvmField
    var recentList: RecyclerView? = null
    /**
     * Kept with the fragment instance rather than with the view. onCreateView builds it only while
     * it is still null, so a re-created view reuses the same adapter and its click handler.
     */
    @JvmField
    var recentAdapter: ItemListAdapter? = null
    @JvmField
    var emptyView: View? = null
    @JvmField
    var primaryFab: FloatingActionButton? = null
    @JvmField
    var secondaryFab: FloatingActionButton? = null
    @JvmField
    var firstCard: MaterialCardView? = null
    @JvmField
    var secondCard: MaterialCardView? = null

    @JvmField
    var adView: AdView? = null
    @JvmField
    var urlInput: AutoCompleteTextView? = null
    @JvmField
    var spinner: Spinner? = null
    @JvmField
    var scrollView: NestedScrollView? = null

    /**
     * Obtained from the hosting activity's ViewModelProvider, so every lookup on that activity
     * returns the same StateViewModel. Its ready flag, read in onCreateView, decides whether the
     * first-open PreDrawListener is attached.
     */
    @JvmField
    var viewModel: StateViewModel? = null
    @JvmField
    var loadButton: MaterialButton? = null
    @JvmField
    var isLoading = false
    @JvmField
    var greetingView: TextView? = null

    /**
     * Runs document-opening tasks off the main thread, one at a time and in submission order.
     * onCreateView replaces it only when it is null or already shut down.
     */
    @JvmField
    var executor: ExecutorService? = null
    /**
     * Created and registered in onAttach. onPause turns it off, and onResume turns it on only when
     * the URL box holds text, so with an empty box back presses go to the next enabled callback or
     * to the activity.
     */
    @JvmField
    var backCallback: D_2? = null

    /**
     * The URI string that onActivityResult compares with a newly picked document and removes from recent
     * files when the two differ.
     */
    @JvmField
    var pendingFileUri: String? = null

    /**
     * Shown by updatePasteButton only while the URL box is empty and the clipboard holds plain
     * text or HTML.
     */
    @JvmField
    var pasteButton: MaterialButton? = null

    companion object {
        /**
         * Five string resource ids. onCreateView shows one of them, picked at random, in the view
         * found by id 2131362214.
         */
        @JvmField
        val greetingIds = intArrayOf(
            2132017405,
            2132017406,
            2132017407,
            2132017408,
            2132017409
        )

        /**
         * The restore step is queued with withEndAction, so it starts only after the 100 ms shrink
         * has finished, for about 200 ms in all.
         */
        @JvmStatic
        fun playClickFeedback(view: View) {
            // Shrinks the view to 96% over 100 ms, then restores it when the animation ends.
            view.animate().scaleX(0.96f).scaleY(0.96f).setDuration(100L).withEndAction { view.animate().scaleX(1f).scaleY(1f).setDuration(100L).start() }.start()
        }

        /**
         * Works depth-first: each child is deleted before its parent because File.delete fails on
         * a directory that still has entries. listFiles returns null on an I/O error, and then
         * only the delete of the directory itself is tried. Every delete result is ignored.
         */
        @JvmStatic
        fun deleteRecursively(file: File) {
            if (file.isDirectory) {
                val files = file.listFiles()
                if (files != null) {
                    for (child in files) {
                        deleteRecursively(child)
                    }
                }
            }
            file.delete()
        }

        // Falls back to inspecting the first bytes when the MIME type alone is not conclusive.
        @JvmStatic
        fun detectFileType(context: Context, uri: Uri): Int {
            // Any exception from getType leaves the MIME type null, and that null goes to
            // getFormatForMimeType like any other value. Only the results 16, 13 and 12 go on to
            // byte sniffing; every other code is returned as the final answer without opening the
            // file.
            var mimeType: String? = null
            try {
                mimeType = context.contentResolver.getType(uri)
            } catch (e: Exception) {
            }
            val type = WordConverterHelper.getFormatForMimeType(mimeType)
            if (type != 16 && type != 13 && type != 12) {
                return type
            }
            // Sniffing has three outcomes. A null stream, or any exception while opening or
            // reading, returns 0. An empty stream returns 12. Anything else goes to
            // detectFormatFromBytes with the byte count. stream.use closes the stream on every
            // path.
            return try {
                val stream = context.contentResolver.openInputStream(uri)
                if (stream == null) {
                    0
                } else {
                    stream.use { input ->
                        val buffer = ByteArray(8192)
                        var total = 0
                        // InputStream.read may return fewer bytes than asked, so the loop keeps
                        // filling the same buffer at offset total until 8192 bytes are in or the
                        // stream ends. Example: a 3000-byte file may arrive as 2048 and then 952
                        // bytes, giving total 3000, after which read returns -1.
                        while (total < 8192) {
                            val read = input.read(buffer, total, 8192 - total)
                            if (read == -1) {
                                break
                            }
                            total += read
                        }
                        if (total == 0) 12 else WordConverterHelper.detectFormatFromBytes(total, buffer)
                    }
                }
            } catch (e: Exception) {
                0
            }
        }

        @JvmStatic
        fun getDisplayName(context: Context?, uri: Uri): String {
            var name: String? = null
            if (context != null && "content" == uri.scheme) {
                try {
                    context.contentResolver.query(uri, arrayOf("_display_name"), null, null, null)?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            val columnIndex = cursor.getColumnIndex("_display_name")
                            if (columnIndex >= 0) {
                                name = cursor.getString(columnIndex)
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.w("FirstFragment", "Display name query failed: " + e.message)
                }
            }
            val current = name
            // trim with it <= ' ' strips spaces and ASCII control characters from both ends, so a
            // name made only of whitespace counts as blank.
            if (current == null || current.trim { it <= ' ' }.isEmpty()) {
                name = uri.lastPathSegment
            }
            return name ?: ""
        }

        @JvmStatic
        fun hideKeyboard(view: View) {
            // The nullable cast means a missing input method service is skipped silently. Hiding
            // goes through the window token of the view that was passed in.
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /** True while the URL box has focus and its container is widened (animateDropdownWidth). */
    @JvmField
    var panelExpanded = false

    /**
     * Called from the URL box focus listener. Gaining focus widens the container and losing it
     * narrows it, while panelExpanded records which state was last requested.
     */
    fun setPanelExpanded(expanded: Boolean) {
        panelExpanded = expanded
        animateDropdownWidth(expanded)
    }

    // Search mode, driven by SearchTextWatcher while the URL box has text. The home layout has no
    // separate clear icon, hint or history view, so those stay null unless a layout provides them.
    @JvmField
    var searchListener: SearchStateListener? = null
    @JvmField
    var searchActive = false
    @JvmField
    var clearIcon: View? = null
    @JvmField
    var hintView: View? = null
    @JvmField
    var historyView: View? = null

    /** Text in the URL box hides the paste button; an empty box may show it again. */
    fun setSearchMode(active: Boolean) {
        // The active flag is not read here. updatePasteButton decides from the URL box text
        // itself, so the paste button follows the box contents whatever value is passed.
        updatePasteButton()
    }

    /**
     * Only closes the suggestion drop-down; the adapter and the typed text stay as they are.
     */
    fun resetSearchResults() {
        urlInput?.dismissDropDown()
    }

    /** Speech recognition for the URL box; the result arrives in onActivityResult (request 2). */
    fun startVoiceInput() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        try {
            // ActivityNotFoundException means no speech recognizer can handle the intent. The
            // message is shown only while the fragment still has a view.
            startActivityForResult(intent, 2)
        } catch (e: ActivityNotFoundException) {
            if (getView() != null) DocumentUtils.showMessage(getView(), R.string.voice_input_unavailable, 0)
        }
    }

    /** Opens an address from the history page in the home page's viewer. */
    fun openLink(address: String?, title: String?) {
        if (address == null || address.trim { it <= ' ' }.isEmpty()) return
        val bundle = Bundle()
        bundle.putString("website", address)
        navigateToViewer(bundle)
    }

    fun onDocumentPickerUnavailable() {
        if (getView() != null) DocumentUtils.showMessage(getView(), R.string.no_file_picker_found, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?): View {
        // Needed for onOptionsItemSelected to receive the action_open menu item.
        setHasOptionsMenu(true)
        // View model scoped to the hosting activity
        val activity = requireActivity()
        /* left out: ViewModelProvider internals, replaced by ViewModelProvider(activity).get below
        val activity = S()
        val viewModelStore = activity.e()
        val factory = activity.I.value as X
        val extras = activity.d()
        // The key has the same form as ViewModelProvider's default key, so every lookup of
        // StateViewModel on this activity store gets the same instance.
        val provider = td(viewModelStore, factory, extras)
        val modelClass = p_2.a(StateViewModel::class.java)
        // Local and anonymous classes have no canonical name, so they cannot form the key.
        val canonicalName = p5_2.a(modelClass)
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        viewModel = provider.p(
            modelClass,
            "androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName
        ) as StateViewModel
        */
        viewModel = ViewModelProvider(activity).get(StateViewModel::class.java)

        // A single-thread executor is made when none is running yet, and is kept when the view is
        // created again. Tasks run in submission order and are stopped with shutdownNow in
        // onDestroy.
        if (executor == null || executor!!.isShutdown) {
            executor = Executors.newSingleThreadExecutor()
        }

        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view to the container itself.
        val view = inflater.inflate(R.layout.fragment_first, group, false)

        // The returned instance is not kept here; later code asks BillingManager.isSubscribed
        // directly.
        BillingManager.getInstance(requireActivity())

        urlInput = view.findViewById(R.id.urlInputEditText)
        // Caps the box at 4096 characters, the same limit setUrlText uses. The filter cuts longer
        // input, whereas setUrlText refuses it and shows a message.
        urlInput?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(4096))
        spinner = view.findViewById(R.id.browser_agent)
        // The spinner starts on the agent kept in "mobile_site" (0 desktop, 1 mobile).
        spinner?.setSelection(if (PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("mobile_site", false)) 1 else 0, false)
        adView = view.findViewById(R.id.adView)
        scrollView = view.findViewById(R.id.firstScrollView)
        primaryFab = view.findViewById(R.id.primary_fab)
        secondaryFab = view.findViewById(R.id.secondary_fab)
        firstCard = view.findViewById(R.id.first_card)
        secondCard = view.findViewById(R.id.second_card)
        loadButton = view.findViewById(R.id.loadButton)

        updateThemeIcon(view)

        val warningLink = view.findViewById<MaterialButton>(R.id.warningLink)
        warningLink?.let {
            // The drawable is tinted in place before it is set on the button. A null drawable or a
            // missing button leaves the icon unchanged.
            val lockIcon = requireContext().getDrawable(R.drawable.ic_lock_fill)
            lockIcon?.let { icon ->
                icon.setTint(requireContext().getColor(R.color.m3_accent))
                it.icon = icon
            }
        }

        // When the finger lifts and the box has text, the suggestion list is shown again.
        // Returning false lets the box still handle the touch for focus and cursor placement.
        urlInput!!.setOnTouchListener(View.OnTouchListener { _, event -> if (event.action == MotionEvent.ACTION_UP && urlInput!!.text.isNotEmpty()) urlInput!!.showDropDown(); false })

        val adapter = SuggestionAdapter(requireContext())
        urlInput!!.setAdapter(adapter)
        // Suggestions start after the first typed character.
        urlInput!!.threshold = 1

        val maxDropDownWidth = resources.getDimensionPixelSize(R.dimen.url_dropdown_width)
        val itemHeight = resources.getDimensionPixelSize(R.dimen.url_dropdown_item_height)

        val configuration = resources.configuration
        val screenHeight = resources.displayMetrics.heightPixels
        val screenWidth = resources.displayMetrics.widthPixels

        // The row count depends on orientation and on screen height in pixels. Landscape gives 4
        // rows above 600 px and 3 otherwise; portrait gives 7 above 2000, 6 above 1500, and 5
        // otherwise. Example: a 1080x2400 portrait screen gets 7 rows.
        val maxItems: Int = if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (screenHeight > 600) 4 else 3
        } else {
            if (screenHeight > 2000) 7
            else if (screenHeight > 1500) 6
            else 5
        }

        val heightPadding = 16
        // Height is rows times item height plus 16 px of padding, capped at the url_dropdown_width
        // dimension. Example: with a 120 px item height and 6 rows the list asks for 736 px,
        // unless that dimension is smaller.
        val dynamicHeight = (itemHeight * maxItems) + heightPadding

        urlInput!!.dropDownHeight = Math.min(maxDropDownWidth, dynamicHeight)

        val horizontalMargin = 0

        // The list sits 4 px below its anchor and starts flush with it horizontally.
        // animateDropdownWidth later changes the width and horizontal offset when focus changes.
        urlInput!!.dropDownVerticalOffset = 4
        urlInput!!.dropDownHorizontalOffset = horizontalMargin

        urlInput!!.onItemClickListener = ItemClickListener(0, this)

        // Focus changes drive the width animation through setPanelExpanded.
        urlInput!!.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus -> setPanelExpanded(hasFocus) }

        recentList = view.findViewById(R.id.recent_list)
        emptyView = view.findViewById(R.id.empty_view)

        recentList!!.layoutManager = LinearLayoutManager(requireContext())

        // The adapter is built once per fragment instance, and ItemClickHandler is attached only
        // at that moment, so later re-creations of the view reuse both.
        if (recentAdapter == null) {
            val itemAdapter = ItemListAdapter(requireContext())
            itemAdapter.callback = ItemClickHandler(this)
            recentAdapter = itemAdapter
        }
        recentList!!.adapter = recentAdapter

        // Read before refreshRecentList, so the check reflects the view model as it was when the
        // view was created. The PreDrawListener is attached only when ready was false.
        val isFirstOpen = viewModel?.ready == false
        refreshRecentList()

        if (isFirstOpen) {
            recentList?.viewTreeObserver?.addOnPreDrawListener(PreDrawListener(this))
        }

        val noHistoryMessage = view.findViewById<ImageView>(R.id.no_history_message)
        noHistoryMessage?.setOnClickListener(FragmentActionListener(this, 8))

        // Posts FragmentRunnable(this, 1) only when the root's width or height really changed, not
        // on every layout pass. Posting makes it run after the current layout has finished.
        view.addOnLayoutChangeListener { v, l, t, r, b, ol, ot, or, ob -> if (r - l != or - ol || b - t != ob - ot) v.post(FragmentRunnable(this, 1)) }

        spinner!!.onItemSelectedListener = AgentSelectionListener(0, this)

        adView?.visibility = View.GONE

        val refreshButton = view.findViewById<MaterialButton>(R.id.refreshButton)
        val progressButton = view.findViewById<MaterialButton>(R.id.progressButton)
        val shareButton = view.findViewById<MaterialButton>(R.id.shareButton)

        // Each FragmentActionListener gets this fragment and an integer code. The codes 0 to 11
        // used in this method are each given to exactly one view.
        refreshButton?.setOnClickListener(FragmentActionListener(this, 0))
        shareButton?.setOnClickListener(FragmentActionListener(this, 1))
        view.findViewById<MaterialButton>(R.id.projectsButton)?.setOnClickListener { showProjectsDialog() }

        loadButton?.setOnClickListener(FragmentActionListener(this, 2))
        progressButton?.setOnClickListener(FragmentActionListener(this, 3))

        val resumeButton = view.findViewById<View>(R.id.resumeButton)
        resumeButton?.setOnClickListener(FragmentActionListener(this, 4))

        urlInput!!.setOnKeyListener(BackKeyListener(this))

        // warningLink is looked up again as a plain Button. ActionClickListener gets code 3, this
        // fragment and the button itself.
        val warningFab = view.findViewById<Button>(R.id.warningLink)
        warningFab?.setOnClickListener(ActionClickListener(3, this, warningFab))

        primaryFab?.setOnClickListener(FragmentActionListener(this, 5))
        secondaryFab?.setOnClickListener(FragmentActionListener(this, 6))

        val menuButton = view.findViewById<MaterialButton>(R.id.menuButton)
        menuButton?.setOnClickListener(FragmentActionListener(this, 7))

        firstCard?.setOnClickListener(FragmentActionListener(this, 9))
        secondCard?.setOnClickListener(FragmentActionListener(this, 10))

        val intent = requireActivity().intent
        val action = intent.action
        val type = intent.type
        val sharedText = intent.getStringExtra(Intent.EXTRA_TEXT)

        if (Intent.ACTION_SEND == action && type != null && sharedText != null) {
            val url = sharedText
            if (url.startsWith("http://") || url.startsWith("https://")) {
                setUrlText(url, getString(R.string.url_too_long))
            }
        }

        if ("com.ixsator.htmlviewer.action.OPEN_RECENT" == action) {
            val uri = intent.getStringExtra("com.ixsator.htmlviewer.extra.RECENT_URI")
            val name = intent.getStringExtra("com.ixsator.htmlviewer.extra.RECENT_NAME")
            // The action and extras are cleared on the activity's intent so that a later
            // re-creation of this view, which reads the same intent, does not open the file again.
            // openSavedFile is posted, so it runs after onCreateView has returned.
            intent.action = null
            intent.removeExtra("com.ixsator.htmlviewer.extra.RECENT_URI")
            intent.removeExtra("com.ixsator.htmlviewer.extra.RECENT_NAME")
            if (uri != null) {
                view.post { openSavedFile(uri, name) }
            }
        } else if (Intent.ACTION_VIEW == action && intent.data != null) {
            // Data and action are cleared for the same reason. A persistable grant is taken only
            // for content: URIs whose sender set FLAG_GRANT_PERSISTABLE_URI_PERMISSION, and only
            // the read bit is kept. A failure is printed, and the file is opened anyway with the
            // intent's MIME type.
            val fileUri = intent.data
            intent.data = null
            intent.action = null
            val flags = intent.flags
            if (fileUri != null && "content" == fileUri.scheme && (flags and Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0) {
                try {
                    val takeFlags = flags and Intent.FLAG_GRANT_READ_URI_PERMISSION
                    requireContext().contentResolver.takePersistableUriPermission(fileUri, takeFlags)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            val applicationContext = requireContext().applicationContext
            executor!!.execute(
                    FileOpenTask(this, applicationContext, fileUri, type)
            )
        }

        // Keeps the soft keyboard closed when the screen appears, even if the URL box takes focus.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        val greetingTextView = view.findViewById<TextView>(R.id.greeting_text)
        greetingTextView?.let {
            val calendar = Calendar.getInstance()
            val hour = calendar.get(Calendar.HOUR_OF_DAY)

            // The hour ranges 21 to 4, 5 to 11, 12 to 16 and 17 to 20 each pick one string
            // resource. Example: at 13:30 HOUR_OF_DAY is 13, which fails the first two tests and
            // matches hour < 17.
            val greetingRes = when {
                hour >= 21 || hour < 5 -> 2132017400
                hour < 12 -> 2132017399
                hour < 17 -> 2132017397
                else -> 2132017398
            }
            it.setText(greetingRes)

            // Fades in over 600 ms after a 150 ms delay. The view starts fully transparent so
            // nothing flashes before the animation begins.
            it.alpha = 0f
            it.animate()
                .alpha(1f)
                .setDuration(600)
                .setStartDelay(150)
                .setInterpolator(DecelerateInterpolator())
                .start()
        }

        pasteButton = view.findViewById(R.id.pasteButton)
        if (pasteButton != null) {
            pasteButton!!.setOnClickListener(FragmentActionListener(this, 11))
            // Visibility is set right away from the current clipboard and URL text, and onResume
            // sets it again later.
            updatePasteButton()
        }

        greetingView = view.findViewById(2131362214)
        // Math.random() is always below 1, so the truncated product lies between 0 and 4 and is
        // always a valid index. The tip fades up to 80% opacity, not to full.
        greetingView?.let { tipView ->
            val randomIndex = (Math.random() * greetingIds.size).toInt()
            tipView.setText(greetingIds[randomIndex])

            tipView.alpha = 0f
            tipView.animate()
                .alpha(0.8f)
                .setDuration(500)
                .setStartDelay(400)
                .setInterpolator(DecelerateInterpolator())
                .start()
        }

        // The status panel is switched by the result of BillingManager.isSubscribed, the same
        // check that onResume repeats.
        updateNetworkState(BillingManager.isSubscribed(requireContext()))

        // A second lookup of the URL box under a local name. The SearchTextWatcher attached to it
        // also receives the warning link button.
        val urlInput = view.findViewById<AutoCompleteTextView>(R.id.urlInputEditText)
        val warningLinkBtn = view.findViewById<Button>(R.id.warningLink)
        val greetingText = view.findViewById<MaterialCardView>(2131362547)
        val startButton = view.findViewById<MaterialButton>(R.id.shareButton)
        val dummyButton = view.findViewById<MaterialButton>(R.id.menuButton)

        urlInput?.addTextChangedListener(SearchTextWatcher(this, warningLinkBtn))

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is registered with this fragment as lifecycle owner. The dispatcher
        // therefore uses it only while the fragment is at least started, and removes it when the
        // fragment is destroyed. Registering in onAttach puts it in place before the view exists.
        backCallback = D_2(3, this)
        requireActivity().onBackPressedDispatcher.addCallback(this, backCallback!!)
    }

    override fun onPause() {
        super.onPause()
        // The back callback is switched off so it cannot react while the fragment is paused;
        // onResume decides again from the URL text.
        adView?.pause()
        backCallback?.isEnabled = false
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()

        val view = getView()
        if (view != null) {
            val resumeButton = view.findViewById<View>(R.id.resumeButton)
            if (resumeButton != null) {
                // The resume card is shown only when some but not all lessons are done.
                // completedCount is clamped to the lesson count, so a completed list longer than
                // the lesson list counts as all done and hides the card. Example: 10 lessons with
                // 3 completed shows the card, titled with the first incomplete index plus one and
                // subtitled from 3 and 10.
                val totalLessons = WordConverterHelper.getLessons(requireContext()).size
                val completedCount = WordConverterHelper.getCompletedLessons(requireContext()).size
                val displayCompleted = Math.min(completedCount, totalLessons)

                val showResume = displayCompleted > 0 && displayCompleted < totalLessons
                resumeButton.visibility = if (showResume) View.VISIBLE else View.GONE

                if (showResume) {
                    val resumeTitle = view.findViewById<TextView>(R.id.resumeTitle)
                    val nextLesson = WordConverterHelper.findFirstIncompleteLesson(requireContext())
                    resumeTitle?.text = getString(2132017445, nextLesson + 1)
                    val resumeSubtitle = view.findViewById<TextView>(R.id.resumeSubtitle)
                    resumeSubtitle?.text = getString(2132017454,
                        displayCompleted,
                        totalLessons
                    )
                }
            }
        }

        // Offer the system language once while the app itself still runs in English
        val rootView = getView()
        if (rootView != null) {
            val context = requireContext()
            val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            val offerShown = prefs.getBoolean("app_language_offer_shown", false)
            val supportedLangs = WordConverterHelper.CODE_LANG_CODES

            var targetLang: String? = null

            // The shown flag is written before any check, so the offer is considered only once,
            // even when no language matches or the app is not running in English.
            if (!offerShown) {
                prefs.edit().putBoolean("app_language_offer_shown", true).apply()

                val currentAppLang = WordConverterHelper.getCurrentLanguage()

                if ("en" == currentAppLang) {
                    /* left out: LocaleManagerCompat internals, replaced by getSystemLocales below
                    var sysLocales = g_2.b
                    // From API 33 the system locales come from the locale service. Below that,
                    // they come from the system Resources configuration.
                    if (Build.VERSION.SDK_INT >= 33) {
                        val localeService = context.getSystemService(Context.LOCALE_SERVICE)
                        if (localeService != null) {
                            val localeList = E.g_2.a(localeService)
                            sysLocales = g_2(L.h(localeList))
                        }
                    } else {
                        sysLocales = g_2.a(Resources.getSystem().configuration.locales.toLanguageTags())
                    }
                    */
                    val sysLocales = LocaleManagerCompat.getSystemLocales(context)
                    // Only the first system locale counts. The comparison uses the iw form for
                    // Hebrew, and English is never offered.
                    if (!sysLocales.isEmpty && sysLocales.get(0) != null) {
                        var lang = sysLocales.get(0)!!.language
                        if ("he" == lang) lang = "iw"

                        // Reads exactly the first 12 entries, so CODE_LANG_CODES must hold at
                        // least 12; the first match wins.
                        for (i in 0 until 12) {
                            val supportedLang = supportedLangs[i]
                            if (supportedLang == lang && "en" != supportedLang) {
                                targetLang = supportedLang
                                break
                            }
                        }
                    }
                }
            }

            // targetLang is set only on that first eligible resume, and only when the top system
            // language is a supported language other than English.
            if (targetLang != null) {
                val langToSwitch: String = targetLang
                val activeContext = requireContext()

                // A context with the target locale is built so that the snackbar text and its
                // action label appear in the offered language. The app itself stays unchanged
                // until the user accepts. The Locale is built with he, not iw.
                val offerConfig = Configuration(activeContext.resources.configuration)
                val locale = Locale(if ("iw" != langToSwitch) langToSwitch else "he")
                offerConfig.setLocale(locale)
                val offerContext = activeContext.createConfigurationContext(offerConfig)

                val displayNames = WordConverterHelper.CODE_LANG_NAMES
                var langName: String
                // Looks up the display name at the same index in CODE_LANG_NAMES. Since targetLang
                // came from the first 12 codes, the fallback to entry 0 is not reached.
                var i = 0
                while (true) {
                    if (i >= 12) {
                        langName = displayNames[0]
                        break
                    }
                    if (supportedLangs[i] == langToSwitch) {
                        langName = displayNames[i]
                        break
                    }
                    i++
                }

                val snackbar = DocumentUtils.createSnackbar(rootView,
                    offerContext.getString(R.string.language, langName), 8000)

                if (snackbar != null) {
                    // Accepting calls AppCompatDelegate.setApplicationLocales with the single
                    // chosen tag. The snackbar lasts 8000 ms and is shown only when createSnackbar
                    // returned one.
                    snackbar.setAction(offerContext.getString(R.string.yes)) { AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(langToSwitch)) }
                    DocumentUtils.showSnackbar(snackbar)
                }
            }
        }

        // Each resume takes any HTML left in WordConverterHelper.cachedText and opens it.
        consumePendingHtml()
        val callback = backCallback
        if (callback != null) {
            val input = urlInput
            if (input != null) {
                // With an empty URL box the callback stays disabled, so back presses pass to the
                // next enabled callback or to the activity.
                callback.isEnabled = input.text.length > 0
            }
        }

        updatePasteButton()
        updateThemeIcon(getView())

        // Posting to the recent list delays FragmentRunnable(this, 0) until the current
        // main-thread work, including this onResume, has finished.
        recentList?.post(FragmentRunnable(this, 0))
        updateNetworkState(BillingManager.isSubscribed(requireContext()))
    }

    /**
     * On focus, the container animates from url_input_width to nav_bar_width over 200 ms, and on
     * blur it animates back. MarginAnimatorListener receives the container's params, the container
     * and the value 0 or 1. Nothing happens when there is no view or no url_container.
     */
    fun animateDropdownWidth(hasFocus: Boolean) {
        val urlContainer = getView()?.findViewById<View>(R.id.url_container)

        if (urlContainer != null) {
            val normalWidth = resources.getDimensionPixelSize(R.dimen.url_input_width)
            val originalWidth = resources.getDimensionPixelSize(R.dimen.nav_bar_width)

            // On blur the drop-down goes back to full width with no horizontal offset.
            if (!hasFocus) {
                val params = urlContainer.layoutParams as ViewGroup.MarginLayoutParams

                val animator = ValueAnimator.ofInt(originalWidth, normalWidth)
                animator.setDuration(200)
                animator.setInterpolator(DecelerateInterpolator(2.0f))
                animator.addUpdateListener(MarginAnimatorListener(params, urlContainer, 1))
                animator.start()

                if (urlInput != null) {
                    urlInput!!.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    urlInput!!.dropDownHorizontalOffset = 0
                }

                return
            }

            val params = urlContainer.layoutParams as ViewGroup.MarginLayoutParams

            val animator = ValueAnimator.ofInt(normalWidth, originalWidth)
            animator.setDuration(200)
            animator.setInterpolator(DecelerateInterpolator(2.0f))
            animator.addUpdateListener(MarginAnimatorListener(params, urlContainer, 0))
            animator.start()

            if (urlInput != null) {
                val focusedDropdownWidth = resources.getDimensionPixelSize(R.dimen.url_dropdown_width_focused)
                urlInput!!.setDropDownWidth(focusedDropdownWidth)

                // Example: a 1080 px screen, a 900 px focused drop-down and a container starting
                // at x = 40 give (1080 - 900) / 2 - 40 = 50 px. Integer division drops any half
                // pixel.
                val location = IntArray(2)
                urlContainer.getLocationOnScreen(location)
                val screenWidth = resources.displayMetrics.widthPixels
                val viewWidth = urlContainer.width
                val viewStartX = location[0]

                // Center the drop-down on screen relative to the container's position
                val centeredOffset = (screenWidth - focusedDropdownWidth) / 2 - viewStartX

                urlInput!!.dropDownHorizontalOffset = centeredOffset
            }
        }
    }

    /**
     * Each widget is looked up and null-checked, so a layout that lacks one only skips that part.
     * true hides the warning bar and uses the online texts, icons and colors. false shows the bar
     * and swaps in the offline ones, including a network-off icon on the share and menu buttons.
     */
    fun updateNetworkState(isConnected: Boolean) {
        val view = getView()
        if (view != null) {
            val networkWarningBar = view.findViewById<View>(R.id.network_warning_bar)
            networkWarningBar?.visibility = if (isConnected) View.GONE else View.VISIBLE

            val networkStatusText = view.findViewById<TextView>(R.id.network_status_text)
            networkStatusText?.setText(if (isConnected) R.string.network_online else R.string.network_offline)

            val networkStatusIcon = view.findViewById<ImageView>(R.id.network_status_icon)
            networkStatusIcon?.setImageResource(if (isConnected) R.drawable.ic_network_on else R.drawable.ic_network_off)

            val networkStatusCard = view.findViewById<MaterialCardView>(R.id.network_status_card)
            networkStatusCard?.setCardBackgroundColor(requireContext().getColor(if (isConnected) R.color.network_online_bg else R.color.network_offline_bg))

            if (networkStatusText != null) {
                // Text and icon share one tint per state, so they always match.
                networkStatusText.setTextColor(requireContext().getColor(if (isConnected) 2131099720 else R.color.network_offline_icon_tint))
            }

            if (networkStatusIcon != null) {
                networkStatusIcon.imageTintList =
                    ColorStateList.valueOf(requireContext().getColor(if (isConnected) 2131099720 else R.color.network_offline_icon_tint))
            }

            val messageView = view.findViewById<TextView>(R.id.message_message)
            messageView?.setText(if (isConnected) R.string.message_online else R.string.app_disabled_offline)

            val shareButton = view.findViewById<MaterialButton>(R.id.shareButton)
            if (shareButton != null) {
                shareButton.icon = if (isConnected) null else requireContext().getDrawable(R.drawable.ic_network_off)
                shareButton.contentDescription = getString(if (isConnected) R.string.saved_pages else R.string.offline_mode)
            }

            val menuButton = view.findViewById<MaterialButton>(R.id.menuButton)
            if (menuButton != null) {
                menuButton.icon = if (isConnected) null else requireContext().getDrawable(R.drawable.ic_network_off)
                menuButton.contentDescription = getString(if (isConnected) R.string.contact else R.string.bookmarks)
            }

            val progressButton = view.findViewById<MaterialButton>(R.id.progressButton)
            progressButton?.contentDescription = getString(if (isConnected) R.string.text_dismiss else R.string.dismiss_message)
        }
    }

    fun openEnteredPath() {
        // The checks run in order: attached, non-blank text, FileOpenUtils.isValidUrl, then an
        // active network with internet capability. Only after all of them pass does it hide the
        // keyboard and navigate. The URL and network checks show a message when they fail, and the
        // late attach check logs instead.
        if (!isAdded || activity == null) {
            return
        }

        if (urlInput!!.text.toString().trim { it <= ' ' }.isEmpty()) return
        if (!FileOpenUtils.isValidUrl(urlInput!!.text.toString())) {
            DocumentUtils.showMessage(getView(), R.string.invaild_url, 0)
            return
        }

        val cm = requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork
        // getNetworkCapabilities returns null when there is no active network, and that counts as
        // offline. Only the internet capability is tested.
        val capabilities = cm.getNetworkCapabilities(network)

        if (capabilities == null || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            DocumentUtils.showMessage(getView(), R.string.network_unavailable, 0)
            return
        }

        val activeActivity: Activity? = activity
        if (activeActivity == null || !isAdded) {
            Log.e("FirstFragment", "mainHtmlV: Fragment not attached")
            return
        }

        val urlText: Editable = urlInput!!.text

        // Hide keyboard immediately
        val imm = activeActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(urlInput!!.windowToken, 0)

        val urlString = urlText.toString()
        val cleanUrl = urlString.trim { it <= ' ' }
        var finalUrl = ""

        if (cleanUrl.isNotEmpty()) {
            finalUrl = if (!cleanUrl.startsWith("http://") && !cleanUrl.startsWith("https://")) {
                "https://$cleanUrl"
            } else {
                cleanUrl
            }
        }

        if (finalUrl.isEmpty()) {
            return
        }

        val bundle = Bundle()
        bundle.putString("website", finalUrl)
        navigateToViewer(bundle)
    }

    fun openFilePicker() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf(
            "text/html",
            "multipart/related",
            "message/rfc822",
            "application/x-mimearchive",
            "text/css",
            "text/javascript",
            "application/javascript",
            "application/json",
            "text/xml",
            "application/xml",
            "text/markdown",
            "text/x-markdown",
            "text/csv",
            "text/plain",
            "image/svg+xml",
            "text/yaml",
            "text/x-yaml",
            "application/x-yaml",
            "text/tab-separated-values",
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/octet-stream"
        ))
        try {
            startActivityForResult(intent, 1)
        } catch (e: ActivityNotFoundException) {
            if (getView() != null) DocumentUtils.showMessage(
                getView(),
                R.string.no_file_picker_found,
                0
            )
        }
    }

    fun navigateToViewer(bundle: Bundle) {
        try {
            // Navigates only while the current destination is still FirstFragment, so a second tap
            // or a late background callback after the viewer is open is logged instead of calling
            // an action the new destination lacks. An IllegalArgumentException from
            // findNavController or navigate is caught and logged.
            val navController = NavHostFragment.findNavController(this)

            val currentDestination = navController.currentDestination
            val currentDestId = currentDestination!!.id

            if (currentDestId == R.id.FirstFragment) {
                navController.navigate(R.id.action_FirstFragment_to_Process, bundle)
            } else {
                Log.e("FirstFragment", "navigateToFragment: Current destination is not FirstFragment")
            }
        } catch (e: IllegalArgumentException) {
            Log.e("FirstFragment", "Navigation error: " + e.message, e)
        }
    }

    fun openRawHtml(html: String?) {
        val bundle = Bundle()
        val MAX_BUNDLE_SIZE = 16000

        if (html != null && html.length > MAX_BUNDLE_SIZE) {
            var tempPath: String? = null
            val context = getContext()
            if (context != null) {
                try {
                    val cacheDir = File(context.cacheDir, "pasted_html")
                    // The write is tried only when the folder already exists or mkdirs just made
                    // it; otherwise tempPath stays null.
                    if (cacheDir.exists() || cacheDir.mkdirs()) {
                        val file = File(
                            cacheDir,
                            "paste_" + System.currentTimeMillis() + ".html"
                        )
                        java.io.OutputStreamWriter(
                            java.io.FileOutputStream(
                                file
                            ), java.nio.charset.StandardCharsets.UTF_8
                        ).use { writer ->
                            writer.write(html)
                        }
                        tempPath = file.absolutePath
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            if (tempPath != null) {
                bundle.putString("raw_html_file", tempPath)
            } else {
                bundle.putString("raw_html", html.substring(0, MAX_BUNDLE_SIZE))
            }
        } else {
            bundle.putString("raw_html", html)
        }
        navigateToViewer(bundle)
    }

    fun consumePendingHtml() {
        var pendingHtml: String? = null
        // Reading and clearing happen together under the lock on the WordConverterHelper class, so
        // among callers using that lock only one gets the text. The text is cleared even when the
        // user is not subscribed, so it is dropped rather than kept for later.
        synchronized(WordConverterHelper::class.java) {
            pendingHtml = WordConverterHelper.cachedText
            WordConverterHelper.cachedText = null
        }

        if (pendingHtml != null && BillingManager.isSubscribed(requireContext())) {
            openRawHtml(pendingHtml)
        }
    }

    /**
     * Merges recent files, marked true, with database history, marked false, sorts everything
     * newest first and keeps the top 7. Returns early when there is no adapter or context or the
     * fragment is detached. Example: 5 files and 4 history rows give 9 entries, and the two oldest
     * are dropped.
     */
    fun refreshRecentList() {
        if (recentAdapter == null) return
        val context = getContext()
        if (context == null || !isAdded) {
            return
        }

        var filteredList = ArrayList<HistoryEntry>()
        val fileEntries = FileOpenUtils.loadRecentFiles(context)
        for (entry in fileEntries) {
            filteredList.add(HistoryEntry(
                entry.timestamp,
                entry.name,
                entry.uri,
                true
            ))
        }

        val dbHelper = HistoryDatabaseHelper(context)
        val histEntries = dbHelper.getAllHistory()
        for (data in histEntries) {
            // Each history row holds the URL at index 0 and its timestamp text at index 1. Rows
            // whose URL contains the filtered host text, in any case, are skipped. A timestamp
            // that does not parse stays 0 and sorts to the end.
            val url = data[0]
            if (url.lowercase(Locale.getDefault()).contains("facebook.com")) continue
            var timestamp: Long = 0
            try {
                timestamp = java.lang.Long.parseLong(data[1])
            } catch (e: NumberFormatException) {
            }
            filteredList.add(HistoryEntry(timestamp, url, url, false))
        }

        // Long.compare with b before a gives descending order. The sort is stable, so entries with
        // equal timestamps keep files ahead of history.
        Collections.sort(filteredList) { a, b -> java.lang.Long.compare(b.timestamp, a.timestamp) }

        val MAX_RECENT_ITEMS = 7
        if (filteredList.size > MAX_RECENT_ITEMS) {
            filteredList = ArrayList(filteredList.subList(0, MAX_RECENT_ITEMS))
        }

        // With nothing to show, the list is hidden and emptyView is shown. The adapter's g is
        // replaced as a whole, and notifyDataSetChanged redraws the full list.
        if (filteredList.isEmpty()) {
            recentList!!.visibility = View.GONE
            emptyView?.visibility = View.VISIBLE
        } else {
            recentList!!.visibility = View.VISIBLE
            emptyView?.visibility = View.GONE
        }
        recentAdapter!!.g = filteredList
        recentAdapter!!.notifyDataSetChanged()
    }

    fun openSavedFile(filePath: String?, fileName: String?) {
        // Ignored when there is no path or the fragment is detached. The task gets the application
        // context and runs on the executor after any task already queued.
        if (filePath == null || !isAdded) return
        val context = requireContext().applicationContext
        executor!!.execute(
                RecentFileOpenTask(
                        this,
                        context,
                        filePath,
                        fileName,
                )
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only action_open is handled; returning false lets other items pass on to other handlers.
        if (item.itemId == R.id.action_open) {
            openFilePicker()
            return true
        }
        return false
    }

    override fun onDestroy() {
        // shutdownNow interrupts a running task and drops queued ones. The main thread then waits
        // at most 800 ms for it to finish, and a timeout is only logged. An interrupt during the
        // wait is restored on the thread.
        super.onDestroy()
        if (adView != null) {
            adView?.destroy()
        }
        executor?.let {
            it.shutdownNow()
            try {
                if (!it.awaitTermination(800, TimeUnit.MILLISECONDS)) {
                    Log.w("FirstFragment", "ExecutorService did not terminate in time")
                }
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
                Log.e("FirstFragment", "ExecutorService termination interrupted", e)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request 1 is the document picker and request 2 the speech recognizer; other codes and
        // unsuccessful voice results are ignored.
        if (requestCode == 1) {
            val previousFileUri = pendingFileUri
            // pendingFileUri is cleared on every picker result, cancelled or not. When a different
            // document was picked, the old URI is removed from recent files.
            pendingFileUri = null

            val fileUri = if (resultCode == Activity.RESULT_OK && data != null) {
                data.data
            } else null

            if (fileUri != null) {
                try {
                    // Only the read and write bits that the result actually granted are persisted.
                    // A SecurityException is printed and the document is still opened.
                    val takeFlags = data!!.flags and
                            (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    requireActivity().contentResolver.takePersistableUriPermission(fileUri, takeFlags)
                } catch (e: SecurityException) {
                    e.printStackTrace()
                }

                if (previousFileUri != null && previousFileUri != fileUri.toString()) {
                    FileOpenUtils.removeRecentFile(getContext(), previousFileUri)
                }

                if (isAdded) {
                    val context = requireContext().applicationContext
                    executor!!.execute(
                            FileOpenTask(this, null, context, fileUri)
                    )
                }

                // The list is refreshed right away, before the opening task queued above has run.
                refreshRecentList()
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            // Voice input: the best match goes into the URL box.
            val spoken = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            // Only the first, best-ranked transcription is used, and it is subject to setUrlText's
            // 4096-character limit.
            if (!spoken.isNullOrEmpty()) setUrlText(spoken[0], getString(R.string.url_too_long))
        }
    }

    fun setUrlText(url: String?, errorMessage: String?) {
        if (urlInput != null && url != null) {
            // Text over 4096 characters is refused with the given message rather than cut, which
            // matches the input's length filter. Otherwise the cursor moves to the end so typing
            // continues after the inserted text.
            if (url.length > 4096) {
                DocumentUtils.showMessageText(getView(), errorMessage, 0)
                return
            }
            urlInput!!.setText(url)
            val length = if (urlInput!!.text != null) urlInput!!.text.length else 0
            urlInput!!.setSelection(length)
        }
    }

    fun showUrlDialog() {
        // Non-subscribers get FileOpenUtils.showInfoDialog instead of the dialog.
        if (!BillingManager.isSubscribed(requireContext())) {
            FileOpenUtils.showInfoDialog(activity)
            return
        }

        /* left out: Fragment.getLayoutInflater internals, replaced by layoutInflater below
        var inflater = c0
        if (inflater == null) {
            inflater = G(null)
            c0 = inflater
        }
        */
        val inflater = layoutInflater

        // Inflated with a null parent because setView places the view inside the dialog's own
        // layout.
        val dialogView = inflater!!.inflate(R.layout.dialog_url_input, null)
        val builder = MaterialAlertDialogBuilder(requireActivity(), R.style.ThemeOverlay_Subdialog)

        builder.setView(dialogView)

        val dialog = builder.create()

        val urlInput = dialogView.findViewById<TextInputEditText>(R.id.pastebin_url_input)
        val urlLayout = dialogView.findViewById<TextInputLayout>(R.id.pastebin_url_layout)
        val loadButton = dialogView.findViewById<MaterialButton>(R.id.btn_load_url)
        val cancelButton = dialogView.findViewById<MaterialButton>(R.id.btn_cancel_url)

        cancelButton?.setOnClickListener(DismissClickListener(dialog, 3))

        // The load button and the text watcher are wired only when both the button and the input
        // exist. The layout wrapper may be null and is passed along as it is.
        if (loadButton != null && urlInput != null) {
            loadButton.setOnClickListener(PageRangeConfirmListener(this, urlInput, urlLayout, dialog, 0))
            urlInput.addTextChangedListener(UrlTextWatcher(0, urlLayout))
        }

        dialog.show()
        // Focus and the keyboard are requested after show(), once the input is in the dialog's
        // window. SHOW_IMPLICIT asks for the keyboard without forcing it.
        if (urlInput != null) {
            urlInput.requestFocus()
            val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.showSoftInput(urlInput, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    fun showProjectsDialog() {
        if (!BillingManager.isSubscribed(requireContext())) {
            FileOpenUtils.showInfoDialog(activity)
            return
        }

        /* left out: Fragment.getLayoutInflater internals, replaced by layoutInflater below
        var inflater = c0
        if (inflater == null) {
            inflater = G(null)
            c0 = inflater
        }
        */
        val inflater = layoutInflater

        val dialogView = inflater!!.inflate(R.layout.dialog_projects_list, null)

        val builder = MaterialAlertDialogBuilder(requireActivity(), R.style.ThemeOverlay_Subdialog)
        builder.setView(dialogView)
        val dialog = builder.create()

        val recyclerView = dialogView.findViewById<RecyclerView>(R.id.projects_list_recycler_view)
        val emptyMessage = dialogView.findViewById<View>(R.id.empty_projects_message)
        val closeButton = dialogView.findViewById<MaterialButton>(R.id.btn_close_projects)

        // files/projects is created on first use. File.list returns entry names rather than full
        // paths, and returns null on an I/O error, which shows the empty message just like an
        // empty folder.
        val projectsDir = File(requireContext().filesDir, "projects")
        if (!projectsDir.exists()) projectsDir.mkdirs()
        val filePaths = projectsDir.list()

        closeButton?.setOnClickListener(DismissClickListener(dialog, 4))

        if (filePaths == null || filePaths.isEmpty()) {
            if (recyclerView != null) recyclerView.visibility = View.GONE
            if (emptyMessage != null) emptyMessage.visibility = View.VISIBLE
        } else {
            if (emptyMessage != null) emptyMessage.visibility = View.GONE
            if (recyclerView != null) {
                recyclerView.visibility = View.VISIBLE
                recyclerView.layoutManager = LinearLayoutManager(requireContext())
                // The adapter gets the names array, two DialogHolder objects for this fragment and
                // dialog, and the value 1.
                val adapter = FileTreeAdapter(
                    filePaths,
                    DialogHolder(this, dialog),
                    DialogHolder(this, dialog),
                    1
                )
                recyclerView.adapter = adapter
            }
        }
        dialog.show()
    }

    fun startQrScan() {
        // GmsBarcodeScanning shows the scanner screen itself. A successful scan goes to
        // NameResultCallback with this fragment, and a failure is only logged.
        val activity = requireActivity()
        /* left out: ML Kit code scanner internals, replaced by GmsBarcodeScanning below
        val activity = j()
        val options = M3.a_2()
        val scanner = N3.b_2(activity, options)
        val scannerContext = scanner.a
        val task: A2.p_2
        // The scanner module needs a sufficiently recent Play Services version
        if (f_2.a(scannerContext) < 221500000) {
            scanner.b(207, SystemClock.elapsedRealtime(), System.currentTimeMillis())
            task = F7.b_2.b(F3.a_2(
                "Code scanner module is not supported on current Google Play Services version, please upgrade.",
                207
            ))
        } else {
            val apiKey = e2.b_2.a
            val settings = e2.e_2.b
            val clientKey = k2.g_2.z
            val installClient = k2.g_2(scannerContext, clientKey, apiKey, settings)
            val apis = arrayOf<e2.j_2>(N3.a_2.a)
            g2.y_2.h(apis[0], "Requested API must not be null.")
            val featureRequest = k2.a_2.a(Arrays.asList(*apis), false)
            val availabilityTask: A2.p_2
            if (featureRequest.b.isEmpty()) {
                val response = j2.a_2(true, 0)
                availabilityTask = A2.p_2()
                availabilityTask.h(response)
            } else {
                val callBuilder = I2.h()
                callBuilder.e = arrayOf<d2.d_2>(s2.b_2.c)
                callBuilder.b = 27301
                callBuilder.c = false
                callBuilder.d = f2.k_2(installClient, featureRequest)
                availabilityTask = installClient.c(0, callBuilder.a())
            }
            val continuation = f1.f_2(10, scanner)
            val taskExecutor = A2.i.a
            task = A2.p_2()
            val listener = A2.l_2(taskExecutor, continuation, task, 6)
            availabilityTask.b.e(listener)
            availabilityTask.l()
        }
        // Both branches end with task, so one success callback and one failure callback cover
        // them.
        val callback = NameResultCallback(this)
        val mainExecutor = A2.i.a
        task.c(mainExecutor, callback)
        task.b(mainExecutor, org.apache.poi.hslf.record.u_2(23))
        */
        val task = GmsBarcodeScanning.getClient(activity).startScan()
        val callback = NameResultCallback(this)
        task.addOnSuccessListener(callback)
        task.addOnFailureListener { e -> Log.w("FirstFragment", "Code scan failed", e) }
    }

    fun updatePasteButton() {
        // Does nothing when the layout has no paste button.
        if (pasteButton == null) return

        // Parsed as (box exists and has text) or no context, and either case hides the button.
        if (urlInput != null && urlInput!!.text.length != 0 || getContext() == null) {
            pasteButton!!.visibility = View.GONE
            return
        }

        val context = requireContext()
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        var isVisible = false

        // Only the clip description is checked, not its contents. A plain text or HTML clip shows
        // the button; an empty clipboard or any other type hides it.
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            val description: ClipDescription? = clipboard.primaryClipDescription
            val mimeTypeText = ClipDescription.MIMETYPE_TEXT_PLAIN
            val mimeTypeHtml = ClipDescription.MIMETYPE_TEXT_HTML

            if (description != null && (description.hasMimeType(mimeTypeText) || description.hasMimeType(
                    mimeTypeHtml
                ))
            ) {
                isVisible = true
            }
        }

        pasteButton!!.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun updateThemeIcon(rootView: View?) {
        // DocumentUtils.isPrivateMode selects the dark or light icon, tint and description.
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        val themeIcon = if (rootView == null) null else rootView.findViewById<ImageView>(R.id.quick_theme_toggle)
        if (themeIcon != null && getContext() != null) {
            val isDark = DocumentUtils.isPrivateMode(requireContext())
            val iconRes = if (isDark) R.drawable.ic_dark_mode else R.drawable.ic_light_mode
            val iconDrawable = requireContext().getDrawable(iconRes)
            if (iconDrawable != null) {
                val wrapped = iconDrawable.mutate()
                val colorRes = if (isDark) R.color.dark_mode_icon_color else R.color.m3_accent
                val color = requireContext().getColor(colorRes)
                wrapped.setTint(color)
                themeIcon.setImageDrawable(wrapped)
            }
            themeIcon.contentDescription = getString(
                if (isDark) R.string.themesetapp else R.string.themesetbook
            )
        }
    }
}
