package com.veltero;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;

/**
 * A Thread subclass that only prepares state in the constructor; no run override appears here.
 */
final class DownloadTask extends Thread {
	private static HashMap pendingTasks = new HashMap();
	/**
	 * Any failure in init is swallowed, leaving the fields partly set or null.
	 */
	DownloadTask(Context context, String url, String notificationContent) {
		try {
			init(context, url, notificationContent);

		} catch (Exception e) {
		}
	}

	private Context context;
	private String url;
	private String tag;
	private NotificationManager notificationManager;
	private Notification notification;
	/**
	 * Static and incremented without locking, so ids are unique only when tasks are built on one
	 * thread.
	 */
	private static int notificationIdCounter = 1;
	private int notificationId;
	private String downloadDir;
	private static int baseNotificationId = 10000;
	long startTime = System.currentTimeMillis();
	private boolean finished = false;

	public void setTag(String tag) {
		this.tag = tag;
	}

	private void init(Context context, String url, String notificationContent) {
		this.context = context;
		File file = Environment.getExternalStorageDirectory();
		// Rebuilds the external storage path from its parent and name, then appends "/download".
		downloadDir = file.getParent() + "/" + file.getName() + "/download";
		this.url = url;

		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the deprecated Notification constructor; the ticker is the content followed by the
		// fixed suffix.
		notification = new Notification(android.R.drawable.stat_sys_download_done, notificationContent + ",准" + " ".trim()+ "备" + " ".trim() + "下" + " ".trim() + "载!", System.currentTimeMillis());

		notificationId = notificationIdCounter++;
		notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(notificationContent).setContentText("正" + " ".trim() + "在等" + " ".trim() + "待下" + " ".trim() + "载").build();
	}
}
