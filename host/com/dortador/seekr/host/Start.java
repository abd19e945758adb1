/*
 * Starts the API server from the test stubs and stores its address in both URL preferences. It
 * then builds ActivityLogin through its start-up, drains the main looper, renders the window's
 * decor view and walks its view tree. The server is stopped in finally, whether or not rendering
 * and writing succeed.
 */
package com.dortador.seekr.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortador.seekr.activities.ActivityLogin;
import com.dortador.seekr.managers.SessionManager;
import com.dortador.seekr.stubs.SeekrApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * The host's part of starting the app, since Robolectric has no launcher of its own: starts the
 * stand-in API server, points SYSTEM_URL and the sign-in setting (DEV_URL) at it, starts
 * ActivityLogin as the launcher does, and writes the screen to target/start/screen.png and the
 * texts it shows to target/start/screen.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        SeekrApiServer server = SeekrApiServer.start(0, SeekrApiServer.CATALOGUE);
        try {
            // commit() writes synchronously, unlike apply(), so both values are stored before the
            // activity is built.
            RuntimeEnvironment.getApplication().getSharedPreferences(SessionManager.PREF_KEY, Context.MODE_PRIVATE).edit()
                    .putString(SessionManager.SESSION_SYSTEM_URL, server.url())
                    .putString(SessionManager.SESSION_DEV_URL, server.url())
                    .commit();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(RuntimeEnvironment.getApplication(), ActivityLogin.class.getName());
            // setup() takes the activity through create, start, resume and becoming visible, so
            // the decor view has been laid out before it is drawn below.
            ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, launcher).setup().get();
            // Runs the tasks posted during start-up, so their effects are on screen when it is
            // captured.
            shadowOf(Looper.getMainLooper()).idle();

            File out = new File("target/start");
            out.mkdirs();
            View screen = login.getWindow().getDecorView();
            // createBitmap rejects a width or height of 0, so a window that was never laid out
            // throws here, and the finally block still stops the server.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream png = new FileOutputStream(new File(out, "screen.png"))) {
                // PNG is lossless, so the quality argument of 100 changes nothing.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            try (PrintWriter texts = new PrintWriter(new File(out, "screen.txt"), "UTF-8")) {
                writeTexts(screen, texts);
            }
            System.out.println("Started " + login.getLocalClassName() + " against " + server.url()
                    + "; screen in " + out.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth-first, parents before children. A view that is not VISIBLE is skipped
     * with its whole subtree. Each visible TextView with non-empty text, buttons included, prints
     * one entry. For example, a visible layout holding "A" next to a GONE group holding "B" writes
     * only "A".
     */
    private static void writeTexts(View view, PrintWriter texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                writeTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
