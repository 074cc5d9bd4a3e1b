/*
 * Acts as one adapter for many unrelated callbacks, such as ad requests, window insets, menus,
 * content-info building, barcode and permission results, and an extended floating button's
 * collapsed size. Each constructor fixes an integer kind and a target object; several constructors
 * hard-code the kind (28, 1, 19, 5, 9), and the kind-only constructor creates the target itself.
 * Every interface method casts target to the type it needs, so calling a method on an instance
 * built for another kind fails with ClassCastException. Methods that serve more than one use
 * branch on kind, with an else branch catching every unlisted value.
 */
package app.wrap

import android.app.Activity
import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.access.NodeInfo
import app.access.NodeProvider
import app.ads.AdClient
import app.adview.BannerHandle
import app.barcode.Barcode
import app.builders.AdRequestBuilder
import app.check.Checks
import app.common.ValueWrapper
import app.crypto.KeyParams
import app.defaults.DefaultValues
import app.dispatch.CleanupTask
import app.dispatch.TaskRunner
import app.errors.Failures
import app.fab.CollapsedSize
import app.fragment.FragmentHost
import app.fragment.LaunchedFragment
import app.fragment.MenuProviderEntry
import app.helper.ComponentHolder
import app.inset.InsetPadding
import app.layout.ChildParams
import app.menu.MenuCallback
import app.menu.MenuData
import app.nav.NavSelectionListener
import app.netbase.NetDefaults
import app.origin.Origin
import app.parcel.SafeParcel
import app.result.ActivityOutcome
import app.result.ResultCallback
import app.scan.ScanResultBus
import app.shared.ArrayCopies
import app.shared.BarcodeResult
import app.shared.Strings
import app.support.ContentInfoHelper
import app.support.EdgeToEdgeCallback
import app.support.SheetDialog
import app.tasks.TaskHolder
import app.ui.ToolbarBar
import app.view.ContentBuilder
import app.view.ContentPayload
import app.view.InsetsListener
import app.view.ViewCompatStore
import app.view.WindowInsetsState
import app.widget.MenuClickListener
import app.widget.MenuItemHandler
import app.widget.ToolbarMenuCallback
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.internal.ads.Vd
import com.google.android.gms.internal.ads.W3_2
import com.google.android.gms.internal.ads.X3_2
import com.google.android.gms.internal.ads.Zw
import com.google.android.gms.internal.ads.wf
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.mlkit.vision.codescanner.internal.GmsBarcodeScanningDelegateActivity
import com.ixsator.htmlviewer.MainActivity
import java.text.NumberFormat
import java.util.Objects
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

