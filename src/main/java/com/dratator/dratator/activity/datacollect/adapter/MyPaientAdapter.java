/*
 * Feeds a RecyclerView with a list of FollowUserData rows, each showing name, phone, a sex icon
 * and a round avatar, with an optional header view at adapter position 0. When a header is set,
 * getItemCount adds one slot, getItemViewType marks position 0 as the header, and getRealPosition
 * subtracts one from a holder's layout position to find the list index. Row clicks go to an
 * OnItemClickListener with the position shifted down by one. The context passed in must be an
 * Activity, because avatar loading casts it.
 */
package com.dratator.dratator.activity.datacollect.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratator.dratator.R;
import com.dratator.dratator.data.FollowUserData;
import com.dratator.dratator.utils.GlideLoadUtils;
import com.dratator.dratator.utils.Utils;

import java.util.List;

public class MyPaientAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;
    private static final String TAG = "MyPaientAdapter";

    public Context context;
    private List<FollowUserData> followUserDatas;
    /**
     * Set by addHeadView. While it is null there is no header, and adapter positions equal list
     * indexes.
     */
    private View mHeadView;

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public MyPaientAdapter(Context context, List<FollowUserData> followUserDatas) {
        this.context = context;
        this.followUserDatas = followUserDatas;
    }

    public FollowUserData getItem(int position) {
        return followUserDatas.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header holder wraps the one shared mHeadView instead of inflating a layout, so its
        // ViewHolder skips all child lookups.
        if (mHeadView != null && viewType == TYPE_HEADER) {
            return new ViewHolder(mHeadView);
        }
        // With a null parent, the root's XML layout_ attributes produce no LayoutParams, so the
        // RecyclerView's layout manager supplies default ones.
        View view = LayoutInflater.from(context).inflate(R.layout.item_mypaientmes, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Every holder this adapter creates is its own ViewHolder, including the header one, so
        // the cast holds for both view types.
        ViewHolder viewHolder = (ViewHolder) holder;
        onBindItemViewHolder(viewHolder, position);
        // The listener is captured at bind time, so a listener set later only reaches rows once
        // they are bound again.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position 0 gets no callback, and any other position is reported minus one,
                    // which is the list index when a header sits at 0. For example, with a header,
                    // tapping adapter position 3 reports index 2. The position used is the one
                    // captured when this row was bound.
                    if (position > 0) {
                        // An IndexOutOfBoundsException thrown by the listener is logged and shown
                        // as a short toast instead of propagating.
                        try {
                            onItemClickListener.onItemClick(view, position - 1);
                        } catch (IndexOutOfBoundsException e) {
                            Log.e(TAG, "onClick: " + e.getMessage());
                            Toast.makeText(context, "请重新搜索", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

        }
    }

    /**
     * This only stores the view and makes no notify call, so the extra slot and header type take
     * effect once the adapter is refreshed.
     */
    public void addHeadView(View headView) {
        mHeadView = headView;
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeadView == null) {
            return TYPE_NORMAL;
        }
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }

    private void onBindItemViewHolder(ViewHolder holder, int position) {
        // Header holders have no child views looked up, so binding stops here.
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        // The index comes from the holder's layout position, not the position argument. With a
        // header, layout position 1 maps to list index 0.
        final int pos = getRealPosition(holder);
        holder.nameText.setText(followUserDatas.get(pos).uname);
        // The positive marker is hidden for every row.
        holder.isPositiveText.setVisibility(View.GONE);
        // A null sex hides the icon. The value "1" picks one drawable, and any other non-null
        // value picks the other.
        if (followUserDatas.get(pos).sex != null) {
            holder.sexText.setVisibility(View.VISIBLE);
            if (followUserDatas.get(pos).sex.equals("1")) {
                holder.sexText.setImageResource(R.drawable.nv_3);
            } else { //男
                holder.sexText.setImageResource(R.drawable.nan_2);
            }


        } else {
            holder.sexText.setVisibility(View.GONE);
        }
        holder.lookReportText.setText(R.string.choose_paient);
        holder.phoneText.setText(followUserDatas.get(pos).mobile);
        // The avatar string passes through Utils.AvatarHaveHttp before a circular Glide load. The
        // cast to Activity throws ClassCastException if context is not an Activity.
        GlideLoadUtils.getInstance().glideCircleLoad((Activity) context, Utils.AvatarHaveHttp(followUserDatas.get(pos).avatar), holder.headerImage);
    }

    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return mHeadView == null ? position : position - 1;
    }

    @Override
    public int getItemCount() {
        // For example, three rows plus a header give a count of 4.
        return mHeadView == null ? followUserDatas.size() : followUserDatas.size() + 1;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;//名字
        TextView lookReportText;
        TextView phoneText;
        ImageView sexText;
        TextView isPositiveText;
        ImageView headerImage;

        public ViewHolder(View itemView) {
            super(itemView);

            // The header view is used as it is, so its holder leaves all view fields null.
            if (itemView == mHeadView) {
                return;
            }
            headerImage = (ImageView) itemView.findViewById(R.id.iv_mypaient_img);
            nameText = (TextView) itemView.findViewById(R.id.tv_mypaient_name);
            sexText = (ImageView) itemView.findViewById(R.id.iv_mypaient_sex);
            phoneText = (TextView) itemView.findViewById(R.id.tv_paient_phone);
            lookReportText = (TextView) itemView.findViewById(R.id.look_report);
            isPositiveText = (TextView) itemView.findViewById(R.id.positive_id);
        }
    }
}
