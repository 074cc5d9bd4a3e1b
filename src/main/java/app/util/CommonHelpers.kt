package app.util

/* left out: the types of the R8 outlines createFromString, newClassMap, newDefaultOutput,
   putIndexedEntry and putNamedEntry (library internals nothing in the app calls)
import app.parser.StringParser
import app.registry.TypeHandler
*/
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Hashtable
import kotlin.jvm.internal.Intrinsics
/* left out (see above)
import org.apache.commons.io.output.f_2
*/

object CommonHelpers {
    /**
     * Codes outside 1..21 return the text "null", not a null reference.
     */
    fun tokenTypeName(type: Int): String = when (type) {
        1 -> "Alias"
        2 -> "Anchor"
        3 -> "BlockEnd"
        4 -> "BlockEntry"
        5 -> "BlockMappingStart"
        6 -> "BlockSequenceStart"
        7 -> "Directive"
        8 -> "DocumentEnd"
        9 -> "DocumentStart"
        10 -> "FlowEntry"
        11 -> "FlowMappingEnd"
        12 -> "FlowMappingStart"
        13 -> "FlowSequenceEnd"
        14 -> "FlowSequenceStart"
        15 -> "Key"
        16 -> "Scalar"
        17 -> "StreamEnd"
        18 -> "StreamStart"
        19 -> "Tag"
        20 -> "Comment"
        21 -> "Value"
        else -> "null"
    }

    // Resolves a file type name to its 1-based position, failing like Enum.valueOf.
    @JvmStatic
    fun fileTypeOrdinal(name: String?): Int {
        if (name == null) throw NullPointerException("Name is null")
        // Matching is case-sensitive, so "html" throws IllegalArgumentException.
        return when (name) {
            "HTML" -> 1
            "MHTML" -> 2
            "EML" -> 3
            "CSS" -> 4
            "JS" -> 5
            "JSON" -> 6
            "XML" -> 7
            "MARKDOWN" -> 8
            "SVG" -> 9
            "CSV" -> 10
            "YAML" -> 11
            "PLAIN_TEXT" -> 12
            "IMAGE" -> 13
            "PDF" -> 14
            "WORD" -> 15
            "UNKNOWN" -> 16
            else -> throw IllegalArgumentException("No enum constant com.ixsator.htmlviewer.FileTypeHelper.FileType.$name")
        }
    }

    /**
     * Only codes 1..5 are mapped; any other code throws NullPointerException.
     */
    @JvmStatic
    fun getTitleResId(type: Int): Int = when (type) {
        1 -> 2132017482
        2 -> 2132017484
        3 -> 2132017485
        4 -> 2132017486
        5 -> 2132017481
        else -> throw java.lang.NullPointerException()
    }

    fun sumOfFour(a: Int, b: Int, c: Int, d: Int) = a + b + c + d

    /**
     * Int arithmetic wraps on overflow. For h1 = 1, h2 = 31 and key "a" (hashCode 97) the result
     * is 31 * 98 = 3038.
     */
    fun hashCombine(h1: Int, h2: Int, key: String) =
        h2 * (h1 + key.hashCode())

    /* left out (see the imports)
    fun createFromString(value: String) = StringParser(value).parse()
    */

    fun newClassCastException(obj: Any): ClassCastException {
        obj.javaClass
        return ClassCastException()
    }

    /**
     * Index counts back from the end: 1 gives the last element, and 0 throws
     * IndexOutOfBoundsException. For size 5 and index 2 this reads element 3.
     */
    @JvmStatic
    fun getFromEnd(index: Int, list: ArrayList<*>) = list[list.size - index]

    fun concatWithInt(index: Int, prefix: String) = StringBuilder(prefix).append(index).toString()

    @JvmStatic
    fun concat2(left: String, right: String) = left + right

    @JvmStatic
    fun concatThree(left: String, middle: String, right: String) = left + middle + right

    fun concatFive(a: String, b: String, c: String, d: String, e: String) = StringBuilder(a).append(b).append(c).append(d).append(e).toString()

