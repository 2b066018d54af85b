package com.skplanet.renvadex.global;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.ClassRule;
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

import standin.ShopServerRule;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric plays the host. It creates the Application that the manifest names, launches
 * one activity (Intro, or -Dstart.activity=CLASS with -Dstart.extras=key=value,key2=value2), lets the
 * main looper run for -Dstart.seconds (default 5) and writes a PNG of the window to
 * target/start-SIMPLENAME.png (the build directory). Not a test: run it with mvn test -Dtest=Start.
 * The shop stand-in (standin.ShopServer) runs around it, so the app's *.example URLs reach it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    /** Started before the Application is created, stopped after the PNG is written. */
    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.activity", "com.skplanet.renvadex.global.intro.Intro");
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        String extras = System.getProperty("start.extras", "");
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        long seconds = Long.parseLong(System.getProperty("start.seconds", "5"));
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("start.out",
                System.getProperty("build.dir", "target") + "/start-" + type.getSimpleName() + ".png"));
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("start: " + name + " drawn to " + out.getAbsolutePath());
    }
}
