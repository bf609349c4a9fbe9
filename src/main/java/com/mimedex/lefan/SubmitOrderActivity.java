/*
 * Collects an order number typed by the user and submits it through OrderApi. A blank entry is
 * rejected in place with an error on the input field. Otherwise the callback either shows the
 * server's message and leaves the screen open for another try, or announces the submission as an
 * app-wide event and closes the screen. Page-view statistics are tracked in onResume and onPause.
 */
package com.mimedex.lefan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.baidu.mobstat.StatService;
import com.mimedex.lefan.datastore.OrderApi;
import com.mimedex.lefan.events.EventDispatcher;
import com.mimedex.lefan.util.LogUtil;
import com.mimedex.lefan.util.StringUtil;
import com.mimedex.lefan.util.ToastUtils;

public class SubmitOrderActivity extends Activity {

    private final static String TAG = SubmitOrderActivity.class.getSimpleName();

    private EditText orderInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.debug(TAG, "--> onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_order);
        orderInput = (EditText) findViewById(R.id.order_input);
    }

    public void onBackClick(View view) {
        finish();
    }

    public void onSubmitOrderClick(View view) {
        final String orderId = orderInput.getText().toString();
        // isNotBlank is negated, so empty or whitespace-only input stops here and no request is
        // sent.
        if (!StringUtil.isNotBlank(orderId)) {
            orderInput.setError("订单号不能为空");
            return;
        }
        OrderApi.submitOrder(orderId, new OrderApi.SubmitOrderCallback() {
            @Override
            public void onComplete() {
                ToastUtils.show(SubmitOrderActivity.this, "");
                // Other parts of the app that subscribe to this event name learn that an order was
                // submitted; the event carries a null payload.
                EventDispatcher.getInstance().publish("NN_ORDER_ID_DID_SUBMIT", null);
                finish();
            }

            @Override
            public void onError(String message) {
                ToastUtils.show(SubmitOrderActivity.this, message);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        StatService.onPause(this);
        super.onPause();
    }
}
