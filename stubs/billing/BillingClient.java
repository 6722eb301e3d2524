/*
 * Stand-in for the payment service, which cannot be had here. It answers unpaid; only a test's
 * own call to answerPaid makes it answer paid.
 */
package billing;

public class BillingClient {
	private static volatile boolean answerPaid;

	/**
	 * For a test's own use only.
	 */
	public static void answerPaid(boolean paid) {
		answerPaid = paid;
	}

	/**
	 * Whether the order was paid.
	 */
	public boolean pay(String subject, String totalPrice, String orderNum) {
		return answerPaid;
	}
}
