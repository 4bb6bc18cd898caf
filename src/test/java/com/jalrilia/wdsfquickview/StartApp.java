package com.jalrilia.wdsfquickview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

/**
 * Starts the app in its host as the launcher would: `mvn test -Dtest=StartApp`, optionally with
 * -Dwdsf.nav=<drawer item id name, e.g. nav_favorites>. Writes target/screen.png and prints the
 * texts on screen. It is not a test (its name keeps it out of a plain `mvn test`).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost.setUp();
        MainActivity activity = AppHost.launch().get();
        String nav = System.getProperty("wdsf.nav");
        if (nav != null && !nav.isEmpty())
            AppHost.tapDrawerItem(activity, R.id.class.getField(nav).getInt(null));
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        for (String text : AppHost.texts(screen)) System.out.println("SCREEN: " + text);
    }
}
