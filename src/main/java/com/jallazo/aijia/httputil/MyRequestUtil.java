/*
 * Builds the JSON request body for each server operation and hands it to MyHttpUtil through
 * sendRequest. Each req method nests its arguments under a "data" object and adds a "biz" string
 * that names the operation. It passes that biz string again as a separate argument, along with a
 * request tag from Constant.HTTP_TYPE. Callers reach the instance methods through getIns, which
 * also refreshes the cached UserInfo from DataHandle. The methods that send a user id and token
 * read that cached value, so they carry whatever user DataHandle held at the latest getIns call.
 */
package com.jallazo.aijia.httputil;

import com.jallazo.aijia.bean.UserInfo;
import com.jallazo.aijia.listener.ResponseCallback;
import com.jallazo.aijia.util.Constant;
import com.jallazo.aijia.util.DataHandle;
import com.jallazo.aijia.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 我自己封装的网络请求方法
 *
 */
public class MyRequestUtil {
	/**
	 * Created on the first getIns call and reused by every later call.
	 */
	private static MyRequestUtil ins;

	/**
	 * Snapshot of DataHandle's user, overwritten on every getIns call and not only the first.
	 * reqChangePwdByLogin and reqBaike_share read it for uid and token.
	 */
	private static UserInfo userInfo;

	public static MyRequestUtil getIns() {
		if (ins == null) {
			ins = new MyRequestUtil();
		}
		// Runs even when the instance already exists, so a user who logs in later is picked up by
		// the next getIns call.
		userInfo = DataHandle.getIns().getUserInfo();
		return ins;
	}

	/**
	 * Rebuilt by each sendRequest call, so it always holds exactly one pair when handed to
	 * MyHttpUtil.
	 */
	private static List<NameValuePair> param;

