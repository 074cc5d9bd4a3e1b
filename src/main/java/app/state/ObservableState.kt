package app.state

import app.flow.AbstractStateFlow
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/**
 * Holds a single value. A null value is stored as [AbstractStateFlow.NULL].
 *
 * Writes run under the object's monitor and advance [version]. An odd version means a write is
 * still being completed. A write that finds an odd version advances it by two and leaves the rest
 * to the write already in progress.
 */
class ObservableState(initialValue: Any?) :
    AbstractStateFlow(),
    StateSource<Any?> {

    @JvmField
    var version = 0

    @Volatile
    private var _state: Any? = initialValue ?: AbstractStateFlow.NULL

    override var value: Any?
        get() {
            // The null sentinel is mapped back here, so callers get null and never
            // [AbstractStateFlow.NULL] itself.
            val state = STATE_UPDATER.get(this)
            return if (state === AbstractStateFlow.NULL) null else state
        }
        set(value) = updateState(value ?: AbstractStateFlow.NULL)

    private fun updateState(newState: Any) {
        var curSequence: Int
        synchronized(this) {
            // A value equal by equals returns without touching version, so it does not count as a
            // write.
            if (STATE_UPDATER.get(this) == newState) return
            STATE_UPDATER.set(this, newState)
            curSequence = version
            if (curSequence and 1 != 0) { // odd sequence means another write is still completing
                curSequence += 2
                version = curSequence
                return
            }
            curSequence++
            version = curSequence
        }
        // Example: this write moves version 0 to 1; a concurrent write sees 1 and makes it 3; this
        // loop sees 3, adopts it, finds it unchanged next pass and ends at 4, even again.
        while (true) {
            synchronized(this) {
                val seq = version
                if (seq == curSequence) { // no write came in meanwhile
                    curSequence++
                    version = curSequence
                    return
                }
                curSequence = seq
            }
        }
    }

    companion object {
        // Accesses the _state field by name
        @JvmField
        val STATE_UPDATER: AtomicReferenceFieldUpdater<ObservableState, Any> =
            AtomicReferenceFieldUpdater.newUpdater(ObservableState::class.java, Any::class.java, "_state")
    }

}
