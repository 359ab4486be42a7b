/*
 * Sends form or multipart POST requests on a new background thread, hands each 200 response body
 * to MyParseUtil.parse together with the request type, and reports the result through
 * ResponseCallback. When the device has no network, it only shows a toast; no thread starts and no
 * callback runs. sendReq runs on the caller's thread, and only when show is set. onReqSuc,
 * onReqFail or onTimeOut run later on the background thread, so any view work in them has to be
 * posted to the main thread. MyParseUtil leaves the parsed data in DataHandle or the database, and
 * the callback reads it from there.
 */
package com.jallazo.aijia.httputil;

import android.graphics.Bitmap;

import com.jallazo.aijia.R;
import com.jallazo.aijia.listener.ResponseCallback;
import com.jallazo.aijia.util.DeviceUtil;
import com.jallazo.aijia.util.LayoutUtil;
import com.jallazo.aijia.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MyHttpUtil {

	/**
	 * type picks the MyParseUtil branch and is also passed back to onReqSuc or onReqFail, so one
	 * callback can tell several requests apart.
	 */
	public static void request(final String uri, final int type,
			final List<NameValuePair> list, final ResponseCallback callback,
			boolean show, final String sort, final String uid,
			final String token, final String biz) {
		if (!DeviceUtil.isNetworkConnected()) {
			LayoutUtil.toast(R.string.disNet);
		} else {
			if (show) {
				callback.sendReq();
			}

			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						HttpPost httpRequest = new HttpPost(uri);
						HttpClient httpClient = new DefaultHttpClient();
						// The form body and the uid, usr_token and biz headers are set only when
						// list is non-null; with a null list the POST is sent with no body and
						// none of these headers.
						if (list != null) {
							httpRequest.setEntity(new UrlEncodedFormEntity(
									list, "UTF-8"));
							httpRequest.setHeader("uid", uid);
							httpRequest.setHeader("usr_token", token);
							httpRequest.setHeader("biz", biz);
							// Logging reads the entity as a string first; UrlEncodedFormEntity is
							// a repeatable string entity, so the same body can still be sent by
							// execute afterwards.
							LogUtil.log("request =" + uri + "?"
									+ EntityUtils.toString(httpRequest.getEntity()));
						}
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);
						LogUtil.log("=code=" + httpResponse.getStatusLine().getStatusCode());
						// Only status 200 has its body read and parsed; any other status goes to
						// onReqFail without reading the body.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							String result = EntityUtils
									.toString(httpResponse.getEntity());
							LogUtil.log("=result=" + result);
							// A 200 response can still fail when the JSON code is not accepted for
							// this type, e.g. code "2" on a LOGIN request makes parse return false
							// and leads to onReqFail.
							if (MyParseUtil.parse(type, result, sort)) {
								LogUtil.log("=parse=true");
								LogUtil.log("=type=" + type);
								callback.onReqSuc(type);
							} else {
								callback.onReqFail(type);
							}
						} else {
							callback.onReqFail(type);
						}
					} catch (Exception e) {

						// Any exception thrown in the block, such as a connection failure or an
						// error reading the entity, is reported as onTimeOut rather than
						// onReqFail.
						callback.onTimeOut();
					}
				}
			}).start();
		}
	}

	/**
	 * Passes a null sort; MyParseUtil.parse does not read sort, so both overloads parse responses
	 * the same way.
	 */
	public static void request(final String uri, final int type,
			final List<NameValuePair> list, final ResponseCallback callback,
			boolean show, final String uid, final String token, final String biz) {
		request(uri, type, list, callback, show, null, uid, token, biz);
	}

	/**
	 * Returns the response stream of a plain GET, or null when the URL is malformed or opening or
	 * reading the connection throws; callers must check for null and close the stream.
	 */
	public static InputStream getStreamFromURL(String imageURL) {
		InputStream in = null;
		try {
			URL url = new URL(imageURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			in = conn.getInputStream();
		} catch (Exception ex) {
		}
		return in;
	}

	/**
	 * Same flow and callback rules as request, but the body is multipart, and the headers are set
	 * whether or not list is null.
	 */
	public static void uploadPhoto(final String uri, final int type,
			final List<NameValuePair> list, final ResponseCallback callback,
			final Bitmap bitMap, boolean show, final String sort,
			final String uid, final String token, final int filter, final String biz) {
		if (!DeviceUtil.isNetworkConnected()) {
			LayoutUtil.toast(R.string.disNet);
		} else {
			if (show) {
				callback.sendReq();
			}

			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						HttpPost httpRequest = new HttpPost(uri);
						HttpClient httpClient = new DefaultHttpClient();
						MultipartEntity reqEntity = new MultipartEntity();
						// The text fields are added only inside this branch, so a null bitmap
						// sends an empty multipart body; with a bitmap, list must be non-null or
						// the loop throws and onTimeOut is reported.
						if (bitMap != null) {
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							// The whole JPEG is built in memory at quality 100 before upload; the
							// part's file name is the current millisecond count followed by
							// ".jpg".
							bitMap.compress(Bitmap.CompressFormat.JPEG, 100,
									stream);
							byte[] myData = stream.toByteArray();
							ByteArrayBody bab = new ByteArrayBody(myData,
									System.currentTimeMillis() + ".jpg");
							reqEntity.addPart("image", bab);
							for (NameValuePair nameValuePair : list) {
								reqEntity.addPart(nameValuePair.getName(),
										new StringBody(nameValuePair
												.getValue(), Charset
												.forName("UTF-8")));
							}
						}
						httpRequest.setEntity(reqEntity);
						httpRequest.setHeader("uid", uid);
						httpRequest.setHeader("usr_token", token);
						// filter is sent as its decimal text, e.g. 1 becomes "1".
						httpRequest.setHeader("is_filter", filter + "");
						httpRequest.setHeader("biz", biz);
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);
						LogUtil.log("=code=" + httpResponse.getStatusLine().getStatusCode());
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							String result = EntityUtils
									.toString(httpResponse.getEntity());
							LogUtil.log("=result=" + result);
							if (MyParseUtil.parse(type, result, sort)) {
								LogUtil.log("=parse=true");
								LogUtil.log("=type=" + type);
								callback.onReqSuc(type);
							} else {
								callback.onReqFail(type);
							}
						} else {
							callback.onReqFail(type);
						}
					} catch (Exception e) {

						callback.onTimeOut();
					}
				}
			}).start();
		}
	}

}
