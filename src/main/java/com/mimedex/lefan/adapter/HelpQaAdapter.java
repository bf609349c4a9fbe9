/*
 * Lists help questions and their answers, fetched ten per request from HelpQuestion data in
 * HelpApi, and lets the user post a new question. Paging follows a fixed rule: the loading flag is
 * set, the AdapterListener is told of start, success or error, and the server's page and
 * total-page counts are stored in the inherited fields. A first-page response replaces the items
 * and later pages are appended. Each row shows the question with its time, and then either the
 * HTML-rendered answer with its time or a gray pending label. A successful submission forces a
 * reload so the new question appears.
 */
package com.mimedex.lefan.adapter;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimedex.lefan.R;
import com.mimedex.lefan.datastore.HelpApi;
import com.mimedex.lefan.datastore.core.ListCallback;
import com.mimedex.lefan.datastore.core.PagingInfo;
import com.mimedex.lefan.datastore.model.HelpQA;
import com.mimedex.lefan.util.StringUtil;
import com.mimedex.lefan.util.TimeUtil;

import java.util.List;

public class HelpQaAdapter extends PagedListAdapter<HelpQA> {

	protected boolean loading = false;

	public HelpQaAdapter(Context context) {
		super(context);
	}

	@Override
	protected boolean isLoading() {
		return this.loading;
	}

	@Override
	protected void loadPage(int page) {
		final AdapterListener listener = getListener();
		if (listener != null) {
			listener.onLoadStart();
		}
		// Stays true until either callback below runs; isLoading exposes it.
		loading = true;
		// Requests ten questions per page.
		HelpApi.queryQuestions(page, 10,
				new ListCallback<HelpQA>() {

					@Override
					public void onSuccess(final List<HelpQA> items,
							final PagingInfo paging) {
						// Uses the page reported in the response, so the first-page test below is
						// driven by the server's answer.
						HelpQaAdapter.this.page = paging.getPage();
						HelpQaAdapter.this.totalPage = paging.getTotalPage();
						// clear the list if page is the first page
						if (HelpQaAdapter.this.page == 1) {
							clearItems();
						}
						// Appends after any first-page clear; loading pages 1 and 2 of ten items
						// gives 20 rows.
						addItems(items);

						notifyDataSetChanged();
						if (listener != null) {
							listener.onLoadSuccess();
						}
						loading = false;
					}

					@Override
					public void onError(final String message) {
						if (listener != null) {
							listener.onLoadError(message);
						}
						loading = false;
					}
				});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HelpQaViewHolder holder;
		if (convertView == null) {
			holder = new HelpQaViewHolder();
			convertView = getInflater().inflate(R.layout.list_item_help_qa,
					null);
			holder.askContent = (TextView) convertView.findViewById(R.id.ask_content);
			holder.askTime = (TextView) convertView.findViewById(R.id.ask_time);
			holder.answerContent = (TextView) convertView.findViewById(R.id.answer_content);
			holder.answerTime = (TextView) convertView.findViewById(R.id.answer_time);

			convertView.setTag(holder);
		} else {
			holder = (HelpQaViewHolder) convertView.getTag();
		}

		HelpQA qa = getItemAt(position);

		// One pattern is used for both timestamps, down to seconds.
		final String dateFormat = "yyyy-MM-dd HH:mm:ss";
		holder.askContent.setText(qa.getAskContent());
		holder.askTime.setText(TimeUtil.formatTime(qa.getAskTime(), dateFormat));

		// An answer counts only when its content is not blank; an empty or whitespace-only answer
		// takes the pending branch.
		if (StringUtil.isNotBlank(qa.getAnswerContent())) {
			// The answer is parsed as HTML and given LinkMovementMethod so that links inside it
			// can be tapped.
			CharSequence text = Html.fromHtml(qa.getAnswerContent());
			holder.answerContent.setText(text);
			holder.answerContent.setMovementMethod(LinkMovementMethod.getInstance());
			// Color and visibility are set in both branches because a recycled row may still carry
			// the other branch's settings.
			holder.answerContent.setTextColor(getContext().getResources().getColor(
					android.R.color.black));
			holder.answerTime.setVisibility(View.VISIBLE);
			holder.answerTime.setText(TimeUtil.formatTime(qa.getAnswerTime(), dateFormat));
		} else {
			// Unanswered questions show "待回复" in light gray and hide the answer time entirely.
			holder.answerContent.setText("待回复");
			holder.answerContent.setTextColor(getContext().getResources().getColor(
					R.color.lf_light_gray));
			holder.answerTime.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Sends the question text through HelpApi and reports the outcome with a toast; the server's
	 * error message is shown as-is on failure.
	 */
	public void submitQuestion(String question) {
		HelpApi.askQuestion(question, new HelpApi.AskListener() {
			@Override
			public void onSuccess() {
				showToast("提交成功");
				// Forces a reload through the inherited refresh so the newly asked question shows
				// up in the list.
				refresh(true);
			}

			@Override
			public void onError(String message) {
				showToast(message);
			}
		});
	}

	protected class HelpQaViewHolder {
		public TextView askContent;
		public TextView askTime;
		public TextView answerContent;
		public TextView answerTime;
	}
}
