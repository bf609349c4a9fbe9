package com.mimedex.lefan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.mimedex.lefan.R;

/**
 * Sort bar whose direct children are the sort buttons (date, volume, price, commission); one
 * button is checked at a time. A check state goes with the checked button: 0 is no sort, 1 is
 * checked, and for the price button 1 means ascending and 2 descending. Clicking another button
 * checks it with state 1; clicking the checked price button flips between 1 and 2; clicking any
 * other checked button changes nothing.
 *
 * The checked button is shown selected (and checked, if it is Checkable); the price button is
 * also activated while descending, so its drawable can show the direction.
 */
public class SortButtonGroup extends LinearLayout implements View.OnClickListener {

    private static final int STATE_CHECKED = 1;
    private static final int STATE_PRICE_DESC = 2;

    /**
     * Only meaningful while checkState is not 0; with state 0 nothing is shown checked, whatever
     * id this holds.
     */
    private int checkedId = View.NO_ID;

    private int checkState = 0;

    private OnCheckedChangeListener listener;

    public SortButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        for (int i = 0; i < getChildCount(); i++) {
            // Only children present at inflation get a listener, and it replaces any listener they
            // had.
            getChildAt(i).setOnClickListener(this);
        }
        // Shows the empty initial state, which clears any child that the layout marks checked.
        showCheckState();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the given button and state as checked without telling the listener, for restoring a
     * saved sort.
     */
    public void setChecked(int id, int state) {
        checkedId = id;
        checkState = state;
        showCheckState();
    }

    @Override
    public void onClick(View button) {
        int id = button.getId();
        int state;
        // After setChecked(id, 0), clicking that same button checks it with state 1, as it would
        // any other button.
        if (id != checkedId || checkState == 0) {
            state = STATE_CHECKED;
        } else if (id == R.id.price_button) {
            // The price button goes 1, 2, 1, 2 on repeated clicks.
            state = (checkState == STATE_CHECKED) ? STATE_PRICE_DESC : STATE_CHECKED;
        } else {
            // Nothing changes, but a Checkable button may have toggled itself on the click.
            showCheckState();
            return;
        }

        setChecked(id, state);
        if (listener != null) {
            listener.onCheckedChanged(this, id, state);
        }
    }

    private void showCheckState() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean checked = checkState != 0 && child.getId() == checkedId;

            child.setSelected(checked);
            // Activated only while the price sort is descending; at state 1 the price button is
            // selected but not activated.
            child.setActivated(checked && checkState == STATE_PRICE_DESC);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            }
        }
    }

    public static interface OnCheckedChangeListener {
        public void onCheckedChanged(SortButtonGroup group, int checkedId, int checkState);
    }
}
