/*
 * Pairs an axis with an offset, and applyPivot sets the matching pivot coordinate on a View. Three
 * negative sentinel offsets from DimensionPivot stand for the start, middle or end of the view's
 * size, measured each time the pivot is applied. Any other offset is used as a pixel value. The
 * nested enums act as factories for the three named positions on each axis.
 */
package pagetransform;

import android.view.View;

public class Pivot {
    /**
     * Read by ScalePageTransformer.Builder to reject a pivot made for the wrong axis.
     */
    public int getAxis() {
        return axis;
    }

    public enum HorizontalPivot {

        LEFT {
            @Override
            public Pivot createPivot() {
                return new Pivot(0, DimensionPivot.LEFT);
            }
        },
        CENTER {
            @Override
            public Pivot createPivot() {
                return new Pivot(0, DimensionPivot.CENTER);
            }
        },
        RIGHT {
            @Override
            public Pivot createPivot() {
                return new Pivot(0, DimensionPivot.RIGHT);
            }
        };

        public abstract Pivot createPivot();

    }

    public enum VerticalPivot {

        TOP {
            @Override
            public Pivot createPivot() {
                // The vertical constants reuse the LEFT, CENTER and RIGHT offsets, which on axis 1
                // mean top, middle and bottom.
                return new Pivot(1, DimensionPivot.LEFT);
            }
        },
        CENTER {
            @Override
            public Pivot createPivot() {
                return new Pivot(1, DimensionPivot.CENTER);
            }
        },
        BOTTOM {
            @Override
            public Pivot createPivot() {
                return new Pivot(1, DimensionPivot.RIGHT);
            }
        };

        public abstract Pivot createPivot();
    }

    /**
     * LEFT is 0, so a custom pixel offset of 0 takes the same path as the start edge; -1 and -2
     * cannot be used as literal pixel offsets because they match CENTER and RIGHT.
     */
    private interface DimensionPivot {
        int LEFT = 0;
        int CENTER = -1;
        int RIGHT = -2;
    }

    // 0 is the horizontal axis, 1 the vertical one
    private int axis;
    private int offset;

    public Pivot(int axis, int offset) {
        this.axis = axis;
        this.offset = offset;
    }

    /**
     * Reads the page's width or height on every call, so the pivot follows the current size;
     * CENTER on a 400-pixel-wide page gives pivotX 200. An axis other than 0 or 1 sets nothing.
     */
    public void applyPivot(View page) {
        if (axis == 0) {
            switch (offset) {
                case DimensionPivot.LEFT:
                    page.setPivotX(0);
                    break;
                case DimensionPivot.CENTER:
                    page.setPivotX(.5f * page.getWidth());
                    break;
                case DimensionPivot.RIGHT:
                    page.setPivotX(page.getWidth());
                    break;
                // Non-sentinel offsets are pixels, so an offset of 50 gives pivotX 50.
                default:
                    page.setPivotX(offset);
                    break;
            }
        } else if (axis == 1) {
            switch (offset) {
                case DimensionPivot.LEFT:
                    page.setPivotY(0);
                    break;
                case DimensionPivot.CENTER:
                    page.setPivotY(.5f * page.getHeight());
                    break;
                case DimensionPivot.RIGHT:
                    page.setPivotY(page.getHeight());
                    break;
                default:
                    page.setPivotY(offset);
                    break;
            }
        }
    }

}
