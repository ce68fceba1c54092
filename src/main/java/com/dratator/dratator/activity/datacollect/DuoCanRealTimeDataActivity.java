/*
 * Shows live waveforms and parameter readings from a head device and a chest device reached
 * through BleController, with a radio group to switch between their fragments. Selecting a view
 * creates its fragment, then after one second sends command bytes that turn that device's streams
 * on and the other device's off. Incoming bytes from either device go to DataParser tagged 0
 * (head) or 1 (chest). Complete packets come back in OnRecvivedPackage, which dispatches on the
 * command byte to the current head or chest fragment. onDestroy switches all streams off and
 * releases the controller.
 */
package com.dratator.dratator.activity.datacollect;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.bluetooth.BleController;
import com.dratator.dratator.bluetooth.DataParser;
import com.dratator.dratator.data.DuoCanBaseDeviceCommond;
import com.dratator.dratator.data.DuoCanData;
import com.dratator.dratator.fragment.ChestFragment;
import com.dratator.dratator.fragment.HeadFragment;
import com.dratator.dratator.utils.Utils;
import com.dratator.dratator.widget.DynamicLineChartManager;

public class DuoCanRealTimeDataActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, BleController.StateListener, DataParser.onPackageReceivedListener {

	/**
	 * Created in setContentView, its service is bound in initData and its receiver registered in
	 * onResume; onDestroy unregisters and unbinds it.
	 */
	private BleController bleController;
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	private DuoCanData duoCanData =new DuoCanData();
	private RadioGroup rg_duocan;
	private RadioButton rb_head;
	private RadioButton rb_chest;
	Fragment fragment = null;
	/**
	 * 0 shows only the head view, 1 shows only the chest view, and any other value, including the
	 * default 3, starts on the head view.
	 */
	private int devicetag;
	private ChestFragment chestFragment;
	/**
	 * Read by OnRecvivedPackage; each stays null until its view has been selected once, and until
	 * then matching packets are dropped.
	 */
	private HeadFragment headFragment;
	//动态图的管理类
	private DynamicLineChartManager dynamicLineChartManager;
	//自定义解析接口
	private DataParser mDataParser;
	private Fragment mCurrentFragment;
	/**
	 * Posts the delayed command sequences; onDestroy clears it before sending the shutdown
	 * commands.
	 */
	private final Handler mHandler = new Handler();

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_duocanrealtimedata);
		bleController = new BleController(this);
		TextView tv_bar_title = (TextView) findViewById(R.id.bar_title);
		tv_bar_title.setText("多参监测");
		//判断当前是哪个设备，如果是单个设备，则只显示当前的设备对应的
		//0-头戴，1-胸戴，3-多参监测显示
		devicetag = getIntent().getIntExtra("devicetag", 3);
		dynamicLineChartManager = new DynamicLineChartManager();
	}



	@Override
	public void findIDs() {

		findViewById(R.id.bar_left_image).setOnClickListener(this);

		rg_duocan = (RadioGroup) findViewById(R.id.rg_duocan);
		rb_head = (RadioButton) findViewById(R.id.rb_head);
		rb_chest = (RadioButton) findViewById(R.id.rb_chest);
		rg_duocan.setOnCheckedChangeListener(this);
		// The parser is given this activity as its listener, so assembled packets return through
		// OnRecvivedPackage.
		mDataParser = new DataParser(this);
	}

	@Override
	public void initData() {
		//点击选中头盔
		bleController.bindService(this);
		// For tag 0, the else branch below also runs and checks rb_head again, which RadioGroup
		// ignores because that id is already checked.
		if (devicetag == 0) {
			//如果是头戴模式
			rb_chest.setVisibility(View.GONE);
			rg_duocan.getChildAt(0).setClickable(true);
			rg_duocan.check(R.id.rb_head);
		}
		if (devicetag == 1) {
			//如果是胸戴模式
			rb_head.setVisibility(View.GONE);
			//在这里就是调用onChange的地方，因为下面这一句语句也会调用监探听器
			rg_duocan.check(R.id.rb_chest);
			rg_duocan.getChildAt(1).setClickable(true);
		} else {
			//其他情况显示头戴
			rg_duocan.getChildAt(0).setClickable(true);
			rg_duocan.check(R.id.rb_head);
		}
	}

	@Override
	public void setListener() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		//注册监听器
	    bleController.registerBtReceiver(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bar_left_image:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		switch (checkedId) {
			case R.id.rb_head:
				// Each selection creates a new fragment sharing the same chart manager, and
				// replaces whatever is shown.
				fragment = new HeadFragment(dynamicLineChartManager);
				headFragment = (HeadFragment) fragment;
				getFragment(fragment);
				//延时发送
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						byte[] cmdbytes = DuoCanBaseDeviceCommond.GetJianHuCanShuOn();
						bleController.sendCMD(cmdbytes,0);
						cmdbytes = DuoCanBaseDeviceCommond.GetEEGOn();
						bleController.sendCMD(cmdbytes,0);


						cmdbytes = DuoCanBaseDeviceCommond.GetJianHuCanShuOff();
						bleController.sendCMD(cmdbytes,1);
						cmdbytes = DuoCanBaseDeviceCommond.GetECGOff();
						bleController.sendCMD(cmdbytes,1);
					}
				},1000);

				break;
			case R.id.rb_chest:


				fragment = new ChestFragment(dynamicLineChartManager);
				chestFragment = (ChestFragment) fragment;
				getFragment(fragment);
				//延时发送
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						byte[] cmdbytes = DuoCanBaseDeviceCommond.GetEEGOff();
						bleController.sendCMD(cmdbytes,0);
						cmdbytes = DuoCanBaseDeviceCommond.GetJianHuCanShuOff();
						bleController.sendCMD(cmdbytes,0);


						cmdbytes = DuoCanBaseDeviceCommond.GetJianHuCanShuOn();
						bleController.sendCMD(cmdbytes,1);
						cmdbytes = DuoCanBaseDeviceCommond.GetECGOn();
						bleController.sendCMD(cmdbytes,1);
					}
				},1000);

				break;
			default:
				break;
		}
	}


	//切换Fragment
	private void getFragment(Fragment fragment) {
		FragmentManager fmg = getSupportFragmentManager();
		FragmentTransaction fTransaction = fmg.beginTransaction();
		// On the first call, any fragment already in the container, such as one restored by the
		// framework, becomes the current one so it is removed.
		if (mCurrentFragment == null) {
			mCurrentFragment = fmg.findFragmentById(R.id.framelayout_ids);
		}
		if (mCurrentFragment != null) {
			fTransaction.hide(mCurrentFragment);
			fTransaction.remove(mCurrentFragment);
		}

		fTransaction.add(R.id.framelayout_ids, fragment);
		fTransaction.commit();
		mCurrentFragment = fragment;
	}



	@Override
	protected void onPause() {
		super.onPause();
	}

	//该活动结束的时候
	@Override
	public void onDestroy() {
		// Pending switch sequences are cancelled first so none can send "on" commands after the
		// "off" commands below.
		mHandler.removeCallbacksAndMessages(null);

		byte[] cmdbytes = DuoCanBaseDeviceCommond.GetJianHuCanShuOff();
		bleController.sendCMD(cmdbytes,0);
		cmdbytes = DuoCanBaseDeviceCommond.GetJianHuCanShuOff();
		bleController.sendCMD(cmdbytes,1);
		cmdbytes = DuoCanBaseDeviceCommond.GetEEGOff();
		bleController.sendCMD(cmdbytes,0);

		cmdbytes = DuoCanBaseDeviceCommond.GetECGOff();
		bleController.sendCMD(cmdbytes,1);
		//终止监听
		bleController.unregisterBtReceiver(this);
		//解绑服务
		bleController.unbindService(this);
		super.onDestroy();
	}

	//不做蓝牙设备连接的管理
	@Override
	public void getDeviceInfo(boolean isDisconnect, int deviceElectricity) {

	}

	@Override
	public void onFoundDevice(BluetoothDevice bluetoothDevice) {

	}

	@Override
	public void onScanStop() {

	}

	@Override
	public void onHeadDataReceived(byte[] sendByte, int which) {
		mDataParser.ProcessData(sendByte,0);
	}

	@Override
	public void onChestDataReceived(byte[] sendByte, int which) {
		mDataParser.ProcessData(sendByte,1);
	}
	//解析接收到的数据包
	@Override
	public void OnRecvivedPackage(byte[] sendByte, int which) {
		if (sendByte == null || sendByte.length < 4) {
			return;
		}
		// Byte 2 is the length and byte 3 the command. For example, a length byte of 12 in a
		// 20-byte array gives end = min(13, 20) = 13, so payload bytes 4 to 12 are read. A
		// negative length byte leaves end at or below 4, so no payload is read.
		int end = Math.min((int)sendByte[2] + 1, sendByte.length);
		//CMD为3
		switch (sendByte[3])
		{

			//头戴波形数据
			case 0x0D:
				// Each payload byte becomes one head waveform point, drawn immediately without
				// being stored.
				for (int i = 4 ;i < end; i++ )
				{
					//不以保存数据，只要有数据就开始draw
					if (headFragment!=null)
					{
						headFragment.Draw(Utils.Byte2Int(sendByte[i]));
					}
				}
				break;

			//胸戴波形数据
			case 0x0a:
				for (int i = 4 ;i < end; i++ )
				{
					if (chestFragment!= null)
					{
						chestFragment.Draw(Utils.Byte2Int(sendByte[i]));
					}
				}
				break;
			case 0x0E:
				//实时参数
				//判断当前连接的是那个设备
				if(sendByte[2] == 12)
				{
					duoCanData.Clear();
					duoCanData.FromByteArray(sendByte,0);
					if (headFragment != null) {
						headFragment.SetHeadTextValue(duoCanData, this);
					}
				}
				if(sendByte[2] == 9)
				{
					duoCanData.Clear();
					duoCanData.ChestRealDataFromByteArray(sendByte, 0);
					if (chestFragment != null) {
						chestFragment.SetHeadTextValue(duoCanData, this);
					}
				}
				break;
			default:
				break;
		}
	}
}
