/*
 * Checks real reachability off the UI thread, then shows or hides the activity's layout_no_network
 * view. doInBackground returns 1 when NetUtil.ping succeeds and 0 otherwise, and onPostExecute
 * runs on the UI thread to turn that into a visibility.
 */
package com.telreza.common.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.homelink.kxd.R;

/**
 * 获取真正的网络情况
 */
public class GetRealNetWorkAsyncTask extends AsyncTask<Integer, Integer, Integer> {
	Activity m_activity = null;

	public GetRealNetWorkAsyncTask(Activity activity) {
		m_activity = activity;
	}

	@Override
	protected Integer doInBackground(Integer... params) {

		return NetUtil.ping() ? 1 : 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (result == 1) {
			m_activity.findViewById(R.id.layout_no_network).setVisibility(View.GONE);			
		} else {
			m_activity.findViewById(R.id.layout_no_network).setVisibility(View.VISIBLE);
		}
	}
}
