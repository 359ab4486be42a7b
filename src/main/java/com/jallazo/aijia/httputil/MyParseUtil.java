/*
 * Turns the JSON text of a server response into a true or false result and stores any payload
 * where the rest of the app reads it. parse picks a helper by request type. Each helper first
 * records the response's code and message in DataHandle, then decides. Every helper accepts code
 * "1" and "1000" as success, and the helpers that read a data object do so only on "1". Payloads
 * go into DataHandle (update, sync, list, content, user) or into SQLite through the shared manager
 * (province, city, country and user rows).
 */
package com.jallazo.aijia.httputil;

import com.jallazo.aijia.AppApplication;
import com.jallazo.aijia.bean.BaikeBean;
import com.jallazo.aijia.bean.CityEntity;
import com.jallazo.aijia.bean.CountryEntiry;
import com.jallazo.aijia.bean.ProvinceEntity;
import com.jallazo.aijia.bean.SyncEntity;
import com.jallazo.aijia.bean.UpdateInfo;
import com.jallazo.aijia.bean.UserInfo;
import com.jallazo.aijia.db.SQLiteDataBaseManager;
import com.jallazo.aijia.util.Constant;
import com.jallazo.aijia.util.DataHandle;
import com.jallazo.aijia.util.LogUtil;
import com.jallazo.aijia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyParseUtil {

	/**
	 * Replaced on every parse call and used by the database-writing helpers. Those helpers are
	 * private and reached only through parse, so the manager is set before they run; the field is
	 * static and shared by every thread that calls parse.
	 */
	private static SQLiteDataBaseManager manager;
	private static UserInfo userInfo;

	/**
	 * sort is accepted but never read. An unknown type falls to default and returns false, which
	 * MyHttpUtil reports as onReqFail.
	 */
	public static boolean parse(int type, String result, String sort) {
		boolean isReqResult = false;
		manager = new SQLiteDataBaseManager(AppApplication.getIns());
		userInfo = manager.getUserInfo();
		switch (type) {
		case Constant.HTTP_TYPE.LOGIN:
			isReqResult = parseLogin(result);
			break;
		case Constant.HTTP_TYPE.CHANGE_PWD_BY_LOGIN:
		// These requests need only a status, so they share the generic code check and store no
		// payload.
		case Constant.HTTP_TYPE.REGISTER:
		case Constant.HTTP_TYPE.FIND_PWD:
		case Constant.HTTP_TYPE.CHANGE_PWD_NOLOGIN:
		case Constant.HTTP_TYPE.BAIKE_SHARE:
			isReqResult = parse(result);
			break;
		case Constant.HTTP_TYPE.SMS_CODE:
			isReqResult = parseSmsCode(result);
			break;
		case Constant.HTTP_TYPE.BAIKE_LIST:
			isReqResult = parseBaikeList(result);
			break;
		case Constant.HTTP_TYPE.BAIKE_READ:
		// Both request types return their text in data.ino_content and write it to the same
		// DataHandle field.
		case Constant.HTTP_TYPE.PLAN_CONTENT:
			isReqResult = parseBaikeRead(result);
			break;
		case Constant.HTTP_TYPE.UPDATE:
			isReqResult = parseUpdate(result);
			break;
		case Constant.HTTP_TYPE.SYNC:
			isReqResult = parseSync(result);
			break;
		case Constant.HTTP_TYPE.PROVINCE:
			isReqResult = parseProvince(result);
			break;
		case Constant.HTTP_TYPE.CITY:
			isReqResult = parseCity(result);
			break;
		case Constant.HTTP_TYPE.COUNTRY:
			isReqResult = parseCountry(result);
			break;
		default:

			break;
		}
		return isReqResult;
	}

	/**
	 * An empty body gives false at once, and text that is not JSON makes the JSONObject
	 * constructor throw, which is caught and also gives false; a missing code field reads as ""
	 * through optString and fails the check.
	 */
	private static boolean parse(String result) {
		boolean isRequestSuc = false;
		LogUtil.log("=parse=");
		if (!StringUtil.isStringEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.optString("code");
				// Code and message are stored before the success test, so code handling onReqFail
				// can still read the server's message from DataHandle.
				DataHandle.getIns().setCode(code);
				String msg = jsonObject.optString("message");
				DataHandle.getIns().setMsg(msg);
				LogUtil.log("=msg=" + DataHandle.getIns().getMsg());
				if (code.equals("1") || code.equals("1000")) {
					isRequestSuc = true;
				}
			} catch (Exception e) {
				LogUtil.log("=parse=e=" + e.getMessage());
			}
		}
		return isRequestSuc;
	}

	private static boolean parseUpdate(String result) {
		boolean isRequestSuc = false;
		LogUtil.log("=parseUpdate=");
		if (!StringUtil.isStringEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.optString("code");
				DataHandle.getIns().setCode(code);
				String msg = jsonObject.optString("message");
				DataHandle.getIns().setMsg(msg);
				LogUtil.log("=msg=" + DataHandle.getIns().getMsg());
				// On "1" a data object is required: if it is absent, optJSONObject returns null,
				// the next line throws, and the catch turns the result into false.
				if (code.equals("1")) {
					UpdateInfo entity = new UpdateInfo();
					JSONObject data = jsonObject.optJSONObject("data");
					entity.setVersion(data.optString("avn_version"));
					entity.setVersion_min(data.optString("avn_version_min"));
					entity.setVersion_info(data.optString("avn_version_inf"));
					entity.setUrl(data.optString("avn_url"));
					// The stored update info is replaced only on "1"; on "1000" the earlier
					// DataHandle value is left unchanged.
					DataHandle.getIns().setUpdate(entity);
					isRequestSuc = true;
				} else if (code.equals("1000")) {
					isRequestSuc = true;
				}
			} catch (Exception e) {
				LogUtil.log("=parseUpdate=e=" + e.getMessage());
			}
		}
		return isRequestSuc;
	}

	private static boolean parseSync(String result) {
		boolean isRequestSuc = false;
		LogUtil.log("=parseSync=");
		if (!StringUtil.isStringEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.optString("code");
				DataHandle.getIns().setCode(code);
				String msg = jsonObject.optString("message");
				DataHandle.getIns().setMsg(msg);
				LogUtil.log("=msg=" + DataHandle.getIns().getMsg());
				if (code.equals("1")) {
					SyncEntity entity = new SyncEntity();
					JSONObject data = jsonObject.optJSONObject("data");
					// Keys missing inside data become empty strings through optString rather than
					// failing the parse.
					entity.setCompany(data.optString("company"));
					entity.setAddress(data.optString("address"));
					entity.setLinkman(data.optString("linkman"));
					entity.setMobile(data.optString("mobile"));
					entity.setEmail(data.optString("email"));
					entity.setUrl(data.optString("url"));
					entity.setContent(data.optString("content"));
					DataHandle.getIns().setSyncInfo(entity);
					isRequestSuc = true;
				} else if (code.equals("1000")) {
					isRequestSuc = true;
				}
			} catch (Exception e) {
				LogUtil.log("=parseSync=e=" + e.getMessage());
			}
		}
		return isRequestSuc;
	}

	/**
	 * Uses early returns instead of a flag but follows the same rules: an empty body, bad JSON, or
	 * a code other than "1" or "1000" returns false.
	 */
	private static boolean parseProvince(String result) {
		LogUtil.log("====parseProvince====start====");
		long start = System.nanoTime();
		if (StringUtil.isStringEmpty(result)) {
			return false;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.optString("code");
			DataHandle.getIns().setCode(code);
			String msg = jsonObject.optString("message");
			DataHandle.getIns().setMsg(msg);
			LogUtil.log("=msg=" + DataHandle.getIns().getMsg());
			if (code.equals("1")) {
				// Existing rows are deleted before data is read. A "1" response without data or
				// items therefore throws after the delete, leaving the table empty and returning
				// false.
				manager.deleteProvinceInfo();
				JSONObject data = jsonObject.optJSONObject("data");
				JSONArray items = data.optJSONArray("items");
				List<ProvinceEntity> list = new ArrayList<ProvinceEntity>();
				// All entities are collected first and inserted with one call after the loop; an
				// array element that is not an object yields null from optJSONObject and makes the
				// loop throw.
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.optJSONObject(i);
					ProvinceEntity entity = new ProvinceEntity();
					entity.setName(item.optString("pvc_name"));
					entity.setId(item.optString("pvc_id"));
					list.add(entity);
				}
				manager.insertProvinceInfo(list);
			} else if (!code.equals("1000")) {
				return false;
			}
		} catch (Exception e) {
			LogUtil.log("=parseProvince=e=" + e.getMessage());
			return false;
		}
		long end = System.nanoTime();
		// Elapsed time is logged in microseconds, the nanoTime difference divided by 1000:
		// 2,500,000 ns logs 2500. This line is reached only on "1" or "1000".
		LogUtil.log("==耗时：==" + (end - start) / 1000);
		LogUtil.log("====parseProvince====end====");
		return true;
	}

	private static boolean parseCity(String result) {
		LogUtil.log("====parseCity==start====");
		long start = System.nanoTime();
		if (StringUtil.isStringEmpty(result)) {
			return false;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.optString("code");
			DataHandle.getIns().setCode(code);
			String msg = jsonObject.optString("message");
			DataHandle.getIns().setMsg(msg);
			LogUtil.log("=msg=" + DataHandle.getIns().getMsg());
			if (code.equals("1")) {
				// Same replace-all pattern as provinces; each row also stores cty_pid as its
				// province id.
				manager.deleteCityInfo();
				JSONObject data = jsonObject.optJSONObject("data");
				JSONArray items = data.optJSONArray("items");
				List<CityEntity> list = new ArrayList<CityEntity>();
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.optJSONObject(i);
					CityEntity entity = new CityEntity();
					entity.setName(item.optString("cty_name"));
					entity.setId(item.optString("cty_id"));
					entity.setProvinceId(item.optString("cty_pid"));
					list.add(entity);
				}
				manager.insertCityInfo(list);
			} else if (!code.equals("1000")) {
				return false;
			}
		} catch (Exception e) {
			LogUtil.log("=parseCity=e=" + e.getMessage());
			return false;
		}
		long end = System.nanoTime();
		LogUtil.log("==耗时：==" + (end - start) / 1000);
		LogUtil.log("====parseCity==end====");
		return true;
	}

	private static boolean parseCountry(String result) {
		boolean isRequestSuc = false;
		LogUtil.log("=parseCountry=");
		if (!StringUtil.isStringEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.optString("code");
				DataHandle.getIns().setCode(code);
				String msg = jsonObject.optString("message");
				DataHandle.getIns().setMsg(msg);
				LogUtil.log("=msg=" + DataHandle.getIns().getMsg());
				if (code.equals("1")) {
					// All stored rows are replaced only on "1"; on "1000" the table is left
					// untouched and true is returned.
					manager.deleteCountryInfo();
					JSONObject data = jsonObject.optJSONObject("data");
					JSONArray items = data.optJSONArray("items");
					List<CountryEntiry> list = new ArrayList<CountryEntiry>();
					for (int i = 0; i < items.length(); i++) {
						JSONObject item = items.optJSONObject(i);
						CountryEntiry entity = new CountryEntiry();
						entity.setName(item.optString("dis_name"));
						entity.setId(item.optString("dis_id"));
						entity.setCityId(item.optString("dis_cid"));
						list.add(entity);
					}
					manager.insertCountryInfo(list);
					isRequestSuc = true;
				} else if (code.equals("1000")) {
					isRequestSuc = true;
				}
			} catch (Exception e) {
				LogUtil.log("=parseCountry=e=" + e.getMessage());
			}
		}
		return isRequestSuc;
	}

	private static boolean parseLogin(String result) {
		boolean isRequestSuc = false;
		LogUtil.log("=parseLogin=");
		if (!StringUtil.isStringEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.optString("code");
				DataHandle.getIns().setCode(code);
				String msg = jsonObject.optString("message");
				DataHandle.getIns().setMsg(msg);
				LogUtil.log("=msg=" + DataHandle.getIns().getMsg());
				if (code.equals("1")) {
					// The stored user is deleted before the new one is inserted, and the same
					// UserInfo object is also kept in DataHandle, so both places hold the new
					// login after success.
					manager.deleteUserInfo();
					JSONObject data = jsonObject.optJSONObject("data");
					UserInfo info = new UserInfo();
					info.setId(data.optString("usr_id"));
					info.setName(data.optString("usr_name"));
					info.setToken(data.optString("usr_token"));
					manager.insertUserInfo(info);
					DataHandle.getIns().setUserInfo(info);
					isRequestSuc = true;
				} else if (code.equals("1000")) {
					isRequestSuc = true;
				}
			} catch (Exception e) {
				LogUtil.log("=parseLogin=e=" + e.getMessage());
			}
		}
		return isRequestSuc;
	}

	private static boolean parseSmsCode(String result) {
		boolean isRequestSuc = false;
		LogUtil.log("=parseSmsCode=");
		if (!StringUtil.isStringEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.optString("code");
				DataHandle.getIns().setCode(code);
				String msg = jsonObject.optString("message");
				DataHandle.getIns().setMsg(msg);
				LogUtil.log("=msg=" + DataHandle.getIns().getMsg());
				// Unlike the other helpers, code "0" also counts as success here.
				if (code.equals("1") || code.equals("0") || code.equals("1000")) {
					isRequestSuc = true;
				}
			} catch (Exception e) {
				LogUtil.log("=parseSmsCode=e=" + e.getMessage());
			}
		}
		return isRequestSuc;
	}

	private static boolean parseBaikeList(String result) {
		boolean isRequestSuc = false;
		LogUtil.log("=parseBaikeList=");
		if (!StringUtil.isStringEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.optString("code");
				DataHandle.getIns().setCode(code);
				String msg = jsonObject.optString("message");
				DataHandle.getIns().setMsg(msg);
				LogUtil.log("=msg=" + DataHandle.getIns().getMsg());
				if (code.equals("1")) {
					JSONObject data = jsonObject.optJSONObject("data");
					JSONArray items = data.optJSONArray("items");
					// totalPage is read once and copied into every bean; optInt returns 0 when the
					// key is absent.
					int totalPage = data.optInt("totalPage");
					for (int i = 0; i < items.length(); i++) {
						JSONObject item = items.optJSONObject(i);
						BaikeBean bean = new BaikeBean(
								item.optString("ino_id"),
								item.optString("ino_title"),
								item.optString("ino_is_top"),
								item.optString("url"),
								totalPage);
						// Beans are appended to DataHandle's existing list, which is not cleared
						// here, so successive calls add to it; each bean is added only when
						// findBaike returns true for its id.
						if (DataHandle.getIns().findBaike(
								DataHandle.getIns().getBaikeList(),
								bean.getId())) {
							DataHandle.getIns().getBaikeList().add(bean);
						}
					}
					isRequestSuc = true;
				} else if (code.equals("1000")) {
					isRequestSuc = true;
				}
			} catch (Exception e) {
				LogUtil.log("=parseBaikeList=e=" + e.getMessage());
			}
		}
		return isRequestSuc;
	}

	private static boolean parseBaikeRead(String result) {
		boolean isRequestSuc = false;
		LogUtil.log("=parseBaikeRead=");
		if (!StringUtil.isStringEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.optString("code");
				DataHandle.getIns().setCode(code);
				String msg = jsonObject.optString("message");
				DataHandle.getIns().setMsg(msg);
				LogUtil.log("=msg=" + DataHandle.getIns().getMsg());
				if (code.equals("1")) {
					LogUtil.info("111", "");
					JSONObject data = jsonObject.optJSONObject("data");
					// Only the content text is stored; a missing ino_content becomes "" through
					// optString.
					DataHandle.getIns().setContentBaike(
							data.optString("ino_content"));
					LogUtil.info("222", "");
					isRequestSuc = true;
				} else if (code.equals("1000")) {
					isRequestSuc = true;
				}
			} catch (Exception e) {
				LogUtil.log("=parseBaikeRead=e=" + e.getMessage());
			}
		}
		return isRequestSuc;
	}
}
