/*
 * Packs many unrelated roles into one class: the constructor picks a role, records it in `kind`,
 * and fills the two untyped slots `primary` and `secondary`. Each method casts those slots to the
 * types its role needs, so a method only works on an instance built by the matching constructor;
 * any other instance fails with ClassCastException. One role is a position array with gap
 * shifting, another a holder-record map with flag bits, another a child search over an l0_2
 * callback, and another a backend registry that reads service meta-data on first use and keeps the
 * parsed map in `secondary`. The remaining roles load a PDF into a viewer, prepare a per-file
 * cache directory, pad card bounds and print a row.
 */
package app.pdf

import A2.l_2
import K1.H0_2
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.graphics.Rect
import android.os.BaseBundle
import android.os.ParcelFileDescriptor
import android.util.Log
import android.util.SparseIntArray
import android.view.View
import com.google.android.datatransport.cct.CctBackendFactory
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery
import com.rajat.pdfviewer.PdfRendererView
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.nio.file.Files
import java.nio.file.Paths
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.UUID
import java.util.Optional
import java.util.concurrent.atomic.AtomicLong
import m.Y0_2
import s.j_2
import s.n_2
import u2.D5_2
import u2.v_2
import z0.d0_2
import z0.j0_2
import z0.l0_2
import z0.m0_2

class ViewHolderAdapter : a2.a_2, v1.b_2 {
    /**
     * Role selector set by every constructor; among the methods only toString reads it, and only
     * to single out kind 11.
     */
    val kind: Int
    var primary: Any? = null
    var secondary: Any? = null

    constructor(kind: Int, secondary: Any?) {
        this.kind = kind
        this.secondary = secondary
    }

    constructor(kind: Int, primary: Any?, secondary: Any?) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * The flag is ignored, so both slots stay null until a method or caller assigns them.
     */
    constructor(kind: Int, @Suppress("UNUSED_PARAMETER") flag: Boolean) {
        this.kind = kind
    }

    /**
     * Kind 6 keeps only the context and kind 8 pairs a client with an AtomicLong starting at -1.
     * Any other kind builds an r2.f_2 and reuses the process-wide r2.e_2.v, which is created from
     * the application context the first time it is needed; in that branch a null context throws
     * NullPointerException.
     */
    constructor(context: Context?, type: Int) : super() {
        this.kind = type
        when (type) {
            6 ->
            {
                this.secondary = null
                this.primary = context
            }
            8 ->
            {
                this.secondary = AtomicLong(-1L)
                val options = g2.p_2("mlkit:vision")
                this.primary = i2.c_2(context, i2.c_2.z, options, e2.e_2.b)
            }
            else -> {
                val availability = d2.f_2.b
                this.primary = r2.f_2(context, availability)
                // Locking on the class object means concurrent first calls create only one r2.e_2
                // instance.
                val instance = synchronized(r2.e_2::class.java) {
                    if (r2.e_2.v == null) {
                        r2.e_2.v = r2.e_2(context!!.applicationContext)
                    }
                    r2.e_2.v
                }
                this.secondary = instance
            }
        }
    }

    constructor(source: r1.b_2?) {
        this.kind = 9
        this.secondary = H0_2()
        this.primary = source
        D5_2.b()
    }

    constructor(
        context: Context,
        currentOpenedFileName: String,
        cacheStrategy: u4.c_2
    ) {
        this.kind = 10
        // The memory budget is the maximum heap in kilobytes divided by 6; for example, a 256 MiB
        // heap gives 268435456 / 1024 = 262144 KB, and 262144 / 6 = 43690.
        val memClass: Int = ((Runtime.getRuntime().maxMemory()) / 1024).toInt() / 6
        this.primary = u4.a_2(memClass)
        // Each opened file name gets its own subdirectory of the app cache directory; mkdirs is
        // called only when the directory is missing, and its result is not checked.
        val dir = File(context.cacheDir, "___pdf___cache___/$currentOpenedFileName")
        this.secondary = dir
        if (!dir.exists()) dir.mkdirs()
        v_2.b("CacheManager", dir, cacheStrategy, currentOpenedFileName)
    }

