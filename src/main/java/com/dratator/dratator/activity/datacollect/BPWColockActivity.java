/*
 * Lets the user pick a start time, end time and interval for a device measurement schedule and
 * sends them to the device. The start and end rows open a half-hour time picker, the interval row
 * opens a bottom list dialog, and the add button checks the span before calling setTime. setTime
 * builds a SETSPOTime command 500 ms later, passes it to DeviceDetail4BPWActivity.sendCMD and
 * shows a loading overlay at once. The static instance field exposes the live activity. refrsh
 * swaps in a new list, resets both times to 00:00 and hides the overlay, and onDestroy clears
 * instance.
 */
package com.dratator.dratator.activity.datacollect;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.activity.datacollect.adapter.BPWColockAdapter;
import com.dratator.dratator.data.BPWColockData;
import com.dratator.dratator.data.BaseDeviceCommond;
import com.dratator.dratator.utils.ChooseNumDialog;
import com.dratator.dratator.utils.CustomTimePickerDialog;
import com.dratator.dratator.utils.StringUtils;

import java.util.ArrayList;

public class BPWColockActivity extends BaseActivity {

	private ListView lv_colock;// 手环时间设置的列表
	public static BPWColockActivity instance;
	private BPWColockAdapter bpwColockAdapter;

	private ArrayList<BPWColockData> timelist = new ArrayList<BPWColockData>();
	
