package app.core

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Handler
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult
import androidx.core.os.LocaleListCompat
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import app.viewer.BillingManager
import app.viewer.ProjectFilesFragment
import app.viewer.StringResultListener
import app.viewer.TextCallback
import java.io.File
import java.util.concurrent.ConcurrentHashMap
/* left out, with the kinds below that use them (library internals, and the Play review flow
   that nothing in the build creates):
import app.editor.DiagnosticSource
import app.fragment.FragmentHost
import app.fragment.FragmentOperation
import app.helper.ComponentHolder
import app.metrics.DropReason
import app.os.CancelListener
import app.priority.EventPriority
import app.review.ReviewDetails
import app.review.ReviewDetailsImpl
import app.review.ReviewResultReceiver
import app.sync.GuardedTask
import app.transport.EventContext
import app.upload.Uploader
import app.viewer.FinishListener
import app.viewer.InAppReviewManager
import app.wrap.AsyncOutcome
import app.wrap.OutcomeListener
import app.wrap.OutcomeSource
import io.github.rosemoe.sora.event.HoverEvent
import org.apache.poi.hslf.record.u_2
import com.google.android.material.button.MaterialButton
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity
import io.github.rosemoe.sora.event.Event
import io.github.rosemoe.sora.event.EventManager
import io.github.rosemoe.sora.widget.component.EditorDiagnosticTooltipWindow
*/

