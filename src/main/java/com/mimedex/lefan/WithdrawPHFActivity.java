/*
 * Lets the user redeem points for phone credit in one of four fixed yuan amounts, at 10,000 points
 * per yuan. The credit goes to the profile's mobile number or to one the user types. Choosing an
 * option in the spinner sets selectedAmount and refreshes the cost hint. Each new balance from
 * showProfile goes through updateBalance, which locks the form when even the 20 minimum cannot be
 * paid. There is no free-form amount, so validation only needs the number and whether the balance
 * covers the chosen option.
 */
package com.mimedex.lefan;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.mimedex.lefan.datastore.model.UserProfile;
import com.mimedex.lefan.util.LogUtil;
import com.mimedex.lefan.util.StringUtil;

public class WithdrawPHFActivity extends WithdrawActivity {

    private static final String TAG = WithdrawPHFActivity.class.getSimpleName();

    /**
     * Spinner positions index this array, so the spinner's entries must appear in the same order.
     */
    private static final long[] amountOptions =new long[]{20, 30, 50, 100};

    private TextView pointBalanceText;

    private EditText accountInput;

    private Spinner amountSpinner;

    private TextView pointNeedText;

    private Button submitButton;

    /**
     * Starts at -1, which no profile has, so the first profile is always treated as a change.
     */
    private Long pointBalance = -1L;

    /**
     * Matches the first option, which the hint and submission use until the spinner reports a
     * selection.
     */
    private Long selectedAmount = 20L;

    private int minAmount = 20;

    private int rate = 10000;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        LogUtil.debug(TAG, "--> onCreateWithdraw");
        setContentView(R.layout.activity_withdraw_phf);

        pointBalanceText = (TextView) findViewById(R.id.point_balance);
        accountInput = (EditText) findViewById(R.id.account_input);
        amountSpinner = (Spinner) findViewById(R.id.amount_input);
        amountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedAmount = amountOptions[position];
                checkEnoughPoint(amountOptions[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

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

    private boolean checkEnoughPoint(Long amount) {
        boolean enough = false;
        // The minimum costs 20 × 10,000 = 200,000 points; below that, the hint names the minimum
        // rather than the chosen option.
        if (pointBalance < minAmount * rate) {
            pointNeedText.setText("积分不足，最少兑换" + minAmount + "元话费");
            enough = false;
        } else {
            // The boxed amount unboxes to long, so 100 costs 1,000,000 points in long arithmetic.
            long pointNeed = amount * rate;
            if (pointBalance < pointNeed) {
                pointNeedText.setText("积分不足兑换" + amount + "元话费");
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
            // A non-blank saved mobile number is filled in and locked; otherwise the field stays
            // editable and takes focus.
            if (StringUtil.isNotBlank((profile.getMobile()))) {
                accountInput.setText(profile.getMobile());
                accountInput.setEnabled(false);
            } else {
                accountInput.setEnabled(true);
                accountInput.requestFocus();
            }
            updateBalance(profile.getPoint());
        }
    }

    private void updateBalance(Long newBalance) {
        if (!pointBalance.equals(newBalance)) {
            // equals compares values, so a profile with an unchanged point total leaves the form
            // and the hint alone.
            pointBalanceText.setText(newBalance + "");
            pointBalance = newBalance;
            // The form locks only when the minimum can't be paid; the hint then shows the cost of
            // the selected option.
            if (!checkEnoughPoint((long)minAmount)) {
                accountInput.setEnabled(false);
                amountSpinner.setEnabled(false);
                submitButton.setEnabled(false);
            } else {
                amountSpinner.setEnabled(true);
                submitButton.setEnabled(true);
                checkEnoughPoint(selectedAmount);
            }

        }
    }

    /**
     * The amount is always one of the fixed options, so the phone number is checked, and whether
     * the balance covers the option, which the hint then tells.
     */
    @Override
    protected boolean validateInput() {
        boolean valid = true;
        if (!StringUtil.isNotBlank(getAccount())) {
            accountInput.setError("手机号不能为空");
            accountInput.requestFocus();
            valid = false;
        } else if (!checkEnoughPoint(selectedAmount)) {
            // No error is set on a field here; the refusal shows only through the hint that
            // checkEnoughPoint writes.
            valid = false;
        }
        return valid;
    }

    @Override
    protected Long getAmount() {
        // Returned in whole yuan, the option's face value, not in points.
        return selectedAmount;
    }

    @Override
    protected String getAccount() {
        return accountInput.getText().toString().trim();
    }

    @Override
    protected String getCurrency() {
        return "PHF";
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