open class ViewAdapter :
    SuccessListener,
    InsetsListener,
    W3_2,
    ResultCallback,
    ContentBuilder,
    CollapsedSize,
    Zw,
    MenuCallback,
    MenuItemHandler,
    MenuClickListener {

    /**
     * Picks the branch in onResult, onApplyWindowInsets, setMenu and onMenuItemSelected, and
     * decides what the kind-only constructor stores in target.
     */
    @JvmField
    val kind: Int
    @JvmField
    var target: Any? = null

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Checks run in a fixed order: null params, then each key for null, then the key count, then
     * each key's length. With keyCount 2 and keyLength 32, three keys throw "wrong publicKey
     * size", and two keys where one has 31 bytes throw "wrong publicKey format". A null key throws
     * before the count is compared, even if the count is also wrong.
     */
    constructor(keyParameters: KeyParams?, publicKeys: Array<ByteArray?>) {
        this.kind = 28
        if (keyParameters == null) {
            throw NullPointerException("params == null")
        }
        for (key in publicKeys) {
            if (key == null) {
                throw NullPointerException("publicKey byte array == null")
            }
        }
        if (publicKeys.size != keyParameters.keyCount) {
            throw IllegalArgumentException("wrong publicKey size")
        }
        for (key in publicKeys) {
            if (key!!.size != keyParameters.keyLength) {
                throw IllegalArgumentException("wrong publicKey format")
            }
        }
        // The target is built by ArrayCopies.deepCopy from the checked array, not set to the
        // caller's array itself.
        target = ArrayCopies.deepCopy(publicKeys)
    }

    constructor(origin: Origin?, wrapper: ValueWrapper?) {
        this.kind = 1
        this.target = wrapper
    }

    /**
     * Kind 6 gets an empty insertion-ordered map, 10 a NodeProvider bound to this adapter, 26 a
     * pool object, and 27 DefaultValues.standard. Any other kind, zero included, falls to a new
     * AdRequestBuilder.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            6 -> target = LinkedHashMap<Any?, Any?>()
            10 -> target = NodeProvider(this)
            26 -> {
                val runner = TaskRunner.shared
                val unit = TimeUnit.MINUTES
                val pool = wf()
                // Five minutes converted to nanoseconds gives 300,000,000,000.
                pool.c = unit.toNanos(5L)
                pool.a = runner.newQueue()
                // The name is the shared client name with " ConnectionPool" appended, and it is
                // passed to the CleanupTask built on the next line.
                val name = Strings.concat(StringBuilder(), NetDefaults.clientName, " ConnectionPool")
                pool.b = CleanupTask(pool, name)
                pool.d = ConcurrentLinkedQueue<Any?>()
                target = pool
            }
            27 -> target = DefaultValues.standard
            else -> {
                val builder = AdRequestBuilder()
                target = builder
                // The builder starts with one test device id listed. addAdExtras removes it again
                // when the extras flag live ads on an emulator.
                builder.testDevices.add("B3EEABB8EE11C2BE770B684D95219ECB")
            }
        }
    }

    constructor(text: EditText) {
        this.kind = 19
        target = ComponentHolder(text)
    }

    /**
     * The caller's NumberFormat is changed in place. With grouping off, 1234567 formats as
     * "1234567" rather than "1,234,567" in a grouping locale.
     */
    constructor(format: NumberFormat) {
        this.kind = 5
        target = format
        format.isGroupingUsed = false
    }

    /**
     * The builder kept here is what build, setImageUri, setWindowFlags and setExtras all act on,
     * so the setters must run before build.
     */
    constructor(data: ClipData?, flags: Int) {
        this.kind = 9
        target = ContentInfoHelper.newBuilder(data, flags)
    }

    /**
     * The request passes the client's ad unit, the "BANNER" format, zero, and a fresh empty
     * Bundle. The cast fails unless the outcome's result is a BannerHandle.
     */
    override fun a_6(): BannerHandle {
        val client = target as AdClient
        return client.requestAd(
            client.adUnit,
            null,
            "BANNER",
            null,
            null,
            0,
            null,
            Bundle(),
            null
        ).outcome.getResult() as BannerHandle
    }

    /**
     * The result value is ignored, and the holder's outcome is completed whatever it was.
     */
    override fun onSuccess(result: Any?) {
        val operationContext = target as TaskHolder
        val completionSource = operationContext.completion as OutcomeSource
        completionSource.outcome.complete()
    }

    override fun build(): ContentPayload = ContentPayload(ValueWrapper((target as ContentInfo.Builder).build()))

    override fun c(listener: X3_2) {
        (target as Vd).d(listener)
    }

    override fun onResult(result: Any?) {
        when (kind) {
            8 -> {
                val activity: Activity = target as GmsBarcodeScanningDelegateActivity
                val outcome = result as ActivityOutcome
                val data = outcome.data
                // -1 is Activity.RESULT_OK. Success needs that code, a non-null intent and the
                // extra all at once. Anything else goes to the error branch.
                if (outcome.resultCode == -1 && data != null && data.hasExtra("extra_barcode_result")) {
                    val bytes = data.getByteArrayExtra("extra_barcode_result")
                    Checks.notNull(bytes)
                    val creator: Parcelable.Creator<BarcodeResult> = BarcodeResult.CREATOR
                    Checks.notNull(creator)
                    // The raw bytes are unmarshalled into a fresh Parcel, and the read position is
                    // rewound to 0 so the creator reads from the start. The parcel is recycled
                    // once the object is built.
                    val parcel = Parcel.obtain()
                    parcel.unmarshall(bytes!!, 0, bytes.size)
                    parcel.setDataPosition(0)
                    val parcelable: SafeParcel = creator.createFromParcel(parcel)
                    parcel.recycle()
                    val barcodeResult = parcelable as BarcodeResult
                    ScanResultBus.deliver(Barcode(ValueWrapper(10, barcodeResult)), 0)
                } else {
                    // A null intent or a missing extra both yield the default code 13.
                    ScanResultBus.deliver(null, data?.getIntExtra("extra_error_code", 13) ?: 13)
                }
                // The scanning activity is finished on both the success and the error path.
                activity.finish()
            }
            else -> {
                val permissions = result as Map<*, *>
                val host = target as FragmentHost
                @Suppress("UNCHECKED_CAST")
                val names = (permissions.keys as Collection<String>).toTypedArray()
                val values = ArrayList(permissions.values)
                val grants = IntArray(values.size)
                for (i in values.indices) {
                    // Grants use the platform codes PERMISSION_GRANTED (0) and PERMISSION_DENIED
                    // (-1). For example, {CAMERA=true, RECORD_AUDIO=false} gives names [CAMERA,
                    // RECORD_AUDIO] and grants [0, -1]. The two arrays line up because both follow
                    // the map's iteration order.
                    grants[i] = if (values[i] as Boolean) 0 else -1
                }
                // The oldest pending launch is taken, so results are matched to requests in
                // first-in, first-out order. An empty queue only logs a warning.
                val launched = host.launchedFragments.pollFirst() as LaunchedFragment?
                if (launched == null) {
                    Log.w("FragmentManager", "No permissions were requested for $this")
                } else {
                    val who = launched.who
                    // If the fragment is no longer active, the result is dropped with a warning
                    // and no callback runs.
                    val fragment = host.fragmentStore.findActive(who)
                    if (fragment == null) {
                        Log.w("FragmentManager", "Permission request result delivered for unknown Fragment $who")
                    } else {
                        fragment.onRequestPermissionsResult(launched.requestCode, names, grants)
                    }
                }
            }
        }
    }

    fun addAdExtras(extras: Bundle) {
        val builder = target as AdRequestBuilder
        // Extras are filed under the adapter's class name, replacing any bundle stored there
        // before.
        builder.extras.putBundle(AdMobAdapter::class.java.name, extras)
        if (AdMobAdapter::class.java == AdMobAdapter::class.java && extras.getBoolean("_emulatorLiveAds")) {
            builder.testDevices.remove("B3EEABB8EE11C2BE770B684D95219ECB")
        }
    }

    override fun setImageUri(uri: Uri) {
        ContentInfoHelper.setLinkUri(target as ContentInfo.Builder, uri)
    }

    override fun paddingStart(): Int {
        val button = target as ExtendedFloatingActionButton
        return button.collapsedPadding
    }

    private fun ignoreMenu(menu: MenuData) {}

    /**
     * Each branch returns the insets it was given and does not consume them.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsState): WindowInsetsState {
        when (kind) {
            2 -> {
                val impl = insets.impl
                val layout = target as CoordinatorLayout
                // Work happens only when the insets differ from those stored in layout.E, and
                // requestLayout runs only then. layout.F becomes true for any top system inset
                // above zero. Drawing stays off only when F is false and there is no background,
                // so a top inset of 24 turns drawing on.
                if (!Objects.equals(layout.E, insets)) {
                    layout.E = insets
                    layout.F = insets.systemTop() > 0
                    layout.setWillNotDraw(!layout.F && layout.background == null)
                    if (!impl.isConsumed()) {
                        for (i in 0 until layout.childCount) {
                            val child = layout.getChildAt(i)
                            val viewMap: WeakHashMap<*, *> = ViewCompatStore.viewMap
                            if (child.fitsSystemWindows && (child.layoutParams as ChildParams).behavior != null && impl.isConsumed()) {
                                break
                            }
                        }
                    }
                    layout.requestLayout()
                }
                return insets
            }
            4 -> {
                val dialog = target as SheetDialog
                // The old callback is removed before the new one is made, so repeated inset passes
                // do not pile callbacks into behavior.W. The contains check below also stops the
                // same callback being added twice.
                val previous = dialog.edgeCallback
                if (previous != null) {
                    dialog.behavior.W.remove(previous)
                }
                dialog.edgeCallback = EdgeToEdgeCallback(dialog.container, insets)
                dialog.edgeCallback!!.setWindow(dialog.window)
                val behavior: BottomSheetBehavior<*> = dialog.behavior
                val callback = dialog.edgeCallback
                val list = behavior.W
                if (!list.contains(callback)) {
                    list.add(callback)
                }
                return insets
            }
            else -> {
                val padding = target as InsetPadding
                // Only the bottom, left and right insets are copied; the top value is left as it
                // was. update() runs once, after all three are set.
                padding.bottom = insets.systemBottom()
                padding.left = insets.systemLeft()
                padding.right = insets.systemRight()
                padding.update()
                return insets
            }
        }
    }

    /**
     * Width, height and the layout params all use collapsedSize, so the collapsed button is
     * square. A size of 56 gives 56 by 56.
     */
    override fun getHeight(): Int {
        val button = target as ExtendedFloatingActionButton
        return button.collapsedSize
    }

    override fun getLayoutParams(): ViewGroup.LayoutParams {
        val button = target as ExtendedFloatingActionButton
        return ViewGroup.LayoutParams(button.collapsedSize, button.collapsedSize)
    }

    override fun getWidth(): Int {
        val button = target as ExtendedFloatingActionButton
        return button.collapsedSize
    }

    fun getTab(position: Int): NodeInfo? = null

    fun getTabAt(index: Int): NodeInfo? = null

    /**
     * Kind 18 ignores the menu. Other kinds forward it only when ActionMenuView.M is non-null.
     */
    override fun setMenu(menuObject: MenuData) {
        when (kind) {
            18 -> {}
            else -> {
                (target as ActionMenuView).M?.setMenu(menuObject)
            }
        }
    }

    override fun setWindowFlags(flags: Int) {
        ContentInfoHelper.setFlags(target as ContentInfo.Builder, flags)
    }

    override fun onMenuItemSelected(menu: MenuData, item: MenuItem): Boolean {
        when (kind) {
            18 -> {
                val listener = (target as BottomNavigationView).v
                val handled = false
                if (listener != null) {
                    val activity = (listener as NavSelectionListener).activity as MainActivity
                    // The item's id is searched in menuItemIds, and the index of the first match
                    // goes to viewPager.b. With ids [a, b, c] and item c, that index is 2.
                    var i = 0
                    while (true) {
                        val ids = activity.menuItemIds
                        if (i >= ids.size) {
                            return true
                        }
                        if (ids[i] == item.itemId) {
                            activity.viewPager?.b(i)
                            return handled
                        }
                        i++
                    }
                }
                return handled
            }
            else -> {
                val menuRef = (target as ActionMenuView).R
                var handled = false
                if (menuRef != null) {
                    val toolbar = (menuRef as ToolbarMenuCallback).owner as Toolbar
                    // The toolbar's menu providers are asked in list order, and the first one that
                    // returns true stops the search. Iterating a CopyOnWriteArrayList walks a
                    // snapshot, so changes made by providers during dispatch cannot throw
                    // ConcurrentModificationException.
                    for (listener in toolbar.a0.n as CopyOnWriteArrayList<*>) {
                        if ((listener as MenuProviderEntry).provider.selectItem(item)) {
                            handled = true
                            break
                        }
                    }
                    // The toolbar's own callback in c0 is tried only when no provider handled the
                    // item. The whole method returns false when ActionMenuView.R is null.
                    if (!handled) {
                        toolbar.c0?.let { toolbarMenuListener ->
                            handled = ((toolbarMenuListener as ViewAdapter).target as ToolbarBar)
                                .callback.onMenuItemSelected(0, item)
                        }
                    }
                }
                return handled
            }
        }
    }

    override fun paddingEnd(): Int {
        val button = target as ExtendedFloatingActionButton
        return button.collapsedPadding
    }

    override fun setExtras(bundle: Bundle?) {
        ContentInfoHelper.setExtras(target as ContentInfo.Builder, bundle)
    }

    fun onTransact(code: Int, `object`: Int, bundle: Bundle?): Boolean = false

    companion object {
        @JvmStatic
        fun throwIfNotEmpty(expected: List<*>) {
            val iterator = expected.iterator()
            if (iterator.hasNext()) {
                throw Failures.forRemaining(iterator)
            }
        }
    }
}
