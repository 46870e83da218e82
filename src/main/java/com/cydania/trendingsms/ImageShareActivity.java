/*
 * Draws a message on a coloured panel that the user can recolour, then saves the panel as a JPEG
 * to a location picked in the system document dialog, or shares it as an image. The save and share
 * buttons record the pending job in saveMode and run it through runPendingAction. Saving then
 * continues in onActivityResult once the user has picked a file. A full-screen ad is loaded on
 * create and shown on the first back press, and its dismiss callback calls onBackPressed again to
 * leave.
 */
package com.cydania.trendingsms;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

public class ImageShareActivity extends AppCompatActivity implements View.OnClickListener,ColorPickerAdapter.ColorSelectListener {

    FrameLayout container;
    RecyclerView colorList;
    int[] colors;
    AdView adView;
    private InterstitialAd interstitialAd;
    private boolean interstitialShown;
    /**
     * Request code that makes onActivityResult run the pending job again.
     */
    private int saveRequestCode = 1001;
    /**
     * Pending job: 0 saves through the document dialog and 1 shares; onClick sets it before
     * running it.
     */
    private int saveMode = 0;

    /**
     * Any other saveMode value does nothing.
     */
    private void runPendingAction() {
        if (saveMode == 0) {
            launchSaveDialog();
        } else if (saveMode == 1) {
            shareImage(container);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from this request repeats the pending job, whatever the result code.
        if (requestCode == saveRequestCode) {
            runPendingAction();
        }
        // Request 40 is the document dialog from launchSaveDialog; null data means the user
        // cancelled, and nothing is written.
        if (requestCode == 40) {
            if (data == null) {
                return;
            }
            final Uri uri = data.getData();
            saveBitmapTo(container, uri);
        }
    }

    @Override
    public void onBackPressed() {
        // The interstitial is shown at most once before leaving.
        if (interstitialShown) {
            super.onBackPressed();
            return;
        }

        if (interstitialAd != null) {
            // Show the ad, and set interstitialShown to true so we don't show the ad the next
            // time back is pressed.
            interstitialShown = true;
            // The dismiss callback calls onBackPressed again, which then takes the first branch
            // and leaves.
            interstitialAd.show(ImageShareActivity.this);
        } else {
            // If no interstitial ad is loaded, go back immediately.
            super.onBackPressed();
        }
    }

    @Override
    public void onClick (View v) {
            // Each button sets saveMode first, so a later rerun from onActivityResult repeats the
            // same job.
            switch (v.getId()){
                case R.id.rl_save:
                    saveMode = 0;
                    runPendingAction();
                    break;
                case R.id.rl_share:
                    saveMode = 1;
                    runPendingAction();
                    break;
            }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_share);

        try{

            ActionBar actionBar = getSupportActionBar();
            if(actionBar!=null) {
                actionBar.setTitle(R.string.lbl_title);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            // Filled from the "message" extra that FavoriteActivity's openImageShare sets.
            String message = "";
            if (getIntent() != null) {
                message = getIntent().getStringExtra("message");
            }

            container = findViewById(R.id.frame_main);
            colorList = findViewById(R.id.rcl_color);

            findViewById(R.id.rl_save).setOnClickListener(this);
            findViewById(R.id.rl_share).setOnClickListener(this);

            AppCompatTextView txtMessage = findViewById(R.id.txt_sms);
            // The size and height bounds are dimension resources already converted to pixels,
            // which is why setTextSize is given COMPLEX_UNIT_PX.
            txtMessage.setMinHeight((int)getResources().getDimension(R.dimen.min_size));
            txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)getResources().getDimension(R.dimen.normal_size));
            txtMessage.setMaxHeight((int)getResources().getDimension(R.dimen.max_size));
            txtMessage.setText(message);

            // Set background color
            colors = getResources().getIntArray(R.array.colors);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this,RecyclerView.HORIZONTAL,false);
            colorList.setLayoutManager(layoutManager);
            // Picks a starting colour from 0 to colors.length - 1. With an empty array nextInt
            // throws, and the catch skips the rest of setup, ads included.
            int randomIndex = new Random().nextInt(colors.length);
            if (randomIndex > colors.length) {
                randomIndex = 0;
            }

            container.setBackgroundColor(colors[randomIndex]);

