/*
 * Binds a list of MyPatientData into RecyclerView rows whose content depends on the from mode
 * fixed at construction. In mode 0, a row shows a coloured result badge, a medication-status icon
 * and a report button that opens ReportAllActivity. Mode 2 hides those three views. Mode 1 hides
 * the badge and the icon and turns the button into an add action that hands the row's data to
 * MyClickListener. onBindViewHolder fills the row through onBindItemViewHolder and then attaches
 * click and long-click handlers, but only when an OnItemClickListener has been set. The list is
 * held by reference, so the owner must call a notify method after changing it.
 */
package com.dratator.dratator.adapter.MyPaient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratator.dratator.Oranger;
import com.dratator.dratator.R;
import com.dratator.dratator.activity.mypaient.ReportAllActivity;
import com.dratator.dratator.data.MyPatientData;
import com.dratator.dratator.utils.GlideLoadUtils;
import com.dratator.dratator.utils.Utils;

import java.util.ArrayList;

public class MyPaientMesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    public Context context;
    private ArrayList<MyPatientData> followUserDatas;
    /**
     * Display mode chosen by the caller; only 0, 1 and 2 get mode-specific handling, and any other
     * value goes straight to the common phone and avatar binding.
     */
    private int from;
    private static final String TAG = "MyPaientMesAdapter";


    public MyPaientMesAdapter(Context context, ArrayList<MyPatientData> followUserDatas,int from)
    {
        this.context = context;
        this.followUserDatas = followUserDatas;
        this.from = from;
    }


    @Override
    public int getItemCount()
    {
        return followUserDatas.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflating with a null parent means the layout_ attributes on the row's root element are
        // not applied from a parent; RecyclerView attaches the view later.
        View view = LayoutInflater.from(context).inflate(R.layout.item_mypaientmes, null);


        MyViewHolder holder = new MyViewHolder(view);

        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        // Content is bound first and listeners are attached afterwards, only when an item listener
        // exists; both handlers report the position captured at bind time.
        onBindItemViewHolder((MyViewHolder) holder, position);

        if (onItemClickListener != null)
        {
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onItemClickListener.onItemClick(v, position);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v)
                {
                    onItemClickListener.onLongClick(v, position);
                    // Returns false, so the long press is not reported as consumed.
                    return false;
                }
            });
        }

    }

    private void onBindItemViewHolder(MyViewHolder holder, int position)
    {

        final MyPatientData myPatientData = followUserDatas.get(position);
        holder.nameText.setText(myPatientData.uname);

        // Only "1" and "0" set a sex icon; null or any other value leaves the image the holder
        // already had unchanged.
        if ((myPatientData.sex) != null && myPatientData.sex.equals("1"))
        {
            holder.sexImage.setImageResource(R.drawable.nv_3);
        } else if ((myPatientData.sex) != null && myPatientData.sex.equals("0"))
        {
            holder.sexImage.setImageResource(R.drawable.nan_2);
        }

        if (from == 0)
        {
            // Null and any value other than "1" or "0" both fall back to the circle_sp10_bg
            // background.
            if (myPatientData.positive == null)
            {
                holder.isPositiveText.setBackgroundResource(R.drawable.circle_sp10_bg);
            } else if (myPatientData.positive.equals("1"))//不正常
            {
                holder.isPositiveText.setBackgroundResource(R.drawable.circle_red_bg);
            } else if (myPatientData.positive.equals("0"))//正常
            {
                holder.isPositiveText.setBackgroundResource(R.drawable.circle_green_bg);
            } else
            {
                holder.isPositiveText.setBackgroundResource(R.drawable.circle_sp10_bg);
            }

            if (myPatientData.iscds.equals("1"))
            {
                holder.iscdsText.setVisibility(View.VISIBLE);
            } else
            {
                holder.iscdsText.setVisibility(View.GONE);
            }


            Log.e(TAG, "onBindItemViewHolder: "+myPatientData.surplus_time );
            // Only the values 1, -1 and 2 show the icon, each with its own drawable; every other
            // value, such as 0, hides it.
            if (myPatientData.surplus_time== 1){
                holder.yongyaoYaoliangText.setVisibility(View.VISIBLE);
                holder.yongyaoYaoliangText.setImageResource(R.drawable.yongyao_zhengchang);
            }else if (myPatientData.surplus_time== -1){
                holder.yongyaoYaoliangText.setVisibility(View.VISIBLE);
                holder.yongyaoYaoliangText.setImageResource(R.drawable.yongyao_buzuo);
            }else if (myPatientData.surplus_time== 2){
                holder.yongyaoYaoliangText.setVisibility(View.VISIBLE);
                holder.yongyaoYaoliangText.setImageResource(R.drawable.yongyao_yongwan);
            }else{
                holder.yongyaoYaoliangText.setVisibility(View.GONE);
            }



            // A status of "0" shows the details label and makes the button non-focusable and
            // non-clickable, with no listener set here. Any other status, including null, which
            // "0".equals handles, shows the report label and installs the handler below.
            if ("0".equals(myPatientData.status)) {
                holder.lookReportText.setText(context.getResources().getString(R.string.view_xiangqing));
                holder.lookReportText.setFocusable(false);
                holder.lookReportText.setFocusableInTouchMode(false);
                holder.lookReportText.setClickable(false);
            } else {
                holder.lookReportText.setText(R.string.cheeck_report);

                //点击查看报告
                holder.lookReportText.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        //保存用户姓名和用户头像
                        Oranger.getInstance().setPaientName(myPatientData.uname);
                        Oranger.getInstance().setPaientAvatar(myPatientData.avatar);

                        // ReportAllActivity receives the patient fields as extras: the uid travels
                        // under the key uuid and the avatar under avatr, so the receiving side
                        // must read those exact keys.
                        Intent intent = new Intent(context, ReportAllActivity.class);
                        intent.putExtra("uuid", myPatientData.uid);
                        intent.putExtra("im_username", myPatientData.im_username);
                        intent.putExtra("uname", myPatientData.uname);
                        intent.putExtra("avatr", myPatientData.avatar);
                        intent.putExtra("iscds", myPatientData.iscds);
                        context.startActivity(intent);
                    }
                });
            }


        }else if (from ==2)
        {
            // Mode 2 only hides views and sets no listener on the button.
            holder.lookReportText.setVisibility(View.GONE);
            holder.isPositiveText.setVisibility(View.GONE);
            holder.yongyaoYaoliangText.setVisibility(View.GONE);
        } else if (from == 1)
        {
            holder.isPositiveText.setVisibility(View.GONE);
            holder.yongyaoYaoliangText.setVisibility(View.GONE);
            // Mode 1 relabels the button and passes the whole row object to myclickListener, which
            // must have been set through setClickListener before the button is tapped.
            holder.lookReportText.setText(context.getResources().getString(R.string.add_paient));
            holder.lookReportText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    myclickListener.clickListener(v,myPatientData );
                }
            });
        }

        holder.phoneText.setText(myPatientData.mobile);

        // The context is cast to Activity, so this adapter must be built with an Activity context;
        // the avatar goes through Utils.AvatarHaveHttp before it is loaded as a circle.
        GlideLoadUtils.getInstance().glideCircleLoad((Activity) context,
                Utils.AvatarHaveHttp(myPatientData.avatar), holder.headerImage);
    }

    /**
     * Looks up the row's child views by id once per inflated row, so binding does not search the
     * view tree again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder
    {
        ImageView headerImage;
        TextView nameText;
        ImageView sexImage;
        TextView phoneText;
        TextView lookReportText;
        TextView iscdsText;
        TextView isPositiveText;
        ImageView yongyaoYaoliangText;

        public MyViewHolder(View view)
        {
            super(view);

            headerImage = view.findViewById(R.id.iv_mypaient_img);
            nameText = view.findViewById(R.id.tv_mypaient_name);
            sexImage = view.findViewById(R.id.iv_mypaient_sex);
            phoneText = view.findViewById(R.id.tv_paient_phone);
            lookReportText = view.findViewById(R.id.look_report);
            iscdsText = view.findViewById(R.id.iscds_icon);
            isPositiveText = view.findViewById(R.id.positive_id);
            yongyaoYaoliangText = view.findViewById(R.id.yongyao_yaoliang);
        }
    }


    //声明自定义的接口
    private OnItemClickListener onItemClickListener;

    //定义方法并暴露给外面的调用者
    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.onItemClickListener = onItemClickListener;
    }



    // 定义一个点击事件的接口
    public interface OnItemClickListener
    {
        void onItemClick(View view, int position);

        void onLongClick(View v, int position);
    }


    /**
     * Used only by the button in mode 1; set through setClickListener.
     */
    public MyClickListener myclickListener;

    public void setClickListener(MyClickListener myclickListener)
    {
        this.myclickListener = myclickListener;
    }


    //定义一个点击事件
    public interface MyClickListener
    {
        void clickListener(View v, MyPatientData myPatientData);
    }


}
