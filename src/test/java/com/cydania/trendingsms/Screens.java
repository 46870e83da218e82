/*
 * Helpers the tests share to reach each screen as a user would. home builds the launcher activity
 * and runs the main looper until it is idle. fromHome clicks a card, and next builds whichever
 * activity was started after checking its class. The other helpers read chooser intents, pager
 * pages and the app's jokes database file in its files folder.
 */
package com.cydania.trendingsms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Starts the app's screens as the app itself joins them, from the launcher activity on. */
final class Screens {

    static MainActivity home() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs posted start-up work, so the tests can expect the sync to be over once home
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The activity that {@code from} started last, checked to be of {@code type}, started. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity takes the intent off the queue, so each start can be taken once;
        // if nothing was started, the null intent fails the test here.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the recorded intent, so it gets the intent's extras.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T fromHome(int cardId, Class<T> type) {
        MainActivity home = home();
        home.findViewById(cardId).performClick();
        return next(home, type);
    }

    /** The Intent inside the chooser that {@code activity} started last. */
    static Intent chosen(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The menu's share app, rate and more apps items of {@code activity}. */
    static void checkShareRateAndMoreApps(Activity activity, int shareMessage) {
        String pkg = activity.getPackageName();
        shadowOf(activity).clickMenuItem(R.id.share);
        // The expected share text is the message string with the package name appended directly
        // after it.
        assertEquals(activity.getString(shareMessage) + pkg, chosen(activity).getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.rate);
        assertEquals("market://details?id=" + pkg, shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.more);
        assertEquals("market://search?q=pub:AcmeApps&hl=en", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** A page of the pager, built by its adapter. */
    static View page(ViewPager pager, int position) {
        // instantiateItem on a spare FrameLayout builds a page outside the pager, so any position
        // can be read without scrolling to it.
        return (View) pager.getAdapter().instantiateItem(new FrameLayout(pager.getContext()), position);
    }

    static String pageText(ViewPager pager, int position) {
        return ((TextView) page(pager, position).findViewById(R.id.txt_sms)).getText().toString();
    }

    static DatabaseHelper database(Activity activity) {
        // Each call opens a new connection on the file, so a test sees whatever the app has
        // written to it.
        return new DatabaseHelper(activity.getFilesDir().getPath() + "/jokesms.sqlite");
    }

    static List<String> texts(Cursor cursor) {
        List<String> texts = new ArrayList<>();
        // The cursor is read from its current spot to the end and then closed, so callers pass a
        // fresh cursor and must not use it afterwards.
        while (cursor.moveToNext()) {
            texts.add(cursor.getString(cursor.getColumnIndex("sms")));
        }
        cursor.close();
        return texts;
    }
}
