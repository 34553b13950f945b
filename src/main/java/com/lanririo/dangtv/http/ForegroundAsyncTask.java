package com.lanririo.dangtv.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.lanririo.dangtv.R;

/**
 * An AsyncTask that runs runInBackground off the UI thread and hands its result to onResult,
 * showing a progress dialog meanwhile when asked. An exception is logged and onResult gets null.
 */
public abstract class ForegroundAsyncTask<Params, Result> extends AsyncTask<Params, Void, Result> {

	private boolean showProgress;
	private Context context;
	private ProgressDialog progressDialog;

	public ForegroundAsyncTask(boolean showProgress, Context context) {
		this.showProgress = showProgress;
		this.context = context;
	}

	protected abstract Result runInBackground(Params... params) throws Exception;

	protected abstract void onResult(Result result);

	@Override
	protected void onPreExecute() {
		if (showProgress && context instanceof Activity
				&& !((Activity) context).isFinishing()) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context.getString(R.string.txt_loading));
			progressDialog.show();
		}
	}

	@Override
	protected Result doInBackground(Params... params) {
		try {
			return runInBackground(params);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		dismissProgress();
		onResult(result);
	}

	@Override
	protected void onCancelled() {
		dismissProgress();
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = null;
	}
}
