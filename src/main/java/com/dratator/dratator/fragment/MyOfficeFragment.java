/*
 * Loads the doctor profile returned by getMyOffice and fills a page with name, department,
 * hospital, grade, visiting schedule, description and avatar. The content stays hidden behind a
 * progress bar until the response is handled. The response handler also reads the open status of
 * the consultation and appointment services, styles each button and count badge to match, and
 * merges each service's per-slot follow maps into consultList and appointList. Those two maps are
 * the state shared with onClick, which wraps the chosen one in a SerializableHashMap and starts
 * ImageWriteExchange with the is_imagewrite flag. Until a response fills a map, a click on its
 * button only shows a toast.
 */
package com.dratator.dratator.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dratator.dratator.Const;
import com.dratator.dratator.R;
import com.dratator.dratator.activity.myoffice.ImageWriteExchange;
import com.dratator.dratator.data.DoctorDetailData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.ServiceData;
import com.dratator.dratator.data.ServiceInfoData;
import com.dratator.dratator.data.ServicesInfoFollowsData;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.ImageLoaderCreateor;
import com.dratator.dratator.utils.JsonUtils;
import com.dratator.dratator.utils.SerializableHashMap;
import com.dratator.dratator.utils.Utils;
import com.dratator.dratator.widget.Tag;
import com.dratator.dratator.widget.TagListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOfficeFragment extends Fragment implements View.OnClickListener {

    /**
     * Intent extra key telling the started screen which map it received: true for the consultation
     * map, false for the appointment map. HistoryOrderFragment and NearestOrderFragment read the
     * same literal key from their host activity's intent.
     */
    public static final String IS_IMAGEWRITE = "is_imagewrite";
    private ImageView leftBtn;
    private ImageView barBottomLine;
    private TextView title;
    //texts
    private TextView nameText;
    private TextView officeText;
    private TextView gradeText;
    private TextView hospitalText;
    private TextView weektimeText;
    private TextView doctorContentText;
    private TextView tuwenCountText;
    private TextView yuyueCountText;
    private TextView PatientYinxiangText;
    private ProgressBar mProgressBar;
    private View mContentView;

    private ImageView headerImage;
    //跳转图文
    private View imageWriteBtn;
    private View orderJiuzhenBtn;
    private BaseVolley volley;
    private ImageLoader mLoader = ImageLoaderCreateor.getUniversalIimageLoader();
    private TagListView mTagListView;
    /**
     * Filled by setUpData from titles, with each tag's id equal to its index.
     */
    private final List<Tag> mTags = new ArrayList<>();
    /**
     * Holds no entries, so onViewCreated shows the no-impression text and hides the tag list.
     */
    private final String[] titles = new String[] {

    };

    /**
     * Merged follow maps for the two services, rebuilt by each successful response and read by
     * onClick. Null means the service is not open, no slot listed any follows, or no response has
     * arrived yet.
     */
    private HashMap<String, ServicesInfoFollowsData> consultList;
    private HashMap<String, ServicesInfoFollowsData> appointList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_my_office_outside, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initActionBar(view);
        volley = BaseVolley.getInstance(getActivity());
        mContentView = view.findViewById(R.id.m_content_id);
        mProgressBar = (ProgressBar) view.findViewById(R.id.loading);
        //解决进度条android6.0不显示情况
        if (Build.VERSION.SDK_INT > 22) {
            Drawable drawable = getActivity().getApplicationContext().getResources().getDrawable(R.drawable.loading_api23);
            mProgressBar.setIndeterminateDrawable(drawable);
        }
        mTagListView = (TagListView) view.findViewById(R.id.tagview);
        nameText = (TextView) view.findViewById(R.id.my_office_name);
        officeText = (TextView) view.findViewById(R.id.my_office_id);
        gradeText = (TextView) view.findViewById(R.id.my_office_position);
        hospitalText = (TextView) view.findViewById(R.id.hospital_id);
        weektimeText = (TextView) view.findViewById(R.id.chuzhen_time_one);
        doctorContentText = (TextView) view.findViewById(R.id.doctor_content);
        headerImage = (ImageView) view.findViewById(R.id.my_office_header);
        imageWriteBtn = view.findViewById(R.id.image_write_id);
        orderJiuzhenBtn = view.findViewById(R.id.order_jiuzhen);
        //治疗数目
        tuwenCountText = (TextView) view.findViewById(R.id.tuwen_count);
        yuyueCountText = (TextView) view.findViewById(R.id.yuyue_count);

        //没有患者印象
        PatientYinxiangText = (TextView) view.findViewById(R.id.doctor_yinxiang);

        imageWriteBtn.setOnClickListener(this);
        orderJiuzhenBtn.setOnClickListener(this);
        if (titles.length <= 0) {
            PatientYinxiangText.setVisibility(View.VISIBLE);
            mTagListView.setVisibility(View.GONE);
        } else {
            //标签数据源
            setUpData();
            //标签
            mTagListView.setTags(mTags);
            PatientYinxiangText.setVisibility(View.GONE);

        }
        // Content stays hidden behind the progress bar until a successful response arrives. An
        // error or an unsuccessful result hides the progress bar and shows a toast.
        volley.getMyOffice(new BaseVolley.ResponseListener<DoctorDetailData>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showLoadError();
            }

            @Override
            public void onResponse(Result<DoctorDetailData> result) {
                // A null payload and a non-success flag are handled the same way, through
                // showLoadError.
                if (result.data != null && result.isSuccess()) {
                    Log.i("MyOfficeFragment", "" + result.data.speciality);
                    displayAvatar(result.data);
                    String name = result.data.name;
                    // Both statuses stay null when the service info or its details object is
                    // absent; the checks further down treat null like any value other than "1",
                    // leaving that service disabled.
                    String appionStatus = null;
                    String consultStatus = null;

                    //图文
                    ServiceData consultInfoData = result.data.consult_info;
                    //门诊
                    ServiceData appointInfoData = result.data.appoint_info;
                    //开通状态
                    if (appointInfoData != null) {
                        if (result.data.appoint_info.details != null) {
                            appionStatus = result.data.appoint_info.details.status;
                        }
                    }
                    if (consultInfoData != null) {
                        if (result.data.consult_info.details != null) {
                            consultStatus = result.data.consult_info.details.status;
                        }
                    }
                    // A null or empty list leaves both texts as laid out; a one-element list sets
                    // only the hospital.
                    if (result.data.department != null && !result.data.department.isEmpty()) {
                        // Index 0 is the hospital and index 1 the department.
                        String department = result.data.department.size() > 1 ? result.data.department.get(1) : null;
                        String hospital = result.data.department.get(0);
                        if (department != null && !department.equals("")) {
                            officeText.setText(department);

                        }
                        if (hospital != null && !hospital.equals("")) {
                            hospitalText.setText(hospital);
                        }
                    }
                    String grade = result.data.grade;
                    String worktime = result.data.worktime;
                    String comment = result.data.comment;
                    // Null or empty strings leave the laid-out text in place, here and for grade
                    // and comment below.
                    if (name != null && !name.equals("")) {
                        nameText.setText(name);
                    }
                    if (grade != null && !grade.equals("")) {
                        gradeText.setText(grade);
                    }
                    // map is set only when the payload, converted to JSON by JsonUtils, has an
                    // appoint_info key. A JSONException is printed and leaves map null, which
                    // shows the no-schedule text.
                    HashMap<String, ServiceInfoData> map = null;
                    try {
                        JSONObject jsonObject = new JSONObject(JsonUtils.toJson(result.data));
                        boolean isAppoint = jsonObject.has("appoint_info");
                        if (isAppoint) {
                            map = result.data.appoint_info.list;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //出诊周设置

                    if (map != null) {
                        // Each entry's value is one visiting slot, with day and ts_index held as
                        // strings.
                        List<Map.Entry<String, ServiceInfoData>> infoIds = new ArrayList<Map.Entry<String, ServiceInfoData>>(
                                map.entrySet());
                        // Orders entries by day compared as text, which matches numeric order for
                        // the single digits "1" to "7" that the switch below names.
                        Collections.sort(infoIds, new Comparator<Map.Entry<String, ServiceInfoData>>() {

                            @Override
                            public int compare(Map.Entry<String, ServiceInfoData> o1, Map.Entry<String, ServiceInfoData> o2) {
                                return o1.getValue().day.compareTo(o2.getValue().day);
                            }
                        });
                        // Compares ts_index only for entries on the same day and reports every
                        // other pair as equal. Collections.sort is stable, so pairs it reports as
                        // equal keep their relative order from the first sort.
                        Collections.sort(infoIds, new Comparator<Map.Entry<String, ServiceInfoData>>() {

                            @Override
                            public int compare(Map.Entry<String, ServiceInfoData> o1, Map.Entry<String, ServiceInfoData> o2) {
                                if (o1.getValue().day.equals(o2.getValue().day)) {
                                    return o1.getValue().ts_index.compareTo(o2.getValue().ts_index);
                                }
                                return 0;
                            }
                        });
                        // Each slot adds its weekday name, its half-day name and a "|" separator.
                        // For example, slots (day "1", ts_index "0") and (day "3", ts_index "1")
                        // build "星期一上午|星期三下午|", which weissetTime turns into "星期一上午|星期三下午出诊".
                        String weekTime = "";
                        for (int i = 0; i < infoIds.size(); i++) {
                            String week = "";
                            String time = "";
                            ServiceInfoData serviceInfoData = infnoTag(infoIds, i);
                            // A day outside "1" to "7", or a ts_index other than "0" or "1",
                            // leaves that part empty, so the slot adds less than a full label.
                            switch (serviceInfoData.day) {
                                case "1":
                                    week = "星期一";
                                    break;
                                case "2":
                                    week = "星期二";
                                    break;
                                case "3":
                                    week = "星期三";
                                    break;
                                case "4":
                                    week = "星期四";
                                    break;
                                case "5":
                                    week = "星期五";
                                    break;
                                case "6":
                                    week = "星期六";
                                    break;
                                case "7":
                                    week = "星期日";
                                    break;
                            }
                            switch (serviceInfoData.ts_index) {
                                case "0":
                                    time = "上午";
                                    break;
                                case "1":
                                    time = "下午";
                                    break;
                            }
                            weekTime += week + time + "|";
                        }
                        // An empty map yields an empty weekTime, so the text is cleared rather
                        // than showing the no-schedule text.
                        weissetTime(weektimeText, weekTime);
                    } else {
                        // Reached when the JSON has no appoint_info key, when its list is null, or
                        // after a JSONException.
                        weektimeText.setText("暂无出诊");
                    }
                    if (comment != null && !comment.equals("")) {
                        doctorContentText.setText(comment);
                    }
                    // Each answer counts only the follows it lists.
                    appointList = null;
                    consultList = null;
                    //预约
                    if (appionStatus != null && appionStatus.equals("1")) {
                        orderJiuzhenBtn.setEnabled(true);
                        // getResources needs the fragment attached to its activity, and the
                        // response can arrive after it has left; the enabled state and the count
                        // text are set either way.
                        if (isAdded()) {
                            yuyueCountText.setTextColor(getResources().getColor(R.color.main_color));
                            yuyueCountText.setBackground(getResources().getDrawable(R.drawable.make_odered_bg));
                        }
                        //预约数目
                        HashMap<String, ServiceInfoData> makeMap = result.data.appoint_info.list;
                        if (makeMap != null) {
                            Set<Map.Entry<String, ServiceInfoData>> makeEntrySet = makeMap.entrySet();
                            for (Map.Entry<String, ServiceInfoData> entry : makeEntrySet) {
                                String timeTag = entry.getKey();
                                ServiceInfoData data = entry.getValue();
                                if (data.follows != null) {
                                    if (appointList == null) {
                                        appointList = new HashMap<String, ServicesInfoFollowsData>();
                                    }
                                    appointList.putAll(data.follows);
                                }
                            }
                        }

                        // When no slot has a follows map, appointList stays null; the badge shows
                        // 0 and a click on the button only shows a toast.
                        if (appointList == null) {
                            setMakeText(yuyueCountText, 0);
                        } else {
                            setMakeText(yuyueCountText, appointList.size());
                        }
                    } else {
                        //预约
                        orderJiuzhenBtn.setEnabled(false);
                        if (isAdded()) {
                            yuyueCountText.setTextColor(getResources().getColor(R.color.color_999999));
                            yuyueCountText.setBackground(getResources().getDrawable(R.drawable.ordered_jiuzhen_bg));
                        }
                        setMakeText(yuyueCountText);
                    }
                    //图文
                    if (consultStatus != null && consultStatus.equals("1")) {
                        imageWriteBtn.setEnabled(true);
                        if (isAdded()) {
                            tuwenCountText.setTextColor(getResources().getColor(R.color.main_color));
                            tuwenCountText.setBackground(getResources().getDrawable(R.drawable.make_odered_bg));
                        }
                        //图文数量
                        HashMap<String, ServiceInfoData> textWriteMap = result.data.consult_info.list;
                        // Merged the same way as the appointment follows, so a key repeated across
                        // slots counts once.
                        if (textWriteMap != null) {
                            Set<Map.Entry<String, ServiceInfoData>> textWriteEntrySet = textWriteMap.entrySet();
                            for (Map.Entry<String, ServiceInfoData> entry : textWriteEntrySet) {
                                String timeTag = entry.getKey();
                                ServiceInfoData data = entry.getValue();
                                if (data.follows != null) {
                                    if (consultList == null) {
                                        consultList = new HashMap<String, ServicesInfoFollowsData>();
                                    }
                                    consultList.putAll(data.follows);
                                }
                            }
                        }
                        if (consultList == null) {
                            setWriteText(tuwenCountText, 0);
                        } else {
                            setWriteText(tuwenCountText, consultList.size());
                        }
                    } else {
                        //图文
                        imageWriteBtn.setEnabled(false);
                        if (isAdded()) {
                            tuwenCountText.setTextColor(getResources().getColor(R.color.color_999999));
                            tuwenCountText.setBackground(getResources().getDrawable(R.drawable.ordered_jiuzhen_bg));
                        }
                        setWriteText(tuwenCountText);
                    }
                    //数据加载完成在显示
                    mContentView.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    showLoadError();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Sets the bar title, hides the left image and shows the bottom divider line.
     */
    private void initActionBar(View view) {
        title = (TextView) view.findViewById(R.id.bar_title);
        title.setText("我的科室");
        leftBtn = (ImageView) view.findViewById(R.id.bar_left_image);
        leftBtn.setVisibility(View.GONE);
        barBottomLine = (ImageView) view.findViewById(R.id.bar_bottom_line);
        barBottomLine.setVisibility(View.VISIBLE);
    }

    /**
     * Appointment badge text for an open service; the one-argument overload sets the waiting text
     * used when the service is not open.
     */
    private void setMakeText(TextView tv, int count) {
        String text = "已有" + count + "人预约";
        tv.setText(text);
    }

    private void setMakeText(TextView tv) {
        tv.setText("等待开通");
    }

    /**
     * Consultation badge counterpart of setMakeText, producing the same wording from the count.
     */
    private void setWriteText(TextView tv, int count) {
        String text = "已有" + count + "人预约";
        tv.setText(text);
    }

    private void setWriteText(TextView tv) {
        tv.setText("等待开通");
    }

    /**
     * Hides the progress bar but leaves mContentView hidden. The toast is skipped when the
     * fragment is no longer attached, since it needs the activity.
     */
    private void showLoadError() {
        mProgressBar.setVisibility(View.GONE);
        if (isAdded()) {
            Utils.showToast(getActivity(), "加载失败", 1000);
        }
    }

    /**
     * Builds one Tag per titles entry, using its index as the id.
     */
    private void setUpData() {
        for (int i = 0; i < titles.length; i++) {
            Tag tag = new Tag();
            tag.setId(i);
            tag.setTitle(titles[i]);
            mTags.add(tag);
        }
    }

    /**
     * Returns the slot data at position i of the sorted entry list.
     */
    private ServiceInfoData infnoTag(List<Map.Entry<String, ServiceInfoData>> list, int i) {
        return list.get(i).getValue();
    }

    // Drops the trailing "|" separator and appends the visiting suffix
    private void weissetTime(TextView tv, String str) {
        // An empty string is set as is, since there is no separator to drop.
        if (str.length() > 0) {
            tv.setText(str.substring(0, str.length() - 1) + "出诊");
        } else {
            tv.setText(str);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons open ImageWriteExchange; only the map and the flag put into the intent
        // differ.
        Intent intent = new Intent();
        intent.setClass(getActivity(), ImageWriteExchange.class);
        if (v.getId() == R.id.image_write_id) {
            //有数据
            if (consultList != null) {
                // The merged map is wrapped in a SerializableHashMap so it can travel in the
                // Bundle under the key "list".
                SerializableHashMap list = new SerializableHashMap();
                list.setMap(consultList);
                Bundle bundle = new Bundle();
                bundle.putSerializable("list", list);
                intent.putExtras(bundle);
                //传入参数
                //是否是图文交流跳转
                intent.putExtra(IS_IMAGEWRITE, true);
                getActivity().startActivity(intent);
            } else {
                Utils.showToast(getActivity(), "没有预约患者", 1000);
            }
        } else if (v.getId() == R.id.order_jiuzhen) {
            //有数据
            if (appointList != null) {
                SerializableHashMap list = new SerializableHashMap();
                list.setMap(appointList);
                Bundle bundle = new Bundle();
                bundle.putSerializable("list", list);
                intent.putExtras(bundle);
                //传入参数
                //是否是图文交流跳转
                intent.putExtra(IS_IMAGEWRITE, false);
                getActivity().startActivity(intent);
            } else {
                Utils.showToast(getActivity(), "没有预约患者", 1000);
            }
        }
    }

    private void displayAvatar(DoctorDetailData mData) {
        // A non-empty avatar path goes through Utils.AvatarHaveHttp before loading; a null or
        // empty one falls back to the default image under Const.ServerUrl.Base_url.
        if (!TextUtils.isEmpty(mData.avatar)) {
            mLoader.displayImage(Utils.AvatarHaveHttp(mData.avatar), headerImage, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }
            });
        } else {
            String noHeader = Const.ServerUrl.Base_url + "/addons/theme/stv1/_static/image/noavatar/big.jpg";
            // This listener also sets the loaded bitmap on headerImage itself after the loader's
            // own completion handling.
            mLoader.displayImage(noHeader, headerImage, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    headerImage.setImageBitmap(loadedImage);
                }
            });
        }
    }

}
