package com.imocarwash.belux;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command, not a test (it asserts nothing and surefire's default run skips it):
 * boots the app as a phone would (the Application of the manifest, then the launcher activity and
 * the activities it starts), prints the visible texts of the screen it reaches and saves that
 * screen as start-screen.png in the build directory.
 *
 * mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver driver = AppDriver.start();
        driver.awaitImages();
        View screen = driver.root();
        System.out.println("Screen: " + driver.activity.getClass().getName());
        for (String text : driver.texts()) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("build.dir", "target"), "start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
