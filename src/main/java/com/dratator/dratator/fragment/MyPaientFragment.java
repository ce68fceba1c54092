/*
 * Shows a paged list of patient records fetched through BaseVolley.getMyPaient, with
 * pull-to-refresh, automatic load-more at the bottom, a search box, a sort spinner, a toggle that
 * sends iscds, and a side dialog of filter conditions loaded from getShaixuan. Any change of
 * criterion resets start to 0 and calls initdata with isRefresh true, so the list is cleared when
 * the reply arrives, while load-more advances start by limit and appends. The fields start, order,
 * sort, iscds and operation hold the current query and are shared by every handler. onResume reads
 * Oranger flags to reload everything or only the page of the patient last opened. The filter
 * dialog keeps its working selections apart from the last confirmed ones, so dismissing it without
 * OK rolls them back.
 */
package com.dratator.dratator.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.dratator.dratator.Oranger;
import com.dratator.dratator.R;
import com.dratator.dratator.activity.mypaient.AddOtherPatientActivity;
import com.dratator.dratator.activity.mypaient.CreatePatientActivity;
import com.dratator.dratator.activity.mypaient.MyPaientProfileShow;
import com.dratator.dratator.adapter.MyPaient.MyPaientMesAdapter;
import com.dratator.dratator.adapter.MyPaient.ShaixuanAdapter;
import com.dratator.dratator.data.MyPatientData;
import com.dratator.dratator.data.OperationData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.ShaixuanConditionItemData;
import com.dratator.dratator.data.ShaixuanItemData;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.JsonUtils;
import com.dratator.dratator.utils.StringUtils;
import com.dratator.dratator.utils.Utils;
import com.dratator.dratator.widget.MySpinerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives clicks from the add, sort-toggle and filter buttons, and refresh and load-more
 * callbacks from the SwipeToLoadLayout.
 */
