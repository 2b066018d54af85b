/*
 * Builds Picasso transformations that crop an image to an oval or a rounded rectangle, with an
 * optional border. The setters store the border colour, the border width and the corner radii,
 * converting dp values to pixels with the system display density. build and chatProfileBuild copy
 * these settings into a new Rounded object, so changing the builder later does not alter a
 * transformation already built. Rounded draws the source through the shape, strokes the border
 * along the same path, recycles the source and returns the new bitmap.
 */
package com.skplanet.ec2sdk.view.profile;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Builds the Picasso transformations of profile images: an oval crop, or a chat profile with the chosen corners
 * (0 top left, 1 top right, 2 bottom right, 3 bottom left) rounded; both with an optional border.
 */
public class RoundedTransformationBuilder {
    /**
     * The density comes from the system resources rather than from a context, so the setters can
     * convert dp before with is called, and with has no effect.
     */
    private final float mDensity = Resources.getSystem().getDisplayMetrics().density;
    /**
     * Holds one pixel radius per corner: 0 top left, 1 top right, 2 bottom right, 3 bottom left.
     * Corners that are never set stay square.
     */
    private final float[] mCornerRadii = new float[4];
    private int mBorderColor;
    private float mBorderWidth;
    private boolean mOval;

    public RoundedTransformationBuilder with(Context context) {
        return this;
    }

    public RoundedTransformationBuilder borderColor(int color) {
        mBorderColor = color;
        return this;
    }

    public RoundedTransformationBuilder borderWidthDp(float width) {
        // Stored in pixels; for example 2 dp at density 3 gives a 6 px stroke. A width of 0 or
        // less draws no border.
        mBorderWidth = width * mDensity;
        return this;
    }

    public RoundedTransformationBuilder oval(boolean oval) {
        mOval = oval;
        return this;
    }

    public RoundedTransformationBuilder cornerRadiusDp(int corner, float radius) {
        // corner must be 0 to 3, or the array write throws ArrayIndexOutOfBoundsException; for
        // example 8 dp at density 2 stores 16 px.
        mCornerRadii[corner] = radius * mDensity;
        return this;
    }

    public Transformation build() {
        // This is always an oval crop; only chatProfileBuild reads the oval flag.
        return new Rounded("oval", true);
    }

    public Transformation chatProfileBuild() {
        return new Rounded("chat", mOval);
    }

    private class Rounded implements Transformation {
        private final String mKey;
        private final boolean mIsOval;
        /**
         * Field initialisers run when Rounded is constructed, so each instance takes a snapshot of
         * the builder's settings; the clone keeps later cornerRadiusDp calls out of it.
         */
        private final float[] mRadii = mCornerRadii.clone();
        private final int mColor = mBorderColor;
        private final float mWidth = mBorderWidth;

        Rounded(String key, boolean oval) {
            mKey = key;
            mIsOval = oval;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
            Path path = new Path();
            if (mIsOval) {
                path.addOval(rect, Path.Direction.CW);
            } else {
                // addRoundRect takes an x and a y radius for each corner, in the order top left,
                // top right, bottom right, bottom left. Each corner uses its one radius for both x
                // and y.
                path.addRoundRect(rect, new float[]{mRadii[0], mRadii[0], mRadii[1], mRadii[1],
                        mRadii[2], mRadii[2], mRadii[3], mRadii[3]}, Path.Direction.CW);
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The CLAMP shader paints each source pixel in its own position, so filling the path
            // copies only the inside of the shape and leaves the rest of the output transparent.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawPath(path, paint);
            // The stroke is centred on the path, so the half of the width that falls outside the
            // bitmap edges is cut off.
            if (mWidth > 0) {
                Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
                border.setStyle(Paint.Style.STROKE);
                border.setColor(mColor);
                border.setStrokeWidth(mWidth);
                canvas.drawPath(path, border);
            }
            // Picasso expects a transformation that returns a new bitmap to recycle the source
            // itself.
            source.recycle();
            return output;
        }

        @Override
        public String key() {
            // Picasso caches results by this key, so every setting that changes the output is part
            // of it; for example "rounded_chat_false_6.0_-1_[16.0, 16.0, 0.0, 0.0]".
            return "rounded_" + mKey + "_" + mIsOval + "_" + mWidth + "_" + mColor + "_" + java.util.Arrays.toString(mRadii);
        }
    }
}
