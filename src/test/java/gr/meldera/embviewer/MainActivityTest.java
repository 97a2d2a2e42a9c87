package gr.meldera.embviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// jump +81 x; stitch +27 y; colour change; stitch -81 x; end: the right and top side of 8.1 x 2.7 mm
	static final int[] CORNER = {0x00, 0x00, 0x87, 0x00, 0x20, 0x03, 0x00, 0x00, 0xc3, 0x00, 0x00, 0x0b, 0x00, 0x00, 0xf3};

	// a DST file: the header, then the given record bytes
	static byte[] dst(int... records) {
		byte[] data = new byte[512 + records.length];
		Arrays.fill(data, 0, 512, (byte) ' ');
		data[0] = 'L';
		data[1] = 'A';
		data[2] = ':';
		for (int i = 0; i < records.length; i++)
			data[512 + i] = (byte) records[i];
		return data;
	}

	Uri file(String name, byte[] data) throws Exception {
		File f = folder.newFile(name);
		Files.write(f.toPath(), data);
		return Uri.fromFile(f);
	}

	MainActivity open(Uri uri) {
		return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
	}

	// what the user sees of the activity's content
	static Bitmap screen(Activity a) {
		EmbView view = a.findViewById(R.id.emb_view);
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return b;
	}

	static boolean shows(Bitmap b, int color) {
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				if (b.getPixel(x, y) == color)
					return true;
		return false;
	}

	@Before
	public void noDesignNoHoop() {
		MainActivity.emb = null;
		MainActivity.hoopIndex = 0;
	}

	@Test
	public void viewIntentOpensDstAndDrawsEachColourBlock() throws Exception {
		MainActivity a = open(file("corner.dst", dst(CORNER)));
		assertTrue(a.getSupportActionBar().isShowing());
		assertTrue((a.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);

		assertEquals(81, MainActivity.getEmbWidth());
		assertEquals(27, MainActivity.getEmbHeight());
		Bitmap b = screen(a);
		assertTrue(shows(b, MainActivity.PALETTE[0]));
		assertTrue(shows(b, MainActivity.PALETTE[1]));
		assertEquals(((EmbView) a.findViewById(R.id.emb_view)).getBkColor(), b.getPixel(1, 1));
	}

	@Test
	public void pickerOpensDesignAndBadFileKeepsIt() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(a);
		assertTrue(!shows(screen(a), MainActivity.PALETTE[0]));
		assertTrue(shadow.clickMenuItem(R.id.open));
		Intent pick = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
		assertEquals("*/*", pick.getType());

		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file("a.dst", dst(CORNER))));
		MainActivity.Design shown = MainActivity.emb;
		assertTrue(shows(screen(a), MainActivity.PALETTE[0]));

		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file("notes.txt", "plain text".getBytes())));
		assertEquals(a.getString(R.string.not_dst), ShadowToast.getTextOfLatestToast());
		assertSame(shown, MainActivity.emb);
	}

	@Test
	public void hoopChosenInListActivity() throws Exception {
		MainActivity a = open(file("corner.dst", dst(CORNER)));
		EmbView view = a.findViewById(R.id.emb_view);
		screen(a);
		Matrix fitted = new Matrix(view.vm);
		assertTrue(shadowOf(a).clickMenuItem(R.id.hoop));
		Intent request = shadowOf(a).getNextStartedActivity();
		assertEquals("None", request.getStringArrayExtra("array")[0]);

		ListActivity list = Robolectric.buildActivity(ListActivity.class, request).setup().get();
		RadioGroup group = (RadioGroup) ((android.view.ViewGroup) list.findViewById(R.id.listid)).getChildAt(0);
		assertTrue(((RadioButton) group.getChildAt(0)).isChecked());
		((RadioButton) group.getChildAt(2)).setChecked(true);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

		shadowOf(a).receiveResult(request, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals(1300, MainActivity.getHoopWidth());
		assertEquals(1800, MainActivity.getHoopHeight());
		assertTrue(shows(screen(a), 0xff808080)); // the hoop frame
		assertNotEquals(fitted, view.vm); // fitted again, with the hoop
	}

	@Test
	public void backgroundColourFromFabricActivity() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(shadowOf(a).clickMenuItem(R.id.bk_color));
		Intent request = shadowOf(a).getNextStartedActivity();
		EmbView view = a.findViewById(R.id.emb_view);

		shadowOf(a).receiveResult(request, Activity.RESULT_CANCELED, null);
		int before = view.getBkColor();

		FabricActivity fabric = Robolectric.buildActivity(FabricActivity.class, request).setup().get();
		GridView grid = fabric.findViewById(R.id.background_list_id);
		grid.performItemClick(null, 7, 7);
		int picked = shadowOf(fabric).getResultIntent().getIntExtra("color", 0);
		assertNotEquals(before, picked);

		shadowOf(a).receiveResult(request, Activity.RESULT_OK, shadowOf(fabric).getResultIntent());
		assertEquals(picked, view.getBkColor());
		assertEquals(picked, screen(a).getPixel(1, 1));
	}

	@Test
	public void infoActivityShowsDesignInfo() throws Exception {
		assertTrue(MainActivity.getEmbInfo().contains("No design"));
		MainActivity a = open(file("50% #2 é.dst", dst(CORNER)));
		assertTrue(shadowOf(a).clickMenuItem(R.id.details));

		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// loadData would read the HTML as a URL: cut at '#' and with '%' taken as an escape
		String html = shadowOf((WebView) info.findViewById(R.id.info_view)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("50% #2 é.dst") && html.contains("8.1 x 2.7 mm")
				&& html.contains("Stitches: 2") && html.contains("Colours: 2"));
	}

	@Test
	public void dragMovesAndDoubleTapFitsAgain() throws Exception {
		MainActivity a = open(file("corner.dst", dst(CORNER)));
		EmbView view = a.findViewById(R.id.emb_view);
		screen(a);
		Matrix fitted = new Matrix(view.vm);

		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 150, 130, 0));
		Matrix dragged = new Matrix(fitted);
		dragged.postTranslate(50, 30);
		assertEquals(dragged, view.vm);

		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 130, 0));
		ShadowSystemClock.advanceBy(Duration.ofMillis(100));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 130, 0));
		screen(a);
		assertEquals(fitted, view.vm);
	}

	@Test
	public void dstRecordRules() {
		// every step bit: +1 +3 +9 +27 +81 = 121 on each axis, then all back; a jump; the end
		MainActivity.Design d = MainActivity.readDst("rules", dst(0xa5, 0xa5, 0x27, 0x5a, 0x5a, 0x1b,
				0x01, 0x00, 0x83, 0x00, 0x00, 0xc3, 0x00, 0x80, 0x03, 0x00, 0x00, 0xf3, 0x01, 0x00, 0x03));
		assertEquals(5, d.count);
		assertArrayEquals(new int[]{121, 0, 1, 1, 1}, Arrays.copyOf(d.x, 5));
		assertArrayEquals(new int[]{121, 0, 0, 0, 3}, Arrays.copyOf(d.y, 5));
		assertArrayEquals(new byte[]{MainActivity.STITCH, MainActivity.STITCH, MainActivity.JUMP,
				MainActivity.COLOR_CHANGE, MainActivity.STITCH}, Arrays.copyOf(d.kind, 5));
		assertEquals(3, d.stitches);
		assertEquals(2, d.colors);

		// jumps are not drawn: the jump along the bottom leaves it empty
		MainActivity.emb = MainActivity.readDst("corner", dst(CORNER));
		Bitmap b = Bitmap.createBitmap(82, 28, Bitmap.Config.ARGB_8888);
		MainActivity.drawEmb(b);
		assertEquals(MainActivity.PALETTE[0], b.getPixel(81, 13));
		assertEquals(MainActivity.PALETTE[1], b.getPixel(40, 0));
		assertEquals(Color.TRANSPARENT, b.getPixel(40, 27));

		// not a readable DST: empty, another header, cut short before the end record
		assertNull(MainActivity.readDst("empty", new byte[0]));
		byte[] other = dst(CORNER);
		other[0] = 'X';
		assertNull(MainActivity.readDst("other", other));
		assertNull(MainActivity.readDst("short", Arrays.copyOf(dst(CORNER), 512 + 13)));
	}
}
