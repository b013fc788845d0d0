/*
 * Starts the main menu once and records what it shows. printTexts walks the decor view tree and
 * prints each visible, non-empty text. The tree is then measured, laid out and drawn at a fixed
 * 1080x1920 size into a bitmap, which is written as a PNG.
 */
package com.zenlelio.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, the host's part only: launches the launcher MainMenu under Robolectric, answers the
 * first-run dialogs with the full install, starts it again, prints the window title and the texts
 * on screen, and saves a picture of the screen as target/start-mainmenu.png.
 * Run: mvn -B test -Dtest=StartMainMenu
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMainMenu {

    @Test
    public void start() throws Exception {
        // installAndStart hands back the activity controller of the menu after the first-run
        // dialogs; get() gives the MainMenu itself.
        MainMenu menu = FirstRun.installAndStart().get();
        System.out.println("Title: " + menu.getTitle());
        View root = menu.getWindow().getDecorView();
        printTexts(root);
        // The tree must be measured, then laid out, then drawn. The EXACTLY specs force the
        // bitmap's size, so the drawing fills the whole picture.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bmp = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File png = new File("target/start-mainmenu.png");
        // FileOutputStream fails when target/ does not exist relative to the working directory.
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }

    private static void printTexts(View v) {
        // The check comes before the recursion, so a hidden parent also hides every child below
        // it.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
