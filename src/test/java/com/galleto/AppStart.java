package com.galleto;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): does the host's part, no more. It launches MainActivity against the
 * backend stand-in, answers the first-start dialogs as a user would, waits for the tips, prints
 * what the screen shows and writes a picture of the window to target/screen.png.
 * Run by name only: mvn -B -ntp test -Dtest=AppStart -Dtest.redirect=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestSupport {

    @Test
    public void start() throws Exception {
        launchToTips();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("== " + activity.getString(R.string.app_name) + " — screen: " + toolbar.getTitle());
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            System.out.println("-- open dialog: " + (message == null ? "" : message.getText()));
        }
        ListAdapter rows = tipsList().getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItem(i);
            if (row instanceof String) {
                System.out.println("[" + row + "]");
            } else {
                View view = rows.getView(i, null, tipsList());
                TextView match = view.findViewById(R.id.match_data_main);
                TextView time = view.findViewById(R.id.time_data_main);
                View watch = view.findViewById(R.id.btn_watchVideo);
                System.out.println("  " + match.getText() + " | " + time.getText()
                        + (watch.getVisibility() == View.VISIBLE ? " | LOCKED (watch video)" : ""));
            }
        }
        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("-- window picture: " + file.getAbsolutePath());
        backend.stop();
        backend = null;
    }
}
