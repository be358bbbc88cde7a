/*
 * Shows a pulsing bitmap overlay for a game effect (poison, bleeding, defense, or a summon's
 * attack with its hit). One of the `init` methods fills parallel arrays of screen rectangles and
 * bitmaps. `update` is then called with the game time: it moves a shared opacity between 60 and
 * 180 and back. On its first use it also lazily creates one paint per bitmap and copies that
 * opacity into every paint. `draw` paints each bitmap at its rectangle's top-left using its paint,
 * and `dispose` recycles the bitmaps.
 */
package com.lanleria.mcardbase.domain;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.lanleria.common.ui.BitmapHelper;
import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.common.ScreenManager;

public class PlayerEffect {

    private static final int MIN_OPACITY = 60;
    private static final int MAX_OPACITY = 180;
    /**
     * Opacity changes by 400 units per second, so one 60 to 180 sweep takes 0.3 s.
     */
    private static final int OPACITY_STEP_PER_SEC = 400;

    /**
     * Zero means no update has happened yet; the first `update` only records the time.
     */
    private long lastUpdateTimeMs;
    private int currentOpacity;
    private boolean appearing;

    private Bitmap[] originalBitmaps;
    private Rect[] locations;

    private Paint[] drawablePaints;

    public void initPoision(Resources resources, boolean isPlayer) {
        appearing = true;
        currentOpacity = MIN_OPACITY;

        locations = new Rect[1];
        locations[0] = isPlayer ? ScreenManager.playerEffectsArea : ScreenManager.cpuEffectsArea;

        originalBitmaps = new Bitmap[1];
        originalBitmaps[0] = BitmapHelper.getUnscaledBitmap(resources,
                R.drawable.effect_poison, locations[0].width(), locations[0].height());
    }

    public void initSummonAttack(Resources resources, PlayerSummon summon, boolean isPlayerSummon, boolean isDefense) {
        appearing = true;
        currentOpacity = MIN_OPACITY;

        // set locations

        locations = new Rect[2];
        // Slot 0 always holds the attacking summon's area; slot 1 holds the target on the opposing
        // side.
        locations[0] = isPlayerSummon ? ScreenManager.playerSummonArea : ScreenManager.cpuSummonArea;

        boolean keepProportions = false;

        // A defended attack shows the defense bitmap in the opponent's effects area with
        // proportions kept. Otherwise the bleed bitmap is stretched over the opponent's cards
        // area.
        if (isDefense) {
            locations[1] = isPlayerSummon ? ScreenManager.cpuEffectsArea : ScreenManager.playerEffectsArea;
            keepProportions = true;
        }
        else {
            locations[1] = isPlayerSummon ? ScreenManager.cpuCardsArea : ScreenManager.playerCardsArea;
        }

        // create bitmaps

        originalBitmaps = new Bitmap[2];
        originalBitmaps[0] = BitmapHelper.getUnscaledBitmap(resources,
                R.drawable.effect_attack, locations[0].width(), locations[0].height(), true);
        originalBitmaps[1] = BitmapHelper.getUnscaledBitmap(resources,
                isDefense ? R.drawable.effect_defense : R.drawable.effect_bleed, locations[1].width(), locations[1].height(), keepProportions);

        // set summon location here, it can be different now
        int margin = (locations[0].height() - originalBitmaps[0].getHeight()) / 2;
        // The summon rectangle is shrunk equally top and bottom to the bitmap's height, centering
        // it vertically. For example, an area 300 high with a 200-high bitmap gives margin 50.
        // Only left and top are used when drawing.
        locations[0] = new Rect(locations[0].left, locations[0].top + margin,
                locations[0].right, locations[0].bottom -  margin);
    }

    public void initBleeding(Resources resources, boolean isPlayerBleeding)
    {
        appearing = true;
        currentOpacity = MIN_OPACITY;

        locations = new Rect[1];
        locations[0] = isPlayerBleeding ? ScreenManager.playerCardsArea : ScreenManager.cpuCardsArea;

        originalBitmaps = new Bitmap[1];
        originalBitmaps[0] = BitmapHelper.getUnscaledBitmap(resources,
                R.drawable.effect_bleed, locations[0].width(), locations[0].height());
    }

    public void initDefense(Resources resources, boolean isPlayerDefense) {
        appearing = true;
        currentOpacity = MIN_OPACITY;

        locations = new Rect[1];
        locations[0] = isPlayerDefense ? ScreenManager.playerEffectsArea : ScreenManager.cpuEffectsArea;

        originalBitmaps = new Bitmap[1];
        originalBitmaps[0] = BitmapHelper.getUnscaledBitmap(resources,
                R.drawable.effect_defense, locations[0].width(), locations[0].height(), true);
    }

    public void update(long gameTimeMs) {

        if (lastUpdateTimeMs != 0) {

            // The elapsed milliseconds are turned into opacity units; 50 ms gives (50 / 1000) *
            // 400 = 20.
            int stepOpacity = (int)(((gameTimeMs - lastUpdateTimeMs) / 1000.0f) * (float)OPACITY_STEP_PER_SEC);

            if (appearing) {
                currentOpacity += stepOpacity;

                // Overshoot is clamped and the direction flips, so opacity ping-pongs between the
                // two limits.
                if (currentOpacity >= MAX_OPACITY) {
                    currentOpacity = MAX_OPACITY;
                    appearing = false;
                }
            }
            else {
                currentOpacity -= stepOpacity;

                if (currentOpacity <= MIN_OPACITY) {
                    currentOpacity = MIN_OPACITY;
                    appearing = true;
                }
            }

            // Paints are built only once, while the array is still null, and sized to the bitmap
            // count at that moment. Slots whose bitmap is null get no paint.
            if (originalBitmaps != null) {

                // first init/create paints

                if (drawablePaints == null) {
                    drawablePaints = new Paint[originalBitmaps.length];

                    for (int i = 0; i < drawablePaints.length; i++) {
                        if (originalBitmaps[i] != null) {
                            drawablePaints[i] = new Paint();
                            drawablePaints[i].setColor(Color.WHITE);
                        }
                    }
                }

                // set current opacity for drawable paints

                for (int i = 0; i < drawablePaints.length; i++) {
                    // Every paint shares the one opacity value, so all bitmaps pulse together.
                    if (drawablePaints[i] != null) {
                        drawablePaints[i].setAlpha(currentOpacity);
                    }
                }
            }
        }

        // The time is stored on every call, including the first, so the next call measures only
        // the gap since this one.
        lastUpdateTimeMs = gameTimeMs;
    }

    public void draw(Canvas c) {

        // Nothing is drawn until an `update` has created the paints, which needs at least two
        // `update` calls after an `init`.
        if (drawablePaints != null) {
            for (int i = 0; i < drawablePaints.length; i++) {
                if (originalBitmaps[i] != null && drawablePaints[i] != null) {
                    c.drawBitmap(originalBitmaps[i], locations[i].left, locations[i].top, drawablePaints[i]);
                }
            }
        }
    }

    /**
     * Paints are dropped first, so a later `draw` does nothing even if recycling throws.
     */
    public void dispose() {

        drawablePaints = null;

        try {
            if (originalBitmaps != null) {
                for (int i = 0; i < originalBitmaps.length; i++) {
                    if (originalBitmaps[i] != null) {
                        originalBitmaps[i].recycle();
                    }
                }
            }
        }
        catch (Exception e) {
        }
        finally {
            // The arrays are nulled whether or not recycling succeeded, so a later `update` skips
            // the paint work.
            originalBitmaps = null;
            locations = null;
        }
    }
}
