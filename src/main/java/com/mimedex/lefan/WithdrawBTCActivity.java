/*
 * Lets the user redeem points for BTC in steps of 0.0001, between a fixed 0.0005 minimum and a
 * maximum derived from the balance. Two inputs arrive separately: the points-per-μBTC ratio
 * fetched by loadRatio, and the balance from each profile. Both the ratio callback and
 * updateBalance re-run the same enable-or-lock check, so whichever comes last decides the form's
 * state. Every change to the amount text passes through a TextWatcher that rewrites the cost hint,
 * and validateInput converts the BTC amount into points with the ratio before submission.
 */
package com.mimedex.lefan;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.mimedex.lefan.datastore.WithdrawApi;
import com.mimedex.lefan.datastore.model.UserProfile;
import com.mimedex.lefan.util.LogUtil;
import com.mimedex.lefan.util.StringUtil;
import com.mimedex.lefan.util.ToastUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class WithdrawBTCActivity extends WithdrawActivity {

    private static final String TAG = WithdrawBTCActivity.class.getSimpleName();

    private TextView pointBalanceText;

    private TextView btcRatioText;

    private EditText accountInput;

    private EditText amountInput;

    private Button amountUpButton;

    private Button amountDownButton;

    private TextView pointNeedText;

    private Button submitButton;

    /**
     * Starts at -1, which no profile has, so the first profile always counts as a change.
     */
    private Long pointBalance = -1L;

    /**
     * Points per μBTC; it is 0 until loadRatio's callback arrives, and while it stays 0
     * checkEnoughPoint refuses every amount and leaves the hint untouched.
     */
    private int ratio = 0;

    private BigDecimal minAmount = new BigDecimal("0.0005");

    /**
     * Equal to the minimum until a balance and a ratio allow more, which keeps the up and down
     * buttons pinned to 0.0005.
     */
    private BigDecimal maxAmount = new BigDecimal("0.0005");

    private BigDecimal step = new BigDecimal("0.0001");

    @Override
    protected void initViews(Bundle savedInstanceState) {
        LogUtil.debug(TAG, "--> onCreateWithdraw");
        setContentView(R.layout.activity_withdraw_btc);

        pointBalanceText = (TextView) findViewById(R.id.point_balance);
        btcRatioText = (TextView) findViewById(R.id.btc_ratio);
        loadRatio();

        accountInput = (EditText) findViewById(R.id.account_input);
        amountInput = (EditText) findViewById(R.id.amount_input);
        amountUpButton = (Button) findViewById(R.id.amount_up);
        amountDownButton = (Button) findViewById(R.id.amount_down);
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that does not parse, such as an empty field, counts as 0, which costs
                // nothing. Once the ratio is known and the balance covers the minimum, the hint
                // then shows -0.
                BigDecimal amount  = new BigDecimal(0);
                try {
                    amount = new BigDecimal((s.toString()));
                } catch (Exception e) {

                }
                checkEnoughPoint(amount);
            }
        });
        pointNeedText = (TextView) findViewById(R.id.point_need);
        submitButton = (Button) findViewById(R.id.submit_button);
    }

    @Override
    protected void onDestroy() {
        LogUtil.debug(TAG, "--> onDestroy");
        super.onDestroy();
    }

    public void onAmountUpClick(View view) {
        BigDecimal amount = new BigDecimal(0);
        try {
            amount = new BigDecimal(amountInput.getEditableText().toString());
        } catch (Exception e) {

        }
        // An unreadable amount is treated as 0, so the first up press gives 0.0001 and setAmount
        // lifts it to the 0.0005 minimum.
        setAmount(amount.add(step));
    }

    public void onAmountDownClick(View view) {
        BigDecimal amount = new BigDecimal(0);
        try {
            amount = new BigDecimal(amountInput.getEditableText().toString());
        } catch (Exception e) {

        }
        setAmount(amount.subtract(step));
    }

    private void setAmount(BigDecimal amount) {
        // Clamps to the minimum first and the maximum second, so the maximum would win if it were
        // ever below the minimum. Setting the text fires the TextWatcher, which refreshes the
        // hint.
        if (amount.compareTo(minAmount) < 0) {
            amount = minAmount;
        }
        if (amount.compareTo(maxAmount) > 0) {
            amount = maxAmount;
        }
        amountInput.setText(amount.toString());
    }

    private boolean checkEnoughPoint(BigDecimal amount) {
        boolean enough = false;
        if (ratio > 0 ) {
            // The BTC amount times 1,000,000 gives μBTC, and times the ratio gives points;
            // longValue drops any fraction. With ratio 10, the 0.0005 minimum costs 0.0005 ×
            // 10,000,000 = 5,000 points.
            long min = minAmount.multiply(new BigDecimal(1000000 * ratio)).longValue();
            if (pointBalance < min) {
                pointNeedText.setText("积分不足，最少兑换" + minAmount + "BTC");
                enough = false;
            } else {
                long pointNeed = amount.multiply(new BigDecimal(1000000 * ratio)).longValue();
                if (pointBalance < pointNeed) {
                    pointNeedText.setText("积分不足兑换" + amount + "BTC");
                    enough = false;
                } else {
                    pointNeedText.setText("-" + pointNeed);
                    enough = true;
                }
            }
        }
        return enough;
    }

    @Override
    protected void showProfile(UserProfile profile) {
        if (profile != null) {
            // A non-blank saved address is filled in and locked, and focus moves to the amount;
            // without one, the address field stays editable and takes focus.
            if (StringUtil.isNotBlank(profile.getBtcAddress())) {
                accountInput.setText(profile.getBtcAddress());
                accountInput.setEnabled(false);
                amountInput.requestFocus();
            } else {
                accountInput.setEnabled(true);
                accountInput.requestFocus();
            }
            // The address is set before this call, so the blank check inside updateBalance sees a
            // saved address.
            updateBalance(profile.getPoint());
        }
    }

    private void loadRatio() {
        WithdrawApi.getWithdrawBtcRatio(new WithdrawApi.WithdrawRatioCallback() {
            @Override
            public void onRatio(int ratio) {
                WithdrawBTCActivity.this.ratio = ratio;
                btcRatioText.setText(ratio + "积分/μBTC");
                amountInput.setText(minAmount.toString());
                // The ratio callback repeats updateBalance's check because the balance may already
                // be known. If the profile has not arrived, pointBalance is still -1 and the form
                // stays locked until updateBalance runs.
                if (!checkEnoughPoint(minAmount)) {
                    accountInput.setEnabled(false);
                    amountInput.setEnabled(false);
                    amountUpButton.setEnabled(false);
                    amountDownButton.setEnabled(false);
                    submitButton.setEnabled(false);
                } else {
                    if (!StringUtil.isNotBlank(accountInput.getEditableText().toString())) {
                        accountInput.setEnabled(true);
                    }
                    amountInput.setEnabled(true);
                    amountUpButton.setEnabled(true);
                    amountDownButton.setEnabled(true);
                    submitButton.setEnabled(true);
                    // The maximum is the balance divided by points per BTC, cut to four decimals.
                    // With balance 12,345 and ratio 10 it is 12,345 / 10,000,000 = 0.0012345,
                    // rounded down to 0.0012.
                    maxAmount = new BigDecimal(pointBalance).divide(new BigDecimal(1000000 * WithdrawBTCActivity.this.ratio), 4, RoundingMode.DOWN);

                }
            }

            @Override
            public void onError(String message) {
                ToastUtils.show(WithdrawBTCActivity.this, message);
            }
        });
    }

    private void updateBalance(Long newBalance) {
        // equals compares the boxed values, so a repeated profile with the same point total
        // changes nothing and keeps the amount the user typed.
        if (!pointBalance.equals(newBalance)) {
            pointBalanceText.setText(newBalance + "");
            pointBalance = newBalance;
            // Each new balance resets the amount to the minimum; the TextWatcher then recomputes
            // the hint.
            amountInput.setText(minAmount.toString());
            if (!checkEnoughPoint(minAmount)) {
                accountInput.setEnabled(false);
                amountInput.setEnabled(false);
                amountUpButton.setEnabled(false);
                amountDownButton.setEnabled(false);
                submitButton.setEnabled(false);
            } else {
                // The address field is unlocked only when it is empty, so an address filled from
                // the profile stays read-only.
                if (!StringUtil.isNotBlank(accountInput.getEditableText().toString())) {
                    accountInput.setEnabled(true);
                }
                amountInput.setEnabled(true);
                amountUpButton.setEnabled(true);
                amountDownButton.setEnabled(true);
                submitButton.setEnabled(true);
                if (ratio != 0) {
                    maxAmount = new BigDecimal(pointBalance).divide(new BigDecimal(1000000 * ratio), 4, RoundingMode.DOWN);
                }
            }

        }
    }

    @Override
    protected boolean validateInput() {
        boolean valid = true;
        if (!StringUtil.isNotBlank(getAccount())) {
            accountInput.setError("BTC地址不能为空");
            accountInput.requestFocus();
            valid = false;
        } else {
            // This is the minimum in points, computed as in checkEnoughPoint. getNeedPoint yields
            // the same 500 × ratio for 0.0005, because it starts from hundred-millionths and
            // divides by 100.
            long min = minAmount.multiply(new BigDecimal(1000000 * ratio)).longValue();
            if (getNeedPoint() < min) {
                amountInput.setError("最少兑换" + (minAmount) + "BTC");
                amountInput.requestFocus();
                valid = false;
            } else if (getNeedPoint() > pointBalance) {
                amountInput.setError("积分不足兑换" + amountInput.getText() + "BTC");
                amountInput.requestFocus();
                valid = false;
            }
        }
        return valid;
    }

    private Long getNeedPoint() {
        // getAmount is in hundred-millionths of a BTC, so dividing amount × ratio by 100 gives
        // points. For example, 0.0005 BTC is 50,000, and with ratio 10 that is 50,000 × 10 / 100 =
        // 5,000 points.
        return getAmount() * ratio / 100;
    }

    @Override
    protected Long getAmount() {
        BigDecimal amount = BigDecimal.ZERO;
        try {
            amount = new BigDecimal(amountInput.getText().toString());
        } catch (Exception e) {

        }
        // Unparseable text gives 0; otherwise the BTC amount is scaled by 100,000,000 to whole
        // hundred-millionths, truncating anything finer.
        return amount.multiply(new BigDecimal(1000000 * 100)).longValue();
    }

    @Override
    protected String getAccount() {
        return accountInput.getText().toString().trim();
    }

    @Override
    protected String getCurrency() {
        return "BTC";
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
