/*
 * Static helpers that build and post notifications. The three-argument make builds the base:
 * tapping opens the given activity in a new task, the current time is set and the notification
 * cancels itself on tap; the other builders add a title and text, or a custom RemoteViews layout
 * with ticker, small icon and sound. show posts a notification under an id through
 * NotificationManager, and close cancels one id or all of the app's notifications. The show_
 * wrappers build and post in one call.
 */
package ir.zallario.cakebank_candoo.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import ir.zallario.cakebank_candoo.R;
import ir.zallario.cakebank_candoo.myApp;

/**
 * A helper to spawn NOTIFICATIONs
 */
public final class myNotification {

	// //////////////////////////////////////////////////////////////////////
	// //////////////////////////// CLOSING
	// /////////////////////////
	// //////////////////////////////////////////////////////////////////////

	public final static void close(Context ctx) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels every notification this app has posted, not only those built here.
		nm.cancelAll();
	}

	public final static void close(Context ctx, int NOTIFI_Id) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(NOTIFI_Id);
	}

	// //////////////////////////////////////////////////////////////////////
	// //////////////////////////// BASIC NOTIFIS
	// //////////////////////////
	// //////////////////////////////////////////////////////////////////////

	public final static Notification make(Context ctx, Class<?> baseactivity, int PI_REQ_CODE) {
		// The flag goes on the activity intent; the PendingIntent itself takes no flags.
		Intent notificationIntent = new Intent(ctx, baseactivity);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The request code keeps PendingIntents for the same activity apart; with an equal intent
		// and the same request code the system hands back the existing PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, PI_REQ_CODE, notificationIntent, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);

		// Auto-cancel removes the notification once the user taps it.
		builder.setContentIntent(contentIntent).setWhen(System.currentTimeMillis()).setAutoCancel(true);

		return builder.getNotification();
	}

	public final static Notification make(Context ctx, Class<?> baseactivity, int PI_REQ_CODE, String Title, String Des,
			Bitmap largeIcon) {
		Intent notificationIntent = new Intent(ctx, baseactivity);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, PI_REQ_CODE, notificationIntent, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
		// Title, text and large icon are added on top of the same base settings as the
		// three-argument make.
		builder.setContentIntent(contentIntent).setLargeIcon(largeIcon).setWhen(System.currentTimeMillis())
				.setAutoCancel(true).setContentTitle(Title).setContentText(Des);
		return builder.getNotification();
	}

	// //////////////////////////////////////////////////////////////////////
	// //////////////////////////// OTHER NOTIFIS
	// ///////////////////////////
	// //////////////////////////////////////////////////////////////////////

	public final static Notification make_NewData(Context ctx, Class<?> baseactivity, int PI_REQ_CODE) {
		Notification n = make(ctx, baseactivity, PI_REQ_CODE);

		RemoteViews notification_view = new RemoteViews(ctx.getPackageName(), R.layout.notification_newdata);
		// The RemoteViews layout replaces the standard content area; its text and image are filled
		// by calling setText and setImageResource on the named child views.
		n.contentView = notification_view;
		notification_view.setCharSequence(R.id.notif_newdata_text, "setText", ctx.getResources().getString(R.string.notifi_dataupdate));
		notification_view.setInt(R.id.notif_newdata_image, "setImageResource", R.drawable.download);

		n.tickerText = ctx.getResources().getString(R.string.notifi_dataupdateticker);
		n.icon = R.drawable.download;

		// set the ring
		String ringpath = myApp.pref.getString("alert_dataupdate", null);
		// A ringtone path stored under alert_dataupdate is used as the sound; with no stored value
		// the default notification sound plays.
		if (ringpath == null)
			n.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		else
			n.sound = Uri.parse(ringpath);

		return n;
	}

	public final static Notification make_Progress(Context ctx, Class<?> baseactivity, int PI_REQ_CODE) {
		Notification n = make(ctx, baseactivity, PI_REQ_CODE);

		RemoteViews notification_view = new RemoteViews(ctx.getPackageName(), R.layout.notification_downloading);
		n.contentView = notification_view;
		// This text is a fixed literal rather than a string resource.
		notification_view.setCharSequence(R.id.notif_downloading_text, "setText",
				"\u0637\u00af\u0637\u00b1\u0637\u00ad\u0637\u00a7\u0638\u201e \u0637\u00af\u0637\u00a7\u0638\u2020\u0638\u201e\u0638\u02c6\u0637\u00af \u0637\u00af\u0637\u00b3\u0637\u06be\u0638\u2021 \u0637\u061b\u0637\u00b0\u0637\u00a7\u0638\u2021\u0637\u00a7\u063a\u0152 \u0637\u00a7\u063a\u0152\u0637\u06be\u0637\u00a7\u0638\u201e\u063a\u0152\u0637\u00a7\u063a\u0152\u063a\u0152");
		// The percent label and the bar both show a fixed 52, so every call shows the same
		// progress.
		notification_view.setCharSequence(R.id.notif_downloading_percent, "setText", "52%");
		notification_view.setInt(R.id.notif_downloading_progress_bar, "setProgress", 52);

		return n;
	}

	public final static Notification make_Update(Context ctx, Class<?> baseactivity, int PI_REQ_CODE, String VersionName) {
		// Same layout as make_NewData, but with the update text, the update drawable and the sound
		// stored under alert_appupdate.
		Notification n = make(ctx, baseactivity, PI_REQ_CODE);

		RemoteViews notification_view = new RemoteViews(ctx.getPackageName(), R.layout.notification_newdata);
		n.contentView = notification_view;
		notification_view.setCharSequence(R.id.notif_newdata_text, "setText", ctx.getResources().getString(R.string.notifi_update));
		notification_view.setInt(R.id.notif_newdata_image, "setImageResource", R.drawable.update);

		n.tickerText = ctx.getResources().getString(R.string.notifi_updateticker);
		n.icon = R.drawable.update;

		// set the ring
		String ringpath = myApp.pref.getString("alert_appupdate", null);
		if (ringpath == null)
			n.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		else
			n.sound = Uri.parse(ringpath);

		return n;
	}

	// //////////////////////////////////////////////////////////////////////
	// //////////////////////////// SHOWS
	// ////////////////////////////
	// //////////////////////////////////////////////////////////////////////

	/**
	 * Posts the notification under the given id
	 */
	public final static void show(Context ctx, Notification notifi, int NOTIFI_Id) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting under an id that is already shown replaces that notification.
		nm.notify(NOTIFI_Id, notifi);
	}

	public final static void show_NewData(Context ctx, Class<?> targetactivity, int PI_REQ_CODE, int NOTIF_ID) {
		show(ctx, make_NewData(ctx, targetactivity, PI_REQ_CODE), NOTIF_ID);
	}

	public final static void show_Progress(Context ctx, Class<?> targetactivity, int PI_REQ_CODE, int NOTIF_ID) {
		show(ctx, make_Progress(ctx, targetactivity, PI_REQ_CODE), NOTIF_ID);
	}

	public final static void show_Update(Context ctx, Class<?> targetactivity, int PI_REQ_CODE, String VersionName,
			int NOTIF_ID) {
		show(ctx, make_Update(ctx, targetactivity, PI_REQ_CODE, VersionName), NOTIF_ID);
	}

}
