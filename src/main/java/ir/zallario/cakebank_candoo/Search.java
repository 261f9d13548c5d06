/*
 * Search screen that turns a title typed into a field, or a query from a system search intent,
 * into a food listing. search() clears the category, favourite and visited filters held in static
 * fields on Foods, sets the title filter, then opens Foods, so those statics must be set before
 * Foods.Show runs.
 */
package ir.zallario.cakebank_candoo;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ir.zallario.cakebank_candoo.api.hText;
import ir.zallario.cakebank_candoo.ui.TopBar;

public final class Search extends Activity {

    /**
     * Set by each constructor call and not cleared in this class, so getActivity() returns
     * whichever instance was created last.
     */
    private static Activity activity = null;

    public static final Activity getActivity() {
        return Search.activity;
    }

    public Search() {
        Search.activity = this;
    }

    public static final void Show(final Activity ctx) {
        ctx.startActivity(new Intent(ctx, Search.class));
    }

    public static final void Show(final Context ctx) {
        ctx.startActivity(new Intent(ctx, Search.class));
    }

    TopBar topbar;
    Button btn_Search;
    EditText txt_Title;

    private void search(String title) {
        // Clears filters an earlier listing may have left, so of these four only the title filter
        // is set when Foods opens.
        Foods.food_catid = null;
        Foods.food_isfav = null;
        Foods.food_isvisited = null;
        Foods.food_title = title;
        Foods.Show(this);
    }

    @Override
	protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        this.topbar = (TopBar) findViewById(R.id.topBar);
        this.btn_Search = (Button) findViewById(R.id.btn_search);
        this.txt_Title = (EditText) findViewById(R.id.txt_Title);

        this.topbar.setSearchButtonVisibility(false);

        this.btn_Search.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(final View v) {
                search(txt_Title.getText().toString());
            }
        });

        this.topbar.setOnBackClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Search Function
        Intent intent = getIntent();
        // When launched by the system search, the query is put in the field and searched at once,
        // and this screen finishes so it is not left behind under the listing.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String title = intent.getStringExtra(SearchManager.QUERY);
            this.txt_Title.setText(title);
            search(title);
            finish();
        }
    }

    @Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
	protected final void onResume() {
        super.onResume();
        // Both views go through hText.Reshape on every resume, not only on creation.
        hText.Reshape(this.btn_Search);
        hText.Reshape(this.txt_Title);
    }
}