    /**
     * Appends to the caller's builder in place, so the returned string also holds whatever sb
     * already contained.
     */
    fun appendLongAndString(sb: StringBuilder, number: Long, suffix: String): String {
        sb.append(number)
        sb.append(suffix)
        return sb.toString()
    }

    fun buildStringWithInt(value: Int, prefix: String, suffix: String) = StringBuilder(prefix).append(value).append(suffix)

    fun buildStringWithLong(value: Long, prefix: String, suffix: String) = StringBuilder(prefix).append(value).append(suffix)

    fun buildStringFive(a: String, b: String, c: String, d: String, e: String) = StringBuilder(a).append(b).append(c).append(d).append(e)

    /* left out (see the imports)
    fun newClassMap(key: Class<*>, value: TypeHandler) = HashMap<Class<*>, TypeHandler>().apply {
        put(key, value)
    }
    */

    /**
     * Copying first means later changes to source do not show through the read-only view.
     */
    fun <K, V> unmodifiableCopy(source: HashMap<K, V>): Map<K, V> = Collections.unmodifiableMap(HashMap(source))

    /* left out (see the imports)
    fun newDefaultOutput() = f_2().c()
    */

    /**
     * A zero value is treated as null and throws NullPointerException; any other value passes.
     */
    fun checkNotNullParam(value: Int) {
        if (value == 0) Intrinsics.throwJavaNpe()
    }

    /* left out (see the imports)
    fun putIndexedEntry(index: Int, first: Int, value: StringParser, map: HashMap<Int, IndexedEntry>, key: Int) {
        map[key] = IndexedEntry(index, first, value)
    }
    */

    /**
     * Zero throws with the given parameter name in the message; nonzero values pass.
     */
    fun checkNotNullMessage(value: Int, message: String) {
        if (value == 0) Intrinsics.checkNotNullParameter(null, message)
    }

    /* left out (see the imports)
    fun putNamedEntry(index: Int, value: String, map: HashMap<String, NamedEntry>, key: String) {
        map[key] = NamedEntry(index, value)
    }
    */

    /**
     * If both keys are equal, the second value replaces the first.
     */
    fun putTwoEntries(first: Int, map: HashMap<String, Int>, firstKey: String, second: Int, secondKey: String) {
        map[firstKey] = first
        map[secondKey] = second
    }

    fun putIntKey(key: Int, map: Hashtable<Int, String>, value: String) {
        map[key] = value
    }

    @JvmStatic
    fun appendThree(sb: StringBuilder, a: String, b: String, c: String) {
        sb.append(a)
        sb.append(b)
        sb.append(c)
    }

    /**
     * This is the inverse of fileTypeOrdinal. Codes outside 1..16 throw NullPointerException.
     */
    @JvmStatic
    fun getFileTypeName(type: Int): String = when (type) {
        1 -> "HTML"
        2 -> "MHTML"
        3 -> "EML"
        4 -> "CSS"
        5 -> "JS"
        6 -> "JSON"
        7 -> "XML"
        8 -> "MARKDOWN"
        9 -> "SVG"
        10 -> "CSV"
        11 -> "YAML"
        12 -> "PLAIN_TEXT"
        13 -> "IMAGE"
        14 -> "PDF"
        15 -> "WORD"
        16 -> "UNKNOWN"
        else -> throw NullPointerException()
    }

    /**
     * Codes outside 1..10 return the text "null".
     */
    fun getEventName(type: Int): String = when (type) {
        1 -> "URL_SUCCESSFULLY_LOADED"
        2 -> "FILE_SUCCESSFULLY_LOADED"
        3 -> "PROJECT_CREATED"
        4 -> "NEW_FILE_CREATED"
        5 -> "QR_SCANNED_SUCCESSFULLY"
        6 -> "ONBOARDING_COMPLETED"
        7 -> "FILE_SHARED"
        8 -> "CONTENT_VIEWED"
        9 -> "CONTENT_SHARED"
        10 -> "FILE_SAVED"
        else -> "null"
    }
}
