/*
 * Builds the signing pads directly from their constructors under Robolectric, with no API session,
 * and checks five things. An inflated pad shows an image in its cropped bitmap. A released pad
 * ignores a stroke. The core.UI pad shows an image in its split bitmap. A pad built with false
 * still marks content but returns no recorded data. A title with one enlarged character draws
 * every character exactly once.
 */
package cn.org.bjca.anysign;

import static cn.org.bjca.anysign.PadInput.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.UI.ScrollableTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The signature component's own views on their own: the pads of both generations and the title
 * text with its enlarged character.
 */
@RunWith(RobolectricTestRunner.class)
public class PadViewsTest {
    private Activity activity;
    private ConfigManager config;

    @Before
    public void setUp() {
        // Each test gets a fresh plain Activity and its ConfigManager, shared by every pad that
        // test builds.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        config = ConfigManager.getInstance(activity);
    }

    /**
     * A 20 x 20 solid red image, so pixel (5,5) of a pad's bitmap reads red only when the pad
     * shows it.
     */
    private static Bitmap red() {
        Bitmap image = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        return image;
    }

    @Test
    public void padImagesShowWhereThePadCropsAndAClosedPadTakesNoWriting() throws Throwable {
        cn.org.bjca.anysign.android.api.core.UI.SignatureView inflated =
                new cn.org.bjca.anysign.android.api.core.UI.SignatureView(activity, Robolectric.buildAttributeSet().build());
        inflated.drawBitmaps(null, red());
        assertEquals(Color.RED, inflated.getCroppedBitmap().getPixel(5, 5));

        cn.org.bjca.anysign.android.api.core.UI.SignatureView large = new cn.org.bjca.anysign.android.api.core.UI.SignatureView(
                activity, config, 300, 200, true, cn.org.bjca.anysign.android.api.core.UI.SignatureView.MODE_SINGLE, true, true);
        // release comes before the stroke, so a false drawn flag shows that a released pad takes
        // no writing.
        large.release();
        stroke(large);
        assertFalse(large.drawn);

        cn.org.bjca.anysign.core.UI.SignatureView halves = new cn.org.bjca.anysign.core.UI.SignatureView(activity, config, 300, 200, true, 2, true);
        halves.drawImages(null, red());
        assertEquals(Color.RED, halves.getSplitBitmap().getPixel(5, 5));

        // Unlike the pad above, this one gets false as its fifth argument; the stroke still sets
        // hasContent while getRecordedData stays null.
        cn.org.bjca.anysign.core.UI.SignatureView unrecorded = new cn.org.bjca.anysign.core.UI.SignatureView(activity, config, 300, 200, false, 1, true);
        stroke(unrecorded);
        assertTrue(unrecorded.hasContent);
        assertNull(unrecorded.getRecordedData());
    }

    @Test
    public void titleWithAnEnlargedCharacterNearALineEndDrawsEachCharacterOnce() {
        ScrollableTextView title = new ScrollableTextView(activity, 100, 100);
        title.setTextSize(10); // ten cells a line
        SpannableString text = new SpannableString("0123456789abcdefghij");
        // Only index 8 is doubled, so its wider cell falls at the end of the first ten-cell line.
        text.setSpan(new RelativeSizeSpan(2f), 8, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setContent(text);
        StringBuilder drawn = new StringBuilder();
        // drawText collects the drawn characters instead of painting them, so equality with the
        // text means nothing was repeated or skipped.
        title.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(CharSequence chars, int start, int end, float x, float y, Paint paint) {
                drawn.append(chars, start, end);
            }
        });
        assertEquals(text.toString(), drawn.toString());
    }
}
