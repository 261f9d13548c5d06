/*
 * Splash screen that starts UpdateService, shows a count-down number and opens Main after about
 * three seconds. The timer's onFinish starts Main and finishes this screen; onDestroy cancels the
 * timer so Main is not started from a destroyed splash, and the back key is consumed so it cannot
 * cut the wait short.
 */
package ir.zallario.cakebank_candoo;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.widget.TextView;

public class Splash extends Activity {


    /**
     * Set by each constructor and cleared in onDestroy only if it still refers to the instance
     * being destroyed, so a newer splash is not unset.
     */
    private static Activity activity = null;

    public static final Activity getActivity() {
        return Splash.activity;
    }

    public Splash() {
        Splash.activity = this;
    }

    public static final void Show(final Activity ctx) {
        ctx.startActivity(new Intent(ctx, Splash.class));
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Starts the update check at launch; UpdateService.start does nothing if its isloaded flag
        // is set.
        UpdateService.start(this);


        txt = (TextView) findViewById(R.id.txt_CountDown);

        // millisInFuture	The number of millis in the future from the call to start() until the countdown is done and onFinish() is called.
       // countDownInterval	The interval along the way to receive onTick(long) callbacks.

        cdt = new CountDownTimer(3007, 20) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The number shown is the remaining milliseconds divided by the 20 ms interval,
                // roughly the ticks left: at 3000 ms it shows 150, near the end about 0.
                txt.setText(String.valueOf(millisUntilFinished/20));

            }

            @Override
            public void onFinish() {
                startActivity(new Intent(Splash.this, Main.class));
                finish();

            }
        };

        cdt.start();

    }
    private TextView txt;
    private CountDownTimer cdt;

    @Override
    protected void onDestroy() {
        // Without this cancel, onFinish could still start Main and call finish on this destroyed
        // screen.
        cdt.cancel();
        if (Splash.activity == this)
            Splash.activity = null;
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    private final class Loader extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected final Boolean doInBackground(Void... params) {
            try {
                synchronized (this) {
                    try {
                        wait(2000);
                    } catch (Exception ex) {
                    	
                    }
                }
            } catch (Exception ex) {
            	
            }

            return Boolean.TRUE;
        }

        @Override
        protected final void onPostExecute(final Boolean result) {
            super.onPostExecute(result);


             startActivity(new Intent(Splash.this, Main.class));
             finish();

            cancel(true);
        }
    }
}
