package com.normetra.worldtviptvbox.view.ijkplayer.activities;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;
import com.normetra.worldtviptvbox.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import android.graphics.*;
import android.view.View;
import java.io.FileOutputStream;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchArchiveTest {
    @Test
    public void start() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NSTIJKPlayerArchiveActivity.class).putExtra("VIDEO_TITLE", "News").putExtra("OPENED_STREAM_ID", 3).putExtra("STREAM_START_TIME", "2024-01-01:10-00").putExtra("STREAM_STOP_TIME", "60");
        ActivityController<NSTIJKPlayerArchiveActivity> c = Robolectric.buildActivity(NSTIJKPlayerArchiveActivity.class, i).setup();
        shadowOf(Looper.getMainLooper()).idle();
        NSTIJKPlayerArchiveActivity a = c.get();
        System.out.println("title=" + ((TextView) a.findViewById(R.id.app_video_title)).getText());
        android.support.v7.widget.Toolbar tb = a.findViewById(R.id.toolbar);
        Menu m = tb.getMenu();
        System.out.println("menu size=" + m.size() + " item1 sub=" + m.getItem(1).getSubMenu().size());
        a.findViewById(R.id.btn_list).performClick();
        a.findViewById(R.id.exo_subtitle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/archive.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        c.pause().stop().destroy();
    }
}
