/*
 * Runs the app from the splash screen to Home as a single JUnit method and prints the server's
 * base URL. It then prints each Home tab's row titles and renders the window into a PNG file. Tabs
 * are visited from last to first so the run ends on the first tab, which is the one drawn. titles
 * finds the current page's fragment by its "android:switcher:" tag, and firstText walks each row
 * depth-first for its first TextView.
 */
package com.dailymotion.games;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dailymotion.games.ui.activity.HomeActivity_;
import com.dailymotion.games.ui.activity.SplashScreenActivity_;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command (not a test: its name is left out of the plain test run). Starts the
 * app as Android does against the stand-in server, lets it reach Home, prints what Home's tabs show
 * and draws the screen to target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws IOException {
        System.out.println("Stand-in API server at " + server.getBaseUrl());
        SplashScreenActivity_ splash = launch(SplashScreenActivity_.class, new Intent());
        final HomeActivity_ home = follow(splash, HomeActivity_.class);
        final ViewPager pager = (ViewPager) home.findViewById(R.id.home_pager);
        // Counting down leaves item 0 current when the screen is drawn below.
        for (int tab = pager.getAdapter().getCount() - 1; tab >= 0; tab--) {
            pager.setCurrentItem(tab);
            idle();
            // Waits until the page shows at least one row with text, so a page still loading is
            // not printed empty.
            waitFor("Home tab " + tab, () -> titles(home, pager).size() > 0);
            System.out.println(pager.getAdapter().getPageTitle(tab) + ": " + titles(home, pager));
        }
        View screen = home.getWindow().getDecorView();
        // The bitmap matches the decor view's size; NATIVE graphics mode makes drawing into it
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        try (OutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home drawn to target/home.png");
    }

    /** The first text of each row the current tab's list shows. */
    private static List<String> titles(HomeActivity_ home, ViewPager pager) {
        List<String> titles = new ArrayList<>();
        Fragment page = home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        RecyclerView list = (RecyclerView) page.getView();
        // Only attached children are read, so these are the rows on screen, not the whole adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = firstText(list.getChildAt(i));
            if (text != null) {
                titles.add(text.getText().toString());
            }
        }
        return titles;
    }

    /**
     * Searches depth-first in child order: a TextView returns itself, a ViewGroup returns its
     * first descendant TextView, and anything else returns null.
     */
    private static TextView firstText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
