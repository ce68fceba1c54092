/*
 * RecyclerView adapter that reads its rows from a Cursor. The item count is the cursor's row
 * count, and binding a position moves the one shared cursor to that row before handing it to the
 * subclass's cursor-based onBindViewHolder.
 */
package com.dratator.dratator.activity.datacollect.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/** RecyclerView adapter over a Cursor: binding moves the cursor to the row. */
public abstract class BaseAbstractRecycleCursorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final Context mContext;
    private Cursor mCursor;

    public BaseAbstractRecycleCursorAdapter(Context context, Cursor cursor, int flags) {
        mContext = context;
        mCursor = cursor;
    }

    public Cursor getCursor() {
        return mCursor;
    }

    public void swapCursor(Cursor cursor) {
        // Only the reference is replaced; the previous cursor is not closed here, so closing it
        // stays with its owner.
        mCursor = cursor;
        notifyDataSetChanged();
    }

    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor);

    @Override
    public int getItemCount() {
        // A null cursor counts as zero rows, so the adapter can be built before data arrives.
        return mCursor == null ? 0 : mCursor.getCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cursor is shared across binds, so the subclass must read its columns inside this
        // call, before the next bind moves it.
        mCursor.moveToPosition(position);
        onBindViewHolder(holder, mCursor);
    }
}
