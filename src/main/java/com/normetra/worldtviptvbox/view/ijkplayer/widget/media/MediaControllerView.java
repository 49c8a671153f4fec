/*
 * Adds no behaviour to MediaController. The flag is passed on unchanged and sets whether
 * fast-forward and rewind buttons are shown.
 */
package com.normetra.worldtviptvbox.view.ijkplayer.widget.media;

import android.content.Context;
import android.widget.MediaController;

public class MediaControllerView extends MediaController {
    public MediaControllerView(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }
}