    constructor(kind: Int) {
        this.kind = kind
        // Kind 12 holds two SparseIntArrays, kind 15 holds an n_2 map plus an s.i list, and every
        // other kind builds an adapter table and its configuration.
        when (kind) {
            12 ->
            {
                this.primary = SparseIntArray()
                this.secondary = SparseIntArray()
            }
            15 ->
            {
                this.primary = n_2(0)
                this.secondary = s.i()
            }
            else -> {
                val adapters = HashMap<Any, Any>()
                this.primary = adapters
                val config = o8.b_2()
                config.a = HashMap<Any?, Any?>()
                config.a(m8.g_2.g, o8.a_2.b, null)
                config.a(m8.g_2.f, o8.b_2.d, "tf")
                config.a(m8.g_2.d, o8.b_2.f, "-0123456789")
                config.a(m8.g_2.e, o8.b_2.e, "-0123456789.")
                config.a(m8.g_2.g, o8.b_2.g, "n\u0000")
                config.a(m8.g_2.l, o8.a_2.c, "\$")
                this.secondary = config
                adapters[m8.g_2.g] = i8.c_2()
                adapters[m8.g_2.f] = j8.d_2()
                adapters[m8.g_2.d] = j8.f_2()
                adapters[m8.g_2.e] = j8.e_2()
                adapters[m8.g_2.c] = j8.c_2()
                adapters[m8.g_2(UUID::class.java)] = j8.b_2()
                // The Optional adapter receives the same config object that was filled above, so
                // later changes to config are visible to it.
                adapters[m8.g_2(Optional::class.java)] = j8.a_2(config)
            }
        }
    }

    /**
     * Kind 14 pairs the l0_2 callback with a reusable i4.a_2 whose mask field b starts at 0;
     * findViewInRange and isFullyVisible overwrite its fields on every check.
     */
    constructor(callback: l0_2?) {
        this.kind = 14
        this.primary = callback
        val boundFlags = i4.a_2()
        boundFlags.b = 0
        this.secondary = boundFlags
    }

    /**
     * The listener wrapping the continuation and the result is handed to task.b before task.l() is
     * called, and the result object is returned at once rather than after the task has run.
     */
    override fun a(): A2.p_2 {
        val task = (primary as r2.f_2).a()
        val continuation = f2.k_2(10, this)
        val executor = A2.i.a
        val result = A2.p_2()
        val listener = l_2(executor, continuation, result, 1)
        task.b.e(listener)
        task.l()
        return result
    }

    /**
     * Reuses the holder's record if one exists, otherwise takes one from m0_2.a() and stores it.
     * The info goes into c and bit 8 is set, which is the bit that removeFlaggedCallback(holder,
     * 8) later reads back.
     */
    fun putOperationCallback(holder: d0_2?, info: P.o_2?) {
        val map = primary as n_2
        var record = map.get(holder) as m0_2?
        if (record == null) {
            record = m0_2.a()
            map.put(holder, record)
        }
        record.c = info
        record.a = record.a or 8
    }

    /**
     * A value of -1 marks an empty slot, and dropping the list in `secondary` makes insertGap and
     * removeGap stop before any list adjustment.
     */
    fun clearPositions() {
        val arr = primary as IntArray?
        if (arr != null) {
            java.util.Arrays.fill(arr, -1)
        }
        secondary = null
    }

    /**
     * On first use the size is max(index, 10) + 1, so index 3 gives 11 and index 25 gives 26.
     * Later growth doubles the size until it exceeds index: a size of 11 with index 30 grows to 22
     * and then 44. Only the new tail is filled with -1, and existing entries keep their values.
     */
    fun ensureCapacity(index: Int) {
        val arr = primary as IntArray?
        if (arr == null) {
            val size = (maxOf(index, 10)) + 1
            primary = IntArray(size)
            java.util.Arrays.fill(primary as IntArray, -1)
        } else if (index >= arr.size) {
            var newSize = arr.size
            while (newSize <= index) newSize *= 2
            val newArr = IntArray(newSize)
            System.arraycopy(arr, 0, newArr, 0, arr.size)
            java.util.Arrays.fill(newArr, arr.size, newArr.size, -1)
            primary = newArr
        }
    }

