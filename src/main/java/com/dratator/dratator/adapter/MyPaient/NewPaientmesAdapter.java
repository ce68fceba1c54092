/*
 * Supplies rows for a list widget from a list of NewPaientData, showing name, sex text, phone, an
 * action label derived from status, a start date and an avatar. getView reuses a recycled row when
 * one is passed in and keeps that row's child views in a ViewHolder stored as its tag. Avatars are
 * loaded through a shared Universal Image Loader instance via displayAvatar, which falls back to a
 * default image on the server when the URL is empty.
 */
package com.dratator.dratator.adapter.MyPaient;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratator.dratator.Const;
import com.dratator.dratator.R;
import com.dratator.dratator.data.NewPaientData;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.ImageLoaderCreateor;
import com.dratator.dratator.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NewPaientmesAdapter extends BaseAdapter {

    public Context context;
    private ArrayList<NewPaientData> followUserDatas;
    private BaseVolley volley;
    /**
     * Shared loader obtained from ImageLoaderCreateor once per adapter instance.
     */
    private ImageLoader mLoader = ImageLoaderCreateor.getUniversalIimageLoader();

    public NewPaientmesAdapter(Context context, ArrayList<NewPaientData> followUserDatas) {
        this.context = context;
        this.followUserDatas = followUserDatas;
        volley = BaseVolley.getInstance(context);
    }

    @Override
    public int getCount() {
        return followUserDatas.size();
    }

    @Override
    public NewPaientData getItem(int position) {
        return followUserDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means there is no row to recycle, so one is inflated and its views
        // are cached in a holder set as its tag; otherwise the holder comes back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_new_paient_item, null);
            holder.headerImage = (ImageView) convertView.findViewById(R.id.iv_mypaient_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_mypaient_name);
            holder.sexText = (TextView) convertView.findViewById(R.id.tv_mypaient_sex);
            holder.phoneText = (TextView) convertView.findViewById(R.id.tv_paient_phone);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_paient_time);
            holder.agreeText = (TextView) convertView.findViewById(R.id.look_report);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameText.setText(followUserDatas.get(position).name);
        // status must not be null here. "0" and "1" are the only values that show a label.
        if (followUserDatas.get(position).status.equals("0")){
            holder.agreeText.setText("同意");
        }else if (followUserDatas.get(position).status.equals("1")){
            holder.agreeText.setText("已添加");
        }else {
            holder.agreeText.setText("");
        }
        holder.sexText.setText(followUserDatas.get(position).sex);
        // start_time is treated as seconds since the epoch. It is parsed as a long and multiplied
        // by 1000 for Calendar, so "1500000000" becomes 1500000000000 ms, and is then formatted
        // with the year-month-day pattern in the device time zone. A null or non-numeric value
        // makes Long.parseLong throw.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(followUserDatas.get(position).start_time) * 1000);
        Date dt = calendar.getTime();
        holder.timeText.setText(sdf.format(dt));
        holder.phoneText.setText(followUserDatas.get(position).mobile);

        // Three loads are started on the same ImageView, in this order: the raw avatar, logoUrl,
        // then the avatar after Utils.AvatarHaveHttp; each empty value loads the default image.
        displayAvatar(followUserDatas.get(position).avatar, holder.headerImage);
        displayAvatar(followUserDatas.get(position).logoUrl, holder.headerImage);
        displayAvatar(Utils.AvatarHaveHttp(followUserDatas.get(position).avatar), holder.headerImage);

        return convertView;
    }


    class ViewHolder {
         ImageView headerImage;
         TextView nameText;
         TextView phoneText;
         TextView sexText;
         TextView timeText;
         TextView agreeText;
    }

    /**
     * An empty or null url, both covered by TextUtils.isEmpty, loads the default avatar from
     * Const.ServerUrl.Base_url plus a fixed path. In both branches, the listener sets the decoded
     * bitmap on the view when loading completes.
     */
    private void displayAvatar(String url, final ImageView iv) {

        if (!TextUtils.isEmpty(url)) {
            mLoader.displayImage(url, iv, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    super.onLoadingComplete(imageUri, view, bitmap);
                    iv.setImageBitmap(bitmap);
                }

            });
        } else {
            String uri = Const.ServerUrl.Base_url + "/addons/theme/stv1/_static/image/noavatar/big.jpg";
            mLoader.displayImage(uri, iv, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap bitmap) {
                    super.onLoadingComplete(imageUri, view, bitmap);
                    iv.setImageBitmap(bitmap);
                }
            });
        }
    }
}
