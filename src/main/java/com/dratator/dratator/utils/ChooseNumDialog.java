/*
 * Shows a dialog whose list offers the fixed choices 30 and 60. onCreate fills these into num, the
 * outer list that the inner adapter reads for its count, its items and its row text. Clicks handed
 * to onClick go straight to the PayDialogListener given at construction.
 */
package com.dratator.dratator.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dratator.dratator.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseNumDialog extends Dialog implements View.OnClickListener {
    private ChooseNumAdapter adapter;
    public ListView lv_choosenum;
    private List<String> num=new ArrayList<>();
    private Context context;
    private PayDialogListener listener;

    /**
     * Leaves listener null, so onClick only works on dialogs built with the two-argument
     * constructor.
     */
    public ChooseNumDialog(@NonNull Context context) {
        super(context);
        this.context=context;
    }

    public ChooseNumDialog(Context context, PayDialogListener listener) {
        super(context);
        this.context=context;
        this.listener=listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choosenum);
        lv_choosenum=(ListView)findViewById(R.id.lv_choosenum);
        // The adapter keeps no copy of its own and reads this outer list directly, so the entries
        // added here are exactly what the list shows.
        num.add("30");
        num.add("60");
        adapter=new ChooseNumAdapter(context);
        lv_choosenum.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        listener.onClick(v);
    }
    class ChooseNumAdapter extends BaseAdapter{
        private Context context;
        public ChooseNumAdapter(Context context){
            this.context=context;
        }

        @Override
        public int getCount() {
            return num.size();
        }

        @Override
        public Object getItem(int i) {
            return num.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder=null;
            // A row is inflated only when no recycled view is offered; a recycled row reuses the
            // ViewHolder stored in its tag and skips findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflating with a null parent means the layout parameters of the XML root are not
                // resolved against the ListView.
                convertView = inflater.inflate(R.layout.item_choosenum, null);
                viewHolder.tv_num=(TextView) convertView.findViewById(R.id.tv_num);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_num.setText(num.get(position));
            return convertView;
        }
        class ViewHolder{
            public TextView tv_num;
        }
    }

    public interface PayDialogListener {
        void onClick(View v);
    }
}
