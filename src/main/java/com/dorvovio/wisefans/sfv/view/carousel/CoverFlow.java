/*
 * A Gallery that enables static transformations so that getChildStaticTransformation runs for
 * every child on each draw. That method builds a Camera matrix: the farther a child's centre lies
 * from the gallery's centre, the more the child turns about the Y axis, up to 50 degrees, and the
 * farther back it is pushed, so it looks smaller. Spacing is zero, so the items touch.
 */
package com.dorvovio.wisefans.sfv.view.carousel;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/** A Gallery whose side items turn away and shrink with their distance from the centre. */
@SuppressWarnings("deprecation")
public class CoverFlow extends Gallery {
    private static final float MAX_ANGLE = 50f;
    private final Camera mCamera = new Camera();

    public static class LayoutParams extends Gallery.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    public CoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, Gallery never calls getChildStaticTransformation and items are drawn flat.
        setStaticTransformationsEnabled(true);
        setSpacing(0);
    }

    /** Items are drawn without reflections; the only caller turns them off. */
    public void setReflectionEnabled(boolean enabled) {
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        float centre = getWidth() / 2f;
        // The offset is about -1 at the left edge, 0 at the centre and 1 at the right edge. For
        // example, with a width of 800 the centre is 400; a child centred at 600 gives 0.5, an
        // angle of -25 and a depth of 150. Math.max keeps the divisor at least 1 before layout,
        // when the width is 0.
        float offset = (child.getLeft() + child.getWidth() / 2f - centre) / Math.max(1f, centre);
        float angle = -Math.max(-1f, Math.min(1f, offset)) * MAX_ANGLE;
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        Matrix matrix = t.getMatrix();
        mCamera.save();
        // Depth grows with the turn, six units per degree, so the most-turned items look smallest.
        mCamera.translate(0, 0, Math.abs(angle) * 6);
        mCamera.rotateY(angle);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        float w = child.getWidth() / 2f, h = child.getHeight() / 2f;
        // Shifting by half the child's size before and after the camera matrix makes the turn
        // happen about the child's centre instead of its top-left corner.
        matrix.preTranslate(-w, -h);
        matrix.postTranslate(w, h);
        // Returning true tells Gallery to apply t to this child.
        return true;
    }
}
