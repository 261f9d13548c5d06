/*
 * Home screen with nine header buttons that open the other screens; each button gets its label,
 * icon and font size here. On create it asks the CanDo service for the user name if no userId is
 * known yet. The reply arrives in onActivityResult under REQID_GET_USERNAME and is stored in
 * myApp.userId. Favourites and history reuse Foods by setting its static filters, and help and
 * about both open Help, told apart by showAbout. Back and the exit button both call myApp.EXIT
 * instead of just finishing.
 */
package ir.zallario.cakebank_candoo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.lannedor.cando.CanDo;
import com.lannedor.cando.CanDoService;
import com.lannedor.cando.CanDoStatusCode;

import ir.zallario.cakebank_candoo.ui.HeaderButton;
import ir.zallario.cakebank_candoo.ui.TopBar;

public final class Main extends Activity implements View.OnClickListener {

	/**
	 * Request code that ties the CanDo reply to this request in onActivityResult; replies with any
	 * other code are ignored there.
	 */
	private final static int REQID_GET_USERNAME = 1371;
	private static Activity activity = null;
	public final static Activity getActivity(){
		return activity;
	}
	public Main(){
		activity = this;
	}
	
	private void reqUserName(){
		// request the user name only while no user is known yet
		if(myApp.userId != null && myApp.userId.length() > 0) return;
		// Each step is wrapped, so a missing or failing CanDo setup only prints a stack trace and
		// the screen still opens.
		try{
			// get canDO object
			final CanDo cando = CanDo.getInstance();
			cando.init();
			// The request is sent only when CanDo is present and offers GET_USER_NAME; otherwise
			// nothing happens and userId stays unset.
			if (cando.isCanDoAvailable(this)) {
				if (cando.isServiceAvailable(this, CanDoService.GET_USER_NAME)){
					// send request
					cando.sendRequest(CanDoService.GET_USER_NAME, this, Main.REQID_GET_USERNAME, new Bundle());
				}
			}
		}
		catch (Exception ex) {	ex.printStackTrace(); }
	}
	
	public static final void Show(Activity fromact){
		fromact.startActivity(new Intent(fromact,Main.class));
	}

	private HeaderButton 
		btn_Categories,
		btn_Market,
		btn_Search,
		btn_Favorit,
		btn_History,
		btn_Setting,
		btn_Help,
		btn_About,
		btn_Exit;

	private TopBar topbar;
	
