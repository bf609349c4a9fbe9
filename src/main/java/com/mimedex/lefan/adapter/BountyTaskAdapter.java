/*
 * Serves a fixed list of three bounty tasks to a list view. Each row shows a title and a subtitle
 * string resource, and the second and third rows also show a flag. The task table is built once in
 * a static block. Row views are reused through a holder kept in the view tag.
 */
package com.mimedex.lefan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimedex.lefan.R;

public class BountyTaskAdapter extends BaseAdapter {

    private static final String TAG = BountyTaskAdapter.class.getSimpleName();

    private static class Task {
        public int id;
        public int titleRes;
        public int subtitleRes;
    }

    /**
     * Shared by all instances and filled once when the class loads; each task's id equals its
     * array index, 0 to 2.
     */
    private static Task[] tasks;

    static {
        tasks = new Task[3];

        // idx gives each task's id and is then post-incremented to pick its slot.
        int idx = 0;

        Task task1 = new Task();
        task1.id = idx;
        task1.titleRes = R.string.bounty_title_1;
        task1.subtitleRes = R.string.bounty_subtitle_1;
        tasks[idx++] = task1;

        Task task2 = new Task();
        task2.id = idx;
        task2.titleRes = R.string.bounty_title_2;
        task2.subtitleRes = R.string.bounty_subtitle_2;
        tasks[idx++] = task2;

        Task task3 = new Task();
        task3.id = idx;
        task3.titleRes = R.string.bounty_title_3;
        task3.subtitleRes = R.string.bounty_subtitle_3;
        tasks[idx++] = task3;
    }

    private LayoutInflater inflater;

    private Context context;

    public BountyTaskAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    protected LayoutInflater getInflater() {
        return inflater;
    }

    @Override
    public int getCount() {
        return tasks.length;
    }

    @Override
    public Object getItem(int i) {
        return tasks[i];
    }

    @Override
    public long getItemId(int i) {
        return tasks[i].id;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        // Inflates only when there is no recycled row; the holder saved in the tag lets reused
        // rows skip the view lookups.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = getInflater().inflate(R.layout.list_item_bounty_task, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.flagView = (TextView) convertView.findViewById(R.id.flag);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.subtitle);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Task task = tasks[i];

        holder.titleView.setText(task.titleRes);
        holder.subtitleView.setText(task.subtitleRes);
        // Both branches are needed because a recycled row keeps its previous visibility. INVISIBLE
        // keeps the flag's space so rows stay aligned.
        if (i == 1 || i == 2) {
            holder.flagView.setVisibility(View.VISIBLE);
        } else {
            holder.flagView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView titleView;

        private TextView subtitleView;

        private TextView flagView;
    }

}
