/*
 * Displays the HTML string from MainActivity.getEmbInfo in a WebView, with any action bar item
 * acting as a back press.
 */
package gr.meldera.embviewer;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class InfoActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		MainActivity.lightStatusBar(this);
		setTitle(getResources().getString(R.string.details_dialog));
		ActionBar ab = getSupportActionBar();
		if (ab != null) ab.setDisplayHomeAsUpEnabled(true);

		WebView webView = findViewById(R.id.info_view);
		// With a null base URL the markup loads as inline data and renders as UTF-8 HTML.
		webView.loadDataWithBaseURL(null, MainActivity.getEmbInfo(), "text/html", "utf-8", null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}

}
