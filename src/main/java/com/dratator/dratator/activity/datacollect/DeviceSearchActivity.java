/*
 * Searches for nearby Bluetooth LE devices and lets the user pick one to save locally. Each scan
 * runs for up to SCAN_PERIOD and is restarted on resume. Scan results pass through
 * mLeScanCallback, which keeps only names accepted by IsNeedDevice. Those results are added to
 * deviceSearchDataList, which backs the adapter. Devices named with the DC prefix are also paired
 * by a shared name prefix and shown as one merged entry. Clicking an entry whose address is not
 * among the bound devices passed in the intent calls bindDevice, which writes the entry as JSON
 * and closes the screen.
 */
package com.dratator.dratator.activity.datacollect;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.adapter.CollectData.MySearchUnBindAdapter;
import com.dratator.dratator.bluetooth.BluetoothLeDeviceStore;
import com.dratator.dratator.bluetooth.BluetoothLeScanner;
import com.dratator.dratator.bluetooth.BluetoothUtils;
import com.dratator.dratator.data.DeviceData;
import com.dratator.dratator.data.DeviceSearchData;
import com.dratator.dratator.data.DeviceSearchDataList;
import com.dratator.dratator.net.DeviceApi;
import com.dratator.dratator.utils.FileUtil;
import com.dratator.dratator.utils.JsonUtils;
import com.dratator.dratator.utils.StringUtils;
import com.dratator.dratator.utils.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