    /**
     * Walks from start towards end, excluding end, stepping +1 or -1; for example, (4, -1) visits
     * 4, 3, 2, 1, 0. The first child that passes the preferred mask is returned immediately.
     * Otherwise the result is the last child in walk order that passed the acceptable mask, or
     * null. A mask of 0 skips that test.
     */
    fun findViewInRange(start: Int, end: Int, preferredFlags: Int, acceptableFlags: Int): android.view.View? {
        val boundFlags = secondary as i4.a_2
        val callback = primary as l0_2
        val parentStart = callback.g()
        val parentEnd = callback.k()
        val step = if (end > start) 1 else -1
        var acceptableMatch: View? = null
        var index = start
        while (index != end) {
            val child = callback.l(index)
            val childStart = callback.c(child)
            val childEnd = callback.o(child)
            boundFlags.c = parentStart
            boundFlags.d = parentEnd
            boundFlags.e = childStart
            boundFlags.f = childEnd
            if (preferredFlags != 0) {
                boundFlags.b = preferredFlags
                if (boundFlags.a()) {
                    return child
                }
            }
            if (acceptableFlags != 0) {
                boundFlags.b = acceptableFlags
                if (boundFlags.a()) {
                    acceptableMatch = child
                }
            }
            index += step
        }
        return acceptableMatch
    }

    /**
     * A null `secondary` means the registry has not been read yet. The first call parses the
     * meta-data of the TransportBackendDiscovery service and caches the map, even when it is
     * empty, so the meta-data is never read again. Each successful lookup then creates a new
     * instance of the class it names.
     */
    fun getBackendFactory(name: String?): CctBackendFactory? {
        if (secondary as Map<*, *>? == null) {
            val context = primary as Context
            var metadata: BaseBundle?
            try {
                val packageManager: PackageManager? = context.packageManager
                if (packageManager == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.")
                    metadata = null
                } else {
                    val info: ServiceInfo? = packageManager.getServiceInfo(
                        ComponentName(context, TransportBackendDiscovery::class.java),
                        PackageManager.GET_META_DATA
                    )
                    if (info != null) {
                        metadata = info.metaData
                    } else {
                        Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.")
                        metadata = null
                    }
                }
            } catch (ex: PackageManager.NameNotFoundException) {
                Log.w("BackendRegistry", "Application info not found.")
                metadata = null
            }

            val backends: Map<String, String>
            if (metadata == null) {
                Log.w(
                    "BackendRegistry",
                    "Could not retrieve metadata, returning empty list of transport backends."
                )
                backends = Collections.emptyMap()
            } else {
                val registeredBackends: MutableMap<String, String> = HashMap()
                // Each key starting with "backend:" whose value is a String maps every
                // comma-separated name in that value to the key's suffix. For example,
                // "backend:Foo" = "a, b" yields a→Foo and b→Foo. If two keys list the same name,
                // the key iterated later overwrites the earlier one.
                for (key: String in metadata.keySet()) {
                    val value = metadata.get(key)
                    if (value is String && key.startsWith(BACKEND_PREFIX)) {
                        for (cls in value.split(",")) {
                            // Trimming every character up to the space character removes spaces
                            // and control characters, and the empty check then skips blank items
                            // such as the one between the commas in "a,,b".
                            val tc = cls.trim { it <= ' ' }
                            if (!tc.isEmpty()) {
                                registeredBackends[tc] = key.substring(BACKEND_PREFIX.length)
                            }
                        }
                    }
                }
                backends = registeredBackends
            }
            secondary = backends
        }
        val className: String? = (secondary as Map<*, *>)[name] as String?
        if (className == null) {
            return null
        }
        try {
            // The class must be a CctBackendFactory subclass with a no-argument constructor. Every
            // failure listed below is logged and ends in the null return instead of propagating.
            return Class.forName(className).asSubclass(CctBackendFactory::class.java)
                .getDeclaredConstructor().newInstance()
        } catch (exception: ClassNotFoundException) {
            Log.w("BackendRegistry", "Class $className is not found.", exception)
        } catch (exception2: IllegalAccessException) {
            Log.w("BackendRegistry", "Could not instantiate $className.", exception2)
        } catch (exception3: InstantiationException) {
            Log.w("BackendRegistry", "Could not instantiate $className.", exception3)
        } catch (exception4: NoSuchMethodException) {
            Log.w("BackendRegistry", "Could not instantiate $className", exception4)
        } catch (exception5: InvocationTargetException) {
            Log.w("BackendRegistry", "Could not instantiate $className", exception5)
        }
        return null
    }

