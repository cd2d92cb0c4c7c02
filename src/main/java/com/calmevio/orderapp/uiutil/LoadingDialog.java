/*
 * Subclasses supply doInBackground and doStuffWithResult. onPreExecute shows an indeterminate,
 * non-cancelable ProgressDialog, and onPostExecute dismisses it before acting on the result.
 */
package com.calmevio.orderapp.uiutil;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * 后台任务: 执行时显示进度框, 结束后关闭; 结果不为空时交给 doStuffWithResult, 为空时提示失败信息
 */
public abstract class LoadingDialog<Params, Result> extends AsyncTask<Params, Void, Result> {
	private Context mContext;
	private int mLoadingMsgId;
	private int mFailMsgId;
	private ProgressDialog mProgressDialog;

	public LoadingDialog(Context context, int loadingMsgId, int failMsgId) {
		mContext = context;
		mLoadingMsgId = loadingMsgId;
		mFailMsgId = failMsgId;
	}

	@Override
	protected void onPreExecute() {
		mProgressDialog = ProgressDialog.show(mContext, null, mContext.getString(mLoadingMsgId), true, false);
	}

	@Override
	protected void onPostExecute(Result result) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// A null result, such as Httprequest's null on failure, counts as failure and shows
		// mFailMsgId instead of calling doStuffWithResult.
		if (result != null) {
			doStuffWithResult(result);
		} else {
			UIHelperUtil.showMsg(mContext, mContext.getString(mFailMsgId));
		}
	}

	/** 处理后台任务的结果, 在主线程执行 */
	public abstract void doStuffWithResult(Result result);
}
