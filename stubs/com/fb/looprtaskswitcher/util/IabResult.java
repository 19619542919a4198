/*
 * Stand-in for the in-app billing helper's IabResult (Google Play's billing service is not rebuilt
 * here): a response code, 0 meaning success, and its message.
 */
package com.fb.looprtaskswitcher.util;

public class IabResult {

	private int mResponse;
	private String mMessage;

	IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
