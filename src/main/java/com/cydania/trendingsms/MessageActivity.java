/*
 * Pages through each row of the joke cursor, read from the shared SQLite copy, in a ViewPager with
 * one inflated page per row. The shown joke can be copied, shared, sent to WhatsApp, opened as an
 * image share or marked as a favorite. The adapter and every action share one cursor, so each
 * reader first moves it to the position it needs, usually viewPager.getCurrentItem(). Page changes
 * and copies feed a counter that shows a preloaded interstitial at a growing interval. Showing the
 * ad clears it, and dismissing it loads the next one.
 */
package com.cydania.trendingsms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class MessageActivity extends AppCompatActivity {

    /**
     * Opened in onCreate and closed in onDestroy, after the cursor.
     */
    DatabaseHelper database;
    Cursor cursor;
    InterstitialAd interstitialAd;
    AdView adView;
    /**
     * Mirrors the selected page. It is updated by onPageSelected and by the next and previous
     * buttons.
     */
    int currentPage;
    ViewPager viewPager;
    /**
     * The counter starts at 12 in onCreate. adInterval grows by one after each ad shown.
     */
    int adCounter;
    int adInterval = 15;

    private void openImageShare() {
        try {
            Intent intent = new Intent(this, ImageShareActivity.class);

            // The adapter moves the shared cursor when it builds neighbouring pages, so it must be
            // repositioned to the visible item before reading.
            cursor.moveToPosition(viewPager.getCurrentItem());

            // The current joke text goes to the image screen under the extra "message".
            intent.putExtra("message", cursor.getString(cursor.getColumnIndex("sms")));

            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From 12, the third call reaches 15 and shows an ad. The counter then resets to 0 and the
     * interval becomes 16, so the next ad comes after 16 more calls, then 17, and so on. If
     * interstitialAd is null at a hit, nothing resets, and the next hit is the following multiple,
     * for example 30.
     */
    public void maybeShowAd() {
        adCounter++;
        if (adCounter % adInterval == 0 && interstitialAd != null) {
            Log.e("TAG", adCounter + "");
            adCounter = 0;
            adInterval++;
            interstitialAd.show(this);
        }
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    @SuppressLint("Range")
    public void copyAction(View v) {

        try {
            // Copying counts toward the interstitial counter. The share actions do not.
            maybeShowAd();

            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

            cursor.moveToPosition(viewPager.getCurrentItem());
            clipboard.setText(cursor.getString(cursor.getColumnIndex("sms")));
            showToast(getString(R.string.msg_copied));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void nextAction(View v) {
        // Pre-increment followed by undo: with 10 rows and currentPage 9, the value becomes 10,
        // which fails the check, and drops back to 9 without moving. A successful move also fires
        // onPageSelected, which counts toward ads.
        if (++currentPage < cursor.getCount()) {
            viewPager.setCurrentItem(currentPage, true);
        } else {
            --currentPage;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_main);

        try {
            // Starting at 12 rather than 0 brings the first ad after three counted events instead
            // of fifteen.
            adCounter = 12;
            String outFileName = getApplicationContext().getFilesDir().getPath() + "/jokesms.sqlite";
            database = new DatabaseHelper(outFileName);
            cursor = database.getJokes();

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle("Latest Jokes");
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            viewPager = findViewById(R.id.view_pager);
            MessagePagerAdapter pagerAdapter = new MessagePagerAdapter(this);
            viewPager.setAdapter(pagerAdapter);
            // This runs before the page listener is added, so the initial selection is not counted
            // toward ads.
            viewPager.setCurrentItem(currentPage, true);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Swipes and button moves both arrive here, so each page change counts once.
                    currentPage = position;
                    maybeShowAd();
                }
            });

            //Mobile Ad
            adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });

            // The interstitial is preloaded at creation so that it can be ready by the first
            // counter hit.
            loadInterstitial();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cursor is closed before the helper that produced it.
        if (cursor != null) cursor.close();
        if (database != null) database.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back and returns true without consulting the superclass.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.share) {
            shareApp();
        } else if (item.getItemId() == R.id.rate) {
            rateApp(this);
        } else if (item.getItemId() == R.id.more) {
            openDeveloperPage();
        }

        return super.onOptionsItemSelected(item);
    }

    public void previousAction(View v) {
        // The index is clamped at the first page: from 0 it goes to -1 and back to 0, and
        // setCurrentItem is still called.
        if (--currentPage < 0) {
            currentPage = 0;
        }
        viewPager.setCurrentItem(currentPage, true);
    }

    public void rateApp(Activity activity) {
        String appPackageName = activity.getPackageName(); // getPackageName() from Context or Activity object
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (Exception anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @SuppressLint("Range")
    public void shareAction(View v) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");

            cursor.moveToPosition(viewPager.getCurrentItem());
            sharingIntent.putExtra(Intent.EXTRA_TEXT, cursor.getString(cursor.getColumnIndex("sms")));
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            // getPackageInfo throws when the package is not found, which leaves installed false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return installed;
    }

    public void twitterAction(View v) {
        openImageShare();
    }

    /**
     * Loading is asynchronous. The field is set only in onAdLoaded and cleared on failure. This
     * method is called only from onCreate and after an ad is dismissed.
     */
    protected void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // load the interstitial ad
        InterstitialAd.load(this, getResources().getString(R.string.interstitial_unit_id),
                adRequest, new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        super.onAdLoaded(ad);
                        interstitialAd = ad;
                        // Each newly loaded ad object needs its own callback, so it is attached
                        // here on every load.
                        setInterstitialCallback();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        interstitialAd = null;
                    }
                });
    }

    void openDeveloperPage() {

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:AcmeApps&hl=en")));
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=AcmeApps&hl=en")));
        }
    }

    protected void setInterstitialCallback() {

        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();

                // Clearing the field makes maybeShowAd skip showing until loadInterstitial,
                // started from onAdDismissedFullScreenContent(), stores a new ad.
                interstitialAd = null;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                // Dismissal starts the next load, which refills interstitialAd for later counter
                // hits.
                loadInterstitial();
            }

        });
    }


    public void whatsappAction(View v) {
        if (isAppInstalled("com.whatsapp")) {
            // The share intent is limited to the WhatsApp package. When WhatsApp is not installed,
            // only a warning toast is shown.
            shareToApp("com.whatsapp");
        } else {
            showToast(getString(R.string.warning_whatsapp_not_install));
        }
    }
    /**
     * Does nothing when database is null.
     */
    public void setFavorite(int id, boolean isFav) {

        if (database != null)
            database.setFavorite(id, isFav);
    }

    public void shareApp() {
        try {

            String shareMessage = getString(R.string.share_app_message) + getPackageName();

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Jokes Collection");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(shareIntent, "Share via..."));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void shareToApp(String packageName) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Jokes Collection");

            cursor.moveToPosition(viewPager.getCurrentItem());
            shareIntent.putExtra(Intent.EXTRA_TEXT, cursor.getString(cursor.getColumnIndex("sms")));
            // With a package set, the intent goes straight to that app without a chooser. If that
            // app cannot handle it, the exception is only logged.
            shareIntent.setPackage(packageName);
            startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class MessagePagerAdapter extends PagerAdapter {

        Context context;

        MessagePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // With no cursor the pager shows no pages. Otherwise there is one page per row.
            if (cursor != null)
                return cursor.getCount();

            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view itself as the page key, so an identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            ViewGroup itemView;

            LayoutInflater layoutInflater = LayoutInflater.from(context);

            itemView = (ViewGroup) layoutInflater.inflate(R.layout.item_message_page, container, false);

            TextView textView = itemView.findViewById(R.id.txt_sms);

            // This moves the activity's shared cursor. The pager also builds off-screen
            // neighbours, which is why the other readers reposition it before use.
            cursor.moveToPosition(position);
            textView.setText(cursor.getString(cursor.getColumnIndex("sms")));

            //Favorite setup
            if (database != null)
            {
                // The icon shows the stored favorite state for this row's "id".
                if (database.isFavorite(cursor.getInt(cursor.getColumnIndex("id")))) {
                    ((FloatingActionButton) itemView.findViewById(R.id.float_favorite)).
                            setImageResource(R.drawable.ic_bookmark);
                } else {
                    ((FloatingActionButton) itemView.findViewById(R.id.float_favorite)).
                            setImageResource(R.drawable.ic_bookmark_border);
                }
            }
            else
                ((FloatingActionButton) itemView.findViewById(R.id.float_favorite)).
                        setImageResource(R.drawable.ic_bookmark_border);

            itemView.findViewById(R.id.float_favorite).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // By click time the cursor may point elsewhere, so it is moved back to the
                    // captured position first.
                    cursor.moveToPosition(position);

                    // When database is null, the else branch runs: the icon is set to the border
                    // form, and setFavorite does nothing.
                    if (database != null &&
                            !database.isFavorite(cursor.getInt(cursor.getColumnIndex("id")))) {
                        ((FloatingActionButton) itemView.findViewById(R.id.float_favorite)).
                                setImageResource(R.drawable.ic_bookmark);

                        setFavorite(cursor.getInt(cursor.getColumnIndex("id")), true);
                    } else {
                        ((FloatingActionButton) itemView.findViewById(R.id.float_favorite)).
                                setImageResource(R.drawable.ic_bookmark_border);

                        setFavorite(cursor.getInt(cursor.getColumnIndex("id")), false);
                    }
                }
            });

            // The pager expects instantiateItem to add the page to the container itself before
            // returning it.
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The removed view is the same object that instantiateItem added and returned.
            container.removeView((View) object);
        }
    }
}
