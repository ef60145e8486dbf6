/*
 * Scales ViewPager pages on both axes by the same factor, which falls linearly with the page's
 * distance from the centre. The Builder changes a single transformer instance and computes
 * scaleRange only in build(), from maxScale minus minScale, so the two setters can be called in
 * any order but must come before build().
 */
package pagetransform;

import android.view.View;

import androidx.viewpager.widget.ViewPager.PageTransformer;

/**
 * Scale the page down to the min scale, and back up to the max scale as it
 * approaches the center of the screen. Scaling is done around the configured
 * horizontal and vertical pivots.
 */
public class ScalePageTransformer implements PageTransformer {

    private Pivot horizontalPivot = Pivot.HorizontalPivot.CENTER.createPivot();
    private Pivot verticalPivot = Pivot.VerticalPivot.CENTER.createPivot();

    /**
     * With these defaults a centred page reaches 0.80 + 0.20 = 1.0.
     */
    private float minScale = .80f;
    private float scaleRange = .20f;

    @Override
    public void transformPage(View page, float position) {
        horizontalPivot.applyPivot(page);
        verticalPivot.applyPivot(page);

        // Position 0 gives 0.8 + 0.2 × 1 = 1.0, ±0.5 gives 0.9, ±1 gives 0.8; the position is not
        // clamped, so ±2 gives 0.6.
        float scale = minScale + scaleRange * (1 - Math.abs(position));
        page.setScaleX(scale);
        page.setScaleY(scale);
    }

    public static class Builder {

        private ScalePageTransformer transformer;
        /**
         * Kept only in the builder, because the transformer stores the range rather than the
         * maximum.
         */
        private float maxScale = 1.0f;

        public Builder() {
            transformer = new ScalePageTransformer();
        }

        public Builder setMinScale(float minScale) {
            transformer.minScale = minScale;
            return this;
        }

        public Builder setMaxScale(float maxScale) {
            this.maxScale = maxScale;
            return this;
        }

        public Builder setPivotX(Pivot.HorizontalPivot horizontalPivot) {
            return setPivotXValue(horizontalPivot.createPivot());
        }

        public Builder setPivotXValue(Pivot horizontalPivot) {
            checkAxis(horizontalPivot, 0);
            transformer.horizontalPivot = horizontalPivot;
            return this;
        }

        public Builder setPivotY(Pivot.VerticalPivot verticalPivot) {
            return setPivotYValue(verticalPivot.createPivot());
        }

        public Builder setPivotYValue(Pivot verticalPivot) {
            checkAxis(verticalPivot, 1);
            transformer.verticalPivot = verticalPivot;
            return this;
        }

        public ScalePageTransformer build() {
            // For example, min 0.7 and max 1.0 give a range of 0.3.
            transformer.scaleRange = this.maxScale - transformer.minScale;
            return transformer;
        }

        /**
         * Throws IllegalArgumentException when the pivot's axis differs from the one the setter
         * expects, such as a VerticalPivot result passed to setPivotXValue.
         */
        private void checkAxis(Pivot mScalePivot, int mScrollAxis) {
            if (mScalePivot.getAxis() != mScrollAxis) {
                throw new IllegalArgumentException("You passed a Pivot for wrong axis.");
            }
        }

    }
}
