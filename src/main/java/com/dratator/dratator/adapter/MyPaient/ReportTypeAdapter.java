/*
 * Shows a fixed list of four report types, each with a name, an icon and a count supplied at
 * construction. The name and icon arrays are parallel, and their order fixes which count each
 * position shows: 0 shows spocount, 1 p10count, 2 xindiancount and 3 mailvcount. getCount returns
 * the name array's length, so changing the list means updating both arrays and the position checks
 * in getView together.
 */
package com.dratator.dratator.adapter.MyPaient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratator.dratator.R;

public class ReportTypeAdapter extends BaseAdapter
{

    /**
     * Kept in the same order as type_icon, so index i of one pairs with index i of the other.
     */
    private String[] type_name = new String[]{"动态血氧", "肺功能", "单导心电", "脉率统计"};
    private int[] type_icon = new int[]{R.drawable.type_xueyang, R.drawable.type_feigongneng
            , R.drawable.type_xindian, R.drawable.type_mailv};

    private Context context;
    private int spocount;
    private int p10count;
    private int xindiancount;
    private int mailvcount;


    /**
     * Counts are stored once here and no shown method changes them, so showing new counts needs a
     * new adapter instance.
     */
    public ReportTypeAdapter(Context context,int spocount,int p10count,int xindiancount,int mailvcount)
    {
        this.context = context;
        this.spocount = spocount;
        this.p10count = p10count;
        this.xindiancount = xindiancount;
        this.mailvcount = mailvcount;
    }

    @Override
    public int getCount() {
        return type_name.length;
    }

    @Override
    public Object getItem(int position) {
        return type_name[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.report_type_item, null);
            holder.typeIconImage = (ImageView) convertView.findViewById(R.id.type_icon);
            holder.typeNameText = (TextView) convertView.findViewById(R.id.type_name);
            holder.typeCountText = (TextView) convertView.findViewById(R.id.bingqingtixing);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.typeNameText.setText(type_name[position]);
        holder.typeIconImage.setImageDrawable(context.getResources().getDrawable(type_icon[position]));

        // Each position shows its matching count, turned into text by concatenation with an empty
        // string, so 5 shows as "5".
        if (position == 0){
            holder.typeCountText.setText(spocount+"");
        }else if (position == 1){
            holder.typeCountText.setText(p10count+"");
        }else if (position == 2){
            holder.typeCountText.setText(xindiancount+"");
        }else if (position == 3){
            holder.typeCountText.setText(mailvcount+"");
        }

        return convertView;
    }



    class ViewHolder {
        TextView typeNameText;
        ImageView typeIconImage;
        TextView typeCountText;

    }
}
