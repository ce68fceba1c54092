/*
 * This screen publishes a case made of form text plus pictures picked from the gallery. A tap on
 * the last grid cell, the "add" placeholder, opens the picker. onActivityResult turns the chosen
 * URI into a file path, stores it in pathImage and appends it to paths. onResume then decodes that
 * file and inserts it into the grid just before the placeholder. Publishing takes two requests in
 * order: uploadPublishImg sends every path in paths, and the attach ids it returns are joined and
 * passed to publishtext, which posts the form fields with the user's tokens. During both requests
 * the progress bar replaces the form. Any failure restores the form, and the screen finishes only
 * when the second request succeeds.
 */
package com.dratator.dratator.activity.scienceexchange;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.Oranger;
import com.dratator.dratator.R;
import com.dratator.dratator.adapter.mycenter.PublishAdapter;
import com.dratator.dratator.data.PublishBackData;
import com.dratator.dratator.data.PublishImgData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.User;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.Preferences;
import com.dratator.dratator.widget.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class PublishActivity extends BaseActivity{

	private View contentView;
	private EditText sexEdit;
	private EditText ageEdit;
	private EditText describeEdit;
	private EditText masterEdit;
	private EditText priceEdit;
	private MyGridView mGridView;
	private BaseVolley volley;
	private SimpleAdapter simpleAdapter;
	private TextView publishBtn;

	private TextView title;
	private ImageView barLeftImage;
	private ImageView barBottomLine;
	/**
	 * Request code for the gallery pick; onActivityResult handles only results that carry this
	 * code.
	 */
	private final int IMAGE_OPEN = 1;
	private ProgressBar mProgressBar;

	/**
	 * Grid data: each entry maps "itemImage" to a bitmap, and the placeholder is added first so
	 * that picked images inserted before it keep it last.
	 */
	private ArrayList<HashMap<String, Object>> imageItem;

	/**
	 * Path of the image just picked. onActivityResult sets it and onResume uses it and clears it.
	 */
	private String pathImage;
	private Bitmap bmp;
	/**
	 * File paths in the order they were picked; this list is what the upload sends.
	 */
	private ArrayList<String> paths = new ArrayList<String>();

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_publish);
		initActionBar();
	}
	
	@Override
	public void findIDs() {
		this.publishBtn = (TextView) findViewById(R.id.publish);
		this.mGridView = (MyGridView) findViewById(R.id.gridView1);
		
		this.sexEdit = (EditText) findViewById(R.id.patient_sex_id);
		this.ageEdit = (EditText) findViewById(R.id.patient_age_id);
		this.masterEdit = (EditText) findViewById(R.id.patient_master_id);
		this.describeEdit = (EditText) findViewById(R.id.patient_describe_id);
		this.priceEdit = (EditText) findViewById(R.id.price_id);
		this.contentView = findViewById(R.id.content_id);
		this.mProgressBar = (ProgressBar) findViewById(R.id.loading);
		// Android 6.0及以上版本
		if (Build.VERSION.SDK_INT > 22) {
			Drawable drawable = getApplicationContext().getResources().getDrawable(R.drawable.loading_api23);
			mProgressBar.setIndeterminateDrawable(drawable);
		}
		mProgressBar.setVisibility(View.GONE);
		
		// The placeholder bitmap is the grid's only entry at start, so a first tap at position 0
		// opens the picker.
		this.bmp = BitmapFactory.decodeResource(getResources(), R.drawable.add_publish_picture);
		imageItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String,Object> map = new HashMap<String, Object>();
		map.put("itemImage", bmp);
		imageItem.add(map);
		this.simpleAdapter = new PublishAdapter(this,
				imageItem, // 数据源 在本例中需要映射的是项目的图像，也就是上面的集合imageItem
				R.layout.griditem_addpic, // 显示每一项的布局，在R文件中，为了适配我们在上面设置的内容
				new String[] { "itemImage" }, // 数据映射的Key值，在这里是和imageItem的键值对应
				new int[] { R.id.imageView1 }); // 要映射的组件,要和上面Key值对应起来
		// 适配数据
		mGridView.setAdapter(simpleAdapter); // 为我们的gridView控件设置适配器
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int arg2,
					long arg3) {
				// 第二个参数是当前点击的项，第三个是位置，第四个是id这里用不到
				if (arg2 == 4) {
					Toast.makeText(PublishActivity.this, "最多添加4张图片", Toast.LENGTH_SHORT).show();
				} else if (arg2 == imageItem.size() - 1) {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, IMAGE_OPEN); // 根据请求码执行操作（请求码为1）
				}
			}
		});
	}
	
	@Override
	public void initData() {
		this.volley = BaseVolley.getInstance(this);
	}

	@Override
	public void setListener() {
		this.publishBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.publish) {
			mProgressBar.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
			// The user is read once, before the upload starts, and then passed on to publishtext.
			// If it is null, the pictures are still uploaded, and publishtext only restores the
			// form.
			final User user = Preferences.getUserInfo();
			
			volley.uploadPublishImg(paths, new BaseVolley.ResponseListener<PublishImgData[]>() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("PublishActivity", "连接错误："+error.getMessage());
					mProgressBar.setVisibility(View.GONE);
					contentView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onResponse(Result<PublishImgData[]> result) {
					if (result != null && result.isSuccess()) {
						Log.i("PublishActivity", "请求成功："+result.data.length);
						// Each id is followed by a comma, so ids 7 and 9 give "7,9,"; an empty
						// data array gives "".
						String attachIds = "";
						for (int i = 0; i < result.data.length; i++) {
							attachIds += result.data[i].attach_id+",";
						}
						Log.i("PublishActivity", attachIds);
						
						publishtext(user, attachIds);
					} else {
						Log.i("PublishActivity", "请求失败："+(result != null ? result.msg : null));
						mProgressBar.setVisibility(View.GONE);
						contentView.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	private void publishtext(User user, String attachIds) {
		if (user != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", user.uid);
			params.put("content", describeEdit.getText().toString().trim());
			params.put("title", masterEdit.getText().toString().trim());
			// "女" maps to "2". Every other value, including "男" and an empty field, maps to "1".
			if (sexEdit.getText().toString().trim().equals("女")) {
				params.put("sex", "2");
			} else if (sexEdit.getText().toString().trim().equals("男")) {
				params.put("sex", "1");
			} else {
				params.put("sex", "1");
			}
			params.put("age", ageEdit.getText().toString().trim());
			// The "title" and "cause" parameters both take the text of masterEdit.
			params.put("cause", masterEdit.getText().toString().trim());
			params.put("price", priceEdit.getText().toString().trim());
			Log.i("PublishActivity", Oranger.getInstance().getCases()+"");
			// The type comes from the global flag in Oranger: true sends "1" and false sends "0".
			if (Oranger.getInstance().getCases()) {
				params.put("type", "1");
			} else {
				params.put("type", "0");
			}
			params.put("attach_ids", attachIds);
			params.put("oauth_token", user.oauth_token);
			params.put("oauth_token_secret", user.oauth_token_secret);
			
			volley.performPostRequest("http://dev.example:8110/api/academy/addsharecase", params, new BaseVolley.ResponseListener<PublishBackData>() {

				@Override
				public void onResponse(Result<PublishBackData> result) {
					// On success the server message is shown and the activity closes. On any other
					// result only the form is shown again, with no message.
					if (result != null && result.isSuccess()) {
						Toast.makeText(PublishActivity.this, "发布成功："+result.msg, Toast.LENGTH_SHORT).show();
						Log.i("PublishActivity", "id = "+result.data.new_id);
						finish();
					} else {
						mProgressBar.setVisibility(View.GONE);
						contentView.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("PublishActivity", "连接错误："+error.getMessage());
					Toast.makeText(PublishActivity.this, "发布失败，请重试", Toast.LENGTH_SHORT).show();
					mProgressBar.setVisibility(View.GONE);
					contentView.setVisibility(View.VISIBLE);
				}
			}, PublishBackData.class);
		} else {
			// With no stored user, no second request is sent and the form is shown again.
			mProgressBar.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
		}
	}
	
	// 标题栏样式
	private void initActionBar() {
		title = (TextView) findViewById(R.id.bar_title);
		title.setText(getResources().getString(R.string.publish));
		
		barLeftImage = (ImageView) findViewById(R.id.bar_left_image);
		barLeftImage.setVisibility(View.VISIBLE);
		barLeftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		barBottomLine = (ImageView) findViewById(R.id.bar_bottom_line);
		barBottomLine.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// When the user comes back from the picker, onActivityResult runs before onResume, so a
		// new path is already set by the time this check runs.
		if (!TextUtils.isEmpty(pathImage)) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A sample size of 2 halves each side, so a 4000×3000 photo decodes as 2000×1500, a
			// quarter of the pixels.
			opts.inSampleSize = 2; // 压缩为原来的1/2
			Bitmap addbmp = BitmapFactory.decodeFile(pathImage, opts);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", addbmp);
			// Inserting at size − 1 puts the picture just before the placeholder. For example,
			// [placeholder] becomes [picture, placeholder].
			imageItem.add(imageItem.size() - 1, map); // add之后，将它放在倒数第二位
			this.simpleAdapter = new PublishAdapter(this, imageItem,
					R.layout.griditem_addpic, new String[] { "itemImage" },
					new int[] { R.id.imageView1 });
			mGridView.setAdapter(simpleAdapter); // 记得适配后刷新一下
			simpleAdapter.notifyDataSetChanged();
			// Without this reset, every later resume would insert the same picture again.
			pathImage = null; // 重置路径，免得每次都添加一次
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 点击“添加图片”，带的请求码是1
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK && requestCode == IMAGE_OPEN) {
			// 从相册返回的数据，得到图片的路径
			Uri uri = data.getData();
			// Only a URI with an authority is queried for its file path. Any other URI leaves
			// pathImage and paths unchanged, so nothing is added.
			if (!TextUtils.isEmpty(uri.getAuthority())) {
				// 查询选择图片
				Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				// 返回 没找到选择图片
				if (null == cursor) {
					return;
				}
				// 光标移动至开头 获取图片路径
				cursor.moveToFirst();
				pathImage = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				Log.i("PublishActivity", pathImage);
				paths.add(pathImage);
				cursor.close();
			}
		}
	}
	/**
	 * 移除一张照片
	 */
	protected void dialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认移除已添加图片吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						imageItem.remove(position);
						simpleAdapter.notifyDataSetChanged();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
