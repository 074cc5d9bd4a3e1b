package com.ixsator.htmlviewer;

import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

/**
 * Robolectric's legacy Paint with the one text measure it leaves out: the offset that a run of text
 * reaches at a given advance (Paint.getOffsetForAdvance, native, else always 0). It measures as
 * ShadowPaint measures runs, one pixel per char. sora-editor's word-wrap layout breaks lines with it,
 * and without it loops back to offset 0 and fails on any edit of wrapped text.
 */
@Implements(Paint.class)
public class ShadowTextRunPaint extends ShadowPaint {
    @Implementation
    protected static int nGetOffsetForAdvance(long paintPtr, char[] text, int start, int end, int contextStart,
            int contextEnd, boolean isRtl, float advance) {
        return Math.max(start, Math.min(end, start + (int) advance));
    }
}
