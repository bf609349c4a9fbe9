/*
 * Shows the user's invite link and opens either the link-sharing screen or the QR-code screen. The
 * link is a fixed base address with the current user's id as the r parameter. It reads
 * UserManager's current user in onCreate, so a user must be present when the screen starts.
 */
package com.mimedex.lefan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.mimedex.lefan.account.UserManager;

public class TaskFriendActivity extends Activity {

    private TextView linkView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_task_friend);
        linkView = (TextView) findViewById(R.id.friend_link);
        // There is no null check on getCurrentUser here, so a current user must exist before this
        // screen opens.
        linkView.setText("http://app-host.example/app?r=" + UserManager.getInstance().getCurrentUser().getId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onBackClick(View view) {
        this.finish();
    }

    public void onFriendLinkClick(View view) {
        Intent intent = new Intent(this, TaskFriendLinkActivity.class);
        startActivity(intent);
    }

    public void onFriendQRCodeClick(View view) {
        Intent intent = new Intent(this, TaskFriendQRCodeActivity.class);
        startActivity(intent);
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
