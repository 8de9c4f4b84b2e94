package jp.selmelor.library.util;

/**
 * The outcome of a billing operation: a response code of the billing service (0 is success) or a
 * negative code of IabHelper, and a message.
 */
public class BillingResult {

	public final int response;

	private final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		// Only 0 is success; every helper code is negative and so a failure.
		return response == IabHelper.RESPONSE_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return message + " (response: " + IabHelper.getResponseDesc(response) + ")";
	}
}
