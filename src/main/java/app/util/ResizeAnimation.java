package app.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates the width of a view from one value to another.
 */
public class ResizeAnimation extends Animation {
    private final View view;
    private int fromWidth;
    private int toWidth;

    public ResizeAnimation(View view) {
        this.view = view;
        this.fromWidth = view.getLayoutParams().width;
        this.toWidth = fromWidth;
    }

    public void setWidths(int fromWidth, int toWidth) {
        this.fromWidth = fromWidth;
        this.toWidth = toWidth;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        view.getLayoutParams().width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
