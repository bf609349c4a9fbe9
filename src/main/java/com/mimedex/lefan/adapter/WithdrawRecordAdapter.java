/*
 * Lists the user's withdrawal records, loaded twenty per page through WithdrawApi. Loading uses
 * the same busy flag and listener cycle as the other paged adapters, plus a toast on failure.
 * getView formats each amount according to the record's type code and adds a unit suffix. It then
 * maps the status code to a label through STATUS_LABELS and picks a status colour from that code.
 */
package com.mimedex.lefan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimedex.lefan.R;
import com.mimedex.lefan.datastore.WithdrawApi;
import com.mimedex.lefan.datastore.core.ListCallback;
import com.mimedex.lefan.datastore.core.PagingInfo;
import com.mimedex.lefan.datastore.model.WithdrawRecord;
import com.mimedex.lefan.util.StringUtil;
import com.mimedex.lefan.util.TimeUtil;
import com.mimedex.lefan.util.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WithdrawRecordAdapter extends PagedListAdapter<WithdrawRecord> {

  private static final String TAG = WithdrawRecordAdapter.class.getSimpleName();

  /**
   * Maps three-letter status codes to labels and is filled once by the static block; getView also
   * branches on several of these codes for colour.
   */
  private static Map<String, String> STATUS_LABELS = new HashMap<String, String>();
  static {
    STATUS_LABELS.put("APP", "申请兑换");
    STATUS_LABELS.put("PAS", "审核通过");
    STATUS_LABELS.put("NOP", "审核失败");
    STATUS_LABELS.put("CAN", "取消兑换");
    STATUS_LABELS.put("DEA", "处理中");
    STATUS_LABELS.put("ABT", "兑换失败");
    STATUS_LABELS.put("SUC", "兑换成功");
  }

  /**
   * Set before each request and cleared in both callbacks; isLoading reports it.
   */
  private boolean loading = false;

  public WithdrawRecordAdapter(Context context) {
    super(context);
  }

  @Override
  protected boolean isLoading() {
    return loading;
  }

  @Override
  protected void loadPage(int page) {
    // Held in a final local so both callbacks report to the listener present when the load began.
    final AdapterListener listener = getListener();
    if (listener != null) {
      listener.onLoadStart();
    }
    loading = true;

    WithdrawApi.queryWithdrawRecords(page, 20, new ListCallback<WithdrawRecord>() {
      @Override
      public void onSuccess(List<WithdrawRecord> items, PagingInfo pagingInfo) {
        WithdrawRecordAdapter.this.page = pagingInfo.getPage();
        WithdrawRecordAdapter.this.totalPage = pagingInfo.getTotalPage();
        // Page 1 clears the list before adding, which makes a reload replace the rows; later pages
        // are appended after them.
        if (WithdrawRecordAdapter.this.page == 1) {
          clearItems();
        }

        addItems(items);
        notifyDataSetChanged();

        if (listener != null) {
          listener.onLoadSuccess();
        }
        loading = false;
      }

      @Override
      public void onError(String message) {
        if (listener != null) {
          listener.onLoadError(message);
        }
        // A failure is shown as a toast as well as passed to the listener, and loaded rows are
        // kept.
        ToastUtils.show(getContext(), message);
        loading = false;
      }
    });
  }

  @Override
  public View getView(int index, View view, ViewGroup parent) {
    WithdrawViewHolder viewHolder;
    // A fresh row is inflated and its five text views are cached in the tag once; a recycled row
    // reads them back.
    if (view == null) {
      viewHolder = new WithdrawViewHolder();
      view = getInflater().inflate(R.layout.list_item_withdraw_record, null);
      viewHolder.date = (TextView) view.findViewById(R.id.date);
      viewHolder.amount = (TextView) view.findViewById(R.id.amount);
      viewHolder.amountSuffix = (TextView) view.findViewById(R.id.amount_suffix);
      viewHolder.status = (TextView) view.findViewById(R.id.status);
      viewHolder.memo = (TextView) view.findViewById(R.id.memo);
      view.setTag(viewHolder);
    } else {
      viewHolder = (WithdrawViewHolder) view.getTag();
    }

    WithdrawRecord record = getItemAt(index);
    viewHolder.date.setText(TimeUtil.formatTime(record.getApplyTm(), "yyyy-MM-dd"));
    // The plain amount is the default text. Only the branches below change it, and a type that
    // matches none of them leaves the suffix empty.
    String amount = "", amountSuffix = "";
    amount = record.getAmount() + "";
    // The type code picks the unit: QQB and JFB keep the plain number and PHF appends 元 to it. BTC
    // rescales the stored value, so 150000000 is shown as 1.50000000.
    if (record.getType().equals("QQB")) {
      amountSuffix = "Q币";
    } else if (record.getType().equals("PHF")) {
      // For PHF the unit is added to the number as well as set in the suffix, so 50 becomes 50元.
      amount = record.getAmount() + "元";
      amountSuffix = "话费";
    } else if (record.getType().equals("JFB")) {
      amountSuffix = "集分宝";
    } else if (record.getType().equals("BTC")) {
      // BTC amounts are kept in units of 1e-8
      amount = String.format("%.8f", record.getAmount() * 0.00000001);
      amountSuffix = "BTC";
    }
    viewHolder.amount.setText(amount);
    viewHolder.amountSuffix.setText(amountSuffix);
    // An empty memo falls back to a placeholder label through StringUtil.defaultIfEmpty.
    viewHolder.memo.setText(StringUtil.defaultIfEmpty(record.getMemo(), "无备注"));
    viewHolder.status.setText(STATUS_LABELS.get(record.getStatus()));

    // NOP and ABT are shown red, CAN light gray and SUC in the base colour. Every other status,
    // such as APP, PAS or DEA, is shown black.
    if (record.getStatus().equals("NOP") || record.getStatus().equals("ABT")) {
      viewHolder.status.setTextColor(getContext().getResources().getColor(R.color.lf_red));
    } else if (record.getStatus().equals("CAN")) {
      viewHolder.status.setTextColor(getContext().getResources().getColor(R.color.lf_light_gray));
    } else if (record.getStatus().equals("SUC")) {
      viewHolder.status.setTextColor(getContext().getResources().getColor(R.color.lf_base));
    } else {
      viewHolder.status.setTextColor(getContext().getResources()
          .getColor(android.R.color.black));
    }

    return view;
  }

  protected class WithdrawViewHolder {
    public TextView date;

    public TextView memo;

    public TextView amount;

    public TextView amountSuffix;

    public TextView status;
  }
}
