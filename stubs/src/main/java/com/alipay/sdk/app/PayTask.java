// Stand-in for the Alipay SDK (billing): pay() takes no money and answers at once with the
// SDK's result string resultStatus={..};memo={..};result={..}. It answers "user cancelled"
// (resultStatus 6001, i.e. UNPAID) unless a test has set the next answer with setNextResult.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** What pay() answers when no test has set a result: the user cancelled, nothing was paid. */
    public static final String RESULT_CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";

    private static String nextResult;

    public PayTask(Activity activity) {
    }

    /** Test hook: the answer of the next pay() call only (e.g. "resultStatus={9000};memo={};result={...&sign=\"x\"}"). */
    public static synchronized void setNextResult(String result) {
        nextResult = result;
    }

    public String getVersion() {
        return "stand-in";
    }

    /**
     * Answers at once; Alipay's pay blocks until its payment screen closes.
     */
    public String pay(String orderInfo) {
        synchronized (PayTask.class) {
            String result = nextResult != null ? nextResult : RESULT_CANCELLED;
            nextResult = null;
            return result;
        }
    }
}
