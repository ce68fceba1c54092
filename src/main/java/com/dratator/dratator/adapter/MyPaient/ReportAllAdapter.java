/*
 * Binds report entries into RecyclerView rows showing an icon chosen by casetype, the type name, a
 * severity label with a coloured background, and a date. onBindViewHolder fills the row through
 * onBindItemViewHolder. It then attaches a click handler, but only if one was set with
 * setOnItemClickListener, and that handler passes the bind-time position. Several casetype codes
 * share one drawable, and a code with no match clears the icon.
 */
package com.dratator.dratator.adapter.MyPaient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratator.dratator.R;
import com.dratator.dratator.data.NewReportDataDetail;
import com.dratator.dratator.utils.StringUtils;
import com.dratator.dratator.utils.Utils;

import java.util.List;

public class ReportAllAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<NewReportDataDetail> reportNewDatas;

    private OnItemClickListener mOnItemClickListener;

    public ReportAllAdapter(Context context, List<NewReportDataDetail> reportNewDatas) {
        this.context = context;
        this.reportNewDatas = reportNewDatas;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout_ attributes on the row's root element are
        // not applied from a parent; RecyclerView attaches the view later.
        View view = LayoutInflater.from(context).inflate(R.layout.item_report_all, null);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        onBindItemViewHolder((MyViewHolder) holder, position);

        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            });
        }
    }


    /**
     * The NewApi suppression covers setBackground(Drawable), which needs API 16. casetype,
     * severity and severity.degree_title must be non-null here, because each is dereferenced
     * directly.
     */
    @SuppressLint("NewApi")
    public void onBindItemViewHolder(MyViewHolder holder, int position) {
        NewReportDataDetail reportNewData = reportNewDatas.get(position);

        // Codes "3", "20", "24" and "22" map to the same drawable, and "19" and "21" share
        // another. An unlisted code sets a null drawable, so a recycled row does not keep the icon
        // it showed before.
        if (reportNewData.casetype.equals("3") ||
                reportNewData.casetype.equals("20") ||
                reportNewData.casetype.equals("24")) {
            holder.iconImage.setImageDrawable(context.getResources().getDrawable(R.drawable.l_dongtaixueyang));
        } else if (reportNewData.casetype.equals("5")) {
            holder.iconImage.setImageDrawable(context.getResources().getDrawable(R.drawable.l_feigongneng));
        } else if (reportNewData.casetype.equals("19")) {
            holder.iconImage.setImageDrawable(context.getResources().getDrawable(R.drawable.l_dandaoxindian));
        } else if (reportNewData.casetype.equals("4")) {
            holder.iconImage.setImageDrawable(context.getResources().getDrawable(R.drawable.l_mailvtongji));
        } else if (reportNewData.casetype.equals("8")) {
            holder.iconImage.setImageDrawable(context.getResources().getDrawable(R.drawable.l_eryanghuatan));
        } else if (reportNewData.casetype.equals("21")) {
            holder.iconImage.setImageDrawable(context.getResources().getDrawable(R.drawable.l_dandaoxindian));
        } else if (reportNewData.casetype.equals("22")) {
            holder.iconImage.setImageDrawable(context.getResources().getDrawable(R.drawable.l_dongtaixueyang));
        } else if (reportNewData.casetype.equals("23")) {
            holder.iconImage.setImageDrawable(context.getResources().getDrawable(R.drawable.l_dongtaixueya));
        } else if (reportNewData.casetype.equals("26")) {
            holder.iconImage.setImageDrawable(context.getResources().getDrawable(R.drawable.l_diyangxuezheng));
        } else if (reportNewData.casetype.equals("27")) {
            holder.iconImage.setImageDrawable(context.getResources().getDrawable(R.drawable.l_tizhengjiance));
        } else if (reportNewData.casetype.equals("25")) {
            holder.iconImage.setImageDrawable(context.getResources().getDrawable(R.drawable.l_duocan));
        } else {
            holder.iconImage.setImageDrawable(null);
        }
        holder.nameText.setText(reportNewData.typename);
        // The severity title is shown as text and also picks the background: four exact titles map
        // to green, yellow, orange and red circles, and any other title gets circle_sp10_bg.
        holder.servityText.setText(reportNewData.severity.degree_title);
        if (reportNewData.severity.degree_title.equals("正常")) {
            holder.servityText.setBackground(context.getResources().getDrawable(R.drawable.circle_green_bg));
        } else if (reportNewData.severity.degree_title.equals("轻度")) {
            holder.servityText.setBackground(context.getResources().getDrawable(R.drawable.circle_yellow_bg));
        } else if (reportNewData.severity.degree_title.equals("中度")) {
            holder.servityText.setBackground(context.getResources().getDrawable(R.drawable.circle_orange_bg));
        } else if (reportNewData.severity.degree_title.equals("重度")) {
            holder.servityText.setBackground(context.getResources().getDrawable(R.drawable.circle_red_bg));
        } else {
            holder.servityText.setBackground(context.getResources().getDrawable(R.drawable.circle_sp10_bg));
        }
        // When report_time2 is non-blank after trimming, it is converted with Utils.stampToDate;
        // otherwise the report_time string is shown unchanged.
        if (StringUtils.isNotEmptyWithTrim(reportNewData.report_time2)){
            holder.dateText.setText(Utils.stampToDate(reportNewData.report_time2));
        }else{
            holder.dateText.setText(reportNewData.report_time);
        }

    }


    @Override
    public int getItemCount() {
        return reportNewDatas.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconImage;
        public TextView nameText;
        public TextView servityText;
        public TextView dateText;


        public MyViewHolder(View view) {
            super(view);

            iconImage = (ImageView) view.findViewById(R.id.icon_id);
            nameText = (TextView) view.findViewById(R.id.name_id);
            servityText = (TextView) view.findViewById(R.id.servity_id);
            dateText = (TextView) view.findViewById(R.id.date_id);
        }

    }

    /**
     * Set through setOnItemClickListener; it receives the tapped row view and the row's bind-time
     * position.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
