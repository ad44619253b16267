package com.zalladex.grammarlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.net.AbstractRestClientOKHttp;
import com.zalladex.grammarlib.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The program's start, run on its own (its name is not a test name, so only an explicit
 * -Dtest=StartProgram runs it): starts the app's process as Android would, opens the launcher
 * activity of the manifest under Robolectric against the stand-in server, saves the screen to
 * target/screen.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartProgram {

    @Test
    public void start() throws Exception {
        AppProcess.start();
        // Port 0 lets the system pick a free port, so this run does not clash with another server.
        StubServer server = StubServer.start(0);
        try {
            // Written before the activity starts, so its first calls already go to the StubServer.
            PrefManager.getInstance().getReader().edit()
                    .putString(AbstractRestClientOKHttp.KEY_SERVER_BASE_URL, server.getBaseUrl()).commit();
            Context context = RuntimeEnvironment.getApplication();
            // Null when the manifest has no launcher activity, and the next line then fails.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // asSubclass throws ClassCastException when the launcher named in the manifest is not
            // an Activity.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // the start-up work runs on background threads and posts back to the screen
            for (int i = 0; i < 20; i++) {
                // 20 rounds of 100 ms looper time and 50 ms real sleep: 2 s of looper time, 1 s of
                // real time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }

            View screen = activity.getWindow().getDecorView();
            // The decor view has a size only once setup() laid it out; a zero width or height
            // makes createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            // Creates target/ when missing; the path is relative to the working directory.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println(launcher.getSimpleName() + " started; screen saved to " + png.getAbsolutePath());
            System.out.println("Texts shown:");
            printTexts(screen);
        } finally {
            // The server stops even when the screen fails to start or draw.
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // views outside the window (like a hidden bottom drawer) are not shown
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are skipped; children are visited depth-first in layout order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
