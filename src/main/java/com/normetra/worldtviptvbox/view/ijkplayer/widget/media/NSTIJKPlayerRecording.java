/*
 * Adds nothing to NSTIJKPlayerVOD; its layout-inflation constructor only passes the context and
 * attributes on.
 */
package com.normetra.worldtviptvbox.view.ijkplayer.widget.media;

import android.content.Context;
import android.util.AttributeSet;

public class NSTIJKPlayerRecording extends NSTIJKPlayerVOD {
    public NSTIJKPlayerRecording(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
