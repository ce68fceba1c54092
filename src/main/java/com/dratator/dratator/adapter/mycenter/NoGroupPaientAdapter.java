/*
 * Shows ungrouped patients in a RecyclerView and writes each selection straight into that row's
 * NoGroupPatientData.isCheck. The caller therefore reads the choice back from the same list it
 * passed in. Tapping anywhere on the row toggles the check box, which fires the listener that
 * writes isCheck.
 */
package com.dratator.dratator.adapter.mycenter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratator.dratator.R;
import com.dratator.dratator.data.NoGroupPatientData;
import com.dratator.dratator.utils.GlideLoadUtils;
import com.dratator.dratator.utils.Utils;

import java.util.ArrayList;

/**
 * Ungrouped patients with a check box per row; ticking a row sets its isCheck.
 */
public class NoGroupPaientAdapter extends RecyclerView.Adapter<NoGroupPaientAdapter.Holder> {
    private Context context;
    private ArrayList<NoGroupPatientData> datas;

    public NoGroupPaientAdapter(Context context, ArrayList<NoGroupPatientData> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_nogroup_paient, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final NoGroupPatientData data = datas.get(position);
        holder.name.setText(data.uname);
        holder.phone.setText(data.mobile);
        // sex "1" shows the nv_3 icon; any other value, including null, shows nan_2.
        holder.sex.setImageResource("1".equals(data.sex) ? R.drawable.nv_3 : R.drawable.nan_2);
        // The old listener is removed before setChecked. Otherwise restoring this row's state on a
        // recycled holder would write into the previous row's data.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(data.isCheck);
        // Captures this position's data; the listener is replaced on every bind.
        holder.check.setOnCheckedChangeListener((button, isChecked) -> data.isCheck = isChecked);
        holder.itemView.setOnClickListener(v -> holder.check.toggle());
        // context is cast to Activity, so the adapter must be built with an Activity context.
        GlideLoadUtils.getInstance().glideCircleLoad((Activity) context, Utils.AvatarHaveHttp(data.avatar), holder.avatar);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Caches the row's child views once per inflated item so binding skips repeated findViewById
     * calls.
     */
    static class Holder extends RecyclerView.ViewHolder {
        ImageView avatar, sex;
        TextView name, phone;
        CheckBox check;

        Holder(View view) {
            super(view);
            avatar = view.findViewById(R.id.iv_mypaient_img);
            sex = view.findViewById(R.id.iv_mypaient_sex);
            name = view.findViewById(R.id.tv_mypaient_name);
            phone = view.findViewById(R.id.tv_paient_phone);
            check = view.findViewById(R.id.cb_check);
        }
    }
}
