package com.nortatro.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the image's corners and, when the border width is above
 * zero, draws a border of that width and colour along the rounded edge. Called as
 * {@code new PicassoRoundedCorners(0, 20, Color.BLACK)}: no border, 20 px corner radius.
 */
public class PicassoRoundedCorners implements Transformation {
    private final int borderWidth;
    private final int cornerRadius;
    private final int borderColor;

    public PicassoRoundedCorners(int borderWidth, int cornerRadius, int borderColor) {
        this.borderWidth = borderWidth;
        this.cornerRadius = cornerRadius;
        this.borderColor = borderColor;
    }

    /**
     * Draws source through a shader clipped to a rounded rectangle of its own size; source is
     * recycled, as Picasso expects of a transformation that returns a new bitmap.
     */
    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);

        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(borderColor);
            // The stroke is centred on its path, so the path is inset by half the width to keep
            // the whole border inside the image.
            float inset = borderWidth / 2f;
            float radius = Math.max(0f, cornerRadius - inset);
            canvas.drawRoundRect(new RectF(inset, inset, width - inset, height - inset),
                    radius, radius, border);
        }

        if (output != source) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        return "rounded_corners(border=" + borderWidth + ", radius=" + cornerRadius
                + ", color=" + borderColor + ")";
    }
}
