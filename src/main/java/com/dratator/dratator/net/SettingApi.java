/*
 * Unauthenticated GET calls for settings data: the district list, the hospitals of one city, and
 * the app version check. Each reply is parsed into its given data class through BaseApi's
 * performGetRequest.
 */
package com.dratator.dratator.net;

import android.annotation.SuppressLint;

import com.dratator.dratator.data.CityData;
import com.dratator.dratator.data.HospitalData;
import com.dratator.dratator.data.UpgradeInfo;

public class SettingApi extends BaseApi {

	public void getCityList(ResponseListener<CityData[]> listener) {
		performGetRequest("http://dev.health-platform.example:8110/api/setting/district", listener,
				new CityData[] {}.getClass());
	}

	@SuppressLint("DefaultLocale")
	public void getHospital(int cityCode,
			ResponseListener<HospitalData[]> listener) {
		performGetRequest(
				String.format("http://dev.health-platform.example:8110/api/setting/hospital/%s", cityCode),
				listener, new HospitalData[] {}.getClass());
	}

	public void checkUpgrade(ResponseListener<UpgradeInfo> listener) {
		// The version query is fixed: platform=1 and apptype=2 are concatenated constants, so no
		// caller input reaches this URL.
		String url = "http://dev.health-platform.example:8110/api/setting/version" + "?platform="
				+ "1" + "&apptype="
				+ "2";
		performGetRequest(url, listener, UpgradeInfo.class);
	}
}
