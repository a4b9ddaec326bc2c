/*
 * Resolves the server base address from saved settings, sends form posts through one shared
 * OkHttpClient, and downloads files with a progress dialog. A post moves through an AsyncTask:
 * onPreExecute may show a cancellable loading dialog, doInBackground builds and logs the form
 * body, and onPostExecute enqueues the call. OkHttp answers on its own threads, so replies are
 * posted to the main-thread Handler, which closes the dialog, parses the reply as Msg_Return and
 * calls onSuccess with its message or onFailure. The client and Handler are static and shared by
 * all instances, while asyncTask and downLoadingDialog belong to one instance and are replaced by
 * each call.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.http;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.finalteam.okhttpfinal.FileDownloadCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.ixvoro.lvyeyuan_wlgz_ckzd.Appli_Child;
import com.ixvoro.lvyeyuan_wlgz_ckzd.BaseActivity;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.ComConstants;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonClass;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.DownLoadDialog;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.GsonUtil;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.LoadingDialog;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.LogConstants;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.ShowDialog;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MyHttp {

	private Context context;

	/**
	 * Default base address, also returned whenever reading the settings throws.
	 */
	private static  final String liantong="http://app.example";
	private static  final String dianxin="http://app.example";
	/**
	 * The saved network name is compared with this value; any other non-empty name selects
	 * dianxin.
	 */
	public static  final String Http_name_ydlt="移动联通";
	public static  final String Http_name_swdx="省外电信";
	/**
	 * Holds the latest request task so the dialog's cancel listener can stop it; each getHttpPost
	 * call replaces it.
	 */
	private AsyncTask<String, Request, Request> asyncTask;
	private static OkHttpClient okHttpClient;
	/**
	 * Path segment that getHttp_URL puts after the base address.
	 */
	private static final String VersionNumber = "V5.6";
	private DownLoadDialog downLoadingDialog;

	public MyHttp(Context context) {
		this.context = context;
	}

	/**
	 * Without a saved server address, a saved network name picks liantong or dianxin, an empty one
	 * keeps liantong, and any exception also returns liantong.
	 */
	public static String getHttp_IP(){
		try {
			String url = liantong;
			//网络设置(SzIPActivity)保存的服务器地址优先
			String fwq_ip = CommonMethod_Share.getFrShare(Appli_Child.getCont(), ComConstants.FWQ_IP);
			if (!TextUtils.isEmpty(fwq_ip)) {
				return "http://" + fwq_ip;
			}
			String http_name = CommonMethod_Share.getFrShare(Appli_Child.getCont(), ComConstants.HTTP_Name);
			if (!TextUtils.isEmpty(http_name)){
				if (Http_name_ydlt.equals(http_name)){
					url = liantong;
				}else {
					url=dianxin;
				}
			}
			return url;
		} catch (Exception e) {
			e.printStackTrace();
			return liantong;
		}
	}

	/**
	 * Worked: a base B gives B/V5.6, and getHttpPost then appends /json/WLGZ/ and the operation.
	 */
	public static String getHttp_URL(){
		String url;
		try {
			url =getHttp_IP();
			url = url + "/" + VersionNumber;
		} catch (Exception e) {
			e.printStackTrace();
			url = liantong + "/" + VersionNumber;
		}
		Log.i("myhttp","地址：-----"+url);
		return url;
	}

	//构建OkHttpClient的实例
	public synchronized static OkHttpClient getOkHttpClient(){
		//使用单例模式
		if (okHttpClient == null){
			// Synchronized so concurrent callers build only one client; if building throws, the
			// field stays null, null is returned, and the next call tries again.
			try {
				//拿到构建者
				OkHttpClient.Builder  okHttpClient_b = new OkHttpClient.Builder();
				//设置请求读写的超时时间
				okHttpClient_b.readTimeout(60, TimeUnit.SECONDS);//读取超时
				okHttpClient_b.connectTimeout(60, TimeUnit.SECONDS);//连接超时
				okHttpClient_b.writeTimeout(60, TimeUnit.SECONDS);//写入超时
				//构建出OkHttpClient
				okHttpClient = okHttpClient_b.build();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return okHttpClient;
	}

	//为主线程创建handler
	private static Handler mHandler;
	/**
	 * OkHttp callbacks arrive on its own threads, and posting through this handler lets them touch
	 * dialogs and toasts.
	 */
	public synchronized static Handler getHandler(){
		//使用单例模式
		if (mHandler == null){
			mHandler = new Handler(Looper.getMainLooper());
		}
		return mHandler;
	}

	//网络请求是异步的，使用回调接口
	public interface httpPost {
		void onFailure();

		void onSuccess(String json);
	}

	/**
	 * Call from the main thread, as AsyncTask requires. Worked: operate "WLGZ.asmx/Login_ByStore"
	 * posts to B/V5.6/json/WLGZ/WLGZ.asmx/Login_ByStore with every entry of mRequest.list, sign
	 * included, as form fields.
	 */
	public void getHttpPost(final String msg, final MessageRequest mRequest, final boolean isdialog, final httpPost httpCallBack) {
		final String urlString = getHttp_URL() + "/json/WLGZ/" + mRequest.operate;
		getOkHttpClient();
		//---------异步请求网络
		asyncTask = new AsyncTask<String, Request, Request>() {
			// call is set only in onPostExecute, so a cancel before then stops just the task;
			// bodystring is written on the OkHttp thread and read in the posted Runnable.
			private Call call;
			private String bodystring = "";
			private LoadingDialog loadingDialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				try {
					//只有Activity的context才能显示加载框
					if (context instanceof Activity) {
						loadingDialog = new LoadingDialog(context);
						loadingDialog.setMsg(msg);
						// Cancelling the dialog stops both the task and, once enqueued, the
						// network call.
						loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								asyncTask.cancel(true);
								if (call != null) {
									call.cancel();
								}
							}
						});
					}
					//判断加载框是否为空进行相应的显示
					if (loadingDialog != null) {
						// With isdialog false the dialog exists but is never shown, and the later
						// isShowing checks skip dismissing it.
						if (isdialog) {
							loadingDialog.show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected Request doInBackground(String... params) {
				//构建表单请求体
				FormBody.Builder mBody = new FormBody.Builder();
				//添加请求参数
				String listfx = "";
				// Each map entry becomes one form field; with a HashMap the field order is not
				// fixed.
				for (Map.Entry<String, String> entry : mRequest.list.entrySet()) {
					listfx += "&" + entry.getKey() + "=" + entry.getValue();
					mBody.add(entry.getKey(), entry.getValue());
				}
				//使用请求体将参数传入
				FormBody body = mBody.build();
				//获取Request对象
				Request request = new Request.Builder().url(urlString).post(body).build();
				try {
					StringBuilder sb = new StringBuilder();
					sb.append(request.url());
					// Values are URL-decoded only for the log text, and any logging error is
					// swallowed so the request is still returned.
					if (request.body() instanceof FormBody) {
						FormBody formBody = (FormBody) request.body();
						for (int i = 0; i < formBody.size(); i++) {
							String value = URLDecoder.decode(formBody.encodedValue(i), "UTF-8");
							sb.append("\n    " + String.format("\"%s\"=\"%s\"", formBody.encodedName(i), value));
						}
					}
					LogConstants.getInstance().Logd("上传数据----" + sb.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return request;
			}

			@Override
			protected void onPostExecute(final Request request) {
				super.onPostExecute(request);
				try {
					//新建一个请求对象，传进去一个Request对象
					call = getOkHttpClient().newCall(request);
					//执行Call
					call.enqueue(new Callback() {
						@Override
						public void onFailure(Call call, final IOException e) {
							// A network failure, cancellation included, closes the dialog and then
							// reaches onFailure when a callback was given.
							getHandler().post(new Runnable() {
								@Override
								public void run() {
									try {
										if (loadingDialog != null && loadingDialog.isShowing()) {
											loadingDialog.dismiss();
										}
										if (e.getMessage().contains("closed")) {

										} else if (e.getMessage().contains("Canceled")) {//取消访问

										}
									} catch (Exception ee) {
										ee.printStackTrace();
									}
									if (httpCallBack != null) {
										httpCallBack.onFailure();
									}
								}
							});
						}

						@Override
						public void onResponse(Call call, Response response) {
							try {
								// The body is read here on the OkHttp thread; if reading fails,
								// bodystring stays empty and still goes on to parsing.
								bodystring = response.body().string();
								LogConstants.getInstance().Logd("返回数据----" + urlString + "----" + bodystring);
							} catch (Exception e) {
								e.printStackTrace();
							}
							getHandler().post(new Runnable() {
								@Override
								public void run() {
									try {
										if (loadingDialog != null && loadingDialog.isShowing()) {
											loadingDialog.dismiss();
										}

										// The reply is read as a JSON object with success and
										// message, and onSuccess receives only the message string.
										Msg_Return mr = GsonUtil.GsonToBean(bodystring, Msg_Return.class);
										if (mr == null) {
											ShowDialog.showToast(context, "解析失败，服务器返回数据：" + bodystring);
										} else {
											if (mr.success) {
												try {
													if (httpCallBack != null) {
														httpCallBack.onSuccess(mr.message);
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											} else {
												ShowDialog.showToast(context, mr.message);
												if (httpCallBack != null) {
													// For these two operations a failed reply shows the
													// toast but doesn't call onFailure.
													if ("WLGZ.asmx/Login_ByStore".equals(mRequest.operate) || "WLGZ.asmx/SaveLXInfo_ByStore".equals(mRequest.operate)) {
														return;
													}
													httpCallBack.onFailure();
												}
											}
										}
									} catch (Exception e) {
										// An exception here, including one thrown by onFailure,
										// closes the dialog and shows a toast instead.
										e.printStackTrace();
										if (loadingDialog != null) {
											loadingDialog.dismiss();
										}
										ShowDialog.showToast(context, "返回数据处理异常：" + e.getMessage());
									}
								}
							});
						}
					});
				} catch (Exception e) {
					// Reached if creating or enqueuing the call throws; the caller still gets
					// onFailure on the main thread.
					e.printStackTrace();
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
							if (httpCallBack != null) {
								httpCallBack.onFailure();
							}
						}
					});
				}
			}
		};
		asyncTask.execute();
	}



	//网络请求是异步的，使用回调接口
	public interface httpDownload {
		void onFailure();

		void onSuccess(String path);
	}

	/**
	 * context must be an Activity, since onStart casts it to build the progress dialog; path is
	 * the target file.
	 */
	public void getHttpDownload(final String url, final String path, final httpDownload data) {
		HttpRequest.download(url, new File(path), new FileDownloadCallback() {

			@Override          //开始下载
			public void onStart() {
				super.onStart();
				downLoadingDialog = new DownLoadDialog((Activity)context, "正在下载...\t\t0%", url);
				downLoadingDialog.show();
			}

			@Override
			public void onProgress(int progress, long networkSpeed) {
				super.onProgress(progress, networkSpeed);
				Log.i("mylog", progress + "");
				Log.i("mylog","" + networkSpeed);
				// Each progress value is shown as a percent in the dialog text and on its bar.
				downLoadingDialog.setTv("正在下载...\t\t" + progress + "%");
				downLoadingDialog.setProValue(progress);
			}

			@Override        //下载失败时回调
			public void onFailure() {
				super.onFailure();
				downLoadingDialog.dismiss();
				// The dialog is closed and a toast shown before the caller hears of the failure.
				BaseActivity.showToast("下载失败");
				data.onFailure();
			}

			@Override        //下载完成后回调
			public void onDone() {
				super.onDone();
				downLoadingDialog.dismiss();
				File fi = new File(path);
				// onSuccess fires only when path exists as a regular file.
				if (fi.exists()){
					if (fi.isFile()){
						data.onSuccess(path);
					}
				}else {
					// A missing file counts as a failure even though the library reported
					// completion.
					ShowDialog.showAlert(context, "下载失败");
					data.onFailure();
					if (CommonClass.getIsExists(path)){
						fi.delete();
					}
				}
			}
		});
	}

}
