package com.dm.xiche;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dm.xiche.ui.maintab.HomeActivity;
import com.dm.xiche.ui.maintab.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import server.StubServer;

/**
 * The start command (see README), not a test: starts the launcher activity against the server
 * replacement, lets the home tab load, prints the texts it shows and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("xiche.port", 0));
        System.setProperty("xiche.api", server.base());
        System.out.println("server replacement at " + server.base());
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        Activity home = main.getLocalActivityManager().getActivity("首页");
        HomeActivity tab = (HomeActivity) home;
        AppTest.waitFor(() -> AppTest.texts(tab).stream().anyMatch(t -> t.startsWith("￥")));
        // let the clock run a few seconds so the images load and the banner settles
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        System.out.println("== home tab shows ==");
        for (String t : AppTest.texts(main)) {
            if (!t.trim().isEmpty()) {
                System.out.println(t);
            }
        }
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // image cross-fades start at their first draw: let them finish, then draw again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/home.png");
        server.stop();
    }
}
