/*
 * Checks the first transition of every ThemeItem: frame 0 must equal the first slide, the last
 * frame must equal the second, and the middle frame must match neither. The two 240×240 slides
 * differ in both background and disc colour.
 */
package com.fenlavan.video.maker.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.fenlavan.video.maker.helpers.TransitionEffects.Transition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every theme's transition goes from the first slide to the second. */
@RunWith(RobolectricTestRunner.class)
public class TransitionEffectsTest {

    private static Bitmap slide(int background, int disc) {
        Bitmap slide = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(slide);
        canvas.drawColor(background);
        Paint paint = new Paint();
        paint.setColor(disc);
        canvas.drawCircle(120, 120, 70, paint);
        return slide;
    }

    @Test
    public void framesStartAtTheFirstSlideEndAtTheSecondAndDifferFromBothMidWay() {
        Bitmap first = slide(0xFFCC2222, 0xFFFFEE00);
        Bitmap second = slide(0xFF2244CC, 0xFF22CC44);
        // Frame indices run from 0 to frameCount - 1; with 30 frames, the middle frame checked is
        // 29 / 2 = 14.
        int last = TransitionEffects.frameCount - 1;
        for (ThemeItem theme : ThemeItem.values()) {
            TransitionEffects.initialize();
            Transition transition = theme.getTransitions().get(0);
            transition.setFrames(first, second);
            // This call passes null bitmaps, so it relies on the frames given to setFrames; the
            // other two calls pass the slides directly.
            Bitmap middle = transition.render(null, null, last / 2);
            assertTrue(theme + " starts", transition.render(first, second, 0).sameAs(first));
            assertTrue(theme + " ends", transition.render(first, second, last).sameAs(second));
            assertFalse(theme + " mid-way", middle.sameAs(first) || middle.sameAs(second));
        }
    }
}
