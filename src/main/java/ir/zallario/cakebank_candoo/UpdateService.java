package ir.zallario.cakebank_candoo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import ir.zallario.cakebank_candoo.update.Update;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Background service that runs an update check through Update.checkserver when created, and may
 * run one more an hour later. The success and failure callbacks store the next allowed check time
 * in default shared preferences, one hour ahead on success and ten minutes on failure; the delayed
 * check only runs when auto update is enabled and that stored time has passed.
 */
public final class UpdateService extends Service {

	public static boolean isloaded = false;

	/**
	 * Does nothing when isloaded is true or ctx is null.
	 */
	public static void start(final Context ctx) {
		if (!isloaded && ctx != null)
			ctx.startService(new Intent(ctx, UpdateService.class));
	}

	private final Runnable onSuccess = new Runnable() {
		@Override
		public final void run() {

			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(UpdateService.this);
			SharedPreferences.Editor editor = pref.edit();
			editor.putLong("nextupdatecheck",
					System.currentTimeMillis() + (60 * 60 * 1000)); // 1 Hour
			editor.commit();
		}
	};

	private final Runnable onFail = new Runnable() {
		@Override
		public final void run() {
			SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(UpdateService.this);
			SharedPreferences.Editor editor = pref.edit();
			editor.putLong("nextupdatecheck",
					System.currentTimeMillis() + (10 * 60 * 1000)); // 10 Min
			editor.commit();
		}
	};

	@Override
	public final IBinder onBind(Intent intent) {
		return null;
	}

	final Timer updateTimer = new Timer();

	@Override
	public final void onCreate() {
		super.onCreate();

		// schedule with only a delay runs the task once, on the Timer's own thread, one hour after
		// the service is created.
		updateTimer.schedule(new TimerTask() {

			@Override
			public final void run() {
				SharedPreferences pref = PreferenceManager
                        .getDefaultSharedPreferences(UpdateService.this);
				if (!pref.getBoolean(Settings.PREFKEY_UPDATE_AUTOUPDATE, true))
					return;

				// A missing nextupdatecheck reads as 0, which is already past, so a first delayed
				// check proceeds.
				if (pref.getLong("nextupdatecheck", 0) <= System
						.currentTimeMillis())
					Update.checkserver(UpdateService.this, null, null, onSuccess,
							onFail);
			}

		}, 60 * 60 * 1000); // 1 Hour

		// This first check runs at once and does not consult the auto-update preference or
		// nextupdatecheck.
		Update.checkserver(this, null, null, onSuccess, onFail);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		this.updateTimer.cancel();
	}
}
