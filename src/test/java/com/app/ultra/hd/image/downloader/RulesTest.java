/*
 * Checks two small rules in isolation: how AdjustableImageView measures itself with
 * adjustViewBounds on, and how GoogleSearchResult.getImageFormat maps a format string.
 * assertMeasures measures with the given specs and compares width and height as one string, so a
 * failure shows both.
 */
package com.app.ultra.hd.image.downloader;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ShapeDrawable;
import android.view.View.MeasureSpec;

import com.app.ultra.hd.image.downloader.ui.models.GoogleSearchResult;
import com.app.ultra.hd.image.downloader.utils.AdjustableImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    static void assertMeasures(AdjustableImageView view, int widthSpec, int heightSpec, int width, int height) {
        view.measure(widthSpec, heightSpec);
        assertEquals(width + "x" + height, view.getMeasuredWidth() + "x" + view.getMeasuredHeight());
    }

    @Test
    public void adjustableImageViewScalesTheFreeSideToTheTargetOrDrawableShape() {
        AdjustableImageView view = new AdjustableImageView(AppHarness.context());
        view.setAdjustViewBounds(true);
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setIntrinsicWidth(100);
        drawable.setIntrinsicHeight(50);
        view.setImageDrawable(drawable);
        int exactly300 = MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY);
        int atMost1000 = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST);

        // With no target size, the drawable's 100x50 shape sets the ratio: a width of 300 gives a
        // height of 150.
        assertMeasures(view, exactly300, atMost1000, 300, 150);
        view.setTargetSize(400, 800);
        // A 400x800 target overrides the drawable: a width of 300 gives 300*800/400 = 600, which
        // fits the 1000 limit.
        assertMeasures(view, exactly300, atMost1000, 300, 600);
        // outside a scrolling parent the scaled side is clamped to the room it is given
        assertMeasures(view, exactly300, MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST), 300, 500);
        // With the height fixed at 300, the width is derived instead from the target: 300*400/800
        // = 150.
        assertMeasures(view, atMost1000, exactly300, 150, 300);
    }

    @Test
    public void imageFormatIsPngOrGifAndElseJpg() {
        GoogleSearchResult result = new GoogleSearchResult();
        // Only exact png and gif pass through; anything else, including jpeg and a dotted .png,
        // becomes jpg.
        String[][] cases = {{"png", "png"}, {"gif", "gif"}, {"jpeg", "jpg"}, {".png", "jpg"}};
        for (String[] formatAndExpected : cases) {
            result.format = formatAndExpected[0];
            assertEquals(formatAndExpected[1], result.getImageFormat());
        }
    }
}
