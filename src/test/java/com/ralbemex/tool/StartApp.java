/*
 * Opens the launcher against a local server loaded from stubs/accounts.xml and waits for the card
 * list to show either its content or its no-data view. It then prints the tree's texts and renders
 * the decor view to a bitmap. Stopping the server in finally frees the port even when the wait or
 * the drawing fails.
 */
package com.ralbemex.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbemex.stub.CreditServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (mvn test -Pstart), not a test: starts the stand-in server on 8765, boots the
 * launcher, prints the texts of the visible views and writes the screen to start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        CreditServer server = new CreditServer(new File("stubs/accounts.xml"));
        server.start(8765);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            final View root = main.getWindow().getDecorView();
            // The null check covers the moment before the list layout exists. Accepting either
            // visible view lets an account without cards end the wait too.
            AppTestSupport.waitFor(() -> main.findViewById(com.ralbemex.chedai.R.id.opencardlist_nodata) != null
                    && (main.findViewById(com.ralbemex.chedai.R.id.content).getVisibility() == View.VISIBLE
                    || main.findViewById(com.ralbemex.chedai.R.id.opencardlist_nodata).getVisibility() == View.VISIBLE));
            printTexts(root);
            // createBitmap throws if the decor view still reports a width or height of 0, so
            // setup() must have laid it out.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            FileOutputStream out = new FileOutputStream("start.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("screen written to start.png");
        } finally {
            server.stop();
        }
    }

    /**
     * A hidden view (INVISIBLE or GONE) returns before its children, so no text inside a hidden
     * group is printed; empty TextViews are skipped.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