class ActionHandler(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val payload: Any?) :
    TextCallback,
    StringResultListener,
    AcknowledgePurchaseResponseListener {
    /* left out: the kinds for these interfaces are library internals (datatransport store and
       uploader, FragmentManager animator, sora diagnostic tooltip), the inlined Play review flow
       (kind 5; its creator RatingDialogClickListener is out of the build) and a dialog-finish
       listener that nothing creates:
    StoreFunction,
    CancelListener,
    EventManager.NoUnsubscribeReceiver<Event>,
    OutcomeListener,
    FinishListener,
    GuardedTask {
    */

    /* left out (see the supertype list):
    override fun onReviewRequested(task: AsyncOutcome) {
        val manager = target as InAppReviewManager
        val activity = payload as Activity

        if (task.isSuccessful()) {
            val reviewInfo = task.getResult() as ReviewDetails
            val client = manager.client as ComponentHolder
            val info = reviewInfo as ReviewDetailsImpl
            val flow: AsyncOutcome
            // A no-op review info completes at once with a null result instead of launching the
            // dialog activity, so the listener below still runs.
            if (info.isNoOp) {
                flow = AsyncOutcome()
                flow.setResult(null)
            } else {
                val intent = Intent(activity, PlayCoreDialogWrapperActivity::class.java)
                intent.putExtra("confirmation_intent", info.pendingIntent)
                intent.putExtra("window_flags", activity.window.decorView.windowSystemUiVisibility)
                // The flow completes only when the wrapper activity reports back through the
                // ResultReceiver, which posts on the client's handler.
                val completionSource = OutcomeSource()
                val handler = client.handler as Handler
                intent.putExtra("result_receiver", ReviewResultReceiver(handler, completionSource))
                activity.startActivity(intent)
                flow = completionSource.outcome
            }

            flow.addListener(u_2(24))
            return
        }
        Log.e("InAppReviewManager", "Google Play review request failed", task.getException())
    }
    */

    /* left out (see the supertype list):
    override fun runDatabaseTask(): Any? {
        when (kind) {
            8 -> {
                val uploader = target as Uploader
                val eventIds = payload as Iterable<*>

                val database = uploader.eventStore as EventStore

                // The DELETE is neither built nor run when there are no ids.
                if (eventIds.iterator().hasNext()) {
                    val sql = "DELETE FROM events WHERE _id in " + EventStore.toIdList(eventIds)
                    database.getDatabase().compileStatement(sql).execute()
                }
                return null
            }
            else -> {
                val uploader = target as Uploader
                val idToValueMap = payload as HashMap<*, *>

                // Each entry maps a log source to a dropped count. Every count is recorded under
                // the same drop reason, and a non-Int value fails the cast.
                for (entry in idToValueMap.entries) {
                    val counter = uploader.metricsCounter
                    val count = (entry.value as Int).toLong()
                    val logSource = entry.key as String
                    (counter as EventStore).recordLogEventDropped(count, DropReason.INVALID_PAYLOD, logSource)
                }
                return null
            }
        }
    }
    */

    override fun onText(value: String) {
        val fragment = target as ProjectFilesFragment
        val currentDir = payload as File
        val newFile = File(currentDir, value)

        // The directory is recorded as selected even if creating the file fails.
        if (currentDir.isDirectory) {
            fragment.selectedPaths.add(currentDir.absolutePath)
        }

        try {
            // createNewFile returns false when the name already exists, so the list is not
            // refreshed then. The extension check ignores case, so "Page.HTML" also updates the
            // spinner.
            if (newFile.createNewFile()) {
                fragment.refreshList()
                if (newFile.name.lowercase().endsWith(".html") ||
                    newFile.name.lowercase().endsWith(".htm")) {
                    fragment.updateEditorSpinner()
                }
            }
        } catch (e: Exception) {
            // A file that cannot be created is skipped and the failure is logged
            Log.e("ProjectFilesFragment", "Failed to create file: ${newFile.absolutePath}", e)
        }
    }

    /* left out (see the supertype list):
    /**
     * Gathers up to loadBatchSize events. It loads the query's own priority first, then tops up
     * from the other priorities in enum order. For example, with a batch size of 100 and 70 events
     * at the requested priority, the next priority is asked for 30, and the loop stops once 100
     * are collected.
     */
    override fun apply(value: Any?): Any {
        val store = target as EventStore
        val query = payload as EventContext
        val db = value as SQLiteDatabase
        val targetSize = store.config.loadBatchSize

        val result: MutableList<PersistedEvent> = ArrayList()
        val firstPart = store.loadEvents(db, query, targetSize)
        result.addAll(firstPart)

        for (priority in EventPriority.values()) {
            if (priority == query.priority) continue

            val remaining = targetSize - result.size
            if (remaining <= 0) break

            val newQuery = EventContext.builder()
            newQuery.setBackendName(query.backendName)
            if (priority == null) {
                throw NullPointerException("Null priority")
            }
            newQuery.priority = priority
            newQuery.extras = query.extras

            result.addAll(store.loadEvents(db, newQuery.build(), remaining))
        }

        val idToMetadata = HashMap<Long, MutableSet<Metadata>>()
        // Joins event ids with commas and no trailing comma. Ids 3, 7 and 9 give "event_id IN
        // (3,7,9)".
        val queryBuilder = StringBuilder("event_id IN (")

        for (i in result.indices) {
            queryBuilder.append((result[i] as PersistedEvent).id)
            if (i < result.size - 1) {
                queryBuilder.append(',')
            }
        }
        queryBuilder.append(')')

        val metadataCursor: Cursor = db.query(
            "event_metadata", arrayOf("event_id", "name", "value"),
            queryBuilder.toString(), null, null, null, null
        )

        try {
            while (metadataCursor.moveToNext()) {
                val eventId = metadataCursor.getLong(0)

                // Metadata rows are grouped into one set per event id. A set is created the first
                // time an id appears.
                var metadataSet = idToMetadata[eventId]
                if (metadataSet == null) {
                    metadataSet = HashSet()
                    idToMetadata[eventId] = metadataSet
                }
                metadataSet.add(Metadata(metadataCursor.getString(1), metadataCursor.getString(2)))
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            metadataCursor.close()
        }

        val iterator = result.listIterator()
        while (iterator.hasNext()) {
            val existingResult = iterator.next() as PersistedEvent
            val eventId = existingResult.id

            // Events with no metadata rows keep their original object untouched.
            if (!idToMetadata.containsKey(eventId)) continue

            val newEventBuilder = existingResult.event.toBuilder()
            val metadata = idToMetadata[eventId]!!

            for (metadataItem in metadata) {
                newEventBuilder.addMetadata(metadataItem.key, metadataItem.value)
            }

            val eventContext = existingResult.transportContext
            val newEvent = newEventBuilder.build()
            // Replacing through the list iterator keeps each event at its original position in the
            // result.
            iterator.set(PersistedEvent(eventId, eventContext, newEvent))
        }
        return result
    }
    */

    override fun onValueSelected(selectedLanguage: String) {
        val dialog = target as AlertDialog
        val currentLanguage = payload as String
        dialog.dismiss()

        if (selectedLanguage != currentLanguage) {
            // The legacy Hebrew code "iw" is mapped to "he" before locale tags are built. Picking
            // the current language only dismisses the dialog.
            val languageCode = if ("iw" == selectedLanguage) "he" else selectedLanguage
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(languageCode))
        }
    }

    /* left out (see the supertype list):
    override fun onFinished(success: Boolean) {
        val dialog = target as AlertDialog2
        val button = payload as MaterialButton

        if (success) {
            dialog.dismiss()
        } else {
            // On failure the dialog stays open, and the button is re-enabled for another try only
            // while it is still attached to a window.
            if (button.isAttachedToWindow) {
                button.isEnabled = true
            }
        }
    }
    */

    /* left out (see the supertype list):
    override fun onCancel() {
        val animator = target as Animator
        val operation = payload as FragmentOperation
        // end() jumps the animator to its final state. The log line is written only when verbose
        // logging (level 2) is enabled.
        animator.end()
        if (FragmentHost.isLoggable(2)) {
            Log.v("FragmentManager", "Animator from operation $operation has been canceled.")
        }
    }
    */

    override fun onAcknowledgePurchaseResponse(result: BillingResult) {
        val manager = target as BillingManager
        val sku = payload as String

        // A response code of 0 counts as success. Any other code removes the sku from the
        // acknowledged token set.
        if (result.responseCode == 0) {
            Log.d("BillingManager", "Purchase acknowledged successfully")
        } else {
            Log.e("BillingManager", "Failed to acknowledge purchase: ${result.debugMessage}")
            @Suppress("UNCHECKED_CAST")
            (manager.pendingTokens.owner as ConcurrentHashMap.KeySetView<String, *>).remove(sku)
        }
    }

    /* left out (see the supertype list):
    override fun onEvent(event: Event) {
        val doc = payload as DiagnosticSource
        EditorDiagnosticTooltipWindow.g(target as EditorDiagnosticTooltipWindow, doc, event as HoverEvent)
    }
    */
}
