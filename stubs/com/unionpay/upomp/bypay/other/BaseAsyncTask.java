// Stand-in for com.unionpay.upomp.bypay.other.BaseAsyncTask of the UnionPay UPOMP payment plug-in (not served by any registry).
package com.unionpay.upomp.bypay.other;

import android.os.AsyncTask;

/**
 * Runs executeRequest() in the background.
 */
public abstract class BaseAsyncTask extends AsyncTask<Void, Void, Integer> {

	protected final TaskContext taskContext;
	/**
	 * A cancelled task drops its reply.
	 */
	protected boolean cancelled = false;

	public BaseAsyncTask(TaskContext taskContext) {
		this.taskContext = taskContext;
	}

	public abstract Integer executeRequest();

	@Override
	protected Integer doInBackground(Void... params) {
		return executeRequest();
	}
}
