/*
 * Shows a fixed palette of color swatches in a five-column grid and returns the tapped color to
 * the activity that started it. The palette array backs an ArrayAdapter whose views are plain
 * list-item text views, repainted as solid color cells with no text. A tap reads the Integer back
 * through the adapter, puts it in the result intent under "color" with RESULT_OK and closes the
 * screen. Leaving through the action bar finishes without setting any result.
 */
package gr.meldera.embviewer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class FabricActivity extends AppCompatActivity {
	/**
	 * Grid that displays the swatches; it is null until onCreate assigns it.
	 */
	GridView gridView = null;

	/**
	 * 180 colors in 18 labelled groups of ten, each group running roughly from lightest to darkest
	 * shade. With five columns every group fills exactly two grid rows, so adding or removing
	 * single entries shifts every later group out of row alignment. Boxed Integers are used
	 * because ArrayAdapter needs an object array.
	 */
	final Integer[] colors = new Integer[] {
			// Red
			Color.rgb(255, 235, 238),
			Color.rgb(255, 205, 210),
			Color.rgb(239, 154, 154),
			Color.rgb(229, 115, 115),
			Color.rgb(239, 83, 80),
			Color.rgb(244, 67, 54),
			Color.rgb(229, 57, 53),
			Color.rgb(211, 47, 47),
			Color.rgb(198, 40, 40),
			Color.rgb(183, 28, 28),
			// Pink
			Color.rgb(252, 228, 236),
			Color.rgb(248, 187, 208),
			Color.rgb(244, 143, 177),
			Color.rgb(240, 98, 146),
			Color.rgb(236, 64, 122),
			Color.rgb(233, 30, 99),
			Color.rgb(216, 27, 96),
			Color.rgb(194, 24, 91),
			Color.rgb(173, 20, 87),
			Color.rgb(136, 14, 79),
			// Purple
			Color.rgb(243, 229, 245),
			Color.rgb(225, 190, 231),
			Color.rgb(206, 147, 216),
			Color.rgb(186, 104, 200),
			Color.rgb(171, 71, 188),
			Color.rgb(156, 39, 176),
			Color.rgb(142, 36, 170),
			Color.rgb(123, 31, 162),
			Color.rgb(106, 27, 154),
			Color.rgb(74, 20, 140),
			//Deep Purple
			Color.rgb(237, 231, 246),
			Color.rgb(209, 196, 233),
			Color.rgb(179, 157, 219),
			Color.rgb(149, 117, 205),
			Color.rgb(126, 87, 194),
			Color.rgb(103, 58, 183),
			Color.rgb(94, 53, 177),
			Color.rgb(81, 45, 168),
			Color.rgb(69, 39, 160),
			Color.rgb(49, 27, 146),
			// Indigo
			Color.rgb(232, 234, 246),
			Color.rgb(197, 202, 233),
			Color.rgb(159, 168, 218),
			Color.rgb(121, 134, 203),
			Color.rgb(92, 107, 192),
			Color.rgb(63, 81, 181),
			Color.rgb(57, 73, 171),
			Color.rgb(48, 63, 159),
			Color.rgb(40, 53, 147),
			Color.rgb(26, 35, 126),
			// Blue
			Color.rgb(227, 242, 253),
			Color.rgb(187, 222, 251),
			Color.rgb(144, 202, 249),
			Color.rgb(100, 181, 246),
			Color.rgb(66, 165, 245),
			Color.rgb(33, 150, 243),
			Color.rgb(30, 136, 229),
			Color.rgb(25, 118, 210),
			Color.rgb(21, 101, 192),
			Color.rgb(13, 71, 161),
			// Light blue
			Color.rgb(225, 245, 254),
			Color.rgb(179, 229, 252),
			Color.rgb(129, 212, 250),
			Color.rgb(79, 195, 247),
			Color.rgb(41, 182, 246),
			Color.rgb(3, 169, 244),
			Color.rgb(3, 155, 229),
			Color.rgb(2, 136, 209),
			Color.rgb(2, 119, 189),
			Color.rgb(1, 87, 155),
			// Cyan
			Color.rgb(224, 247, 250),
			Color.rgb(178, 235, 242),
			Color.rgb(128, 222, 234),
			Color.rgb(77, 208, 225),
			Color.rgb(38, 198, 218),
			Color.rgb(0, 188, 212),
			Color.rgb(0, 172, 193),
			Color.rgb(0, 151, 167),
			Color.rgb(0, 131, 143),
			Color.rgb(0, 96, 100),
			// Teal
			Color.rgb(224, 242, 241),
			Color.rgb(178, 223, 219),
			Color.rgb(128, 203, 196),
			Color.rgb(77, 182, 172),
			Color.rgb(38, 166, 154),
			Color.rgb(0, 150, 136),
			Color.rgb(0, 137, 123),
			Color.rgb(0, 121, 107),
			Color.rgb(0, 105, 92),
			Color.rgb(0, 77, 64),
			// Green
			Color.rgb(232, 245, 233),
			Color.rgb(200, 230, 201),
			Color.rgb(165, 214, 167),
			Color.rgb(129, 199, 132),
			Color.rgb(102, 187, 106),
			Color.rgb(76, 175, 80),
			Color.rgb(67, 160, 71),
			Color.rgb(56, 142, 60),
			Color.rgb(46, 125, 50),
			Color.rgb(27, 94, 32),
			//Light green
			Color.rgb(241, 248, 233),
			Color.rgb(220, 237, 200),
			Color.rgb(197, 225, 165),
			Color.rgb(174, 213, 129),
			Color.rgb(156, 204, 101),
			Color.rgb(139, 195, 74),
			Color.rgb(124, 179, 66),
			Color.rgb(104, 159, 56),
			Color.rgb(85, 139, 47),
			Color.rgb(51, 105, 30),
			//Lime
			Color.rgb(249, 251, 231),
			Color.rgb(240, 244, 195),
			Color.rgb(230, 238, 156),
			Color.rgb(220, 231, 117),
			Color.rgb(212, 225, 87),
			Color.rgb(205, 220, 57),
			Color.rgb(192, 202, 51),
			Color.rgb(175, 180, 43),
			Color.rgb(158, 157, 36),
			Color.rgb(130, 119, 23),
			//Yellow
			Color.rgb(255, 253, 231),
			Color.rgb(255, 249, 196),
			Color.rgb(255, 245, 157),
			Color.rgb(255, 241, 118),
			Color.rgb(255, 238, 88),
			Color.rgb(255, 235, 59),
			Color.rgb(253, 216, 53),
			Color.rgb(251, 192, 45),
			Color.rgb(249, 168, 37),
			Color.rgb(245, 127, 23),
			//Amber
			Color.rgb(255, 248, 225),
			Color.rgb(255, 236, 179),
			Color.rgb(255, 224, 130),
			Color.rgb(255, 213, 79),
			Color.rgb(255, 202, 40),
			Color.rgb(255, 193, 7),
			Color.rgb(255, 179, 0),
			Color.rgb(255, 160, 0),
			Color.rgb(255, 143, 0),
			Color.rgb(255, 111, 0),
			//Orange
			Color.rgb(255, 243, 224),
			Color.rgb(255, 224, 178),
			Color.rgb(255, 204, 128),
			Color.rgb(255, 183, 77),
			Color.rgb(255, 167, 38),
			Color.rgb(255, 152, 0),
			Color.rgb(251, 140, 0),
			Color.rgb(245, 124, 0),
			Color.rgb(239, 108, 0),
			Color.rgb(230, 81, 0),
			//Deep orange
			Color.rgb(251, 233, 231),
			Color.rgb(255, 204, 188),
			Color.rgb(255, 171, 145),
			Color.rgb(255, 138, 101),
			Color.rgb(255, 112, 67),
			Color.rgb(255, 87, 34),
			Color.rgb(244, 81, 30),
			Color.rgb(230, 74, 25),
			Color.rgb(216, 67, 21),
			Color.rgb(191, 54, 12),
			//Brown
			Color.rgb(239, 235, 233),
			Color.rgb(215, 204, 200),
			Color.rgb(188, 170, 164),
			Color.rgb(161, 136, 127),
			Color.rgb(141, 110, 99),
			Color.rgb(121, 85, 72),
			Color.rgb(109, 76, 65),
			Color.rgb(93, 64, 55),
			Color.rgb(78, 52, 46),
			Color.rgb(62, 39, 35),
			//Grey
			Color.rgb(250, 250, 250),
			Color.rgb(245, 245, 245),
			Color.rgb(238, 238, 238),
			Color.rgb(224, 224, 224),
			Color.rgb(189, 189, 189),
			Color.rgb(158, 158, 158),
			Color.rgb(117, 117, 117),
			Color.rgb(97, 97, 97),
			Color.rgb(66, 66, 66),
			Color.rgb(33, 33, 33),
	};

	/**
	 * Sets up the action bar, then configures the grid and attaches the adapter and the click
	 * listener; the layout must be set first or findViewById cannot return the grid.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fabric);
		MainActivity.lightStatusBar(this);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
		}
		setTitle(getApplicationContext().getString(R.string.bk_color));

		gridView = findViewById(R.id.background_list_id);
		// Gaps of 3 pixels between cells; with STRETCH_COLUMN_WIDTH the five columns share the
		// remaining width equally, so cells grow or shrink with the screen.
		gridView.setHorizontalSpacing(3);
		gridView.setVerticalSpacing(3);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setBackgroundColor(Color.TRANSPARENT);
		gridView.setGravity(Gravity.CENTER);
		gridView.setNumColumns(5);

		// simple_list_item_1 inflates a single TextView, which getView relies on when it casts the
		// row view; the items are the colors themselves, so getItemAtPosition later yields the
		// same Integer that painted the cell.
		ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_list_item_1, colors) {
			@SuppressWarnings("ResultOfMethodCallIgnored")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView inflates or recycles the TextView and writes the Integer's decimal
				// text into it; the next lines blank that text and repaint the background, so a
				// recycled cell never keeps an earlier color.
				View view = super.getView(position, convertView, parent);
				final TextView textView = (TextView) view;
				textView.setBackgroundColor(colors[position]);
				textView.setText("");
				// Makes each cell fill its grid slot in both directions instead of using the
				// list-item layout's own sizing.
				textView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.MATCH_PARENT));
				textView.setLayoutParams(textView.getLayoutParams());
				textView.requestLayout();
				return view;
			}
		};
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Unboxes the packed ARGB int at that position; for example position 5 is the
				// first cell of the second row, which holds Color.rgb(244, 67, 54).
				int col = (Integer) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra("color", col);
				// The result has to be set before finish so the caller receives RESULT_OK together
				// with the color under the key "color".
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * Treats every menu item, including the up arrow, as a back press; no result is set on this
	 * path, so the caller gets RESULT_CANCELED and no color.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}
}
