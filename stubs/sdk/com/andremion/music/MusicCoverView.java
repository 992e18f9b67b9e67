// Stand-in for the MusicCoverView library's album cover (com.andremion.music.MusicCoverView).
// It is a stand-in, not the vendor's code: only the members PlayerActivity calls.
package com.andremion.music;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * An album cover that turns like a record while running. stop() ends the turn and reports
 * onRotateEnd; setShape reports onMorphEnd once the cover has its shape.
 */
public class MusicCoverView extends ImageView {

    /** The shape setShape takes for a round record; any other value is a rectangle. */
    public static final int SHAPE_CIRCLE = 1;

    /** One full turn, in milliseconds. */
    private static final long TURN_DURATION = 20000;

    /** Told when a shape change or a turn ends. */
    public interface Callbacks {
        void onMorphEnd(MusicCoverView coverView);

        void onRotateEnd(MusicCoverView coverView);
    }

    private final ValueAnimator rotateAnimator;
    private Callbacks callbacks;

    public MusicCoverView(Context context) {
        super(context);
        rotateAnimator = new ValueAnimator();
        rotateAnimator.setDuration(TURN_DURATION);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setRotation((Float) animation.getAnimatedValue());
            }
        });
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callbacks != null) {
                    callbacks.onRotateEnd(MusicCoverView.this);
                }
            }
        });
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Gives the cover its shape: {@code 1} round (a record), anything else a rectangle.
     */
    public void setShape(int shape) {
        if (shape == SHAPE_CIRCLE) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                }
            });
            setClipToOutline(true);
        } else {
            setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            setClipToOutline(false);
        }
        if (callbacks != null) {
            callbacks.onMorphEnd(this);
        }
    }

    /** Starts turning from where the cover stands. */
    public void start() {
        if (isRunning()) {
            return;
        }
        float from = getRotation() % 360f;
        rotateAnimator.setFloatValues(from, from + 360f);
        rotateAnimator.start();
    }

    /** Stops turning; the cover stays where it stands and onRotateEnd is reported. */
    public void stop() {
        if (isRunning()) {
            rotateAnimator.cancel();
        }
    }

    public boolean isRunning() {
        return rotateAnimator.isStarted();
    }
}