public class MyPaientFragment extends Fragment implements View.OnClickListener,OnRefreshListener,OnLoadMoreListener{
    private MyPaientMesAdapter adapter;
    private Context context;
    private MySpinerView mySpinerView1;
    private List<String> nameList1 = new ArrayList<>();
    private TextView mySpinerView3;
    private SwipeToLoadLayout swipeToLoadLayout;
    /**
     * Adapter position of the last tapped row; onResume derives the page to re-fetch from it, and
     * a medication refresh redraws this row.
     */
    private int currentPosition;
    private RecyclerView recyclerView;
    /**
     * Rows on screen, handed to the adapter at creation; a refresh clears it, load-more appends to
     * it, and a medication refresh replaces rows in place.
     */
    private ArrayList<MyPatientData> followUserDatas = new ArrayList<>();
    /**
     * Offset of the last requested page; every write sets it to 0 or adds or subtracts limit, so
     * it stays a multiple of 20.
     */
    private int start = 0;
    private int limit = 20;
    /**
     * iscds is null when no constraint is sent and "1" when the toggle is on; iscd is true when
     * the next tap will switch it on.
     */
    private String iscds = null;
    private boolean iscd = true;
    private ProgressBar loading;
    private String name1;
    private RelativeLayout rl_loading;
    private ImageView addPatientBtn;
    private BaseVolley volley;
    /**
     * The "more" value from the last accepted page reply; onLoadMore refuses to fetch when it is 0
     * or less.
     */
    private int size;
    /**
     * Report-type value picked in the dialog; it reaches the request only when OK copies it into
     * operationData.
     */
    private String type = "";
    private String severit = "";
    private boolean groupOk;
    private boolean dataOk;
    /**
     * Filter object serialized into operation; it starts as report_type "all" with no group and no
     * upload time, and OK rebuilds it.
     */
    private OperationData operationData = new OperationData();
    private String operation;
    private String groupName;
    private String typeName;
    private Oranger oranger;
    private static final String TAG = "MyPaientFragment";
    private View shaixuanBtn;
    /**
     * Condition groups from getShaixuan: index 0 is the type group, 1 the group list, and an
     * optional index 2 the upload-time group.
     */
    private ArrayList<ShaixuanItemData> shaixuanDatas = new ArrayList<>();
    private GridView typeGrid;
    private GridView fenzuGrid;
    private GridView wei_uploadGrid;
    private ShaixuanAdapter mShaixuanTypeAdapter;
    private ShaixuanAdapter mShaixuanFenzuAdapter;
    private ShaixuanAdapter mWieUploadTimeAdapter;
    private String groupId;
    private String reportType;
    private EditText et_paient_search;
    /**
     * order and sort are set by the sort spinner and passed unchanged to every request.
     */
    private String order;
    private String sort;
    private String searchContext;
    private TextView emptyView;
    /**
     * The last* fields hold the selections confirmed by OK; resetDialog copies them back over the
     * working fields when the dialog closes.
     */
    private int lastTypePos;
    private int lastFenzuPos;
    private String lastGroupName;
    private String lastTypeName;
    /**
     * Working selections of the open dialog, changed by grid clicks and the reset button and
     * committed only by OK.
     */
    private int typePosition;
    private int fenzuPosition;
    private String weiUploadTimeName;
    private int weiUploadTimePosition;
    private String weiUploadTime;
    private String lastWeiUploadTimeName;
    private int lastWeiUploadTimePos;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mypaient,null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Label of the default sort, shown in the spinner before the user picks one.
        name1 = getResources().getString(R.string.nomal_sort);
        context = getActivity();
        oranger = Oranger.getInstance();
        groupOk = false;
        dataOk = false;
        // Initial filter matches the unconfirmed dialog state: all types, no group, no upload
        // time; operation must be serialized before the first initdata.
        type = "all";
        operationData.groupid = null;
        operationData.report_type = "all";
        operationData.upload_time = null;
        operation = JsonUtils.toJson(operationData);
        // Default order is bdtime; sort stays null until the spinner text changes.
        order = "bdtime";
        volley = BaseVolley.getInstance(getActivity());
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        // 1 建立一个LayoutManager,该对象负责管理列表的Item的显示方式
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());      // 一维线性布局管理器
        recyclerView.setLayoutManager(layoutManager);        // 竖向走向
        adapter = new MyPaientMesAdapter(getActivity(),followUserDatas,0);
        recyclerView.setAdapter(adapter);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        //recyclerView添加上拉监听
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Direction 1 means down: once scrolling stops and the list cannot move further
                // down, load-more starts as if the user had pulled up.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        et_paient_search = (EditText) view.findViewById(R.id.et_paient_search);

        addPatientBtn = (ImageView)  view.findViewById(R.id.add_patient);
        addPatientBtn.setVisibility(View.VISIBLE);
        rl_loading = (RelativeLayout) view.findViewById(R.id.rl_loading);
        loading = (ProgressBar) view.findViewById(R.id.loading);
        // The loading overlay stays until the first reply or error calls hideLoading.
        showLoading();
        // API 23 and later get a separate indeterminate drawable for the progress bar.
        if (Build.VERSION.SDK_INT > 22){
            Drawable loadingDrawable = getActivity().getApplicationContext().getResources().getDrawable(R.drawable.loading_api23);
            loading.setIndeterminateDrawable(loadingDrawable);
        }
        shaixuanBtn = view.findViewById(R.id.shaixuan_btn);
        shaixuanBtn.setOnClickListener(this);
        // setListener must follow adapter creation because it registers on the adapter; setupViews
        // starts the filter fetch before the first page is requested.
        setListener();
        setupViews();

        initdata(true,start,limit,iscds,order,operation,sort,searchContext);
    }

    /**
     * Sets both views because hideLoading hides only the container and onResume toggles the inner
     * bar by itself.
     */
    public void showLoading(){
        rl_loading.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
    }
    public void hideLoading(){
        rl_loading.setVisibility(View.GONE);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Another screen sets this flag to ask for a full reload; without network the current rows
        // stay and only the bar is hidden.
        if (Oranger.getInstance().getIsPaientRefresh()) {
            if (!Utils.isNetworkConnected(getActivity())) {
                Toast.makeText(getActivity(), getResources().getString(R.string.has_no_net), Toast.LENGTH_SHORT).show();
                loading.setVisibility(View.GONE);

            } else {
                Oranger.getInstance().setIsPaientRefresh(false);
                start = 0;
                loading.setVisibility(View.VISIBLE);
                initdata(true, start, limit, iscds, order, operation, sort, searchContext);
            }
        } else {
            //如果只是更改了某一项
            if (Oranger.getInstance().isYongyaoRefresh()) {
                // Integer division rounds down to a page start: with limit 20, position 45 gives
                // 45 / 20 * 20 = 40, so rows 40 to 59 are fetched again; isRefresh false keeps the
                // other rows, and the start field is untouched so load-more continues from the
                // page already reached.
                loading.setVisibility(View.VISIBLE);
                // The page that holds the opened patient's row.
                initdata(false, currentPosition / limit * limit, limit, iscds, order, operation, sort, searchContext);

            }
        }
    }

    /**
     * Requests one page and applies the reply to followUserDatas; isRefresh chooses between
     * replacing the list and adding to it, and the search text sent is read from et_paient_search
     * at call time.
     */
    public void initdata(final boolean isRefresh, final int start, int limit, String iscds, String order,String operation, final String sort, final String searchContext) {
        // Clearing the flag here keeps a later onResume from reloading the same data again.
        Oranger.getInstance().setIsPaientRefresh(false);
        // A refresh undoes an earlier empty state: the list reappears and load-more is enabled
        // again.
        if (isRefresh){
            emptyView.setVisibility(View.GONE);
            swipeToLoadLayout.setVisibility(View.VISIBLE);
            swipeToLoadLayout.setLoadMoreEnabled(true);
        }
        String searchEt = et_paient_search.getText().toString().trim();
        // The callbacks run later with the start and isRefresh of this call, while the start field
        // may have moved on in the meantime.
        volley.getMyPaient(start, limit,iscds,order, operation,sort, searchEt, new BaseVolley.ResponseListener<MyPatientData[]>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Rolls back a failed load-more only if it is still the latest request: start 40
                // fails, the field drops to 20, and the next load-more asks for 40 again. A
                // medication refresh never advanced start, so it is excluded.
                if (!isRefresh && !Oranger.getInstance().isYongyaoRefresh() && MyPaientFragment.this.start == start) {
                    MyPaientFragment.this.start -= MyPaientFragment.this.limit;
                }
                hideLoading();
                // Both swipe spinners are stopped whether the request failed or succeeded.
                onLoad();
            }

            @Override
            public void onResponse(Result<MyPatientData[]> response) {
                Log.i(TAG, "onResponse: code = " + response.serverCode);
                // Clearing waits for the reply, so old rows stay visible during the request; a
                // failed refresh still leaves the list empty.
                if (isRefresh){
                    followUserDatas.clear();
                    adapter.notifyDataSetChanged();
                }
                if (response.data != null && response.isSuccess()) {

                    // The server's "more" value; onLoadMore treats 0 or less as no further pages.
                    // A medication refresh of an earlier page leaves it as the last page set it.
                    if (isRefresh || !Oranger.getInstance().isYongyaoRefresh()) size = response.more;
                    if (response.data.length > 0) {
                        Log.i(TAG, followUserDatas.size() + "");
                        // Medication path: reply row i replaces list row start + i, so every index
                        // from start to start + length - 1 must already exist in the list.
                        if (Oranger.getInstance().isYongyaoRefresh() && !isRefresh) {// 如果用药状态更新了
                            for (int i = 0; i < response.data.length; i++) {
                                change(followUserDatas, start + i, response.data[i]);
                            }
                            // Redraws the opened patient's row, then clears the flag so later
                            // resumes do not repeat the partial reload.
                            adapter.notifyItemChanged(currentPosition);

                            Oranger.getInstance().setYongyaoRefresh(false);

                        } else {
                            for (int i = 0; i < response.data.length; i++) {
                                followUserDatas.add(response.data[i]);
                            }

                            // New rows go to the end of the list, then the whole range is redrawn.
                            adapter.notifyItemRangeChanged(0,followUserDatas.size());

                        }

                    }else {

                        // An empty page shows the empty view only when nothing is listed, so an
                        // empty load-more page keeps the rows already shown.
                        if (followUserDatas.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            swipeToLoadLayout.setVisibility(View.GONE);
                        }

                    }

                }else {
                    // On a failed reply the swipe layout stays visible, unlike the empty-page case
                    // above.
                    if (followUserDatas.size() == 0 ){
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                hideLoading();
                onLoad();
            }
        });
    }

    /**
     * Replaces the element at index by removing list.get(index) and inserting data at the same
     * index, then returns the same list; index must be below the list size or get throws.
     */
    public ArrayList<MyPatientData> change(ArrayList<MyPatientData> list, int index, MyPatientData data) {
        list.remove(list.get(index));
        list.add(index, data);

        return list;
    }

    private void setListener() {
        adapter.setOnItemClickListener(new MyPaientMesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Remembered so that onResume can re-fetch this row's page after a medication
                // change.
                currentPosition = position;
                MyPatientData followUserData = followUserDatas.get(position);
                Intent intent = new Intent();
                // A status of "0" opens AddOtherPatientActivity, any other value the profile
                // screen; status must be non-null for equals to be called.
                if (followUserData.status.equals("0")) {
                    intent.setClass(getActivity(), AddOtherPatientActivity.class);
                } else {
                    intent.setClass(getActivity(), MyPaientProfileShow.class);
                }
                intent.putExtra("paient_uuid", followUserData.uuid);
                intent.putExtra("im_username", followUserData.im_username);
                intent.putExtra("uname", followUserData.uname);
                intent.putExtra("paient_uid", followUserData.uid);
                intent.putExtra("order_id", followUserData.order_id);
                intent.putExtra("status", followUserData.status);
                intent.putExtra("groupId", followUserData.group_id);
                intent.putExtra("groupName", followUserData.groupname);
                intent.putExtra("iscds", followUserData.iscds);
                intent.putExtra("idnumber", followUserData.idnumber);
                intent.putExtra("patcode", followUserData.patcode);
                // Request code 1; onActivityResult ignores the code and reloads on any RESULT_OK.
                MyPaientFragment.this.startActivityForResult(
                        intent, 1);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        });

        et_paient_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on key-down makes one Enter press one search; returning false still
                // lets the EditText handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //点击搜索的时候隐藏软键盘
                    ((InputMethodManager) MyPaientFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(MyPaientFragment.this.getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    start = 0;
                    initdata(true,start,limit,iscds,order,operation,sort,searchContext);
                    return false;
                }
                return false;
            }
        });

        et_paient_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box restores the unfiltered list at once; typed text is only
                // searched after Enter.
                if (s.length() == 0){
                    start = 0;
                    initdata(true,start,limit,iscds,order,operation,sort,searchContext);

                }
            }
        });

        addPatientBtn.setOnClickListener(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Creating a patient (request 0) and returning from a patient screen (request 1) both end
        // here and reload from the first page.
        if (resultCode == Activity.RESULT_OK) {
            showLoading();
            start = 0 ;
            initdata(true,start,limit,iscds,order,operation,sort,searchContext);

        }
    }

    private void onLoad() {
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);

    }

    /**
     * 加载筛选条件数据, 初始化排序选项
     */
    private void setupViews() {
        // Asynchronous; on failure shaixuanDatas stays empty, and showMyDialog then refuses to
        // open.
        volley.getShaixuan(new BaseVolley.ResponseListener<ShaixuanItemData[]>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: " + error.getMessage());
            }

            @Override
            public void onResponse(Result<ShaixuanItemData[]> response) {
                if (response.data != null && response.isSuccess()) {
                    for(int i = 0 ;i<response.data.length;i++){
                        shaixuanDatas.add(response.data[i]);
                    }
                }else{
                    Log.d(TAG, "onResponse: " + response.msg);
                }
            }
        });

        // The spinner and the toggle are looked up through the activity, not through the
        // fragment's view.
        mySpinerView1 = (MySpinerView) getActivity().findViewById(R.id.mysv1);

        mySpinerView1.initText(name1);
        // afterTextChanged below maps these three exact labels to order and sort, so the labels
        // and the mapping must change together.
        String[] status_list = {getResources().getString(R.string.nomal_sort), getResources().getString(R.string.report_asc), getResources().getString(R.string.report_desc)};
        for (int i = 0; i < status_list.length; i++) {
            nameList1.add(status_list[i]);
        }
        mySpinerView1.setData(nameList1);

        mySpinerView3 = (TextView) getActivity().findViewById(R.id.mysv3);
        mySpinerView3.setOnClickListener(this);

        // Sort changes are caught through the text of the spinner's label rather than through a
        // selection callback.
        TextView tv = (TextView) mySpinerView1.findViewById(R.id.tv_spiner);
        tv.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                loading.setVisibility(View.VISIBLE);

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Resolving the labels needs getActivity(), so a text change after the fragment is
                // detached is ignored.
                if (isAdded()){
                    if (s.toString().equals(getActivity().getResources().getString(R.string.nomal_sort))){
                        order = "bdtime";
                        sort = "desc";
                    }else if (s.toString().equals(getActivity().getResources().getString(R.string.report_asc))){
                        order = "reporttime";
                        sort = "asc";
                    }else if (s.toString().equals(getActivity().getResources().getString(R.string.report_desc))){
                        order = "reporttime";
                        sort = "desc";
                    }else {
                        // A label outside the three known ones sends null order and sort.
                        order = null;
                        sort = null;
                    }
                    // A new sort restarts paging at the first page.
                    start = 0;
                    initdata(true,start, limit, iscds, order, operation, sort, searchContext);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_patient) {
            start = 0;
            Intent intent = new Intent(getActivity(), CreatePatientActivity.class);
            this.startActivityForResult(intent, 0);
        } else if (v.getId() == R.id.mysv3) {
            start = 0;
            // Alternates on each tap: the first sends iscds "1" and colors the label main_color;
            // the second sends null and restores the grey color.
            if (iscd){
                iscds = "1";
                iscd = false;
                mySpinerView3.setTextColor(getResources().getColor(R.color.main_color));
            }else {
                iscds = null;
                iscd = true;
                mySpinerView3.setTextColor(getResources().getColor(R.color.color_6B6B6B));
            }
            initdata(true,start,limit,iscds,order,operation,sort,searchContext);
        } else if(v.getId() == R.id.shaixuan_btn){
            showMyDialog();
        }
    }

    private void showMyDialog(){
        // 筛选条件尚未加载成功时不显示
        if(shaixuanDatas.size() < 2){
            return;
        }
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogTheme);
        View dialogView = View.inflate(getActivity(), R.layout.dialog_shaixuan,null);
        dialog.setContentView(dialogView);

        typeGrid = (GridView)dialogView.findViewById(R.id.type_grid);
        fenzuGrid = (GridView)dialogView.findViewById(R.id.fenzu_grid);
        wei_uploadGrid = (GridView)dialogView.findViewById(R.id.wei_upload_time_grid);

        TextView resetBtn = (TextView)dialogView.findViewById(R.id.reset_id);
        TextView okBtn = (TextView)dialogView.findViewById(R.id.ok_btn);
        TextView typeNameText = (TextView)dialogView.findViewById(R.id.type_name_id);
        TextView fenzuNameText = (TextView)dialogView.findViewById(R.id.fenzu_name_id);
        TextView weiUploadTimeNameText = (TextView)dialogView.findViewById(R.id.wei_upload_time_name_id);

        // Title of group 0 labels the type grid and that of group 1 the group grid.
        typeNameText.setText(shaixuanDatas.get(0).condition_title);
        fenzuNameText.setText(shaixuanDatas.get(1).condition_title);

        // 设置 类型条件
        mShaixuanTypeAdapter = new ShaixuanAdapter(getActivity(), shaixuanDatas.get(0).condition_items);
        typeGrid.setAdapter(mShaixuanTypeAdapter);

        // 设置 分组条件
        mShaixuanFenzuAdapter = new ShaixuanAdapter(getActivity(), shaixuanDatas.get(1).condition_items);
        fenzuGrid.setAdapter(mShaixuanFenzuAdapter);

        // 如果之前选择过 则保留上次的选择状态
        if(null != typeName){
            mShaixuanTypeAdapter.setSeclection(lastTypePos);
        }else{
            mShaixuanTypeAdapter.setSeclection(0);
        }

        // 设置默认条件为所有
        if(null != groupName){
            mShaixuanFenzuAdapter.setSeclection(lastFenzuPos);
        }else{
            mShaixuanFenzuAdapter.setSeclection(0);
        }


        // 如果条件不是两个的话 增加尾巴的栏目
        if(shaixuanDatas.size() > 2){
            weiUploadTimeNameText.setText(shaixuanDatas.get(2).condition_title);
            // 设置上次上传条件
            mWieUploadTimeAdapter = new ShaixuanAdapter(getActivity(), shaixuanDatas.get(2).condition_items);
            wei_uploadGrid.setAdapter(mWieUploadTimeAdapter);

            if(null != weiUploadTimeName ){
                mWieUploadTimeAdapter.setSeclection(lastWeiUploadTimePos);
            }else {
                mWieUploadTimeAdapter.setSeclection(-1);
            }

        }
        // Right gravity with full height and wrapped width makes the dialog a side panel.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.RIGHT);
        dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();


        //设置每个的 点击监听，每次有点击之后马上刷新
        typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid clicks change only the working fields; nothing is requested until OK.
                typePosition = position;
                ShaixuanConditionItemData item = mShaixuanTypeAdapter.getItem(position);
                typeName = item.type_name;
                type = item.type_value;
                mShaixuanTypeAdapter.setSeclection(position);
                mShaixuanTypeAdapter.notifyDataSetChanged();
            }
        });

        fenzuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fenzuPosition = position;
                ShaixuanConditionItemData item = mShaixuanFenzuAdapter.getItem(position);
                groupName = item.type_name;
                groupId = item.type_value;
                Log.i(TAG,groupId +"");
                mShaixuanFenzuAdapter.setSeclection(position);
                mShaixuanFenzuAdapter.notifyDataSetChanged();
            }
        });

        wei_uploadGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                weiUploadTimePosition = position;
                ShaixuanConditionItemData item = mWieUploadTimeAdapter.getItem(position);
                weiUploadTimeName = item.type_name;
                weiUploadTime = item.type_value;

                mWieUploadTimeAdapter.setSeclection(position);
                mWieUploadTimeAdapter.notifyDataSetChanged();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // OK commits the working selections as the last confirmed ones before dismissing,
                // so the resetDialog run by dismiss finds both sets equal and changes nothing.
                lastGroupName = groupName;
                lastTypeName = typeName;
                lastWeiUploadTimeName = weiUploadTimeName;

                lastTypePos = typePosition;
                lastFenzuPos = fenzuPosition;
                lastWeiUploadTimePos = weiUploadTimePosition;

                operationData.groupid = groupId;
                operationData.report_type = type;
                operationData.upload_time = weiUploadTime;
                // The filter travels as this JSON string; a new page 0 is then requested with it.
                operation = JsonUtils.toJson(operationData);

                start = 0;
                initdata(true,start, limit, iscds, order, operation, sort, searchContext);
                dialog.dismiss();

            }
        });

        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets only the working state to the first type and group and no upload time;
                // nothing is sent until OK, and closing without OK rolls this back too.
                mShaixuanTypeAdapter.setSeclection(0);
                mShaixuanFenzuAdapter.setSeclection(0);
                if(shaixuanDatas.size() > 2){
                    mWieUploadTimeAdapter.setSeclection(-1);
                    mWieUploadTimeAdapter.notifyDataSetChanged();
                }
                type = shaixuanDatas.get(0).condition_items.get(0).type_value;
                groupId = shaixuanDatas.get(1).condition_items.get(0).type_value;
                weiUploadTime = null;
                mShaixuanTypeAdapter.notifyDataSetChanged();
                mShaixuanFenzuAdapter.notifyDataSetChanged();
                typeName = shaixuanDatas.get(0).condition_items.get(0).type_name;
                groupName = shaixuanDatas.get(1).condition_items.get(0).type_name;
                weiUploadTimeName = null;

                typePosition = 0;
                fenzuPosition = 0;
                weiUploadTimePosition = -1;
            }
        });

        //dialog 消失的时候处理点击没有的情况
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every close, after OK as well as on cancel, discarding any selection
                // that OK did not confirm.
                resetDialog();
            }
        });


    }

    /**
     * destory之前 点击没有确认, 类似于回滚操作
     */
    private void resetDialog(){
        // Rollback: each working field is restored from its last* counterpart so the next opening
        // shows the confirmed filter.
        Log.d(TAG, "resetDialog: typePos = " + lastTypePos + "fenzuPos = " + fenzuPosition);
        if(null != lastTypeName){
            mShaixuanTypeAdapter.setSeclection(lastTypePos);
        }else{
            mShaixuanTypeAdapter.setSeclection(0);
        }
        // lastTypePos defaults to 0, so with no confirmed choice type becomes the first item's
        // value rather than the initial "all".
        type = shaixuanDatas.get(0).condition_items.get(lastTypePos).type_value;
        mShaixuanTypeAdapter.notifyDataSetChanged();

        if(null != lastGroupName){
            mShaixuanFenzuAdapter.setSeclection(lastFenzuPos);
        }else{
            mShaixuanFenzuAdapter.setSeclection(0);
        }
        groupId = shaixuanDatas.get(1).condition_items.get(lastFenzuPos).type_value;
        mShaixuanFenzuAdapter.notifyDataSetChanged();


        // Without a confirmed upload time the value returns to null and no item is marked.
        if(shaixuanDatas.size() > 2){
            if(null != lastWeiUploadTimeName){
                mWieUploadTimeAdapter.setSeclection(lastWeiUploadTimePos);
                weiUploadTime = shaixuanDatas.get(2).condition_items.get(lastWeiUploadTimePos).type_value;
            }else{
                mWieUploadTimeAdapter.setSeclection(-1);
                weiUploadTime = null;
            }
            mWieUploadTimeAdapter.notifyDataSetChanged();
        }

        // Names and positions are restored last, so that the next OK sends the confirmed
        // selections again.
        groupName = lastGroupName;
        typeName = lastTypeName;
        weiUploadTimeName = lastWeiUploadTimeName;
        typePosition = lastTypePos;
        fenzuPosition = lastFenzuPos;
        weiUploadTimePosition = lastWeiUploadTimePos;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the first page with the current criteria.
        start = 0;
        if(StringUtils.isNotEmptyWithTrim(searchContext)){
            initdata(true,0, limit, iscds, order, operation, sort, searchContext);
        }else{
            initdata(true,0, limit, iscds, order, operation, sort, searchContext);
        }    }

    @Override
    public void onLoadMore() {
        // size holds the last page's "more" value: 0 shows the no-more toast and stops the
        // spinner; otherwise start moves from 20 to 40 and the new rows are appended.
        if (size <= 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.have_no_more_data), Toast.LENGTH_SHORT).show();
            swipeToLoadLayout.setLoadingMore(false);
            return;
        } else {
            // start advances before the reply; onErrorResponse moves it back if this page fails.
            start += limit;
            initdata(false, start, limit, iscds, order, operation, sort, searchContext);
        }
    }
}