public class DeviceSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private TextView bar_title;
	private ImageView bar_left_image, bar_right_image, bar_bottom_line;
	private Handler delayHandler = new Handler();
	private TextView emptyText;
	/**
	 * Holds the one pairing poll thread; each autoBondDevice call interrupts and drops any
	 * previous one before starting a new one.
	 */
	Thread mBindThread = null;//绑定线程
	//单次搜索时长(毫秒)
	private static final long SCAN_PERIOD = 20000;
	//搜索到的设备列表(未绑定设备)
	private ListView mUnBondedDeviceList;
	//蓝牙工具
	private BluetoothUtils mBluetoothUtils;
	//蓝牙设备存储类
	private BluetoothLeDeviceStore mDeviceStore;//存储未绑定的设备
	/**
	 * Scan results already held here are skipped entirely in mLeScanCallback, before any DC
	 * pairing or list update.
	 */
	private BluetoothLeDeviceStore mBondedDeviceStore;//存储已经绑定的设备
	//蓝牙搜索类
	private BluetoothLeScanner mScanner;
	private MySearchUnBindAdapter mySearchUnBindAdapter;
	/**
	 * Set once bindDevice saves a device; while it is true, every later bindDevice call returns
	 * false at once.
	 */
	private boolean isBinding = false;
	//网络请求
	private DeviceApi mApi = new  DeviceApi(this);
	/**
	 * Already-bound devices passed in through the "device" extra; onItemClick compares each
	 * entry's sn with the clicked device's address.
	 */
	private ArrayList<DeviceSearchData> deviceDataList;
	/**
	 * Every DC-prefixed device accepted during the current scan, in arrival order; the pairing
	 * loop in mLeScanCallback compares each new DC device against it.
	 */
	private ArrayList<BluetoothLeDevice> duocanliast = new ArrayList<BluetoothLeDevice>();
	/**
	 * Collects the two halves of a DC pair; once it holds two devices they are merged into one
	 * list entry and it is cleared.
	 */
	private ArrayList<BluetoothLeDevice> matchduocanliast = new ArrayList<BluetoothLeDevice>();
	FileUtil fileUtil = new FileUtil(this);
	private DeviceSearchDataList deviceSearchDataList = new DeviceSearchDataList();;//用于保存搜索到没有绑定过的设备
	@Override
	public void setContentView() {
		setContentView(R.layout.device_search);
	}

	@Override
	public void findIDs() {
		bar_title = (TextView) findViewById(R.id.bar_title);
		bar_left_image = (ImageView) findViewById(R.id.bar_left_image);
		bar_right_image = (ImageView) findViewById(R.id.bar_right_image);
		bar_bottom_line = (ImageView) findViewById(R.id.bar_bottom_line);
		emptyText = (TextView) findViewById(R.id.search_empty);
	}

	@Override
	public void setListener() {
		bar_left_image.setOnClickListener(this);
		bar_right_image.setOnClickListener(this);
		bar_right_image.performClick();//打开界面就开始搜素

	}

	@Override
	public void initData() {
		//通过bundle传值是设备(已绑定设备)
		deviceDataList = (ArrayList<DeviceSearchData>) getIntent().getExtras().getSerializable("device");
		bar_title.setText(getResources().getString(R.string.device_search));
		bar_right_image.setVisibility(View.VISIBLE);
		bar_bottom_line.setVisibility(View.VISIBLE);
		mDeviceStore = new BluetoothLeDeviceStore(true);
		mUnBondedDeviceList = (ListView) findViewById(R.id.lv_unsearchlist);
		mUnBondedDeviceList.setOnItemClickListener(this);
		mBluetoothUtils = new BluetoothUtils(this);
		mScanner = new BluetoothLeScanner(mLeScanCallback, mBluetoothUtils);
		mBondedDeviceStore = new BluetoothLeDeviceStore(false);
		bar_right_image.performClick();


	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_image:
			finish();
			break;
		case R.id.bar_right_image:

			// Clearing here keeps DC pairing to devices from the new scan. Passing !isScanning()
			// makes the button a toggle: it stops a running scan, otherwise it starts one.
			duocanliast.clear();
			scanBtLeDevice(!mScanner.isScanning());

			break;

		default:
			break;
		}

	}

	/**
	 * 设备绑定
	 * @param device  获得设备在mDeviceStore中，所以当用户点击后，在mDeviceStore中
	 *                拿出即可
	 * @return     绑定结果
	 */
	private boolean autoBondDevice(final BluetoothDevice device) {
		// A device that is already bonded returns true at once. Otherwise the method returns false
		// after starting the background thread, so success shows up only later as a change in bond
		// state.
		if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
			//如果已经绑定，则直接返回成功
			return true;
		}

		if (mBindThread != null) {
			mBindThread.interrupt();
			mBindThread = null;
		}
		mBindThread = new Thread(new Runnable() {
			@Override
			public void run() {
				long curTime = System.currentTimeMillis();
				long binding_time = curTime / 1000;
				boolean trigger_bond_flag = false;
				// Polls the bond state until it is bonded, or until more than 180 seconds have
				// passed, which shows a retry notice. While the state is BOND_BONDING it just
				// keeps waiting.
				while(true) {
					Thread.yield();
					int bond_state = device.getBondState();
					if((System.currentTimeMillis()/1000 - binding_time) > 180l) {
						//如果3分钟都没有绑定成功
						showFailureNotify(R.string.device_autobond_error_retry);
						break;
					}
					if(bond_state == BluetoothDevice.BOND_BONDED) {
						//已经绑定成功
						break;
					} else if(bond_state == BluetoothDevice.BOND_BONDING) {

					} else if(bond_state == BluetoothDevice.BOND_NONE && !trigger_bond_flag) {
						//如果当前设备没有绑定，
						trigger_bond_flag = true;
						// trigger_bond_flag allows only one setPin and createBond attempt per
						// thread. A reflection failure is swallowed, and the loop then waits out
						// the timeout.
						try {
							//设置PIN码
							autoBond(device.getClass(), device);
							//调用开始绑定的方法
							createBond(device.getClass(), device);
						} catch (Exception e) {

						}
					}
				}
			}
		});
		mBindThread.setDaemon(true);
		mBindThread.start();
		return false;

	}

	/**
	 * 蓝牙自动绑定方法,设置PIN码
	 * @param btClass
	 * @param device
	 * @return
	 * @throws Exception
	 */
	private boolean autoBond(Class<?> btClass, BluetoothDevice device)
			throws Exception
	{
		// Looks up setPin on the device's runtime class by reflection; getMethod throws
		// NoSuchMethodException if it is absent, and the caller catches it.
		Method autoBondMeth = btClass.getMethod("setPin", byte[].class);
		boolean result = (Boolean) autoBondMeth.invoke(device, "0000".getBytes());
		return result;
	}

	/**
	 * 开始绑定蓝牙设备
	 * @param clsShow
	 * @param device
	 * @return
	 * @throws Exception
	 */
	private boolean createBond(Class<?> clsShow, BluetoothDevice device) throws Exception {
		boolean ret = false;
		// createBond is called by reflection, and its Boolean result is unboxed as the return
		// value.
		Method createBondMethod = clsShow.getMethod("createBond");
		ret = (Boolean) createBondMethod.invoke(device);
		return ret;
	}

	// 判断蓝牙设备是否绑定，用户是否绑定，是否已经申请过但没有绑定
	private  boolean bindDevice(DeviceSearchData deviceSearchData) {
		// Refuses when the activity is not usable, the data is null, or a bind already happened in
		// this screen.
		if (!this.isUsable() || deviceSearchData == null || isBinding) {
			return false;
		}

		String deviceName;
		if (TextUtils.isEmpty(deviceSearchData.getName())) {
			deviceName = deviceSearchData.getName();
		} else {
			deviceName = deviceSearchData.getName();
		}
		// An entry without a name cannot be checked, so the user is asked to scan again.
		if (TextUtils.isEmpty(deviceName)) {
			showInfoNotify(R.string.rescan_bind_device);
			return false;
		}
		// Only names accepted by IsNeedDevice are saved: the entry is converted to DeviceData and
		// written as JSON under its sn as the file name, then the screen closes.
		if (IsNeedDevice(deviceName)) {
			//准备数据
			isBinding = true;
			DeviceData deviceData = new  DeviceData();
			deviceData.SetDeviceDataInfo(deviceSearchData);
			//保存到本地
			fileUtil.saveFile(JsonUtils.toJson(deviceData),deviceData.sn);
			finish();
			return true;
		}
		return false;
	}


	//搜索蓝牙设备
	private void scanBtLeDevice(final Boolean enable) {
		// When Utils.BleCanBeUse fails, fine location permission is requested instead of scanning;
		// onRequestPermissionsResult retries the toggle.
		if(!Utils.BleCanBeUse(DeviceSearchActivity.this)){

			ActivityCompat.requestPermissions(DeviceSearchActivity.this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},1);
			return;

		}

		if(enable && mScanner.isScanning()) {
			//如果已经开始搜索了，但是此按钮又被按下，则立即返回
			return ;
		}

		if (enable) {
			// Schedules an automatic stop after SCAN_PERIOD (20000 ms, so 20 s), whether or not
			// the scan below actually starts.
			delayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScanner.scanLeDevice(-1, false);
				}
			}, SCAN_PERIOD);
			// Resets the stores and the list, then rebuilds the adapter around the new empty list
			// so old results disappear.
			mDeviceStore.clear();
			matchduocanliast.clear();
			deviceSearchDataList = new  DeviceSearchDataList();
			emptyText.setText( "搜索到" + 0 + "个设备");
			boolean bleIsOn = mBluetoothUtils.isBluetoothOn();
			boolean bleIsSupport = mBluetoothUtils.isBluetoothLeSupported();
			mySearchUnBindAdapter = new MySearchUnBindAdapter(DeviceSearchActivity.this, deviceSearchDataList,2,deviceDataList);
			mUnBondedDeviceList.setAdapter(mySearchUnBindAdapter);
			// 请求用户打开蓝牙并搜索蓝牙设备
			mBluetoothUtils.askUserToEnableBluetoothIfNeeded();
			if (!bleIsSupport) {
				showInfoNotify(R.string.bluetooth_ble_notsupported);
			}

			// Scanning starts only if Bluetooth is already on and LE is supported; if the user has
			// to switch Bluetooth on first, this call starts nothing.
			if (bleIsOn && bleIsSupport) {
				mScanner.scanLeDevice(-1, true);
			}
		}
		else {
			// Cancels the pending automatic stop before stopping the scan now.
			delayHandler.removeCallbacksAndMessages(null);
			mScanner.scanLeDevice(-1, false);
		}
	}

	//用户点击目标设备
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A clicked entry whose address equals the sn of any bound device is ignored; any other
		// entry goes to bindDevice.
		if (parent == mUnBondedDeviceList) {
			DeviceSearchData deviceSearch = (DeviceSearchData)mySearchUnBindAdapter.getItem(position);
			if(deviceSearch == null){
				return;
			}

			boolean isBind = false;//是否绑定
			//判断是否在绑定的设备列表中
			for(int i = 0;i<deviceDataList.size();i++){
				if(deviceSearch.getAddress().equals(deviceDataList.get(i).sn)){
					isBind = true;
					break;
				}
			}
			if(isBind== true)
			{
				return;
			}
			else {
				bindDevice(deviceSearch);
			}
		}

	}
	//处理搜索到的蓝牙“广播”
	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// 将搜索到的设备存储到未绑定状态的列表中
			if (device != null && !TextUtils.isEmpty(device.getName())) {

				if (!IsNeedDevice(device.getName()))
					return;
				BluetoothLeDevice deviceLeDevice = new BluetoothLeDevice(device, rssi, scanRecord, System.currentTimeMillis());
				if (!mBondedDeviceStore.hasDevice(deviceLeDevice)) {
					//已绑定的设备跳过

					if (deviceLeDevice.getName().startsWith("DC"))
					{
						if( !mDeviceStore.hasDevice(deviceLeDevice))
						{
							mDeviceStore.addDevice(deviceLeDevice);
							DeviceSearchData deviceSearchData = new  DeviceSearchData();
							deviceSearchData.SetDeviceInfo(deviceLeDevice);
							if(!deviceSearchDataList.hasDevice(deviceSearchData))
							{
								deviceSearchDataList.addDevice(deviceSearchData);
								duocanliast.add(deviceLeDevice);
								// For prefix length p = StringUtils.getPosition(new name, 2), an
								// earlier DC name of at least p characters that differs from the
								// new name and whose first p characters begin the new name forms a
								// pair with it. The new device is itself in duocanliast but is
								// excluded by the equals check.
								for (int i=0;i< duocanliast.size();i++)
								{
									if(duocanliast.get(i).getName().length() >= StringUtils.getPosition(deviceLeDevice.getName(), 2) && deviceLeDevice.getName().startsWith(duocanliast.get(i).getName().substring(0, StringUtils.getPosition(deviceLeDevice.getName(), 2)))&& !deviceLeDevice.getName().equals(duocanliast.get(i).getName()))
									{
										matchduocanliast.add(deviceLeDevice);
										matchduocanliast.add(duocanliast.get(i));
										if(matchduocanliast.size() == 2)
										{
											DeviceSearchData match =  new  DeviceSearchData();
											for( int j = 0;j<matchduocanliast.size();j++)
											{
												match.SetMtachDeviceInfo(matchduocanliast.get(j));
											}
											// If an equal merged entry already exists, the
											// callback returns here, without updating the count or
											// notifying the adapter.
											if(deviceSearchDataList.hasDevice(match))
											{
												return;
											}
											deviceSearchDataList.addDevice(match);
											// After the merged entry is added, removeDuocanDevice
											// is given it, and the pair buffer is emptied for the
											// next match.
											deviceSearchDataList.removeDuocanDevice(match);
											matchduocanliast.clear();
										}
									}
								}
							}
						}
						else
						{
							//已经添加了
						}
					}
					else
					{
						// Non-DC devices are added to the store and the list here without a prior
						// hasDevice check.
						mDeviceStore.addDevice(deviceLeDevice);
						DeviceSearchData deviceSearchData = new  DeviceSearchData();
						deviceSearchData.SetDeviceInfo(deviceLeDevice);
						deviceSearchDataList.addDevice(deviceSearchData);
					}
					Log.i("DeviceSearch", "数量：" + mDeviceStore.getDeviceList().size());
					// The label counts entries in the list's map, which can differ from the
					// mDeviceStore size logged above once DC pairs are merged.
					emptyText.setText("搜索到" + deviceSearchDataList.mDeviceMap.size() + "个设备");

					mDeviceStore.getDeviceCursor();
					if (isUsable()) {
						// The adapter is refreshed on the UI thread, and only while the activity
						// is still usable.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mySearchUnBindAdapter.notifyDataSetChanged();
							}
						});
					}
				}
			}
		}
	};

	/**
	 * 判断是否是需要的设备
	 * @param name  设备名称
	 * @return true 需要    false 不需要
     */

	public boolean IsNeedDevice(String name){
		// Null or blank names are rejected. The check is a case-sensitive startsWith against five
		// prefixes, and DC names also enter the pairing branch of the scan callback.
		if (StringUtils.isNotEmptyWithTrim(name))
		{
			if (name.startsWith("PULM"))
			{
				return true;
			}
			if(name.startsWith("SpO2"))
			{
				return true;
			}
			if(name.startsWith("BPW"))
			{
				return true;
			}
			if (name.startsWith("DC"))
			{
				return true;
			}
			if (name.startsWith("700W"))
			{
				return true;
			}
		}
		return false;
	}
	//权限请求回调方法
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// requestCode and grantResults are not inspected; usability is checked again directly and
		// scanning is toggled if it passes.
		if (Utils.BleCanBeUse(DeviceSearchActivity.this))
		{
			scanBtLeDevice(!mScanner.isScanning());
		}
		else {
			Toast.makeText(this,"需要获得位置权限",Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the timer and the scan, and clears mDeviceStore so devices found after resume are
		// not treated as already seen.
		delayHandler.removeCallbacksAndMessages(null);
		mScanner.scanLeDevice(-1, false);
		mDeviceStore.clear();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts a fresh scan on every resume; scanBtLeDevice returns early if a scan is already
		// running.
		duocanliast.clear();
		scanBtLeDevice(true);
	}

}
