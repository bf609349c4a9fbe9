/*
 * Shows the user's point records in a list, loaded twenty per page through PointApi. Loading
 * follows the same cycle as the other paged adapters: mark busy, notify the listener, then replace
 * the list for page 1 or append later pages. On failure the message goes to the listener and is
 * also shown as a toast. getView maps each record's type code to a label through TYPE_LABELS and
 * colours the point change by its sign.
 */
package com.mimedex.lefan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimedex.lefan.R;
import com.mimedex.lefan.datastore.PointApi;
import com.mimedex.lefan.datastore.core.ListCallback;
import com.mimedex.lefan.datastore.core.PagingInfo;
import com.mimedex.lefan.datastore.model.PointRecord;
import com.mimedex.lefan.util.StringUtil;
import com.mimedex.lefan.util.TimeUtil;
import com.mimedex.lefan.util.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PointRecordAdapter extends PagedListAdapter<PointRecord> {

  private static final String TAG = PointRecordAdapter.class.getSimpleName();

  /**
   * Maps three-letter type codes to display labels and is filled once by the static block below; a
   * code not in the map gives null from get.
   */
  private static Map<String, String> TYPE_LABELS = new HashMap<String, String>();
  static {
    TYPE_LABELS.put("REG", "注册");
    TYPE_LABELS.put("AML", "激活邮箱");
    TYPE_LABELS.put("PFL", "完善资料");
    TYPE_LABELS.put("SIN", "每日登录");
    TYPE_LABELS.put("REC", "好友注册");
    TYPE_LABELS.put("BUY", "购物返利");
    TYPE_LABELS.put("LFN", "超乐返");
    TYPE_LABELS.put("FBY", "好友分成");
    TYPE_LABELS.put("BNT", "赏金任务");
    TYPE_LABELS.put("TSK", "日常任务");
    TYPE_LABELS.put("ACT", "活动奖励");
    TYPE_LABELS.put("WDR", "兑换");
    TYPE_LABELS.put("BCK", "回退");
    TYPE_LABELS.put("LTR", "抽奖");
    TYPE_LABELS.put("LTB", "中奖");
    TYPE_LABELS.put("ADD", "赠送");
    TYPE_LABELS.put("DEL", "扣除");
  }

  /**
   * True between the start of a request and either callback; isLoading reports it.
   */
  private boolean loading = false;

  public PointRecordAdapter(Context context) {
    super(context);
  }

  @Override
  protected boolean isLoading() {
    return loading;
  }

  @Override
  protected void loadPage(int page) {
    // Captured once so both callbacks report to the listener present when this load started.
    final AdapterListener listener = getListener();
    if (listener != null) {
      listener.onLoadStart();
    }
    loading = true;

    PointApi.queryPointRecords(page, 20, new ListCallback<PointRecord>() {
      @Override
      public void onSuccess(List<PointRecord> items, PagingInfo pagingInfo) {
        // Paging values come from the server's PagingInfo, not from the page that was asked for.
        PointRecordAdapter.this.page = pagingInfo.getPage();
        PointRecordAdapter.this.totalPage = pagingInfo.getTotalPage();
        // A reply for page 1 replaces the list, so a refresh does not duplicate rows; any later
        // page is appended.
        if (PointRecordAdapter.this.page == 1) {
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
        // On failure the message is also shown to the user as a toast, and the existing rows stay
        // as they were.
        ToastUtils.show(getContext(), message);
        loading = false;
      }
    });
  }

  @Override
  public View getView(int index, View view, ViewGroup parent) {
    PointViewHolder viewHolder;
    // Text views are looked up once per inflated row and kept in the tag for reuse when the row is
    // recycled.
    if (view == null) {
      viewHolder = new PointViewHolder();
      view = getInflater().inflate(R.layout.list_item_point_record, null);
      viewHolder.date = (TextView) view.findViewById(R.id.date);
      viewHolder.type = (TextView) view.findViewById(R.id.type);
      viewHolder.memo = (TextView) view.findViewById(R.id.memo);
      viewHolder.point = (TextView) view.findViewById(R.id.point);
      view.setTag(viewHolder);
    } else {
      viewHolder = (PointViewHolder) view.getTag();
    }

    PointRecord record = getItemAt(index);
    viewHolder.date.setText(TimeUtil.formatTime(record.getCreateTm(), "yyyy-MM-dd"));
    viewHolder.type.setText(TYPE_LABELS.get(record.getType()));
    // An empty memo falls back to a placeholder label through StringUtil.defaultIfEmpty.
    viewHolder.memo.setText(StringUtil.defaultIfEmpty(record.getMemo(), "无备注"));
    // A positive change gets a leading plus and orange, so 5 shows as +5. Zero and negative values
    // are gray and keep their own form, for example 0 and -10.
    if (record.getPoint() > 0) {
      viewHolder.point.setText("+" + record.getPoint());
      viewHolder.point.setTextColor(getContext().getResources().getColor(R.color.lf_orange));
    } else {
      viewHolder.point.setText((record.getPoint() > 0 ? "+" : "") + record.getPoint());
      viewHolder.point.setTextColor(getContext().getResources().getColor(R.color.lf_gray));
    }
    return view;
  }

  protected class PointViewHolder {
    public TextView date;

    public TextView type;

    public TextView memo;

    public TextView point;
  }
}
