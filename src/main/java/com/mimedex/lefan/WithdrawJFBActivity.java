/*
 * Lets the user redeem points for a count of 集分宝 at a fixed 110 points each, in steps of 100 from
 * a 500 minimum up to a maximum set by the balance. Each profile's balance goes through
 * updateBalance, which resets the amount to the minimum. It then locks the form if even 500 cannot
 * be paid, and otherwise derives the maximum. A TextWatcher keeps the cost hint current as the
 * amount changes, and validateInput checks the account, the minimum and the maximum before
 * submission.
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
import com.mimedex.lefan.datastore.model.UserProfile;
import com.mimedex.lefan.util.LogUtil;
import com.mimedex.lefan.util.StringUtil;

public class WithdrawJFBActivity extends WithdrawActivity {

    private static final String TAG = WithdrawJFBActivity.class.getSimpleName();

    private TextView pointBalanceText;

    private EditText accountInput;

    private EditText amountInput;

    private Button amountUpButton;

    private Button amountDownButton;

    private TextView pointNeedText;

    private Button submitButton;

    /**
     * Starts at -1, which no profile has, so the first profile is always treated as a change.
     */
    private Long pointBalance = -1L;

    private int minAmount = 500;

    /**
     * Equal to the minimum until updateBalance computes a larger one, so the amount buttons stay
     * at 500 before that.
     */
    private int maxAmount = 500;

    private int step = 100;

    private int rate = 110;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        LogUtil.debug(TAG, "--> onCreateWithdraw");
        setContentView(R.layout.activity_withdraw_jfb);

        pointBalanceText = (TextView) findViewById(R.id.point_balance);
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
                int jfb = 0;
                try {
                    // Anything that is not a whole number, including an empty field, counts as 0.
                    jfb = Integer.parseInt(s.toString());
                } catch (Exception e) {

                }
                checkEnoughPoint(jfb);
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
        int jfb = 0;
        try {
            jfb = Integer.parseInt(amountInput.getEditableText().toString());
        } catch (Exception e) {

        }
        // An unreadable amount counts as 0, so up gives 100, which setAmount raises to 500.
        setAmount(jfb + step);
    }

    public void onAmountDownClick(View view) {
        int jfb = 0;
        try {
            jfb = Integer.parseInt(amountInput.getEditableText().toString());
        } catch (Exception e) {

        }
        setAmount(jfb - step);
    }

    private void setAmount(int amount) {
        // Raising to the minimum before capping at the maximum means the maximum wins if it is
        // ever lower.
        amount = Math.max(minAmount, amount);
        amount = Math.min(maxAmount, amount);
        amountInput.setText(amount + "");
    }

    private boolean checkEnoughPoint(int amount) {
        boolean enough = false;
        // The minimum costs 500 × 110 = 55,000 points; below that, the hint reports the shortfall
        // whatever amount is entered.
        if (pointBalance < minAmount * rate) {
            pointNeedText.setText("积分不足，最少兑换" + minAmount + "集分宝");
            enough = false;
        } else {
            // Widening to long before multiplying keeps a large typed amount from overflowing int
            // arithmetic.
            long pointNeed = (long) amount * rate;
            if (pointBalance < pointNeed) {
                pointNeedText.setText("积分不足兑换" + amount + "集分宝");
                enough = false;
            } else {
                pointNeedText.setText("-" + pointNeed);
                enough = true;
            }
        }
        return enough;
    }

    @Override
    protected void showProfile(UserProfile profile) {
        if (profile != null) {
            // A non-blank getAlipay value is filled in and locked, and focus moves to the amount;
            // otherwise the account field stays editable and focused.
            if (StringUtil.isNotBlank(profile.getAlipay())) {
                accountInput.setText(profile.getAlipay());
                accountInput.setEnabled(false);
                amountInput.requestFocus();
            } else {
                accountInput.setEnabled(true);
                accountInput.requestFocus();
            }
            updateBalance(profile.getPoint());
        }
    }

    private void updateBalance(Long newBalance) {
        if (!pointBalance.equals(newBalance)) {
            pointBalanceText.setText(newBalance + "");
            pointBalance = newBalance;
            // Setting the text fires the TextWatcher, so the hint is recomputed for the minimum.
            amountInput.setText(minAmount + "");
            if (!checkEnoughPoint(minAmount)) {
                accountInput.setEnabled(false);
                amountInput.setEnabled(false);
                amountUpButton.setEnabled(false);
                amountDownButton.setEnabled(false);
                submitButton.setEnabled(false);
            } else {
                amountInput.setEnabled(true);
                amountUpButton.setEnabled(true);
                amountDownButton.setEnabled(true);
                submitButton.setEnabled(true);
                // Rounds the affordable count down to a multiple of 100 by long division. Balance
                // 123,456 gives 123,456 / 100 = 1,234, then 1,234 / 110 = 11, then 1,100, which
                // costs 121,000 points.
                maxAmount = (int)(pointBalance / 100 / rate) * 100;
            }

        }
    }

    @Override
    protected boolean validateInput() {
        boolean valid = true;
        if (!StringUtil.isNotBlank(getAccount())) {
            accountInput.setError("支付宝不能为空");
            accountInput.requestFocus();
            valid = false;
        } else {
            // An empty or unreadable amount gives 0 points and fails here with the minimum
            // message.
            if (getNeedPoint() < minAmount * rate) {
                amountInput.setError("最少兑换" + minAmount + "集分宝");
                amountInput.requestFocus();
                valid = false;
            } else if (getAmount() > maxAmount) {
                amountInput.setError("最多兑换" + maxAmount + "集分宝");
                amountInput.requestFocus();
                valid = false;
            }
        }
        return valid;
    }

    private Long getNeedPoint() {
        return getAmount() * rate;
    }

    @Override
    protected Long getAmount() {
        long amount = 0L;
        try {
            // Parsed as an int, then widened; unreadable text returns 0.
            amount = Integer.parseInt(amountInput.getText().toString());
        } catch (Exception e) {

        }
        return amount;
    }

    @Override
    protected String getAccount() {
        return accountInput.getText().toString().trim();
    }

    @Override
    protected String getCurrency() {
        return "JFB";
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
