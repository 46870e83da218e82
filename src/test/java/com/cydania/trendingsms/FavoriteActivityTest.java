/*
 * Robolectric tests of the favourites screen, opened from the home screen's card_rate card. The
 * first test starts with no favourites, bookmarks one joke from the jokes screen, and checks that
 * the favourites pager then holds just that joke. The second test marks rows straight in the
 * database file and drives the screen's actions on the second favourite. Every step uses Screens
 * to start new activities from a new home screen.
 */
package com.cydania.trendingsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    @Test
    public void favouritesShowOnlyBookmarkedJokesOrTheNoRecordText() {
        // The bundled database has no favourites, so the no-record text must show and the message
        // view must be gone.
        FavoriteActivity none = Screens.fromHome(R.id.card_rate, FavoriteActivity.class);
        assertEquals(View.VISIBLE, none.findViewById(R.id.txt_no_record).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.rl_message_view).getVisibility());

        MessageActivity jokes = Screens.fromHome(R.id.card_jocks, MessageActivity.class);
        ViewPager jokesPager = jokes.findViewById(R.id.view_pager);
        String joke = Screens.pageText(jokesPager, 3);
        // Page 3 is the fourth joke. Bookmarking it writes to the database file that the new
        // favourites screen below reads.
        Screens.page(jokesPager, 3).findViewById(R.id.float_favorite).performClick();

        FavoriteActivity favourites = Screens.fromHome(R.id.card_rate, FavoriteActivity.class);
        ViewPager pager = favourites.findViewById(R.id.view_pager);
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.rl_message_view).getVisibility());
        assertEquals(View.GONE, favourites.findViewById(R.id.txt_no_record).getVisibility());
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(joke, Screens.pageText(pager, 0));
    }

    @Test
    public void favouriteIsCopiedSharedOpenedAsImageAndUnbookmarked() {
        MainActivity home = Screens.home();
        // Ids 2 and 4 become favourites. The test expects them as pages 0 and 1, which the
        // unbookmark of page 1 below confirms by clearing id 4.
        Screens.database(home).setFavorite(2, true);
        Screens.database(home).setFavorite(4, true);
        FavoriteActivity screen = Screens.fromHome(R.id.card_rate, FavoriteActivity.class);
        ViewPager pager = screen.findViewById(R.id.view_pager);
        // Two next presses from page 0 stop at page 1, the last of the two favourites.
        screen.nextAction(null);
        screen.nextAction(null);
        assertEquals(1, pager.getCurrentItem());
        String joke = Screens.pageText(pager, 1);

        screen.copyAction(null);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(joke, clipboard.getText().toString());
        screen.shareAction(null);
        assertEquals(joke, Screens.chosen(screen).getStringExtra(Intent.EXTRA_TEXT));
        screen.whatsappAction(null);
        // The test device has no com.whatsapp package, so only the warning toast appears.
        assertEquals("WhatsApp is not installed on your Device.", ShadowToast.getTextOfLatestToast());
        screen.twitterAction(null);
        assertEquals(joke, Screens.next(screen, ImageShareActivity.class).getIntent().getStringExtra("message"));

        // Unbookmarking page 1 clears id 4 and leaves id 2, so one favourite remains.
        Screens.page(pager, 1).findViewById(R.id.float_favorite).performClick();
        assertFalse(Screens.database(screen).isFavorite(4));
        assertEquals(1, Screens.database(screen).getMessages().getCount());
    }
}