    /**
     * Builds a new u1.e_2 on every call from the context held in Q.f_2.b and whatever the Y0_2
     * provider currently returns.
     */
    override fun get(): Any {
        val context = (primary as Q.f_2).b as Context?
        val creationContextFactory = (secondary as Y0_2).get()
        return u1.e_2(context, creationContextFactory as u1.d_2?)
    }

    /**
     * Clears only the map in `primary`; the second SparseIntArray in `secondary` keeps its
     * contents.
     */
    fun clear2() {
        (primary as SparseIntArray).clear()
    }

    /**
     * Loads the same parent and child bounds as findViewInRange but always tests them against the
     * fixed mask 24579.
     */
    fun isFullyVisible(view: View?): Boolean {
        val boundFlags = secondary as i4.a_2
        val callback = primary as l0_2
        val parentStart = callback.g()
        val parentEnd = callback.k()
        val childStart = callback.c(view)
        val childEnd = callback.o(view)
        boundFlags.c = parentStart
        boundFlags.d = parentEnd
        boundFlags.e = childStart
        boundFlags.f = childEnd
        boundFlags.b = 24579
        return boundFlags.a()
    }

    @Suppress("UNCHECKED_CAST")
    fun insertGap(index: Int, offsets: Int) {
        val arr = primary as IntArray? ?: return
        if (index >= arr.size) return
        val end = index + offsets
        ensureCapacity(end)
        val current = primary as IntArray
        System.arraycopy(current, index, current, end, current.size - index - offsets)
        java.util.Arrays.fill(primary as IntArray, index, end, -1)
        val result = secondary as ArrayList<Any?>? ?: return
        var i = result.size - 1
        while (i >= 0) {
            val item = result[i] as j0_2
            val position = item.b
            if (position >= index) {
                item.b = position + offsets
            }
            i--
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun removeGap(index: Int, offsets: Int) {
        val arr = primary as IntArray? ?: return
        if (index >= arr.size) return
        val end = index + offsets
        ensureCapacity(end)
        val current = primary as IntArray
        System.arraycopy(current, end, current, index, current.size - index - offsets)
        val tail = primary as IntArray
        java.util.Arrays.fill(tail, tail.size - offsets, tail.size, -1)
        val result = secondary as ArrayList<Any?>? ?: return
        var i = result.size - 1
        while (i >= 0) {
            val item = result[i] as j0_2
            val position = item.b
            if (position >= index) {
                if (position < end) {
                    result.removeAt(i)
                } else {
                    item.b = position - offsets
                }
            }
            i--
        }
    }

    /**
     * Sets the cache strategy on the viewer, opens the file read-only, and passes the descriptor
     * together with the file name to listView.c. A status listener, if one is set, is then told
     * the absolute path.
     */
    fun loadPdfFile(downloadedFile: File) {
        val listView = primary as PdfRendererView
        val pdfFile = File(downloadedFile.absolutePath)
        val cacheStrategy = secondary as u4.c_2
        val fileDesc = pdfFile.name
        listView.E = cacheStrategy
        val filePath = pdfFile.path
        val finalPath = try {
            if (Files.exists(Paths.get(filePath))) filePath else ""
        } catch (e: Exception) {
            ""
        }
        val desc = ParcelFileDescriptor.open(File(finalPath), ParcelFileDescriptor.MODE_READ_ONLY)
        listView.c(desc, fileDesc)
        listView.statusListener?.a(downloadedFile.absolutePath)
    }

    /**
     * Flag 4 returns record b and flag 8 returns record c; the exception fires only when some
     * other flag's bit is actually set. Once neither bit 4 nor bit 8 remains (mask 0xc), the
     * record is unmapped, reset and handed back to m0_2.d. For example, a = 12 with flag 8 leaves
     * 4 and keeps the record, while a = 9 with flag 8 leaves 1 and releases it. The method returns
     * null when the holder is absent or the bit is clear.
     */
    fun removeFlaggedCallback(holder: d0_2?, flag: Int): P.o_2? {
        val map = primary as n_2
        val index = map.d(holder)
        if (index >= 0) {
            val record = map.i(index) as m0_2?
            if (record != null) {
                val flags = record.a
                if ((flags and flag) != 0) {
                    record.a = flags and flag.inv()
                    val remaining = record.a
                    val info: P.o_2?
                    if (flag == 4) {
                        info = record.b
                    } else {
                        if (flag != 8) {
                            throw IllegalArgumentException("Must provide flag PRE or POST")
                        }
                        info = record.c
                    }
                    if ((remaining and 0xc) == 0) {
                        map.g(index)
                        record.a = 0
                        record.b = null
                        record.c = null
                        m0_2.d.c(record)
                    }
                    return info
                }
            }
        }
        return null
    }

    /**
     * Clears only bit 1 and leaves bits 4 and 8 untouched; a holder without a record is ignored.
     */
    fun clearPreFlag(holder: d0_2?) {
        val record = (primary as n_2).get(holder) as m0_2?
        if (record == null) {
            return
        }
        record.a = record.a and 1.inv()
    }

    /**
     * Scans s.i from the end for the entry that is the same object as holder. Only that entry is
     * marked with the j_2.a sentinel, and b is set so the list knows it holds deleted slots. The
     * holder's record is then unmapped, reset and recycled.
     */
    fun removeHolder(holder: d0_2?) {
        val oldChangedHolders = secondary as s.i
        var index = oldChangedHolders.g() - 1
        while (index >= 0) {
            if (holder !== oldChangedHolders.h(index)) {
                index--
                continue
            }
            val values = oldChangedHolders.n
            val value = values[index]
            val deleted = j_2.a
            if (value !== deleted) {
                values[index] = deleted
                oldChangedHolders.b = true
            }
            break
        }
        val record = (primary as n_2).remove(holder) as m0_2?
        if (record != null) {
            record.a = 0
            record.b = null
            record.c = null
            m0_2.d.c(record)
        }
    }

    /**
     * Stores the raw bounds in r, then passes bounds with the padding from n added to each side;
     * for example, left 0 with left padding 8 becomes 8.
     */
    fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        val cardView = secondary as r.a_2
        cardView.r.set(left, top, right, bottom)
        val contentPadding: Rect = cardView.n
        r.a_2.a(
            cardView,
            left + contentPadding.left,
            top + contentPadding.top,
            right + contentPadding.right,
            bottom + contentPadding.bottom
        )
    }

    /**
     * For kind 11 the output lists the first nine values of y followed by the row itself; every
     * other kind uses the default text.
     */
    override fun toString(): String {
        if (kind == 11) {
            val row = primary as v.f_2?
            var s = "[ "
            if (row != null) {
                for (count in 0 until 9) {
                    s = v.e_2.b(s).append((primary as v.f_2).y[count]).append(" ").toString()
                }
            }
            return v.e_2.c(s, "] ").append(primary as v.f_2?).toString()
        }
        return super.toString()
    }

    companion object {

        private const val BACKEND_PREFIX = "backend:"

        @JvmStatic
        fun countChunks(children: Int, chunkSize: Int): Int {
            var count: Int = 0
            var flag: Int = 0
            var i = 0
            while (i < children) {
                count++
                if (count == chunkSize) {
                    flag++
                    count = 0
                } else if (count > chunkSize) {
                    flag++
                    count = 1
                }
                i++
            }
            if (count + 1 > chunkSize) {
                flag++
            }
            return flag
        }
    }
}
