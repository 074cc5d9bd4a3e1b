/*
 * Wraps an input method connection so committed rich content becomes a ClipData holding the
 * content URI, which is passed with the link URI and the editor's AppCompatEditText to L_2.h. When
 * flag bit 1 is set, read permission is requested first and the content info is added to the
 * extras bundle. A null result from L_2.h ends the call with true. Otherwise, or when the
 * permission request throws, the call goes to the wrapped connection.
 */
package R;

import P.L_2;
import P.c_2;
import P.d_2;

import U0.j_2;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.appcompat.widget.AppCompatEditText;

import f1.f_2;

public final class ContentCommitConnection extends InputConnectionWrapper {
    public final TaggedDispatcher editor;

    public ContentCommitConnection(InputConnection inputConnection, TaggedDispatcher editor) {
        // false fixes the wrapper's target, so setTarget cannot replace it later.
        super(inputConnection, false);
        this.editor = editor;
    }

    @Override // android.view.inputmethod.InputConnectionWrapper, android.view.inputmethod.InputConnection
    public final boolean commitContent(InputContentInfo contentInfo,
            int flags, Bundle bundle) {
        f_2 contentInfoCompat = contentInfo == null ? null : new f_2(14, new j_2(13, contentInfo));
        AppCompatEditText editText = (AppCompatEditText)editor.target;
        Bundle bundle2;
        if ((flags & 1) != 0) {
            try {
                ((InputContentInfo) ((j_2) contentInfoCompat.c).c).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat",
                        "Can't insert content from IME; requestPermission() failed", e);
                // The failure is logged, and the original arguments go to the wrapped connection
                // unchanged.
                return super.commitContent(contentInfo, flags, bundle);
            }
        }
        InputContentInfo contentInfo2 = (InputContentInfo) ((j_2) contentInfoCompat.c).c;
        if ((flags & 1) != 0) {
            // A copy is made so the caller's bundle is not modified when the content info is
            // added.
            bundle2 = bundle == null ? new Bundle() : new Bundle(bundle);
            bundle2.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO",
                    contentInfo2);
        } else {
            bundle2 = bundle;
        }
        InputContentInfo contentInfo3 = (InputContentInfo) ((j_2) contentInfoCompat.c).c;
        ClipData clipData = new ClipData(
                contentInfo3.getDescription(),
                new ClipData.Item(contentInfo3.getContentUri()));
        c_2 builder;
        // Both builders get the same clip and the value 2; only the builder class depends on SDK
        // level 31.
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new A2.j_2(clipData, 2);
        } else {
            d_2 compatBuilder = new d_2();
            builder = compatBuilder;
            compatBuilder.c = clipData;
            compatBuilder.n = 2;
        }
        builder.e(contentInfo3.getLinkUri());
        builder.setExtras(bundle2);
        if (L_2.h(editText, builder.build()) == null) {
            return true;
        }
        return super.commitContent(contentInfo, flags, bundle);
    }
}
