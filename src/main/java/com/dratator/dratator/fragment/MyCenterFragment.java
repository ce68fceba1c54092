package com.dratator.dratator.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.Const;
import com.dratator.dratator.R;
import com.dratator.dratator.activity.mycenter.AboutActivity;
import com.dratator.dratator.activity.mycenter.DeviceManageActivity;
import com.dratator.dratator.activity.mycenter.GroupSetting;
import com.dratator.dratator.activity.mycenter.IdeaFeedBackActivity;
import com.dratator.dratator.activity.mycenter.MyInfoActivity;
import com.dratator.dratator.activity.mycenter.PrinterSetting;
import com.dratator.dratator.data.DoctorDetailData;
import com.dratator.dratator.data.NewPaientData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.User;
import com.dratator.dratator.im.ChatActivity;
import com.dratator.dratator.im.DemoHelper;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.GlideLoadUtils;
import com.dratator.dratator.utils.ImageLoaderCreateor;
import com.dratator.dratator.utils.Preferences;
import com.dratator.dratator.utils.StringUtils;
import com.dratator.dratator.utils.Utils;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.easeui.util.IntentBuilder;
import com.hyphenate.util.EasyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * 个人中心 Fragment
 */
public class MyCenterFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView mListView;
    private MyCenterListAdapter adapter;
    private ImageView userHeader;
    private TextView userNameText, sexText, hospitalText, doctorTypeText;
    private int unreadCount_newpatient;
    private int unreadCount_message;
    private BaseVolley volley;
    private DoctorDetailData mUser;
    private View myInfo, mycenterView;
    private ProgressBar progressBar;
    private Context context;
    private ImageLoader mLoader = ImageLoaderCreateor.getUniversalIimageLoader();

    ChatManager.MessageListener messageListener = new ChatManager.MessageListener() {

        @Override
        public void onMessage(List<Message> msgs) {
            // 刷新ui
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    unreadCount_message = ChatClient.getInstance().chatManager().getUnreadMsgsCount();
                    adapter.notifyDataSetChanged();
                    Log.i("MyCenterFragment", "未读：" + unreadCount_message);

                    if (EasyUtils.isAppRunningForeground(getActivity())) {
                        DemoHelper.getInstance().getNotifier().onNewMesg(msgs);
                    }
                }
            });
        }

        @Override
        public void onCmdMessage(List<Message> messages) {

        }

        @Override
        public void onMessageStatusUpdate() {

        }

        @Override
        public void onMessageSent() {

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mycenter, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();
        mycenterView = view.findViewById(R.id.my_center_body);
        progressBar = (ProgressBar) view.findViewById(R.id.loading);
        if (Build.VERSION.SDK_INT > 22) {
            Drawable drawable = getActivity().getApplicationContext().getResources().getDrawable(R.drawable.loading_api23);
            progressBar.setIndeterminateDrawable(drawable);
        }
        mListView = (ListView) view.findViewById(R.id.m_listview);
        userHeader = (ImageView) view.findViewById(R.id.my_user_header);
        userNameText = (TextView) view.findViewById(R.id.user_name);
        doctorTypeText = (TextView) view.findViewById(R.id.user_type);
        sexText = (TextView) view.findViewById(R.id.user_sex);
        hospitalText = (TextView) view.findViewById(R.id.user_hospital);

        volley = BaseVolley.getInstance(getActivity());
        adapter = new MyCenterListAdapter(getActivity());

        mListView.setAdapter(adapter);

        myInfo = view.findViewById(R.id.my_info);
        myInfo.setOnClickListener(this);

        if (!Utils.isNetworkConnected(getActivity())) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        unreadCount_message = ChatClient.getInstance()
                .chatManager().getConversation("oim0000000017").unreadMessagesCount();

        adapter.notifyDataSetChanged();

        ChatClient.getInstance().chatManager().addMessageListener(messageListener);

        volley.getProfile(new BaseVolley.ResponseListener<DoctorDetailData>() {
            @Override
            public void onResponse(Result<DoctorDetailData> response) {
                if (response != null && response.isSuccess()) {
                    String default_avatar = Const.ServerUrl.Base_url + "/addons/theme/stv1/_static/image/noavatar/big.jpg";
                    if (isAdded()) {
                        if (StringUtils.isNotEmptyWithTrim(response.data.avatar)) {
                            GlideLoadUtils.getInstance().glideCircleLoad(getActivity(),
                                    Utils.AvatarHaveHttp(response.data.avatar), userHeader);
                        } else {
                            GlideLoadUtils.getInstance().glideCircleLoad(getActivity(),
                                    Utils.AvatarHaveHttp(default_avatar), userHeader);
                        }
                    }
                    if (response.data.name != null && !response.data.name.equals("")) {
                        userNameText.setText(response.data.name);
                    }
                    if (response.data.grade != null && !response.data.grade.equals("")) {
                        doctorTypeText.setText(response.data.grade);
                    }
                    if (response.data.department != null && response.data.department.size() > 0) {
                        hospitalText.setText(response.data.department.get(0));
                    } else {
                        hospitalText.setText("");
                    }
                    if (response.data.sex != null) {
                        if (response.data.sex.equals("0")) {
                            sexText.setText(R.string.man);
                        } else if (response.data.sex.equals("1")) {
                            sexText.setText(R.string.woman);
                        }
                    }
                    mUser = response.data;
                    progressBar.setVisibility(View.GONE);
                    mycenterView.setVisibility(View.VISIBLE);
                } else if (response.serverCode == 401) {
                    Utils.authLogout((Activity) context);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        volley.getNewPaient(0, 10, 0, new BaseVolley.ResponseListener<NewPaientData[]>() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (isAdded()) {
                    Toast.makeText(context, getActivity().getResources().getString(R.string.net_error_message), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(Result<NewPaientData[]> result) {
                result.isToast = 1;
                if (result.data != null && result.isSuccess()) {
                    unreadCount_newpatient = 1;
                } else if (result.data == null) {
                    unreadCount_newpatient = 0;
                }
                adapter.notifyDataSetChanged();
            }
        });

        mListView.setOnItemClickListener(this);

    }

    @Override
    public void onStop() {

        super.onStop();

        ChatClient.getInstance().chatManager().removeMessageListener(messageListener);


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        switch (position) {

            case 0:
                intent.setClass(getActivity(), GroupSetting.class);
                getActivity().startActivity(intent);
                break;

            case 1:
                intent.setClass(getActivity(), DeviceManageActivity.class);
                getActivity().startActivity(intent);
                break;

            case 2:
                intent.setClass(getActivity(), PrinterSetting.class);
                getActivity().startActivity(intent);
                break;

            case 3:
                GoChat();
                break;

            case 4:
                intent.setClass(getActivity(), IdeaFeedBackActivity.class);
                getActivity().startActivity(intent);
                break;
            case 5:
                intent.setClass(getActivity(), AboutActivity.class);
                getActivity().startActivity(intent);
                break;

        }
    }

    private class MyCenterListAdapter extends BaseAdapter {
        private Context mContext;
        private String[] strs;
        private int[] drawables;

        public MyCenterListAdapter(Context context) {
            super();
            this.strs = new String[]{
                    getResources().getString(R.string.fenzu_setting),
                    "设备管理",
                    "打印设置",
                    "系统消息",
                    getResources().getString(R.string.yijian_fankui),
                    getResources().getString(R.string.about_chengyi)
            };
            this.drawables = new int[]{
                    R.drawable.geren_center_fenzu,
                    R.drawable.geren_center_shebei,
                    R.drawable.antoutline_printer,
                    R.drawable.geren_center_xitongxiaoxi,
                    R.drawable.geren_center_yijianfankui,
                    R.drawable.my_about_icon
            };
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return strs.length;
        }

        @Override
        public Object getItem(int position) {
            return strs[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.fragment_mychenter_list_item, null);
            }
            TextView text = (TextView) convertView.findViewById(R.id.text_id);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon_id);
            TextView tv_count = (TextView) convertView.findViewById(R.id.tv_mescount);

            icon.setImageDrawable(mContext.getResources().getDrawable(
                    drawables[position]));
            text.setText(strs[position]);
            if (position == 3 && unreadCount_message > 0) {
                tv_count.setVisibility(View.VISIBLE);
            } else if (position == 3 && unreadCount_newpatient > 0) {
                tv_count.setVisibility(View.VISIBLE);
            } else {
                tv_count.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    public void GoChat() {
        User user = Preferences.getUserInfo();
        if (ChatClient.getInstance().isLoggedInBefore()) {
            //已经登录过了
            ToChatActivity();

        } else {
            ChatClient.getInstance().login(user.im_username,  user.im_password, new Callback() {
                @Override
                public void onSuccess() {
                    ToChatActivity();
                }

                @Override
                public void onError(int code, String error) {
                }

                @Override
                public void onProgress(int progress, String status) {
                }
            });
        }
    }

    public void ToChatActivity() {
        if (getActivity() != null) {
            startActivity(new IntentBuilder(getActivity())
                    .setServiceIMNumber("oim0000000017")
                    .setTargetClass(ChatActivity.class).build());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_info:
                Intent intent = new Intent(getActivity(), MyInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", mUser);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);

                break;
            default:
                break;
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        unreadCount_newpatient = 0;
        unreadCount_message = 0;

    }

    private void displayAvatar(String url) {

        if (!TextUtils.isEmpty(url)) {
            mLoader.displayImage(Utils.AvatarHaveHttp(url),
                    userHeader, new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                        }

                    });
        } else {
            String default_avatar = Const.ServerUrl.Base_url + "/addons/theme/stv1/_static/image/noavatar/big.jpg";
            mLoader.displayImage(default_avatar,
                    userHeader, new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            userHeader.setImageBitmap(loadedImage);
                        }

                    });

        }
    }
}