	/**
	 * Sends the whole JSON as the value of one form field named "params". uid and token go to
	 * MyHttpUtil as separate arguments and are empty strings for calls made without a login.
	 */
	public static void sendRequest(JSONObject json, int reqTag, boolean isShowDialog, ResponseCallback callback,
								   String uid, String token, String biz) {
		LogUtil.log("=json=" + json);
		param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("params", json.toString()));
		MyHttpUtil.request(Constant.HTTP_URL.INTERFACE, reqTag, param, callback, isShowDialog, uid, token, biz);
	}

	/**
	 * Same as the other overload, except that sort is also passed through to MyHttpUtil.request.
	 * None of the req methods here call this overload.
	 */
	public static void sendRequest(JSONObject json, int reqTag, boolean isShowDialog, ResponseCallback callback,
								   String sort, String uid, String token, String biz) {
		LogUtil.log("=json=" + json);
		param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("params", json.toString()));
		MyHttpUtil.request(Constant.HTTP_URL.INTERFACE, reqTag, param, callback, isShowDialog, sort, uid, token, biz);
	}

	/**
	 * 检查更新
	 * @param callback
	 */
	public void reqUpdate(ResponseCallback callback){
		JSONObject jsonObject = new JSONObject();
		// Any exception from put is swallowed. The object keeps whatever was put before the
		// failure, and the request is still sent.
		try {
			JSONObject data = new JSONObject();
			data.put("avn_device_type", "2");
			jsonObject.put("data", data);
			jsonObject.put("biz", "com.ajsc.api.v1.synchronous.data.appVersion");
		} catch (Exception e) {
		}
		// Shows a dialog and sends empty uid and token, so no login is needed.
		sendRequest(jsonObject, Constant.HTTP_TYPE.UPDATE, true, callback, "", "", "com.ajsc.api.v1.synchronous.data.appVersion");
	}

	/**
	 * 同步数据
	 * @param callback
	 */
	public void reqSync(ResponseCallback callback){
		JSONObject jsonObject = new JSONObject();
		try {
			// Unlike the other requests, no "data" object is added, so the body holds only the biz
			// string. No dialog is shown for this call.
			jsonObject.put("biz", "com.ajsc.api.v1.synchronous.data.synchronous");
		} catch (Exception e) {
		}
		sendRequest(jsonObject, Constant.HTTP_TYPE.SYNC, false, callback, "", "", "com.ajsc.api.v1.synchronous.data.synchronous");
	}

	/**
	 * 获取省份
	 * @param callback
	 */
	public void reqProvince(ResponseCallback callback, boolean isShowDialog, String uid, String token){
		JSONObject jsonObject = new JSONObject();
		try {
			// An empty data object is sent; the province, city and district requests take no
			// filter arguments.
			JSONObject data = new JSONObject();
			jsonObject.put("data", data);
			jsonObject.put("biz", "com.ajsc.api.v1.synchronous.data.listProvince");
		} catch (Exception e) {
		}
		// Unlike reqUpdate, the caller decides whether a dialog shows and supplies uid and token.
		sendRequest(jsonObject, Constant.HTTP_TYPE.PROVINCE, isShowDialog, callback, uid, token, "com.ajsc.api.v1.synchronous.data.listProvince");
	}
	/**
	 * 获取城市
	 * @param callback
	 */
	public void reqCity(ResponseCallback callback, boolean isShowDialog, String uid, String token){
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject data = new JSONObject();
			jsonObject.put("data", data);
			jsonObject.put("biz", "com.ajsc.api.v1.synchronous.data.listCity");
		} catch (Exception e) {
		}
		sendRequest(jsonObject, Constant.HTTP_TYPE.CITY, isShowDialog, callback, uid, token, "com.ajsc.api.v1.synchronous.data.listCity");
	}

	/**
	 * 获取区县
	 * @param callback
	 */
	public void reqCountry(ResponseCallback callback, boolean isShowDialog, String uid, String token){
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject data = new JSONObject();
			jsonObject.put("data", data);
			jsonObject.put("biz", "com.ajsc.api.v1.synchronous.data.listDistrict");
		} catch (Exception e) {
		}
		// Sends the listDistrict operation under the COUNTRY request tag.
		sendRequest(jsonObject, Constant.HTTP_TYPE.COUNTRY, isShowDialog, callback, uid, token, "com.ajsc.api.v1.synchronous.data.listDistrict");
	}


	/**
	 * 获取验证码
	 * @param usr_username 手机号码
	 * @param sms_source 短信来源
	 * @param callback 回调
	 */
	public void reqSmsCode(String usr_username,String sms_source, ResponseCallback callback){
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject data = new JSONObject();
			data.put("usr_username", usr_username);
			data.put("sms_source", sms_source);
			jsonObject.put("data", data);
			jsonObject.put("biz", "com.ajsc.api.v1.sms.getCode");
		} catch (Exception e) {
		}
		// Needs no login, so uid and token are empty.
		sendRequest(jsonObject, Constant.HTTP_TYPE.SMS_CODE, true, callback, "",  "" ,"com.ajsc.api.v1.sms.getCode");
	}
	/**
	 * 登陆
	 * @param usr_username 用户名
	 * @param usr_password 密码
	 * @param usr_device_code 设备号
	 * @param callback 回调
	 */
	public void reqLogin(String usr_username, String usr_password, String usr_device_code, ResponseCallback callback) {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject data = new JSONObject();
			data.put("usr_username", usr_username);
			data.put("usr_password", usr_password);
			// The fixed device type "0" is sent with every login, whatever the caller passes.
			data.put("usr_device_type", "0");
			data.put("usr_device_code", usr_device_code);
			jsonObject.put("data", data);
			jsonObject.put("biz", "com.ajsc.api.v1.user.login");
		} catch (Exception e) {
		}
		sendRequest(jsonObject, Constant.HTTP_TYPE.LOGIN, true, callback, "", "", "com.ajsc.api.v1.user.login");
	}


	/**
	 * 注册
	 * @param usr_username 手机号码
	 * @param pwd 密码
	 * @param crePwd 再次密码
	 * @param sms_code 验证码
	 * @param callback
	 */
	public void reqRegister(String usr_username,String pwd, String crePwd,String sms_code, String imei, ResponseCallback callback){
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject data = new JSONObject();
			data.put("usr_username", usr_username);
			data.put("usr_password", pwd);
			data.put("usr_repassword", crePwd);
			data.put("sms_code", sms_code);
			jsonObject.put("data", data);
			jsonObject.put("biz", "com.ajsc.api.v1.user.register");
		} catch (Exception e) {
		}
		sendRequest(jsonObject, Constant.HTTP_TYPE.REGISTER, true, callback, "", "", "com.ajsc.api.v1.user.register");
	}

	/**
	 * 登陆后修改密码
	 * @param usr_old_password 旧密码
	 * @param usr_password 新密码
	 * @param usr_repassword 再次密码
	 * @param callback
	 */
	public void reqChangePwdByLogin(String usr_old_password,String usr_password, String usr_repassword, ResponseCallback callback){
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject data = new JSONObject();
			// uid comes from the cached userInfo and goes both into the body and, with the token,
			// into the sendRequest arguments below.
			data.put("uid", userInfo.getId());
			data.put("usr_old_password", usr_old_password);
			data.put("usr_password", usr_password);
			data.put("usr_repassword", usr_repassword);
			jsonObject.put("data", data);
			jsonObject.put("biz", "com.ajsc.api.v1.user.modifyPwdByLogin");
		} catch (Exception e) {
		}
		sendRequest(jsonObject, Constant.HTTP_TYPE.CHANGE_PWD_BY_LOGIN, true, callback, userInfo.getId(),
				userInfo.getToken(), "com.ajsc.api.v1.user.modifyPwdByLogin");
	}

	/**
	 * 未登陆修改密码
	 * @param usr_username 手机号码
	 * @param usr_password 新密码
	 * @param usr_repassword 再次密码
	 * @param sms_code 验证码
	 * @param callback
	 */
	public void reqChangePwdNoLogin(String usr_username,String usr_password, String usr_repassword, String sms_code, ResponseCallback callback){
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject data = new JSONObject();
			data.put("usr_username", usr_username);
			data.put("usr_password", usr_password);
			data.put("usr_repassword", usr_repassword);
			data.put("sms_code", sms_code);
			jsonObject.put("data", data);
			jsonObject.put("biz", "com.ajsc.api.v1.user.modifyPwdByUnLogin");
		} catch (Exception e) {
		}
		sendRequest(jsonObject, Constant.HTTP_TYPE.CHANGE_PWD_NOLOGIN, true, callback, "", "", "com.ajsc.api.v1.user.modifyPwdByUnLogin");
	}


	/**
	 * 获取百科列表
	 * @param nowPage 分页每次递增1
	 * @param callback 回调
	 */
	public void reqBaike_list(int nowPage,  ResponseCallback callback) {
		// Page 1 starts a fresh listing, so the list cached in DataHandle is cleared before the
		// request goes out. A null cached list is simply left alone.
		if (nowPage==1&&DataHandle.getIns().getBaikeList() != null)
			DataHandle.getIns().getBaikeList().clear();

		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject data = new JSONObject();
			// Both paging numbers are sent as strings, e.g. nowPage 2 becomes "2". limit is
			// Constant.PAGESIZE.
			data.put("nowPage", nowPage + "");
			data.put("limit", Constant.PAGESIZE + "");
			jsonObject.put("data", data);
			jsonObject.put("biz", "com.ajsc.api.v1.info.listEncyclopedia");
		} catch (Exception e) {
		}
		sendRequest(jsonObject, Constant.HTTP_TYPE.BAIKE_LIST, true, callback, "", "", "com.ajsc.api.v1.info.listEncyclopedia");
	}

	/**
	 *读取百科
	 * @param id
	 * @param callback
	 */
	public void reqBaike_read(String id, ResponseCallback callback){
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject data = new JSONObject();
			data.put("ino_id", id);
			jsonObject.put("data", data);
			jsonObject.put("biz", "com.ajsc.api.v1.info.readEncyclopedia");
		} catch (Exception e) {
		}
		sendRequest(jsonObject, Constant.HTTP_TYPE.BAIKE_READ, true, callback, "", "", "com.ajsc.api.v1.info.readEncyclopedia");
	}


	/**
	 * 分享百科
	 * @param id
	 * @param callback
	 */
	public void reqBaike_share(String id, ResponseCallback callback){
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject data = new JSONObject();
			data.put("ino_id", id);
			jsonObject.put("data", data);
			jsonObject.put("biz", "com.ajsc.api.v1.info.shareEncyclopedia");
		} catch (Exception e) {
		}
		// Works with or without a login: a null userInfo sends empty uid and token instead of
		// reading from it.
		sendRequest(jsonObject, Constant.HTTP_TYPE.BAIKE_SHARE, true, callback, userInfo == null ? "": userInfo.getId(),
				userInfo == null ? "" : userInfo.getToken(), "com.ajsc.api.v1.info.shareEncyclopedia");
	}

	/**
	 * 获取方案
	 */
	public void reqGetPlan(ResponseCallback callback){
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject data = new JSONObject();
			jsonObject.put("data", data);
			jsonObject.put("biz", "com.ajsc.api.v1.info.readPlan");
		} catch (Exception e) {
		}
		// Takes no arguments and sends no user id.
		sendRequest(jsonObject, Constant.HTTP_TYPE.PLAN_CONTENT, true, callback, "", "", "com.ajsc.api.v1.info.readPlan");
	}
}
