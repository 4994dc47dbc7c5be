/*
 * Stand-in for the payment services (Alipay, WeChat Pay, UnionPay) that the order screens hand a
 * payment to. Payment services are not rebuilt here: every payment answers "unpaid", unless a
 * test's own call to setPaidForTest has set the answer.
 */
package billing;

import android.os.Handler;
import android.os.Looper;

public final class PayService {

	/** Pay types as the orders carry them: 1 Alipay, 2 WeChat Pay, 3 UnionPay. */
	public static final int ALIPAY = 1, WEIXIN = 2, UNIONPAY = 3;

	public interface PayCallback {
		/** Called on the main thread once the payment service has answered. */
		void onPayResult(boolean paid, String message);
	}

	private static boolean paid = false;

	private PayService() {
	}

	/** For tests only: the answer the next payments get. */
	public static void setPaidForTest(boolean answer) {
		paid = answer;
	}

	/** Asks the payment service to pay amount for the order; the answer comes to the callback. */
	public static void pay(String orderId, String amount, int payType, final PayCallback callback) {
		final boolean answer = paid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onPayResult(answer, answer ? "支付成功" : "支付未完成");
			}
		});
	}
}
