/*
 * Shows the user's patient groups in a list and lets them add, open or delete a group, with all
 * server work going through the shared BaseVolley instance. Groups are fetched into `groupInfos`,
 * the same list the adapter wraps, and every add or delete changes that list and then calls
 * `notifyDataSetChanged`. The add button toggles an input field that submits a new name on the
 * keyboard's done action. The `isEdited` flag ties these together: while the field is shown, a
 * list tap or a tap on the bottom text view only closes the field. A long press opens a confirm
 * dialog that deletes the group on the server.
 */
package com.dratator.dratator.activity.mycenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.adapter.mycenter.GroupSettingAdapter;
import com.dratator.dratator.data.GroupInfo;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.StringUtils;
import com.dratator.dratator.utils.Utils;

import java.util.ArrayList;

/**
 * 设置分组界面
 */

public class GroupSetting extends BaseActivity implements AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener{
	
	private View addBtn;
	private EditText addEditText;
	private ListView mListView;
	private GroupSettingAdapter mAdapter;
	/**
	 * True only while the add field and its top line are visible; `onClick` and `onItemClick` both
	 * read and reset it.
	 */
	private boolean isEdited = false;//是否点击添加分组
	/**
	 * The backing list passed to the adapter in `findIDs`; the fetch, add and delete callbacks all
	 * mutate it in place rather than replacing it, so the adapter keeps seeing the current
	 * contents.
	 */
	private ArrayList<GroupInfo> groupInfos = new ArrayList<GroupInfo>();
	private TextView title,mTextView;
	private ImageView barLeftImage;
	private ImageView barBottomLine;
	private BaseVolley volley;
	private TextView topEditTextLine;//顶部编辑
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_group_setting);
		initActionBar();
	}

	@Override
	public void findIDs() {
		addBtn = findViewById(R.id.add_btn);
		addEditText = (EditText) findViewById(R.id.m_edit_text);
		mListView = (ListView) findViewById(R.id.m_listview);
		mTextView= (TextView) findViewById(R.id.m_textview);
		topEditTextLine=(TextView) findViewById(R.id.top_edittext_line);
		// The adapter holds `groupInfos` itself, so later `add` and `remove` calls show up after
		// `notifyDataSetChanged` without a new adapter.
		mAdapter = new GroupSettingAdapter(this,groupInfos);
		mListView.setAdapter(mAdapter);
		
	}

	@Override
	public void initData() {
		volley = BaseVolley.getInstance(this);
		volley.getGroup(new BaseVolley.ResponseListener<GroupInfo[]>(){
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("GroupSetting", error.toString());
			}

			@Override
			public void onResponse(Result<GroupInfo[]> result) {
				result.isToast = 1;
				// Only a successful result with non-null data fills the list; a network error is
				// only logged, and the list then stays as it was.
				if(result.data != null && result.isSuccess()) {
					// Server entries are appended in array order, after whatever the list already
					// holds.
					for(int i=0;i<result.data.length;i++) {
						groupInfos.add(result.data[i]);
					}
					mAdapter.notifyDataSetChanged();
				}
			}			
		});
		addEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// Only the IME done action adds a group; other editor actions fall through to the
				// `return false` below.
				if(actionId == EditorInfo.IME_ACTION_DONE) {//"完成"
					//添加新的分组
					if(StringUtils.isEmptyWithTrim(addEditText.getText().toString())) {
						// Text that is empty after trimming, such as "   ", shows a prompt and
						// sends no request.
						Utils.showToast(GroupSetting.this, getResources().getString(R.string.input_fenzu_name), 1000);
					} else {
						// The name is trimmed before sending, so "  Family " is sent as "Family".
						volley.addGroup(addEditText.getText().toString().trim(), new BaseVolley.ResponseListener<GroupInfo>() {

							@Override
							public void onErrorResponse(VolleyError error) {
								Utils.showToast(GroupSetting.this, error.toString(), 1000);
							}

							@Override
							public void onResponse(Result<GroupInfo> result) {
								// The server message is shown on both success and failure.
								Utils.showToast(GroupSetting.this, result.msg, 1000);
								if(result.data != null && result.isSuccess()) {
									// On success the new group is appended at the end and the
									// field is cleared; on failure the typed text stays so it can
									// be resubmitted.
									groupInfos.add(result.data);
									mAdapter.notifyDataSetChanged();
									addEditText.setText("");
								}
							}
							
						});
					}
				}
				// Returning false leaves the event unconsumed, so the IME's default done handling
				// still runs.
				return false;
			}
		});
	}

	@Override
	public void setListener() {
		addBtn.setOnClickListener(this);//添加分组
		mListView.setOnItemClickListener(this);//点击分组名称，跳转到分组界面
		mListView.setOnItemLongClickListener(this);//长按分组名称，进行删除操作
		mTextView.setOnClickListener(this);//底部textview
	}

	@Override
	public void onClick(View v) {
		// The add button toggles the input field and its top line between shown and hidden,
		// flipping `isEdited` to match.
		if(v.getId() == R.id.add_btn) {
			//添加新的组名
			if(isEdited) {
				addEditText.setVisibility(View.GONE);
				topEditTextLine.setVisibility(View.GONE);
				isEdited = false;
			} else {
				addEditText.setVisibility(View.VISIBLE);
				topEditTextLine.setVisibility(View.VISIBLE);
				isEdited = true;
			}
		}else if(v.getId()==R.id.m_textview){
			// The bottom text view can only hide the input field, never show it.
			if(isEdited){
				addEditText.setVisibility(View.GONE);
				topEditTextLine.setVisibility(View.GONE);
				isEdited = false;
			}
		}
	}
	/**
	 * Called from `setContentView` right after the layout is set, since `findViewById` needs the
	 * inflated views.
	 */
	private void initActionBar(){
		title=(TextView)findViewById(R.id.bar_title);
		title.setText(getResources().getString(R.string.fenzu_setting));
		barLeftImage=(ImageView)findViewById(R.id.bar_left_image);
		barLeftImage.setVisibility(View.VISIBLE);
		barLeftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		barBottomLine=(ImageView)findViewById(R.id.bar_bottom_line);
		barBottomLine.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// While the add field is open, the first tap on a row only closes it; a second tap opens
		// the group.
		if(isEdited){
			addEditText.setVisibility(View.GONE);
			topEditTextLine.setVisibility(View.GONE);
			isEdited = false;
		}else{
			// The group id and name are passed under the keys "groupId" and "groupName".
			GroupInfo  group=mAdapter.getItem(position);
			Intent intent = new Intent(this, GroupPatientActivity.class);//分组界面，查看分组中的患者信息
			intent.putExtra("groupId",group.groupid);
			intent.putExtra("groupName", group.groupname);
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		GroupInfo group=mAdapter.getItem(position);
		showDialog(group);
		// Returning true consumes the long press, so the same touch does not also trigger
		// `onItemClick`.
		return true;
	}
	/**
 	 * 显示删除组名的dialog
 	 */
	private void showDialog(final GroupInfo group) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.delete_group)//标题
				.setMessage(getString(R.string.delete_confirm))//内容
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {//确定按钮
					public void onClick(DialogInterface dialog, int which) {
						// The delete request uses the long-pressed group's `groupid`; nothing
						// changes locally until the response arrives.
						volley.deleteGroup(group.groupid, new BaseVolley.ResponseListener<Void>(){
							@Override
							public void onErrorResponse(VolleyError error) {
								// The failure text is the `delete_shibai` string followed by the
								// error's message.
								Utils.showToast(GroupSetting.this, getResources().getString(R.string.delete_shibai) + error.getMessage(), 1000);
							}
							@Override
							public void onResponse(Result<Void> result) {
								Utils.showToast(GroupSetting.this, result.msg, 1000);
								// The local entry is removed only when the server reports success.
								if(result.isSuccess()) {
									// `remove(Object)` drops the first element equal to `group`,
									// the object taken from the adapter at long-press time.
									groupInfos.remove(group);
									mAdapter.notifyDataSetChanged();
								}
							}
						});
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {//取消按钮
					public void onClick(DialogInterface dialog, int which) {
						// Cancel only closes the dialog and sends no request.
						dialog.dismiss();//关闭对话框
					}
				})
				.create()
				.show();
	}


}
