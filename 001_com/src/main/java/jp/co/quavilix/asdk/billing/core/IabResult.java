package jp.co.quavilix.asdk.billing.core;

/**
 * A response code of the store (0 is success) or of IabHelper itself (negative), with its message.
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() { return mResponse; }
	public String getMessage() { return mMessage; }
	public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
	public boolean isFailure() { return !isSuccess(); }

	@Override
	public String toString() {
		return "IabResult[" + mResponse + "] " + mMessage;
	}
}