            // The picker gets the starting index and this activity as listener, so onColorSelected
            // indexes the same colors array.
            ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(this,colors,randomIndex,this);
            colorList.setAdapter(colorPickerAdapter);

            adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });

            //Load Interstitial Ad
            interstitialShown = false;
            // interstitialShown is reset just before a fresh load, so a back press shows this
            // activity's ad at most once.
            loadInterstitial();

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        // Home goes through onBackPressed so the ad step applies; every item is reported as
        // handled.
        switch (item.getItemId())
        {
            case android.R.id.home:

                onBackPressed();

                break;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onColorSelected(int position) {
        // position comes from the picker built over this same array, which keeps it in range.
        container.setBackgroundColor(colors[position]);
    }

    /**
     * On failure the field stays null, and onBackPressed then leaves at once.
     */
    protected void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(ImageShareActivity.this,getResources().getString(R.string.interstitial_unit_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                ImageShareActivity.this.interstitialAd = interstitialAd;
                setInterstitialCallback();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                ImageShareActivity.this.interstitialAd = null;
            }
        });
    }

    public void saveBitmapTo(FrameLayout container, Uri uri) {
        // The drawing cache captures the panel as it is shown, colour and text included; finally
        // destroys it so the next capture is rebuilt.
        container.setDrawingCacheEnabled(true);
        container.buildDrawingCache();
        Bitmap bm = container.getDrawingCache();
        // "w" opens the picked document for writing. The stream is closed before the
        // descriptor it wraps, on success and on failure.
        try (ParcelFileDescriptor pfd = this.getContentResolver().openFileDescriptor(uri, "w");
             FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor())) {
            // Quality 100 is the highest JPEG setting; the success toast appears only if
            // compression and flush did not throw.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            String msg = getString(R.string.msg_save_gallery);
            showToast(msg);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.msg_save_failed));
        } finally {
            container.destroyDrawingCache();
        }
    }

    void launchSaveDialog() {
        // Let the user pick where the image is saved.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/jpeg");
        // Only a suggested name, "JK_" plus the current time in milliseconds; the user may change
        // it in the dialog.
        intent.putExtra(Intent.EXTRA_TITLE, "JK_" + System.currentTimeMillis() + ".jpg");
        // The picked location comes back in onActivityResult under request code 40.
        startActivityForResult(intent, 40);
    }

    /**
     * Runs right after a successful load. Clearing the field on show drops the spent ad. Dismissal
     * re-enters onBackPressed, where interstitialShown is already true, so the activity closes.
     */
    protected void setInterstitialCallback() {
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
            @Override
            public void onAdDismissedFullScreenContent()
            {
                super.onAdDismissedFullScreenContent();
                ImageShareActivity.this.onBackPressed();
            }

            @Override
            public void onAdShowedFullScreenContent()
            {
                super.onAdShowedFullScreenContent();
                interstitialAd = null;
            }
        });
    }

    public void shareImage(FrameLayout container) {
        try {
            String imageName = "JK_" + System.currentTimeMillis() + ".jpg";

            // Each share writes a new file in a folder of the app's internal files directory,
            // named by the current time so earlier files are kept.
            File cacheDirPath = new File(getApplicationContext().getFilesDir().getPath(), "Jokes Collection");
            if (!cacheDirPath.exists()) {
                // create directory if not exists
                cacheDirPath.mkdir();
            }
            File cacheImagePath = new File(cacheDirPath, imageName);
            container.setDrawingCacheEnabled(true);
            container.buildDrawingCache();
            Bitmap bit = container.getDrawingCache();
            try (FileOutputStream fos = new FileOutputStream(cacheImagePath)) {
                bit.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
            String shareBody = getString(R.string.share_app_message) + getPackageName();
            // The file is exposed through the FileProvider whose authority equals the package
            // name; getUriForFile throws if that provider does not cover this folder, and the
            // catch then only logs.
            Uri contentUri = FileProvider.getUriForFile(ImageShareActivity.this, getPackageName(), cacheImagePath);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // Lets the receiving app read the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            // The text sent with the image is the app-share message followed by the package name,
            // as in FavoriteActivity's shareApp.
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            shareIntent.setType("image/jpeg");
            startActivity(Intent.createChooser(shareIntent, "Share via..."));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when writing or sharing fails, so the captured bitmap is released either
            // way.
            container.destroyDrawingCache();
        }
    }

    void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
}
