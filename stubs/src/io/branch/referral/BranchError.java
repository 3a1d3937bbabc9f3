/*
 * Small working replacement for the Branch deep-link SDK (not used here): the error type its
 * callbacks take. The replacement never fails, so it passes none.
 */
package io.branch.referral;

public class BranchError {

	private final String message;

	public BranchError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
