/*
 * Shows a list of strings as radio buttons and returns the chosen position to the caller. The
 * intent supplies the title, the preselected index and the entries under "array". Picking an entry
 * returns its position under "index" with RESULT_OK and finishes at once.
 */
package gr.meldera.embviewer;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class ListActivity extends AppCompatActivity {

	int index = 0;
	ScrollView scrollView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MainActivity.lightStatusBar(this);
		setContentView(R.layout.activity_list);
		ActionBar ab = getSupportActionBar();
		if (ab != null) ab.setDisplayHomeAsUpEnabled(true);

		final Bundle extras = getIntent().getExtras();
		// getInt gives 0 when "index" is absent, so the first entry is preselected; an
		// out-of-range value leaves nothing checked.
		index = extras.getInt("index");
		setTitle(extras.getString("title"));

		final LinearLayout linearLayout = findViewById(R.id.listid);
		scrollView = findViewById(R.id.listscrollid);

		// Both typed getters read the same key, so whichever does not match the stored type
		// returns null.
		final ArrayList<String> scaleList = extras.getStringArrayList("array");
		final String[] list = extras.getStringArray("array");

		final int length = list != null ? list.length : (scaleList != null ? scaleList.size() : 0);
		final RadioButton[] rb = new RadioButton[length];
		final RadioGroup rg = new RadioGroup(this);
		rg.setOrientation(RadioGroup.VERTICAL);
		if (scaleList != null) {
			for (int i = 0; i < scaleList.size(); i++) {
				rb[i]  = new RadioButton(this);
				rg.addView(rb[i]);
				rb[i].setText(scaleList.get(i));

				if (i == index) {
					rb[i].setChecked(true);
				}
			}
		} else if (list != null) {
			for (int i = 0; i < list.length; i++) {
				rb[i]  = new RadioButton(this);
				rg.addView(rb[i]);
				rb[i].setText(list[i]);
				if (i == index) {
					rb[i].setChecked(true);
				}
			}
		}

		// Posted so it runs after layout, when getTop holds the button's real offset.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				if (index >= 0 && index < rb.length)
					scrollView.scrollTo(0, rb[index].getTop());
			}
		});

		// Attached after the initial setChecked calls so preselection cannot close the screen;
		// indexOfChild turns the checked id back into the list position.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				index = rg.indexOfChild(findViewById(checkedId));

				Intent intent = new Intent();
				intent.putExtra("index", index);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		linearLayout.addView(rg);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}
}
