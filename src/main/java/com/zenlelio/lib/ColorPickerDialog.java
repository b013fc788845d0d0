/*
 * Shows a color picker whose whole content is one custom view, PaletteView. The view renders the
 * palette from colorAt into a bitmap whenever its size changes, and it tracks the picked color in
 * mColor while the user touches the top three quarters. A touch that starts and ends on the bottom
 * swatch reports mColor to the listener and dismisses the dialog. The initial color only seeds
 * mColor and the swatch; the palette does not depend on it.
 */
package com.zenlelio.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * 選色對話窗: 上方色盤 (左右為色相, 上半往白、下半往黑), 下方色塊顯示目前顏色.
 * 在色盤上點選或拖曳改變顏色, 點色塊確定並回呼 colorChanged.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private final OnColorChangedListener mListener;
    private final int mInitialColor;

    public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
        super(context);
        mListener = listener;
        mInitialColor = initialColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("選擇顏色");
        setContentView(new PaletteView(getContext()));
    }

    /** 色盤上 (x,y) 的顏色, 0<=fx,fy<=1 */
    static int colorAt(float fx, float fy) {
        // Hue spans 0 to 359 across the width, and fy 0.5 is full saturation and value. E.g. fx
        // 0.5 and fy 0.25 give hue 179.5, saturation 0.5 and value 1, while fy 0.75 gives
        // saturation 1 and value 0.5.
        float[] hsv = {Math.min(fx, 1f) * 359f, 1f, 1f};
        if (fy < 0.5f) hsv[1] = fy * 2f;            // 上半: 白 -> 純色
        else hsv[2] = 1f - (fy - 0.5f) * 2f;         // 下半: 純色 -> 黑
        return Color.HSVToColor(hsv);
    }

    private class PaletteView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float mDensity;
        private Bitmap mPalette;
        private int mPaletteHeight;
        private int mColor = mInitialColor;
        /** 按下時在色塊上, 放開才算確定 */
        private boolean mDownOnSwatch;

        PaletteView(Context context) {
            super(context);
            mDensity = context.getResources().getDisplayMetrics().density;
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(18 * mDensity);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Asks for 300 by 260 dp, and resolveSize lets the parent's exact or at-most spec
            // override that.
            setMeasuredDimension(resolveSize((int) (300 * mDensity), widthMeasureSpec),
                    resolveSize((int) (260 * mDensity), heightMeasureSpec));
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Three quarters of the height is palette and the rest is the swatch, e.g. a height of
            // 780 px gives 585 and 195.
            mPaletteHeight = h * 3 / 4;
            if (w <= 0 || mPaletteHeight <= 0) return;
            // Every pixel is computed once here, so onDraw is a single bitmap draw. The array
            // holds w × mPaletteHeight ints.
            int[] pixels = new int[w * mPaletteHeight];
            for (int y = 0; y < mPaletteHeight; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = colorAt((float) x / w, (float) y / mPaletteHeight);
                }
            }
            mPalette = Bitmap.createBitmap(pixels, w, mPaletteHeight, Bitmap.Config.ARGB_8888);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mPalette != null) canvas.drawBitmap(mPalette, 0, 0, null);
            mPaint.setColor(mColor);
            canvas.drawRect(0, mPaletteHeight, getWidth(), getHeight(), mPaint);
            // 文字用與色塊亮度相反的顏色
            int lum = (Color.red(mColor) * 3 + Color.green(mColor) * 6 + Color.blue(mColor)) / 10;
            mPaint.setColor(lum > 128 ? Color.BLACK : Color.WHITE);
            canvas.drawText("確定", getWidth() / 2f, (mPaletteHeight + getHeight()) / 2f + mPaint.getTextSize() / 3, mPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // x is clamped to the view width, so a drag past the side edges keeps the edge hue. y
            // is clamped to the palette only when a color is picked.
            float x = Math.max(0, Math.min(event.getX(), getWidth() - 1));
            float y = event.getY();
            // The region is fixed at ACTION_DOWN. A drag that starts on the palette and moves onto
            // the swatch keeps picking, and one that starts on the swatch never changes the color.
            if (event.getAction() == MotionEvent.ACTION_DOWN) mDownOnSwatch = (y >= mPaletteHeight);
            if (mDownOnSwatch) {
                if (event.getAction() == MotionEvent.ACTION_UP && y >= mPaletteHeight) {
                    mListener.colorChanged(mColor);
                    dismiss();
                }
            } else {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    mColor = colorAt(x / getWidth(), Math.max(0, Math.min(y, mPaletteHeight - 1)) / mPaletteHeight);
                    invalidate();
                }
            }
            // Always true, so the view receives the whole gesture.
            return true;
        }
    }
}
