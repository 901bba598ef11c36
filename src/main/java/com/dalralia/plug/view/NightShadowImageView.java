/*
 * Image view that can darken itself: when night mode is on, a black rectangle at 60% opacity is
 * painted over the whole view after its normal drawing. Each constructor prepares that paint
 * through init.
 */
package com.dalralia.plug.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NightShadowImageView extends ImageView {
    public static final float NIGHT_PERCENT_DIM = 0.6f;
    private boolean mEnableNight;
    private Paint paint;

    public NightShadowImageView(Context context) {
        super(context);
        init();
    }

    public NightShadowImageView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public NightShadowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * No redraw is requested here; the change appears on the next draw pass.
     */
    public void setEnableNight(boolean enableNight) {
        mEnableNight = enableNight;
    }

    private void init() {
        paint = new Paint();
        // Example: 255 × 0.6 = 153, so the overlay alpha is 153.
        int alpha = Math.round(255f * NIGHT_PERCENT_DIM);
        int color = Color.argb(alpha, 0, 0, 0);
        paint.setColor(color);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after super so the overlay covers the image content.
        super.dispatchDraw(canvas);
        if (mEnableNight) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }

}
