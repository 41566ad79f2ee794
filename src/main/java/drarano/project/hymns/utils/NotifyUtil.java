/*
 * Builds and posts the media-player notification for MediaPlayerService. The constructor wires a
 * custom layout whose play, next and close buttons send pause/play, next and remove actions to
 * that service, and a tap on the body opens MainActivity. showNotify, pauseNotify and nextNotify
 * each edit the shared RemoteViews and repost the same Notification under id 1, so the constructor
 * must run before any of them. cancelNotification is static and reads the static context field, so
 * it also depends on an instance having been built first.
 */
package drarano.project.hymns.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import drarano.project.hymns.R;
import drarano.project.hymns.app.main.MainActivity;
import drarano.project.hymns.services.MediaPlayerService;

@SuppressLint("NewApi")
public class NotifyUtil {
	/**
	 * Static, so each new instance overwrites it, and the static cancelNotification uses whichever
	 * context was set last.
	 */
	private static Context context;
    private NotificationManager notificationManager;
    /**
     * Kept as a field so showNotify and pauseNotify can switch its action between pause and play
     * and rebuild the play button's PendingIntent.
     */
    private Intent _playIntent;
    private PendingIntent _playPendingIntent;
    private Notification _notification;
    private RemoteViews _smallView;
    private RemoteViews _bigView;

    public NotifyUtil(Context context, Context appContext) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        _playIntent = new Intent(context, MediaPlayerService.class);
        _playIntent.setAction("drarano.project.hymns.ACTION_PAUSE");

		// Starts as the pause action because a freshly shown notification stands for a playing
		// song; request codes 0, 2 and 3 keep the three service PendingIntents apart.
		_playPendingIntent = PendingIntent.getService(
                context, 0, _playIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent removeIntent = new Intent(context, MediaPlayerService.class);
        removeIntent.setAction("drarano.project.hymns.ACTION_REMOVE");
        PendingIntent removePendingIntent = PendingIntent.getService(
                context, 3, removeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent nextIntent = new Intent(context, MediaPlayerService.class);
        nextIntent.setAction("drarano.project.hymns.ACTION_NEXT");
        PendingIntent nextPendingIntent = PendingIntent.getService(
                context, 2, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        _smallView = new RemoteViews(context.getPackageName(), R.layout.view_remote_audio);
        _smallView.setOnClickPendingIntent(R.id.btnPlay, _playPendingIntent);
        _smallView.setOnClickPendingIntent(R.id.btnNext, nextPendingIntent);
        _smallView.setOnClickPendingIntent(R.id.btnClose, removePendingIntent);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Resources res = context.getResources();
        // Built with appContext rather than context; the title, text and icons set here are what
        // the standard view would show, since contentView is replaced below.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
                .setContentTitle(res.getString(R.string.app_name))
                .setContentText("bài hát ... ")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher))
                .setContentIntent(contentIntent);

     
        _notification = builder.build();
        // Replacing contentView makes the custom layout the collapsed notification, so later edits
        // to _smallView appear each time the notification is reposted.
        _notification.contentView = _smallView ;
        // Ongoing plus no-clear stops the user from swiping or clearing it; the close button's
        // remove action and cancelNotification are the ways it goes away.
        _notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
    }

    /**
     * Shows the playing state: the title in white, the pause icon, and a play button that sends
     * the pause action; posting with id 1 replaces any earlier notification from this class.
     */
    public void showNotify(String songTitle) {
        _smallView.setTextViewText(R.id.txtTitle, songTitle);
        _smallView.setTextColor(R.id.txtTitle, Color.WHITE);
        _smallView.setImageViewResource(R.id.btnPlay, R.mipmap.ic_remote_pause);

        _playIntent.setAction("drarano.project.hymns.ACTION_PAUSE");
        _playPendingIntent = PendingIntent.getService(
                this.context, 0, _playIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        _smallView.setOnClickPendingIntent(R.id.btnPlay, _playPendingIntent);

        Log.d("android", "show notify ... ");
        notificationManager.notify(1, _notification);
    }

    /**
     * Switches the button to the play icon and action so the next tap resumes; the title stays as
     * last set.
     */
    public void pauseNotify()
    {
        _smallView.setImageViewResource(R.id.btnPlay, R.mipmap.ic_remote_play);
        _playIntent.setAction("drarano.project.hymns.ACTION_PLAY");
        _playPendingIntent = PendingIntent.getService(
                this.context, 0, _playIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        _smallView.setOnClickPendingIntent(R.id.btnPlay, _playPendingIntent);

        notificationManager.notify(1, _notification);
    }

    /**
     * Changes only the title; the button icon and action keep whatever state the last show or
     * pause call left.
     */
    public void nextNotify(String songTitle) {
        _smallView.setTextViewText(R.id.txtTitle, songTitle);

        Log.d("android", "next notify ... ");
        notificationManager.notify(1, _notification);
    }

    /**
     * Removes notification id 1, the id every post in this class uses.
     */
    public static void cancelNotification() {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) context.getSystemService(ns);
        nMgr.cancel(1);
    }
}
