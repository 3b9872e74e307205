/*
 * Calls a remote web service whose replies wrap JSON or plain text inside a small XML element, and
 * returns the extracted payload as a JSONArray, JSONObject, String or int. Most public methods
 * URL-encode a list of name-value pairs and append it to serverUrl plus a service method name.
 * They then pass that URL to one of the core request methods. The password-carrying methods (login
 * and setNewPwdByUserId) instead send the encoded pairs as a POST body built by formPost. Every
 * request creates a fresh HTTP client and blocks until the reply is read, so instances share only
 * serverUrl and the optional Context. Failures are caught inside and come back as null, an empty
 * string or -2, never as exceptions.
 */
package com.solraren.ainuo.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.LinkedList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebApi {
	// The system property ainuo.serverUrl points the app at another TeacherService.
	public String serverUrl = System.getProperty("ainuo.serverUrl", "http://cloud.edu-service.example/services/TeacherService.asmx/");
	/**
	 * Milliseconds. initHttp applies it to both the connect timeout and the socket read timeout,
	 * so a request can wait up to 30 s to connect and then up to 30 s for each read.
	 */
	private static int TIME_OUT_DELAY = 30000;
	/**
	 * Read only by toastNetworkError. It stays null when the no-argument constructor is used, and
	 * then timeouts produce no toast.
	 */
	private Context mcontext;

	/**
	 * An instance built this way can still make every request; it just cannot show the timeout
	 * toast.
	 */
	public WebApi() {
	}

	public WebApi(Context mcontext) {
		this.mcontext = mcontext;
	}

	/**
	 * Returns a new client with both timeouts set to time. No client is kept between calls, so
	 * each request opens its own connection.
	 */
	private static DefaultHttpClient initHttp(int time) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setIntParameter(
				HttpConnectionParams.SO_TIMEOUT, time);
		httpClient.getParams().setIntParameter(
				HttpConnectionParams.CONNECTION_TIMEOUT, time);
		return httpClient;
	}

	/*  普通后台请求方法
	 *  作用 ：传入完整的请求地址（serverUrl + 方法名 + 参数）
	 *         结合请求的参数      (与后台协商)
	 *         返回一个JSONArray
	 */
	public JSONArray requestWebServiceJsonArray(String getPath) {
		// The path must already include serverUrl, the method name and the encoded query string;
		// nothing is appended here.
		DefaultHttpClient httpClient = initHttp(TIME_OUT_DELAY);
		// 规定访问地址
		HttpGet getMethod = new HttpGet(getPath);
		// Stays null when the status is not 200, when no array markers are found, or when any
		// caught exception occurs, so callers must check for null.
		JSONArray result = null;
		try {
			// Blocks the calling thread until a response arrives or one of the timeouts from
			// initHttp fires.
			HttpResponse res = httpClient.execute(getMethod);
			res.addHeader("Accept", "application/json");
			// The body is read fully as UTF-8 before the status is checked, so error replies are
			// consumed too.
			String response = EntityUtils.toString(res.getEntity(), HTTP.UTF_8);
			if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Example: for the body <string xmlns="...">[{"id":1}]</string>, indexOf(">[")
				// finds the > before [ and +1 lands on [. indexOf("]<") finds the closing ], and
				// +1 puts the exclusive end just past it, which yields [{"id":1}]. When neither
				// marker occurs, both sums are 0 and substring(0,0) gives "".
				String resStr = response.substring(
						response.indexOf(">[") + 1,
						response.indexOf("]<") + 1);
				// An empty extraction means the reply held no array, so result is left null
				// instead of parsing "".
				if (!"".equals(resStr)) {
					result = new JSONArray(resStr);
				}
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			// Only a read timeout shows the toast; a connect timeout below is logged without
			// telling the user.
			toastNetworkError();
			result = null;
		} catch (ConnectTimeoutException e) {
			// ConnectTimeoutException and SocketTimeoutException both extend
			// InterruptedIOException. These catches must stay ahead of the IOException catch, or
			// the compiler rejects them as unreachable.
			Log.w("ConnectTimeoutException", "请求超时！");
			e.printStackTrace();
		} catch (JSONException e) {
			// Text between the markers that is not valid JSON leaves result null.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/*  普通后台请求方法
	 *  作用 ：传入完整的请求地址（serverUrl + 方法名 + 参数）
	 *         结合请求的参数      (与后台协商)
	 *         返回一个JSONObject
	 */
	public JSONObject requestWebServiceJsonObject(String getPath) {
		// 规定访问地址
		return requestWebServiceJsonObject(new HttpGet(getPath));
	}

	// 同上，请求由调用者给出（如参数在请求体中的POST）
	public JSONObject requestWebServiceJsonObject(HttpUriRequest request) {
		// Same flow as the array version, but it looks for object markers. Timeouts are only
		// printed here with no toast, and a connect timeout falls into the IOException catch.
		DefaultHttpClient httpClient = initHttp(TIME_OUT_DELAY);
		JSONObject result = null;
		try {
			// The request can be a GET built from a URL or a POST from formPost; both are executed
			// and parsed the same way.
			HttpResponse res = httpClient.execute(request);
			res.addHeader("Accept", "application/json");
			String response = EntityUtils.toString(res.getEntity(), HTTP.UTF_8);
			// Logs the whole raw body at debug level, including the reply to login.
			Log.d("WebApi,109", response);
			if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Log.d("success", "123");
				// Example: <string xmlns="...">{"code":0}</string> yields {"code":0}. Because
				// indexOf takes the first "}<", the JSON payload itself must not contain that pair
				// before its end, or the object is cut short.
				String jsonresult = response.substring(
						response.indexOf(">{") + 1,
						response.indexOf("}<") + 1);
				Log.d("WebApi,116", jsonresult);
				// With neither marker present the extraction is "", and the method returns null
				// instead of an empty object.
				if (!"".equals(jsonresult)) {
					result = new JSONObject(jsonresult);
					Log.d("WebApi", "已获取jsonobject数据" + result.toString());
				}
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/*  普通后台请求方法
	 *  作用 ：传入完整的请求地址（serverUrl + 方法名 + 参数）
	 *         结合请求的参数      (与后台协商)
	 *         返回一个String
	 */
	public String requestWebServiceString(String getPath) {
		// 规定访问地址
		return requestWebServiceString(new HttpGet(getPath));
	}

	// 同上，请求由调用者给出（如参数在请求体中的POST）
	public String requestWebServiceString(HttpUriRequest request) {
		// Starts as "", so a non-200 reply, a connect timeout or any other IO error returns "",
		// while a read timeout returns null. Callers can tell these cases apart only by null
		// versus empty.
		DefaultHttpClient httpClient = initHttp(TIME_OUT_DELAY);
		String returnresult = "";
		try {
			HttpResponse res = httpClient.execute(request);
			res.addHeader("charset", HTTP.UTF_8);
			res.addHeader("Content-Type", "text/xml");
			String response = EntityUtils.toString(res.getEntity(), HTTP.UTF_8);

			if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Log.d("WebApi", "返回的resultString是——》" + response);
				// 空字符串的应答是自闭合的元素，没有结束标签
				returnresult = response.indexOf("</") < 0 ? "" : response.substring(
						response.indexOf("\">") + 2,
						response.indexOf("</"));
			}else{
				// A non-200 status is logged only, and the method returns "".
				Log.d("WebApi","response返回的码是："+res.getStatusLine().getStatusCode());
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			toastNetworkError();
			// null marks a read timeout, which is distinct from the "" returned for other
			// failures.
			returnresult = null;
		} catch (ConnectTimeoutException e) {
			// A connect timeout is logged and leaves returnresult as "".
			Log.w("ConnectTimeoutException", "请求超时！");
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return returnresult;
	}

	// 超时提示：请求多在后台线程中执行，提示交给主线程显示
	private void toastNetworkError() {
		// With no Context there is nothing to attach the toast to, so the call is a no-op.
		if (mcontext != null) {
			// Toasts must be shown on the UI thread; posting to a Handler on the main Looper lets
			// this run from a worker thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mcontext, "网络异常，请稍后重试！",
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	// 含密码的请求：参数放在POST请求体中，不出现在请求地址里
	private static HttpPost formPost(String path, String param) {
		// path is serverUrl plus the method name, with no query string; the form fields travel
		// only in the body.
		HttpPost postMethod = new HttpPost(path);
		// param comes from URLEncodedUtils.format, which percent-encodes non-ASCII characters, so
		// getBytes with the platform charset yields the same ASCII bytes.
		ByteArrayEntity entity = new ByteArrayEntity(param.getBytes());
		// Marks the body as form fields, so the server reads the same name-value pairs it would
		// otherwise find in the query string.
		entity.setContentType("application/x-www-form-urlencoded");
		postMethod.setEntity(entity);
		return postMethod;
	}

	/* 每周活动列表的后台请求方法
	 * 作用  :传入服务器地址serverUrl和底层服务的方法名
	 *       结合应用名和请求的参数      (与后台协商)
	 *        返回一个JSONArray
	 */
	public JSONArray listWeeklyActivitiesByUserId(String postingapp,
			String userid,String curPage) {
		// Pairs are encoded in insertion order, for example userid=7&curPage=2. The encoded string
		// is appended after "?" to serverUrl plus the method name passed as postingapp.
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数
		values.add(new BasicNameValuePair("curPage", curPage)); // 添参数
		
		String param = URLEncodedUtils.format(values, "UTF-8");
		JSONArray result = requestWebServiceJsonArray(serverUrl + postingapp
				+ "?" + param);
		return result;
	}
	
	/* 登录的后台请求方法
	 * 作用  :传入服务器地址serverUrl和底层服务的方法名
	 *       结合应用名和请求的参数      (与后台协商)
	 *        返回一个JSONObject
	 */
	public JSONObject login(String username,String password,String os,String clientVersion) {
		// Unlike the other methods, the service method name is fixed here and not passed in by the
		// caller.
		String postingApp = "loginTeacher";
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("username", username)); // 添参数
		values.add(new BasicNameValuePair("password", password)); // 添参数
		values.add(new BasicNameValuePair("os", os)); // 添参数
		values.add(new BasicNameValuePair("clientVersion", clientVersion)); // 添参数

		// The encoded pairs include the password; formPost puts them in the request body, not the
		// URL.
		String param = URLEncodedUtils.format(values, "UTF-8");

		// param即为请求的参数内容，其中含有密码，不写入日志
		Log.d("WebApi's Login()", "values->" + serverUrl + postingApp);

		// null when the request fails, the status is not 200 or the reply holds no JSON object.
		JSONObject result = requestWebServiceJsonObject(formPost(serverUrl + postingApp, param));
		// Logs the parsed reply (or null), not the request parameters.
		Log.d("WebApi's Login()", "result 的值是：" + result);
		return result;
	}

	// listWeeklyActivitiesInfoByUserId
	public JSONObject listWeeklyActivitiesInfoByUserId(String postingapp,
			String userid, String itemid) {
		// The item identifier is sent under the key id.
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数
		values.add(new BasicNameValuePair("id", itemid)); // 添参数

		String param = URLEncodedUtils.format(values, "UTF-8");
		// GET request; the object markers ">{" and "}<" must appear in the reply, or the method
		// returns null.
		JSONObject result = requestWebServiceJsonObject(serverUrl + postingapp
				+ "?" + param);
		return result;
	}
 
	// listCookBookByUserId
	public JSONObject listCookBookByUserId(String postingapp, String userid,
			String weekDayNum) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数
		// weekDayNum is passed through as the caller's string, without checks.
		values.add(new BasicNameValuePair("weekDayNum", weekDayNum)); // 添参数

		String param = URLEncodedUtils.format(values, "UTF-8");
		JSONObject result = requestWebServiceJsonObject(serverUrl + postingapp
				+ "?" + param);
		return result;
	}

	// listLessionsByUserId
	public JSONArray listLessionsByUserId(String postingapp, String userid,
			String weekDayNum) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数
		values.add(new BasicNameValuePair("weekDayNum", weekDayNum)); // 添参数

		String param = URLEncodedUtils.format(values, "UTF-8");
		// Same parameters as listCookBookByUserId, but the reply is parsed as an array.
		JSONArray result = requestWebServiceJsonArray(serverUrl + postingapp
				+ "?" + param);
		return result;
	}

	// listClassInfoByUserId
	public JSONObject listClassInfoByUserId(String postingapp, String userid) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数

		String param = URLEncodedUtils.format(values, "UTF-8");
		// Sends only userid; the reply is expected to be one object.
		JSONObject result = requestWebServiceJsonObject(serverUrl + postingapp
				+ "?" + param);
		return result;
	}

	// listSchoolNotifyByUserId
	public JSONArray listSchoolNotifyByUserId(String postingapp, String userid,String curpage) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数
		// The page number goes out under curPage here.
		values.add(new BasicNameValuePair("curPage", curpage)); //添页数

		String param = URLEncodedUtils.format(values, "UTF-8");
		JSONArray result = requestWebServiceJsonArray(serverUrl + postingapp
				+ "?" + param);
		return result;
	}

	// listClassNotifyByUserId
	public JSONArray listClassNotifyByUserId(String postingapp, String userid,String curpage) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数
		// Unlike the other paged lists, the page number goes out under the key page.
		values.add(new BasicNameValuePair("page", curpage)); //添页数
		
		String param = URLEncodedUtils.format(values, "UTF-8");
		JSONArray result = requestWebServiceJsonArray(serverUrl + postingapp
				+ "?" + param);
		return result;
	}

	// listClassNotifyDetailByUserId
	public JSONObject listClassNotifyDetailByUserId(String postingapp,
			String userid, String itemid) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数
		// The item identifier is sent as articleid.
		values.add(new BasicNameValuePair("articleid", itemid)); // 添参数

		String param = URLEncodedUtils.format(values, "UTF-8");
		JSONObject result = requestWebServiceJsonObject(serverUrl + postingapp
				+ "?" + param);
		return result;
	}

	// uploadTongzhiByUserId
	public String uploadTongzhiByUserId(String postingapp, String userid,
			String title, String content) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数
		values.add(new BasicNameValuePair("title", title)); // 添参数
		// The content argument is sent under the key summary.
		values.add(new BasicNameValuePair("summary", content)); // 添参数

		String param = URLEncodedUtils.format(values, "UTF-8");
		// Returns the text inside the reply element: "" for most failures and null on a read
		// timeout.
		String result = requestWebServiceString(serverUrl + postingapp + "?"
				+ param);
		return result;

	}

	//uploadHuodongByUserId
	public String uploadHuodongByUserId(String postingapp, String userid,
			String title, String address, String peoples, String inDate,
			String process, String significance, String evaluation) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		// All eight fields are URL-encoded into the query string of a GET request, in this order.
		values.add(new BasicNameValuePair("userid", userid));
		values.add(new BasicNameValuePair("title", title));
		values.add(new BasicNameValuePair("address", address));
		values.add(new BasicNameValuePair("peoples", peoples));
		values.add(new BasicNameValuePair("inDate", inDate));
		values.add(new BasicNameValuePair("process", process));
		values.add(new BasicNameValuePair("significance", significance));
		values.add(new BasicNameValuePair("evaluation", evaluation));

		String param = URLEncodedUtils.format(values, "UTF-8");
		String result = requestWebServiceString(serverUrl + postingapp + "?"
				+ param);
		return result;
	}

	//loadChuqinInfoByUserId
	public JSONObject loadChuqinInfoByUserId(String postingapp, String userid,
			String date) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数
		// The date string is sent under createTime.
		values.add(new BasicNameValuePair("createTime", date)); // 添参数
		
		String param = URLEncodedUtils.format(values, "UTF-8");
		JSONObject result = requestWebServiceJsonObject(serverUrl + postingapp
				+ "?" + param);
		return result;
	}

	//loadAllBabysByUserId
	public JSONArray loadAllBabysByUserId(String postingapp, String userid) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数
		
		String param = URLEncodedUtils.format(values, "UTF-8");
		JSONArray result = requestWebServiceJsonArray(serverUrl + postingapp
				+ "?" + param);
		return result;
	}

	//listChuqinDetailByUserId
	public JSONObject listChuqinDetailByUserId(String postingapp,
			String userid, String babyId,String date) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数
		values.add(new BasicNameValuePair("babyid", babyId)); // 添参数
		// The date goes under time and the child identifier under babyid.
		values.add(new BasicNameValuePair("time", date)); // 添参数
		
		String param = URLEncodedUtils.format(values, "UTF-8");
		JSONObject result = requestWebServiceJsonObject(serverUrl + postingapp
				+ "?" + param);
		return result;
	}

	//getQiandaoAllInfosByUserId
	public JSONObject getQiandaoAllInfosByUserId(String postingapp,
			String userid, String date) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid));
		// The date goes under curDate.
		values.add(new BasicNameValuePair("curDate", date));

		String param = URLEncodedUtils.format(values, "UTF-8");
		JSONObject result = requestWebServiceJsonObject(serverUrl + postingapp
				+ "?" + param);
		return result;
	}

	//uploadQiandaoByUserId
	public String uploadQiandaoByUserId(String postingapp, String userid,
			String babynames, String noBabynames) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		// Key names here use mixed case (userID, baby_IDs, noBaby_ids), and they are sent exactly
		// as written.
		values.add(new BasicNameValuePair("userID", userid));
		values.add(new BasicNameValuePair("baby_IDs", babynames));
		values.add(new BasicNameValuePair("noBaby_ids", noBabynames));

		String param = URLEncodedUtils.format(values, "UTF-8");
		// The two lists are passed as single strings in whatever format the caller built.
		String result = requestWebServiceString(serverUrl + postingapp + "?"
				+ param);
		return result;
	}

	// 实现将输入流转化成字符串
	public String inputStream2String(InputStream is) throws IOException {
		// Collects all bytes before decoding, so a UTF-8 character split across two 4096-byte
		// reads still decodes correctly.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Reads until read returns -1 (end of stream). The stream is not closed here.
		for (int n; (n = is.read(b)) != -1;) {
			out.write(b, 0, n);
		}
		// The whole buffer is decoded as UTF-8 in one step.
		return out.toString("UTF-8");
	}

	//setPersonInformationByUserId
	public String setPersonInformationByUserId(String postingapp,
			String userid, String img, String birthday, String signature) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数
		values.add(new BasicNameValuePair("img", img)); // 添参数
		values.add(new BasicNameValuePair("birthday", birthday)); // 添参数
		values.add(new BasicNameValuePair("signature", signature)); // 添参数

		// Returned when any exception is thrown, including a failed extraction.
		String result = "";
		try {
			// Plain client without the timeouts set by initHttp, so this request is bounded only
			// by the client's defaults.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(serverUrl + postingapp);
			// The fields are sent as a UTF-8 form body. The img value can be large, and a body
			// avoids URL length limits.
			httppost.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));

			// The status code is not checked; the body is parsed whatever the status.
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			String resultString = inputStream2String(is);
			Log.d("WebApi", "123返回的结果是：" + resultString);
			// Same extraction as requestWebServiceString: the text between the first "\">" and the
			// first "</". A reply with no closing tag throws and returns "".
			result = resultString.substring(resultString.indexOf("\">") + 2,
					resultString.indexOf("</"));
		} catch (Exception e) {
			Log.d("WebApi", "Error in httpConnection" + e.toString());
		}
		return result; // 已获取到上传的String
	}

	//setNewPwdByUserId
	public String setNewPwdByUserId(String postingapp, String userid,
			String oldpwd, String newpwd) {
		// oldpass and newpass are both URL-encoded into the body.
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数
		values.add(new BasicNameValuePair("oldpass", oldpwd)); // 添参数
		values.add(new BasicNameValuePair("newpass", newpwd)); // 添参数

		String param = URLEncodedUtils.format(values, "UTF-8");
		// Uses formPost so neither password appears in the request URL.
		String result = requestWebServiceString(formPost(serverUrl + postingapp, param));
		return result;
	}

	// 检查更新
	public JSONObject checkUpdate(String postingapp, String version,
			String productCode) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("version", version)); // 添参数
		// productCode identifies the app to the update service, next to its version.
		values.add(new BasicNameValuePair("productCode", productCode)); // 添应用代号
		String param = URLEncodedUtils.format(values, "UTF-8");
		JSONObject result = requestWebServiceJsonObject(serverUrl + postingapp
				+ "?" + param);
		return result;
	}
	
	//list通讯录
	public JSONArray listContactByUserId(String postingapp, String userid) {
		// Sends only userid; the contacts come back as an array.
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数

		String param = URLEncodedUtils.format(values, "UTF-8");
		JSONArray result = requestWebServiceJsonArray(serverUrl + postingapp
				+ "?" + param); 
		return result;
	}

	//list personInfo
	public JSONObject listPersonInfoByUserId(String postingapp,
			String userid, String personId) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数
		// personId selects which person's details are returned for the given userid.
		values.add(new BasicNameValuePair("personId", personId)); // 添参数

		String param = URLEncodedUtils.format(values, "UTF-8");
		JSONObject result = requestWebServiceJsonObject(serverUrl + postingapp
				+ "?" + param);
		return result;
	}

	//loadShunjianByUserId
	public JSONArray loadShunjianByUserId(String postingapp, String userid,
			String curPage) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数
		// Paged like the other lists, with the page number under curPage.
		values.add(new BasicNameValuePair("curPage", curPage)); // 添参数

		String param = URLEncodedUtils.format(values, "UTF-8");
		JSONArray result = requestWebServiceJsonArray(serverUrl + postingapp
				+ "?" + param);
		return result;
	}

	// 成长记录列表
	public JSONArray listGrownRecordByUserId(String postingapp, String userid,
			String curPage) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数
		values.add(new BasicNameValuePair("curPage", curPage)); // 添参数

		String param = URLEncodedUtils.format(values, "UTF-8");
		JSONArray result = requestWebServiceJsonArray(serverUrl + postingapp
				+ "?" + param);
		return result;
	}

	//loadShunjianDetailByUserId
	public JSONObject loadShunjianDetailByUserId(String postingapp,
			String userid, String photoGroupId) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数
		// The caller's photoGroupId is sent under the key wonDerfulMoment_ID.
		values.add(new BasicNameValuePair("wonDerfulMoment_ID", photoGroupId)); // 添参数

		String param = URLEncodedUtils.format(values, "UTF-8");
		JSONObject result = requestWebServiceJsonObject(serverUrl + postingapp
				+ "?" + param);
		return result;
	}

	// listAllBabysToSelect
	public JSONArray listAllBabysToSelect(String postingapp, String userid) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		// Returns an array, or null on any failure.
		values.add(new BasicNameValuePair("userid", userid)); // 添参数

		String param = URLEncodedUtils.format(values, "UTF-8");
		JSONArray result = requestWebServiceJsonArray(serverUrl + postingapp
				+ "?" + param);
		return result;
	}

	// 上传文件，返回服务器给出的tag，失败时为-2
	public int uploadFile(String userid, int type, String filename,
			String image, int tag) {
		// -2 is returned when the reply has no JSON object or any exception occurs. A reply object
		// without a tag key yields 0, because optInt falls back to 0.
		int resultTag = -2;
		// The file content travels inside the body, so a large image can take a long time within
		// the 30 s socket timeout.
		DefaultHttpClient httpClient = initHttp(TIME_OUT_DELAY);
		// 规定访问方式
		HttpPost postMethod = new HttpPost(serverUrl + "UploadFile");
		JSONObject result = new JSONObject();
		try {
			// Builds the form body by hand. The string values are URL-encoded as UTF-8, while type
			// and tag are integers and need no encoding.
			StringEntity s = new StringEntity("userid=" + URLEncoder.encode(userid, "UTF-8") + "&type="
					+ type + "&filename=" + URLEncoder.encode(filename, "UTF-8") + "&filestr="
					+ URLEncoder.encode(image, "UTF-8") + "&tag=" + tag);
			// Sets the entity's encoding and form content type so the server parses it like
			// formPost bodies.
			s.setContentEncoding("UTF-8");
			s.setContentType("application/x-www-form-urlencoded");
			postMethod.setEntity(s);
			HttpResponse res = httpClient.execute(postMethod);
			res.addHeader("Accept", "application/json");
			String response = EntityUtils.toString(res.getEntity(), HTTP.UTF_8);

			// Same object extraction as requestWebServiceJsonObject. When neither marker is
			// present the result is "", and resultTag stays -2.
			String resStr = response.substring(response.indexOf(">{") + 1,
					response.indexOf("}<") + 1);
			if (!"".equals(resStr)) {
				result = new JSONObject(resStr);
				// The returned tag can be compared with the tag passed in to match the reply to
				// the upload.
				resultTag = result.optInt("tag");
			}

			// Logs the raw reply together with the sent and returned tags.
			Log.d("WebApi", "他妈的 返回的值是->" + response + "  此时传入的Tag是->" + tag
					+ "   返回的Tag 是->" + resultTag);
		} catch (Exception e) {
			// Catches everything, including StringIndexOutOfBoundsException and JSONException, so
			// only -2 reaches the caller.
			e.printStackTrace();
		}
		return resultTag;
	}
	
	// 发送顺见任务
	public String sendShunjianTask(String postingapp, String userid,
			String babyids, String textWord, String filenames) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数
		values.add(new BasicNameValuePair("baby_IDs", babyids)); // 添参数
		values.add(new BasicNameValuePair("textWord", textWord)); // 添参数
		// filenames is one string, sent under wonDerfulMoment_Photos.
		values.add(new BasicNameValuePair("wonDerfulMoment_Photos", filenames)); // 添参数

		String param = URLEncodedUtils.format(values, "UTF-8");
		String result = requestWebServiceString(serverUrl + postingapp + "?" + param);
		return result;

	}

	// 发送记录任务

	public String sendJiluTask(String postingapp, String userid,
			String baby_id, String textWord, String filenames) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数
		values.add(new BasicNameValuePair("baby_id", baby_id)); // 添参数
		values.add(new BasicNameValuePair("textWord", textWord)); // 添参数
		// The file name argument is sent under voiceName.
		values.add(new BasicNameValuePair("voiceName", filenames)); // 添参数

		String param = URLEncodedUtils.format(values, "UTF-8");
		String result = requestWebServiceString(serverUrl + postingapp + "?" + param);
		return result;
	}

	// 上传我的知道
	public JSONObject sendOtherZhidaoTask(String postingapp, String userid,
			String courseType, String courseTitle, String courseContent,
			String filename, String summary) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数
		// Builds the same six keys as submitAinuoCourseByUserId; both send them in a GET query
		// string.
		values.add(new BasicNameValuePair("CourseType", courseType)); // 添参数
		values.add(new BasicNameValuePair("courseName", courseTitle)); // 添参数
		values.add(new BasicNameValuePair("course", courseContent)); // 添参数
		values.add(new BasicNameValuePair("coursePhoto", filename)); // 添参数
		values.add(new BasicNameValuePair("summary", summary)); // 添参数

		String param = URLEncodedUtils.format(values, "UTF-8");
		// The course text goes into the URL, so long content makes a long request line.
		JSONObject result = requestWebServiceJsonObject(serverUrl + postingapp
				+ "?" + param);
		return result;
	}

	// 加载我的知道标题
	public JSONArray loadZhidaoTitleByUserId(String postingapp, String userid) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数

		String param = URLEncodedUtils.format(values, "UTF-8");
		JSONArray result = requestWebServiceJsonArray(serverUrl + postingapp
				+ "?" + param);
		return result;
	}

	// loadZhidaoSoftwareByUserId
	public JSONArray loadZhidaoSoftwareByUserId(String postingapp,
			String userid, String titleId) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数
		// The caller's titleId is sent as ThemeID.
		values.add(new BasicNameValuePair("ThemeID", titleId)); // 添参数

		String param = URLEncodedUtils.format(values, "UTF-8");
		JSONArray result = requestWebServiceJsonArray(serverUrl + postingapp
				+ "?" + param);
		return result;
	}

	// loadZhidaoLessionByUserId
	public JSONArray loadZhidaoLessionByUserId(String postingapp,
			String userid, String softwareId) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数
		// The caller's softwareId is sent as SoftwareID.
		values.add(new BasicNameValuePair("SoftwareID", softwareId)); // 添参数

		String param = URLEncodedUtils.format(values, "UTF-8");
		JSONArray result = requestWebServiceJsonArray(serverUrl + postingapp
				+ "?" + param);
		return result;
	}

	// loadZhidaoResultByUserId
	public JSONObject loadZhidaoResultByUserId(String postingapp,
			String userid, String lessionId) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数
		// The caller's lessionId is sent as topicID.
		values.add(new BasicNameValuePair("topicID", lessionId)); // 添参数

		String param = URLEncodedUtils.format(values, "UTF-8");
		JSONObject result = requestWebServiceJsonObject(serverUrl + postingapp
				+ "?" + param);
		return result;
	}

	// 加载我的知道列表
	public JSONArray loadZhidaoListByUserId(String postingapp, String userid,
			String curPage) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数
		values.add(new BasicNameValuePair("curPage", curPage)); // 添页面参数

		String param = URLEncodedUtils.format(values, "UTF-8");
		JSONArray result = requestWebServiceJsonArray(serverUrl + postingapp
				+ "?" + param);
		// Logs the parsed array or null.
		Log.d("WebApi,969", "返回的jsonArray的值是->" + result);
		return result;
	}

	// 加载我的知道详情
	public JSONObject LoadZhidaoDetailByUserId(String postingapp,
			String userid, String itemid) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数
		// The item identifier goes under id, as in the other detail lookups.
		values.add(new BasicNameValuePair("id", itemid)); // 添参数

		String param = URLEncodedUtils.format(values, "UTF-8");
		JSONObject result = requestWebServiceJsonObject(serverUrl + postingapp
				+ "?" + param);
		return result;
	}

	//getUnreadGonggaoCount
	public String getUnreadGonggaoCount(String postingapp, String userid) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数
		
		String param = URLEncodedUtils.format(values, "UTF-8");
		// The count comes back as text, "" or null, and is never parsed as a number here.
		String result = requestWebServiceString(serverUrl + postingapp + "?"
				+ param);
		return result;
	}

	//提交课程   submitAinuoCourseByUserId
	public JSONObject submitAinuoCourseByUserId(String postingapp,
			String userid, String courseType, String courseName, String course,String coursePhoto,String summary) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数
		values.add(new BasicNameValuePair("CourseType", courseType)); // 添参数
		values.add(new BasicNameValuePair("courseName", courseName)); // 添参数
		values.add(new BasicNameValuePair("course", course)); // 添参数
		values.add(new BasicNameValuePair("coursePhoto", coursePhoto)); // 添参数
		values.add(new BasicNameValuePair("summary", summary)); // 添参数

		String param = URLEncodedUtils.format(values, "UTF-8");
		// Returns null when the reply holds no JSON object.
		JSONObject result = requestWebServiceJsonObject(serverUrl + postingapp + "?" + param);
		return result;
	}

	//列表页面 加载公告详情  listGonggaoDetailByUserId
	public JSONObject listGonggaoDetailByUserId(String postingapp, String userid,String itemid) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数
		values.add(new BasicNameValuePair("id", itemid)); // 添参数
		
		String param = URLEncodedUtils.format(values, "UTF-8");
		// Parsed as a single object; null on failure.
		JSONObject result = requestWebServiceJsonObject(serverUrl + postingapp + "?" + param);
		return result;
	}

	//加载主页基本信息 LoadMainPageBasicInfoByUserId
	public JSONObject LoadMainPageBasicInfoByUserId(String postingapp, String userid) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数
		
		String param = URLEncodedUtils.format(values, "UTF-8");
		// Sends only userid and expects one object describing the main page.
		JSONObject result = requestWebServiceJsonObject(serverUrl + postingapp + "?" + param);
		return result;
	}
	
	//加载基本课程 LoadBasicLessionsByUserId
	public JSONArray LoadBasicLessionsByUserId(String postingapp, String userid) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数

		String param = URLEncodedUtils.format(values, "UTF-8");
		JSONArray result = requestWebServiceJsonArray(serverUrl + postingapp + "?" + param);
		// Logs the parsed array or null.
		Log.d("WebApi,1101", "返回的jsonArray的值是->" + result);
		return result;
	}

	//上传课程安排 upLoadLessionByUserId
	public String upLoadLessionByUserId(String postingapp, String userid,
			String type, String scheduleId, String beginTime, String endTime,
			String courseId,String week,String teacherId) {
		LinkedList<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("userid", userid)); // 添参数
		values.add(new BasicNameValuePair("type", type)); // 添参数
		// Key names mix cases (scheduleID, begintime, endTime, courseID, teacherid) and are sent
		// exactly as written.
		values.add(new BasicNameValuePair("scheduleID", scheduleId)); // 添参数
		values.add(new BasicNameValuePair("begintime", beginTime)); // 添参数
		values.add(new BasicNameValuePair("endTime", endTime)); // 添参数
		values.add(new BasicNameValuePair("courseID", courseId)); // 添参数
		values.add(new BasicNameValuePair("week", week)); // 添参数
		values.add(new BasicNameValuePair("teacherid", teacherId)); // 添参数

		String param = URLEncodedUtils.format(values, "UTF-8");
		// Returns the reply element's text, "" on most failures and null on a read timeout.
		String result = requestWebServiceString(serverUrl + postingapp + "?" + param);
		Log.d("WebApi,1134", "返回的String值是->" + result);
		return result;
	}

}