	private	String endtime;
	private	String starttime;
	private TextView tv_setstarttime;
	private TextView tv_setendtime;
	private TextView tv_setjiange;
	private RelativeLayout rl_starttime;
	private RelativeLayout rl_endtime;
	private RelativeLayout rl_jiange;
	private CustomTimePickerDialog timePickerDialog;
	private String times;
	private int hour;
	private int minute;
	private TextView title;
	private TextView tv_reset;
	private TextView tv_addtime;
	private RelativeLayout rl_loading;
	public String[] time = { "00", "30", "00", "30", "00", "30", "00", "30" };//分钟选择器默认项
	public ListView lv_chossenum;
	public TextView tv_num;
	/**
	 * Set on each add from the list size: one entry gives 0x22, two give 0x33, any other size
	 * gives 0x11.
	 */
	public byte timenum;
	public ChooseNumDialog chooseNumDialog = null;
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_bpw_colock);
	}

	@Override
	
 public void findIDs() {
		lv_colock = (ListView) findViewById(R.id.lv_colock);
		tv_setstarttime = (TextView) findViewById(R.id.tv_setstarttime);
		tv_setendtime = (TextView) findViewById(R.id.tv_setendtime);
		tv_setjiange = (TextView) findViewById(R.id.tv_setjiange);
		rl_starttime = (RelativeLayout) findViewById(R.id.rl_starttime);
		rl_endtime = (RelativeLayout) findViewById(R.id.rl_endtime);
		rl_jiange = (RelativeLayout) findViewById(R.id.rl_jiange);
		title = (TextView) findViewById(R.id.bar_title);
		tv_reset = (TextView) findViewById(R.id.tv_reset);
		tv_addtime = (TextView) findViewById(R.id.tv_addtime);
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
	}

	@Override
	public void initData() {
		instance = this;

		title.setVisibility(View.VISIBLE);
		title.setText("动态血压测量设置");

		findViewById(R.id.bar_left_image).setOnClickListener(this);

		// The intent must carry extras; the list stored under "colocklist" replaces the empty list
		// from the field initializer.
		timelist = (ArrayList<BPWColockData>) getIntent().getExtras().getSerializable("colocklist");
		bpwColockAdapter = new BPWColockAdapter(this, timelist);
		lv_colock.setAdapter(bpwColockAdapter);
	}

	@Override
	public void setListener() {
		rl_starttime.setOnClickListener(this);
		rl_endtime.setOnClickListener(this);
		rl_jiange.setOnClickListener(this);
		tv_reset.setOnClickListener(this);
		tv_addtime.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_image:
			finish();
			break;
		case R.id.rl_starttime:
			times = tv_setstarttime.getText().toString();
			// The label must hold "HH:MM": text before the colon is the hour and text after it the
			// minute, so "22:30" gives 22 and 30, while text without a colon makes parseInt throw.
			hour = Integer.parseInt(times.substring(0, times.indexOf(":")));
			minute = Integer.parseInt(times.substring(times.indexOf(":") + 1));
			showTimepickdialog(tv_setstarttime, hour, minute);
			break;
		case R.id.rl_endtime:
			times =tv_setendtime.getText().toString();
			hour = Integer.parseInt(times.substring(0, times.indexOf(":")));
			minute = Integer.parseInt(times.substring(times.indexOf(":") + 1));
			showTimepickdialog(tv_setendtime, hour, minute);
			
			break;
		case R.id.rl_jiange:
			ShowDialog();
			break;
		case R.id.tv_addtime:
			starttime = tv_setstarttime.getText().toString();
			endtime = tv_setendtime.getText().toString();
			int starthour = Integer.parseInt(starttime.substring(0, starttime.indexOf(":")));
			int endhour = Integer.parseInt(endtime.substring(0, endtime.indexOf(":")));
			int startminute = Integer.parseInt(starttime.substring(starttime.indexOf(":") + 1));
			int endminute = Integer.parseInt(endtime.substring(endtime.indexOf(":") + 1));
			double starts;
			double ends;
			// Only a minute of exactly 30 counts as half an hour; any other minute is treated as
			// the whole hour.
			if (startminute == 30) {
				starts = starthour + 0.5;
			} else {
				starts = starthour;
			}
			if (endminute == 30) {
				ends = endhour + 0.5;
			} else {
				ends = endhour;
			}
			// Identical start and end strings are rejected before any span check runs.
			if (endtime.equals(starttime)) {
				Toast.makeText(BPWColockActivity.this, "请选择正确的时间", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// A same-day range longer than 12 hours is rejected, e.g. 08:00 to 21:00 gives 21 - 8
			// = 13.
			if (endhour>starthour&&(ends - starts) >12) {
				Toast.makeText(BPWColockActivity.this, "结束时间不得大于开始时间12小时", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// An earlier end means the range wraps past midnight, and it is rejected when starts -
			// ends is under 12: 14:00 to 06:00 gives 8 and is rejected, while 22:00 to 06:00 gives
			// 16 and passes.
			if (ends<starts&&(starts - ends) < 12) {
				Toast.makeText(BPWColockActivity.this, "结束时间不得大于开始时间12小时", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if(timelist.size()==1){
				timenum=0x22;
			}else if(timelist.size()==2){
				timenum=0x33;
			}else{
				timenum=0x11;
			}
			// The interval label must hold an integer; it is the value chosen in the interval
			// dialog.
			setTime(starttime, endtime,Integer.parseInt(tv_setjiange.getText().toString()));
			break;
		case R.id.tv_reset:
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setTitle("是否恢复默认设置");
				alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reset sends 22:00 to 06:00 at interval 60 and stores both strings in the
						// fields for setSpoTime, but it leaves the labels unchanged.
						starttime="22:00";
						endtime="06:00";
						setTime(starttime, endtime, 60);
						dialog.dismiss();
					}
				});
				alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
				alert.create().show();
			break;
		default:
			break;
		}
	}

	public void setTime(final String starttime, final String endtime, final int jiange) {
		// new Handler() binds to the calling thread's looper, so this must be called on a looper
		// thread such as the UI thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int StartHour = Integer.parseInt(starttime.substring(0,
						starttime.indexOf(":")));
				int StartMinute = Integer.parseInt(starttime.substring(starttime
						.indexOf(":") + 1));
				int EndHour = Integer.parseInt(endtime.substring(0,
						endtime.indexOf(":")));
				int EndMinute = Integer.parseInt(endtime.substring(endtime
						.indexOf(":") + 1));
				
				// The final strings are parsed again here, and the command is built with the fixed
				// byte 0x12 and the chosen interval before being sent with status SETSPOTIME.
				DeviceDetail4BPWActivity.sendCMD(
						BaseDeviceCommond.SETSPOTime(StartHour, StartMinute, EndHour, EndMinute,(byte) 0x12 ,jiange), DeviceDetail4BPWActivity.RECEIVED_STATUS.SETSPOTIME);
			}
		}, 500);
		rl_loading.setVisibility(View.VISIBLE);
	}

	public void setSpoTime() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Reads the starttime and endtime fields, which only the add and reset paths
				// assign, so this must run after one of them. The stored end is passed as the
				// command's start and the stored start as its end, with byte 0x22 and interval 30.
				int StartHour = Integer.parseInt(endtime.substring(0,
						endtime.indexOf(":")));
				int StartMinute = Integer.parseInt(endtime.substring(endtime
						.indexOf(":") + 1));
				int EndHour = Integer.parseInt(starttime.substring(0,
						starttime.indexOf(":")));
				int EndMinute = Integer.parseInt(starttime.substring(starttime
						.indexOf(":") + 1));

				DeviceDetail4BPWActivity.sendCMD(BaseDeviceCommond.SETSPOTime(StartHour, StartMinute, EndHour, EndMinute,(byte) 0x22 ,30), DeviceDetail4BPWActivity.RECEIVED_STATUS.SETSPOTIME);
			}
		}, 500);
	}
   //弹出间隔选择对话框
	private void ShowDialog() {
		chooseNumDialog = new ChooseNumDialog(this);
		chooseNumDialog.show();
		// A transparent window background, so only the dialog layout's own drawing shows.
		chooseNumDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		lv_chossenum = (ListView)chooseNumDialog.findViewById(R.id.lv_choosenum);
		lv_chossenum.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The picked row's tv_num text goes straight into the interval label, which the
				// add path later parses as an integer.
				tv_num = (TextView) view.findViewById(R.id.tv_num);
				tv_num.getText().toString();
				tv_setjiange.setText(tv_num.getText().toString());
				chooseNumDialog.dismiss();
			}
		});
		Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		int height = d.getHeight();
		int width = d.getWidth();
		WindowManager.LayoutParams params = chooseNumDialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		// The dialog spans the full screen width and a fifth of its height, anchored at the
		// bottom: a 1080x1920 screen gives a 1080x384 dialog.
		params.width = width;
		params.height = (int) (height * 0.2);
		chooseNumDialog.getWindow().setGravity(Gravity.BOTTOM);
		chooseNumDialog.getWindow().setAttributes(params);

	}

	private void showTimepickdialog(final TextView tv, int hour, int minute) {
		timePickerDialog = new CustomTimePickerDialog(
				BPWColockActivity.this, TimePickerDialog.THEME_HOLO_LIGHT,
				new TimePickerDialog.OnTimeSetListener() {
					// 分钟按半小时取为00或30

					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						String time;
						// Hours under 10 get a leading zero, so 7 becomes "07", keeping the HH:MM
						// form that the click handlers parse.
						if (hourOfDay < 10) {
							time = "0" + hourOfDay;
						} else {
							time = "" + hourOfDay;
						}
						String min;
						// The minute is divided by 60 through StringUtils.div; it becomes 30 only
						// when that result's text contains ".5", otherwise 00.
						if ((StringUtils.div(minute, 60.0, 1)+"").contains(".5")) {
							min = "30";
						} else {
							min = "00";
						}
						time = time + ":" + min;
						tv.setText(time);
					}
				}, hour, minute, true, 30, time);
		timePickerDialog.show();
	}

	/**
	 * Replaces the list and adapter with the given list, resets both labels so the next add starts
	 * from 00:00, and hides the overlay that setTime showed.
	 */
	public void refrsh(ArrayList<BPWColockData> timelist) {
		this.timelist = timelist;
		bpwColockAdapter = new BPWColockAdapter(this, timelist);
		lv_colock.setAdapter(bpwColockAdapter);
		tv_setstarttime.setText("00:00");
		tv_setendtime.setText("00:00");
		rl_loading.setVisibility(View.GONE);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so that code reaching the activity through instance sees null once it is
		// destroyed.
		instance = null;
	}
}
