/*
 * Turns download-status broadcasts for a world into status-bar notifications. Each broadcast
 * carries download_status, progress and worldId extras, and onReceive picks a path by status.
 * Status 4, also used when the extra is missing, posts the first progress notice with a ticker and
 * the default alerts. Status 2 swaps the progress notice for a success notice, 3 posts a failure
 * notice, and any other value refreshes the progress. Progress and failure notices use the world
 * id as notification id, so every broadcast for one world updates a single entry. The fields keep
 * only the objects built by the latest call.
 */
package com.telrolin.htsg.maintain;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.telrolin.htsg.R;
import com.telrolin.htsg.localcenter.IndexActivity;
import com.telrolin.htsg.onlinezoomtour.OnlineZoomTourActivity;

public class DownLoadWorldReceiver extends BroadcastReceiver {

    private NotificationManager mNotificationManager;
    private Intent mIntent;
    private PendingIntent mPendingIntent;
    private RemoteViews mRemoteViews;

    @Override
    public void onReceive(Context context, Intent intent) {
        mNotificationManager = (NotificationManager) context
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        int status = intent.getIntExtra("download_status", 4);
        int progress = intent.getIntExtra("progress", 0);
        // A missing worldId yields 0, the same id the success notice is posted under.
        int id = intent.getIntExtra("worldId", 0);
        // A fresh Notification for each broadcast, so a field set by one branch never carries over
        // to the next broadcast.
        Notification notification = new Notification();
        switch (status) {
            case 4:
                addDownload(context, mNotificationManager, notification, id,
                        progress);
                break;
            case 2:
                finishDownload(context, mNotificationManager, notification, id);
                break;
            case 3:
                downloadFailed(context, mNotificationManager, notification, id);
                break;
            default:
                updateDownloadProgress(context, mNotificationManager,
                        notification, id, progress);
                break;
        }

    }

    public void addDownload(Context mContext,
            NotificationManager mNotificationManager,
            Notification notification, int worldId, int progress) {
        notification.tickerText = mContext.getString(R.string.maintain_downloading_world);
        // Only this first notice sets the ticker and DEFAULT_ALL. Later refreshes build a
        // Notification without them, so they update without sound or vibration.
        notification.defaults = Notification.DEFAULT_ALL;
        updateDownloadProgress(mContext, mNotificationManager, notification,
                worldId, progress);
    }

    private void updateDownloadProgress(Context mContext,
            NotificationManager mNotificationManager,
            Notification notification, int id, int progress) {

        // Rebuilt on every update, so the layout shows only this broadcast's progress.
        mRemoteViews = new RemoteViews(mContext.getPackageName(),
                R.layout.zhitu_maintain_download_world_notification);

        notification.icon = R.drawable.ic_status_bar;
        notification.when = System.currentTimeMillis();
        // Overwrites any other flags, so tapping the notice dismisses it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        mRemoteViews.setTextViewText(R.id.textview_download_title, mContext.getString(R.string.maintain_downloading_world));
        mRemoteViews.setImageViewResource(R.id.image_appIcon,
                R.drawable.ic_status_bar);
        // progress is read as a percentage against a max of 100; for example, 37 shows as "37%"
        // with the bar just over a third full.
        mRemoteViews.setTextViewText(R.id.textview_progress, progress + "%");
        mRemoteViews.setProgressBar(R.id.progressBar_download, 100, progress,
                false);

        mIntent = new Intent();
        mIntent.setClass(mContext, OnlineZoomTourActivity.class);
        mIntent.putExtra("worldId", id);
        // This uses the world id as request code with no flags. Because extras are not part of
        // PendingIntent matching, each world needs its own request code to keep its own extras.
        mPendingIntent = PendingIntent.getActivity(mContext, id, mIntent, 0);

        notification.contentView = mRemoteViews;
        notification.contentIntent = mPendingIntent;

        // Posted under the world id, so this world's earlier progress notice is replaced rather
        // than duplicated.
        mNotificationManager.notify(id, notification);

    }

    private void finishDownload(Context mContext,
            NotificationManager mNotificationManager,
            Notification notification, int id) {

        Toast.makeText(mContext.getApplicationContext(),
                mContext.getString(R.string.maintain_download_world_success), Toast.LENGTH_SHORT).show();
        mIntent = new Intent();
        mIntent.setClass(mContext, IndexActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 and no extras, since there is only one success notice, which opens the
        // index activity in a new task.
        mPendingIntent = PendingIntent.getActivity(mContext, 0, mIntent, 0);

        notification.icon = R.drawable.ic_status_bar;
        // Uses the standard layout with a title, text and tap intent instead of the custom
        // RemoteViews used for progress.
        notification.setLatestEventInfo(mContext,
                mContext.getString(R.string.maintain_download_world_success),
                mContext.getString(R.string.maintain_click_lastest_download_world_tip), mPendingIntent);
        notification.tickerText = mContext.getString(R.string.maintain_download_world_success);
        notification.defaults = Notification.DEFAULT_ALL;
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // The world's progress entry is removed and the success notice goes up under id 0, so a
        // later success for any world replaces this one.
        mNotificationManager.cancel(id);
        mNotificationManager.notify(0, notification);
    }

    private void downloadFailed(Context mContext,
            NotificationManager mNotificationManager,
            Notification notification, int id) {

        Toast.makeText(mContext.getApplicationContext(),
                mContext.getString(R.string.maintain_download_world_failed), Toast.LENGTH_SHORT).show();

        mIntent = new Intent();
        mIntent.setClass(mContext, OnlineZoomTourActivity.class);
        mIntent.putExtra("worldId", id);
        // Built like the progress intent, so tapping the failure notice opens the online tour
        // screen for the same world id.
        mPendingIntent = PendingIntent.getActivity(mContext, id, mIntent, 0);

        notification.icon = R.drawable.ic_status_bar;
        notification.setLatestEventInfo(mContext,
                mContext.getString(R.string.maintain_download_world_failed),
                mContext.getString(R.string.maintain_download_world_failed_tip), mPendingIntent);
        notification.tickerText = mContext.getString(R.string.maintain_download_world_failed);
        // Vibration only, unlike the DEFAULT_ALL used at the start of a download and on success.
        notification.defaults = Notification.DEFAULT_VIBRATE;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Posted under the world id, so the failure notice takes the place of that world's
        // progress notice.
        mNotificationManager.notify(id, notification);
    }
}