    @Override
    protected final void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_main);
        
        // Sent before the views are looked up; the answer comes back later through
        // onActivityResult, not from this call.
        this.reqUserName();
        
        this.btn_Categories = (HeaderButton) findViewById(R.id.btn_categories);
        this.btn_Market = (HeaderButton) findViewById(R.id.btn_market);
        this.btn_Search = (HeaderButton) findViewById(R.id.btn_search);
        this.btn_Favorit = (HeaderButton) findViewById(R.id.btn_favorit);
        this.btn_History = (HeaderButton) findViewById(R.id.btn_history);
        this.btn_Setting = (HeaderButton) findViewById(R.id.btn_settings);
        this.btn_Help = (HeaderButton) findViewById(R.id.btn_help);
        this.btn_About = (HeaderButton) findViewById(R.id.btn_about);
        this.btn_Exit = (HeaderButton) findViewById(R.id.btn_exit);

        this.topbar = (TopBar) findViewById(R.id.topBar);
        
        this.btn_Categories.setOnClickListener(this);
        this.btn_Market.setOnClickListener(this);
        this.btn_Search.setOnClickListener(this);
        this.btn_Favorit.setOnClickListener(this);
        this.btn_History.setOnClickListener(this);
        this.btn_Setting.setOnClickListener(this);
        this.btn_Help.setOnClickListener(this);
        this.btn_About.setOnClickListener(this);
        this.btn_Exit.setOnClickListener(this);
        
        this.topbar.setBackVisibility(false);
        // The back arrow is hidden and given a listener that does nothing, so a tap on it has no
        // effect.
        this.topbar.setOnBackClick(new View.OnClickListener(){ @Override public final void onClick(View v) { } });
        // The cast makes the call use an Activity-typed argument, even though Main is also a
        // View.OnClickListener.
        this.topbar.setOnSearchClick((Activity)this);
        
        this.btn_Categories.setContent(this.getResources().getString(R.string.btn_Categories));
        this.btn_Market.setContent(this.getResources().getString(R.string.btn_Market));
        this.btn_Search.setContent(this.getResources().getString(R.string.btn_Search));
        this.btn_Favorit.setContent(this.getResources().getString(R.string.btn_Favorit));
        this.btn_History.setContent(this.getResources().getString(R.string.btn_History));
        this.btn_Setting.setContent(this.getResources().getString(R.string.btn_Settings));
        this.btn_Help.setContent(this.getResources().getString(R.string.btn_Help));
        this.btn_About.setContent(this.getResources().getString(R.string.btn_About));
        this.btn_Exit.setContent(this.getResources().getString(R.string.btn_Exit));
        
        this.btn_Categories.img.setImageResource(R.drawable.cake);
        this.btn_Market.img.setImageResource(R.drawable.market);
        this.btn_Search.img.setImageResource(R.drawable.search);
        this.btn_Favorit.img.setImageResource(R.drawable.favorit);
        this.btn_History.img.setImageResource(R.drawable.history);
        this.btn_Setting.img.setImageResource(R.drawable.settings);
        this.btn_Help.img.setImageResource(R.drawable.help);
        this.btn_About.img.setImageResource(R.drawable.about);
        this.btn_Exit.img.setImageResource(R.drawable.exit);
    }

    @Override
    protected final void onResume() {
    	// Refreshed on each resume, so values changed on other screens show when the user returns
    	// here.
    	this.topbar.setUpdatesCount();
    	this.btn_Categories.setFontSize();
    	this.btn_Market.setFontSize();
    	this.btn_Search.setFontSize();
    	this.btn_Favorit.setFontSize();
    	this.btn_History.setFontSize();
    	this.btn_Setting.setFontSize();
    	this.btn_Help.setFontSize();
    	this.btn_About.setFontSize();
    	this.btn_Exit.setFontSize();
    	super.onResume();
    }
	
	@Override
	public final boolean onKeyDown(int pKeyCode, KeyEvent pKeyEvent) {
		if (pKeyCode == KeyEvent.KEYCODE_BACK) {
			myApp.EXIT(this);
			return true;
		} else {
			return super.onKeyDown(pKeyCode, pKeyEvent);
		}
	}
	
	@Override public final void onClick(View v) {
		if(v == null)return;

		// Branches compare view identity with the button fields, so only the nine buttons trigger
		// anything.
		if (v == this.btn_Categories)Categories.Show(this);
		else if (v == this.btn_Search) this.onSearchRequested();
		else if (v == this.btn_Market)Market.Show(this);
		else if (v == this.btn_Favorit){
			// Only the favourite filter is set, so Foods lists favourite foods from every
			// category.
			Foods.food_catid = null;
			Foods.food_title = null;
			Foods.food_isfav = true;
			Foods.food_isvisited = null;
			Foods.Show(this);
		}
		else if (v == this.btn_History){
			// Only the visited filter is set, so Foods lists every visited food.
			Foods.food_catid = null;
			Foods.food_title = null;
			Foods.food_isfav = null;
			Foods.food_isvisited = true;
			Foods.Show(this);
		}
		else if (v == this.btn_Setting) Settings.Show(this);
		else if (v == this.btn_Help) { Help.showAbout = false; Help.Show(this); } 
		else if (v == this.btn_About) { Help.showAbout = true; Help.Show(this); } 
		else if (v == this.btn_Exit) myApp.EXIT(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQID_GET_USERNAME:
			// The reply is accepted only when the result is OK and the status-code extra equals
			// CanDoStatusCode.OK; the default of -1 makes a missing extra fail the test.
			if(resultCode == RESULT_OK && data.getIntExtra("status-code", -1) == CanDoStatusCode.OK){
				//get response from canDo
				try{
					// Once userId is stored, reqUserName returns early on later creates. The toast
					// that follows ends with the received user id.
					myApp.userId = data.getStringExtra("result");
					Toast.makeText(this, "\u0638\u2020\u0637\u00a7\u0638\u2026 \u0639\u00a9\u0637\u00a7\u0637\u00b1\u0637\u00a8\u0637\u00b1\u063a\u0152 \u0637\u00b4\u0638\u2026\u0637\u00a7: "+myApp.userId, Toast.LENGTH_SHORT).show();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			break;
		}
	}
	
}
