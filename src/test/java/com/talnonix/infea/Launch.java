package com.talnonix.infea;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start (see README): launches MainActivity and prints each tab's title and URL. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (TabPage page : main.pages)
            System.out.println("tab " + page.tab.getText() + ": " + shadowOf(page.web).getLastLoadedUrl());
    }
}
