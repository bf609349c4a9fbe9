/*
 * Lets the user exchange points for a QQB amount, as overrides of WithdrawActivity hooks. The
 * amount field is kept between minAmount and maxAmount by the step buttons, and a label shows the
 * points the chosen amount costs. showProfile fills or unlocks the QQ account field and passes the
 * point balance to updateBalance. updateBalance resets the amount to the minimum, turns the
 * controls on or off and sets maxAmount from the balance. Every edit of the amount field reruns
 * updateNeedPoint, which reads the shared currentBalance.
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

public class WithdrawQQBActivity extends WithdrawActivity {

    private Button amountUpButton;
    private Button amountDownButton;
    private EditText amountInput;

    private EditText accountInput;
    private TextView pointBalanceView;

    private TextView pointNeedView;
    private Button submitButton;

    /**
     * Starts at -1, which no profile has, so the first profile is always treated as a change; it
     * is a boxed Long, so equals() compares values.
     */
    private Long currentBalance = -1L;
    /**
     * Both limits start at 5 units; only updateBalance raises maxAmount, and only when the balance
     * covers the minimum.
     */
    private int minAmount  = 5;
    private int maxAmount  = 5;
    private int step = 1;
    /**
     * Points that one QQB unit costs; both the cost label and the limits divide or multiply by it.
     */
    private int pointsPerUnit = 10000;

    private static final String TAG = WithdrawQQBActivity.class.getSimpleName();

    @Override
    protected void initViews(Bundle savedInstanceState) {
        LogUtil.debug(TAG, "--> onCreateWithdraw");

        setContentView(R.layout.activity_withdraw_qqb);

        pointBalanceView = (TextView) findViewById(R.id.point_balance);
        accountInput = (EditText) findViewById(R.id.account_input);

        amountInput = (EditText) findViewById(R.id.amount_input);
        amountUpButton = (Button) findViewById(R.id.amount_up);
        amountDownButton = (Button) findViewById(R.id.amount_down);
        // Recomputes the cost label on every edit, including edits made by setText in applyAmount
        // and updateBalance. Empty or non-numeric text counts as 0 units, so it costs 0 points.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int amount = 0;
                try {
                    amount = Integer.parseInt(s.toString());
                } catch (Exception e) {
                }

                updateNeedPoint(amount);
            }
        });

        pointNeedView = (TextView) findViewById(R.id.point_need);
        submitButton = (Button) findViewById(R.id.submit_button);
    }

    @Override
    protected void onDestroy() {
        LogUtil.debug(TAG, "--> onDestroy");
        super.onDestroy();
    }

    /**
     * Text that does not parse counts as 0, and applyAmount then clamps 0 + step up to minAmount.
     */
    public void onAmountUpClick(View view) {
        int amount = 0;
        try {
            amount = Integer.parseInt(amountInput.getEditableText().toString());
        } catch (Exception e) {
        }

        applyAmount(amount + step);
    }

    public void onAmountDownClick(View view) {
        int amount = 0;
        try {
            amount = Integer.parseInt(amountInput.getEditableText().toString());
        } catch (Exception e) {
        }

        applyAmount(amount - step);
    }

    /**
     * Clamps with max first and then min, so if maxAmount were below minAmount, maxAmount would
     * win. For example, with a balance of 72000 points maxAmount is 7, so 8 becomes 7. setText
     * fires the watcher, which refreshes the cost label.
     */
    private void applyAmount(int amount) {
        amount = Math.max(minAmount, amount);
        amount = Math.min(maxAmount, amount);

        amountInput.setText("" + amount);
    }

    /**
     * Returns false, with a message in the label, if the balance is below the minimum cost or
     * below the cost of the given amount. Otherwise it shows the cost as a negative number.
     */
    private boolean updateNeedPoint(int amount) {
        boolean valid = true;
        if (currentBalance < minAmount * pointsPerUnit) {
            pointNeedView.setText("积分不足，最少兑换" + minAmount + "Q币");
            valid = false;
        } else {
            // Multiplied as long; with 10000 points per unit, 5 units need 50000 points.
            long needPoint = (long) amount * pointsPerUnit;
            if (currentBalance < needPoint) {
                pointNeedView.setText("积分不足兑换" + amount + "Q币");
                valid = false;
            } else {
                pointNeedView.setText("-" + needPoint);
            }
        }

        return valid;
    }

    @Override
    protected void showProfile(UserProfile profile) {
        if (profile != null) {
            if (StringUtil.isNotBlank(profile.getQq())) {
                accountInput.setText(profile.getQq());
                accountInput.setEnabled(false);
                amountInput.requestFocus();
            } else {
                accountInput.setEnabled(true);
                accountInput.requestFocus();
            }

            updateBalance(profile.getPoint());
        }
    }

    /**
     * Acts only when the balance differs from the one last shown, so repeated profiles with the
     * same points keep the amount the user chose.
     */
    private void updateBalance(Long balance) {
        if (!currentBalance.equals(balance)) {
            pointBalanceView.setText("" + balance);
            currentBalance = balance;

            // This setText already runs updateNeedPoint through the watcher; the direct call below
            // is still needed for its return value.
            amountInput.setText("" + minAmount);
            if (!updateNeedPoint(minAmount)) {
                // When the balance cannot cover minAmount, every input is disabled, including the
                // account field.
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

                // Integer division floors the limit: 72000 / 10000 gives 7 units. Because it is
                // only set in this branch, a low balance leaves the old maxAmount in place.
                maxAmount = (int) (currentBalance / pointsPerUnit);
            }
        }
    }

    @Override
    protected boolean validateInput() {
        boolean valid = true;

        if (!StringUtil.isNotBlank(getAccount())) {
            accountInput.setError("QQ号不能为空");
            accountInput.requestFocus();
            valid = false;
        } else if (getNeedPoints() < minAmount * pointsPerUnit) {
            amountInput.setError("最少兑换" + minAmount + "Q币");
            amountInput.requestFocus();
            valid = false;
        } else if (getAmount() > maxAmount) {
            amountInput.setError("最多兑换" + maxAmount + "Q币");
            amountInput.requestFocus();
            valid = false;
        }

        return valid;
    }

    /**
     * The Long from getAmount is unboxed, multiplied as long and boxed again.
     */
    private Long getNeedPoints() {
        return getAmount() * pointsPerUnit;
    }

    @Override
    protected Long getAmount() {
        long amount = 0;

        try {
            amount = Integer.parseInt(amountInput.getText().toString());
        } catch (Exception e) {
        }

        return amount;
    }

    @Override
    protected String getAccount() {
        // Returns the account with surrounding spaces removed, so blank input fails validation.
        return accountInput.getText().toString().trim();
    }

    @Override
    protected String getCurrency() {
        // Currency code reported for this withdrawal type.
        return "QQB";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Baidu mobile statistics onResume and onPause calls are paired so each visible session is
        // counted.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        StatService.onPause(this);
        super.onPause();
    }

}
