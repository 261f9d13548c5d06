/*
 * Shows the bundled help page in a WebView. A loading image is the content until the page
 * finishes, and then the WebView is swapped in. The static showAbout flag, set by the caller
 * before Show, makes the page open at its frm_about anchor.
 */
package ir.zallario.cakebank_candoo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

public class Help extends Activity {

	private static Activity activity = null;
	public final static Activity getActivity(){
		return activity;
	}
	public Help(){
		activity = this;
	}
	
	public static final void Show(Activity fromact){
		fromact.startActivity(new Intent(fromact,Help.class));
	}

	/**
	 * Read only in onCreate, so changing it after this screen is created does not move the page.
	 */
	public static Boolean showAbout = false;
	
	private WebView wv;
	
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
    protected final void onCreate(Bundle b) {
        super.onCreate(b);
        
        // Created before any content is set, so it can load in the background while the loading
        // image is shown.
        this.wv = new WebView(this);
        
        // loading image shown until the page has finished loading
        ImageView iv = new ImageView(this);
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        iv.setImageResource(R.drawable.loading2);
        iv.setScaleType(ImageView.ScaleType.CENTER);
        iv.setBackgroundResource(R.drawable.background);
        setContentView(iv);
        
        this.wv.setWebViewClient(new WebViewClient(){
			@Override public final void onPageFinished(final WebView view, final String url) {
				// Swapping in only after loading means the page is not shown half-drawn. If
				// setContentView throws, the trace is printed and the loading image stays.
				try{ Help.this.setContentView(Help.this.wv); }catch(final Exception ex){ ex.printStackTrace(); }
			}
        });
        // For example, with showAbout true the URL becomes help.html#frm_about.
        this.wv.loadUrl("file:///android_asset/help/help.html" + (Help.showAbout ? "#frm_about" : ""));
        this.wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        this.wv.getSettings().setJavaScriptEnabled(true);
    }
    
    @Override
    protected final void onDestroy() {
    	// Any load still under way is stopped before the reference is dropped.
    	this.wv.stopLoading();
    	this.wv = null;
    	super.onDestroy();
    }
    
    @Override
	public final boolean onKeyDown(final int pKeyCode, final KeyEvent pKeyEvent) {
		if (pKeyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		} else {
			return super.onKeyDown(pKeyCode, pKeyEvent);
		}
	}
}
