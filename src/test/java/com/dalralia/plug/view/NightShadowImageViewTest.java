/*
 * Draws NightShadowImageView over a white drawable into a 10 by 10 bitmap with native graphics and
 * reads its centre pixel. Day mode must leave the pixel white, and night mode must darken it
 * evenly.
 */
package com.dalralia.plug.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NightShadowImageViewTest {

    private static int drawnPixel(boolean night) {
        NightShadowImageView view = new NightShadowImageView(RuntimeEnvironment.getApplication());
        view.setImageDrawable(new ColorDrawable(Color.WHITE));
        view.setEnableNight(night);
        // layout gives the view its size; without it the draw would cover no pixels.
        view.layout(0, 0, 10, 10);
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(5, 5);
    }

    @Test
    public void nightLaysA60PercentBlackLayerOverTheImage() {
        assertEquals(Color.WHITE, drawnPixel(false));
        int dimmed = drawnPixel(true);
        // White under 60% black: 255 * 0.4 = 102.
        assertEquals(102, Color.red(dimmed), 1);
        // The tolerance of 1 absorbs rounding; equal red and blue show the layer darkens without
        // tinting.
        assertEquals(Color.red(dimmed), Color.blue(dimmed));
    }
}
