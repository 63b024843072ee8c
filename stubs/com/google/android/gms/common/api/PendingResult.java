// Stand-in for Google Play services' PendingResult (play-services-base). The real one waits on the
// Play services app on a device; here the result is known when the call returns.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {

	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(ResultCallback<? super R> callback) {
		callback.onResult(result);
	}
}
