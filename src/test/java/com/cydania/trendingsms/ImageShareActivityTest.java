/*
 * Robolectric tests of the image screen, opened the way the app opens it: the jokes screen's
 * twitterAction starts it with the joke in the "message" extra. They check that the joke is drawn
 * on one of the colours in the colors array and that a swatch tap changes that colour. They also
 * check that save writes a JPEG to a document the user picks, and that share writes one under the
 * files folder and hands out a content URI through a chooser. Native graphics mode makes bitmap
 * drawing and compression real.
 */
package com.cydania.trendingsms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageShareActivityTest {

    /**
     * Every JPEG file begins with the start-of-image marker, so matching these two bytes shows
     * that a real JPEG was written.
     */
    private static final byte[] JPEG_START = {(byte) 0xFF, (byte) 0xD8};

    private ImageShareActivity open() {
        MessageActivity jokes = Screens.fromHome(R.id.card_jocks, MessageActivity.class);
        jokes.twitterAction(null);
        return Screens.next(jokes, ImageShareActivity.class);
    }

    private static int background(Activity screen) {
        // The cast assumes the frame's background is a plain colour; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) screen.findViewById(R.id.frame_main).getBackground()).getColor();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void jokeStandsOnAColourThatASwatchTapChanges() {
        ImageShareActivity screen = open();
        int[] colors = screen.getResources().getIntArray(R.array.colors);
        TextView joke = screen.findViewById(R.id.txt_sms);
        assertEquals(screen.getIntent().getStringExtra("message"), joke.getText().toString());
        // The dimension is cut to whole pixels and compared with zero tolerance, so the text size
        // must equal it exactly; the fixed xhdpi density keeps that value the same on every run.
        assertEquals((int) screen.getResources().getDimension(R.dimen.normal_size), joke.getTextSize(), 0f);
        int shown = background(screen);
        assertTrue(Arrays.stream(colors).anyMatch(c -> c == shown));

        RecyclerView swatches = screen.findViewById(R.id.rcl_color);
        // Picks a swatch whose colour differs from the shown one: e.g. if colors[0] is shown,
        // other is 1, otherwise 0. The click must then change the background.
        int other = colors[0] == shown ? 1 : 0;
        // findViewHolderForAdapterPosition gives a holder only for laid-out items; positions 0 and
        // 1 are at the start of the list.
        swatches.findViewHolderForAdapterPosition(other).itemView.performClick();
        assertEquals(colors[other], background(screen));
    }

    @Test
    public void saveWritesAJpegToThePickedDocumentAndACancelWritesNothing() throws Exception {
        ImageShareActivity screen = open();
        screen.findViewById(R.id.rl_save).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        assertEquals("image/jpeg", picker.intent.getType());
        // receiveResult finds this request by its intent, so the screen gets the result back under
        // this same code.
        assertEquals(40, picker.requestCode);

        File picked = new File(screen.getCacheDir(), "picked.jpg");
        // The result carries a file URI in the cache folder, which the screen opens for writing
        // when the result is OK.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertArrayEquals(JPEG_START, Arrays.copyOf(Files.readAllBytes(picked.toPath()), 2));
        assertEquals(screen.getString(R.string.msg_save_gallery), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.rl_save).performClick();
        picker = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick adds no toast, so the count stays at the one shown after the save.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void shareWritesAJpegAndSharesItThroughTheFileProvider() throws Exception {
        ImageShareActivity screen = open();
        screen.findViewById(R.id.rl_share).performClick();

        Intent shared = Screens.chosen(screen);
        Uri image = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertEquals(screen.getPackageName(), image.getAuthority());
        assertTrue((shared.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // listFiles gives null if the folder is missing, which fails the test with a
        // NullPointerException; exactly one file must be there.
        File[] written = new File(screen.getFilesDir(), "Jokes Collection").listFiles();
        assertEquals(1, written.length);
        assertArrayEquals(JPEG_START, Arrays.copyOf(Files.readAllBytes(written[0].toPath()), 2));
        // Reading the content URI back through the ContentResolver shows the FileProvider maps it
        // onto that same file, with an equal byte count.
        try (InputStream in = screen.getContentResolver().openInputStream(image)) {
            assertEquals(written[0].length(), in.readAllBytes().length);
        }
    }
}
