/*
 * A custom View that draws up to five rows of Pickers text around the selected index, with the
 * middle row larger and darker. Dragging accumulates a pixel offset in mMoveLen. Whenever that
 * offset passes half a row, the selection steps by one and the offset is rebalanced, so the rows
 * shift smoothly. Lifting or cancelling snaps the offset to zero and reports the current row to
 * the listener; setData resets the selection to the first row.
 */
package com.dratator.dratator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of Pickers: drag to move, the row in the middle is the selected one; releasing
 * reports it to the listener.
 */
public class PickerScrollView extends View {

    public interface onSelectListener {
        void onSelect(Pickers pickers);
    }

    /**
     * The view height is split into this many equal slots, and onDraw covers offsets -2..2 around
     * the selection.
     */
    private static final int ROWS = 5;
    private List<Pickers> mDataList = new ArrayList<Pickers>();
    private int mCurrentSelected;
    private onSelectListener mSelectListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Converts the 20 and 15 text sizes from dp to pixels.
     */
    private final float mDensity;
    private float mMoveLen, mLastY;

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<Pickers> datas) {
        // Keeps the caller's list rather than copying it, so later edits to that list show on the
        // next draw.
        mDataList = datas;
        mCurrentSelected = 0;
        invalidate();
    }

    /**
     * Not range-checked; onDraw only draws the indices near it that exist in the list.
     */
    public void setSelected(int selected) {
        mCurrentSelected = selected;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    private float itemHeight() {
        // The result is at least 1, so a zero-height view before layout still gets non-zero slots;
        // a 250px-tall view gives 50px rows.
        return Math.max(getHeight() / (float) ROWS, 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        for (int offset = -ROWS / 2; offset <= ROWS / 2; offset++) {
            int i = mCurrentSelected + offset;
            if (i < 0 || i >= mDataList.size()) {
                continue;
            }
            boolean center = offset == 0;
            mPaint.setTextSize((center ? 20 : 15) * mDensity);
            mPaint.setColor(center ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0xA1, 0xA1, 0xA1));
            String text = mDataList.get(i).getShowConetnt();
            // The middle row sits at half height, each offset adds one row height, mMoveLen shifts
            // every row with the finger, and subtracting half of descent+ascent centres the glyphs
            // on that line. With height 250, h 50, offset -1 and mMoveLen 10, the text centre is
            // 125-50+10 = 85.
            float y = getHeight() / 2f + offset * h + mMoveLen - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(text == null ? "" : text, getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastY;
                mLastY = event.getY();
                float h = itemHeight();
                // Dragging down past half a row moves to the previous item and pulls the offset
                // back by a row: with h 50 and mMoveLen 30, the selection drops by one and
                // mMoveLen becomes -20. At either end the index guard stops stepping, and the
                // offset just grows.
                while (mMoveLen > h / 2 && mCurrentSelected > 0) {
                    mCurrentSelected--;
                    mMoveLen -= h;
                }
                while (mMoveLen < -h / 2 && mCurrentSelected < mDataList.size() - 1) {
                    mCurrentSelected++;
                    mMoveLen += h;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMoveLen = 0;
                invalidate();
                // Skips the report for an empty list, where index 0 has no row.
                if (mSelectListener != null && mCurrentSelected < mDataList.size()) {
                    mSelectListener.onSelect(mDataList.get(mCurrentSelected));
                }
                break;
        }
        // Returning true claims the whole gesture, so the MOVE and UP events keep arriving here.
        return true;
    }
}
