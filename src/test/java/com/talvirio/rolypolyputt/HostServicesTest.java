/*
 * Tests the host services that the game engine calls on its activity, running under Robolectric
 * and checking effects through Android shadows and ShadowGL2JNILib.record, a static list of calls
 * made back into the native library. The lifecycle test drives the activity controller and reads
 * that record through the log helper. The other tests call static GL2JNIActivity methods and
 * inspect started intents, window flags or files. Only the first test clears the record, so later
 * tests filter it by call name instead of reading it whole.
 */
package com.talvirio.rolypolyputt;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.chartboost.sdk.Chartboost;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HostServicesTest extends ActivityTest
{
	@Test
	public void lifeCycleSavesFreesAndRestores()
	{
		// Clearing first keeps calls made while the activity was created out of the logged
		// sequence.
		ShadowGL2JNILib.record.clear();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// Pausing must unregister the activity as a sensor listener, and resuming must register it
		// again.
		controller.pause();
		assertFalse(shadowOf(sensors).hasListener(activity));
		controller.resume();
		assertTrue(shadowOf(sensors).hasListener(activity));
		// A single pause and resume saves data once and frees no textures or sound.
		assertEquals("[[SaveData]]", log("SaveData", "ReduceTextureUsage", "FreeSound", "RestoreSound"));
		controller.pause().stop().restart().start().resume();
		// The log is cumulative since the clear: the full stop and restart cycle adds two more
		// saves, then one texture reduction, one sound release and one sound restore, in that
		// order.
		assertEquals("[[SaveData], [SaveData], [SaveData], [ReduceTextureUsage], [FreeSound], [RestoreSound]]",
				log("SaveData", "ReduceTextureUsage", "FreeSound", "RestoreSound"));

		ShadowGL2JNILib.record.clear();
		GL2JNIActivity.ShowModalAd();
		assertEquals("Default", Chartboost.showing);
		// While the modal ad shows, the first back press does not finish the activity and only the
		// second does; each press still saves data and reduces texture usage, giving two pairs.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals("[[SaveData], [ReduceTextureUsage], [SaveData], [ReduceTextureUsage]]", log("SaveData", "ReduceTextureUsage"));

		controller.pause().stop().destroy();
		// After teardown the application shadow reports exactly one unbound service connection.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void getFilesListsTheMatchingFiles() throws Exception
	{
		File folder = new File(GL2JNIActivity.GetResourcePath() + "levels");
		folder.mkdirs();
		for (String name : new String[] {"a.lvl", "b.lvl", "c.txt"})
			new File(folder, name).createNewFile();
		// Only names matching the wildcard are reported, each through an AddFileToList call whose
		// second argument is false here, so c.txt is skipped.
		GL2JNIActivity.GetFiles("levels", "*.lvl", false);
		// The names are sorted before comparing because the directory listing order is not fixed.
		assertEquals("[a.lvl false, b.lvl false]", ShadowGL2JNILib.record.stream().filter(call -> call[0].equals("AddFileToList"))
				.map(call -> call[1] + " " + call[2]).sorted().collect(Collectors.toList()).toString());
	}

	@Test
	public void keyboardLinksDatesAndVersion()
	{
		GL2JNIActivity.ShowKeyboard();
		// Masking with SOFT_INPUT_MASK_STATE keeps only the state bits, leaving out the adjust
		// bits that share softInputMode.
		assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE, activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
		GL2JNIActivity.HideKeyboard();
		assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN, activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);

		GL2JNIActivity.LaunchURL("https://example.com/course");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " https://example.com/course", view.getAction() + " " + view.getData());
		GL2JNIActivity.TweetMessage("hole in one & more");
		// Spaces become plus signs and the ampersand becomes %26, so the whole message stays
		// inside the single text parameter.
		assertEquals("https://twitter.com/intent/tweet?text=hole+in+one+%26+more", shadowOf(activity).getNextStartedActivity().getDataString());

		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from zero, so the engine's month is expected to be one higher; for
		// example, March is 2 in Calendar and 3 here.
		assertEquals(now.get(Calendar.MONTH) + 1, GL2JNIActivity.GetCurrentMonth());
		assertEquals(now.get(Calendar.DAY_OF_MONTH), GL2JNIActivity.GetCurrentDay());
		assertEquals(now.get(Calendar.YEAR), GL2JNIActivity.GetCurrentYear());
		assertEquals(15.0f, GL2JNIActivity.GetSystemVersion(), 0);
	}

	// The device's media store: each picked image's file path
	static String picked;

	@Test
	public void pickedImagesReachTheEngineAsPngOrJpeg() throws Exception
	{
		// The fake media store answers every query with one row holding the current picked path,
		// whatever column is asked for, so each result below resolves to that path.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order)
			{
				MatrixCursor cursor = new MatrixCursor(columns);
				cursor.addRow(new Object[] {picked});
				return cursor;
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		GL2JNIActivity.PickImageFromLibrary();
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		// The pick is started for a result with request code 1, and the receiveResult calls below
		// answer that same intent.
		assertEquals(Intent.ACTION_PICK + " 1", pick.intent.getAction() + " " + pick.requestCode);

		Intent result = new Intent().setData(Uri.parse("content://media/external/images/media/1"));
		// A picture with no local file
		picked = null;
		// A null path leads to no PickedImage call, which is why only two images are counted from
		// three results.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, result);

		// The upper-case extension still counts as PNG: these four bytes are not a real image, yet
		// they must reach the engine unchanged.
		File png = new File(activity.getCacheDir(), "ball.PNG");
		byte[] bytes = {1, 2, 3, 4};
		Files.write(png.toPath(), bytes);
		picked = png.getPath();
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, result);

		File webp = new File(activity.getCacheDir(), "ball.webp");
		try (FileOutputStream out = new FileOutputStream(webp)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.WEBP, 100, out);
		}
		picked = webp.getPath();
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, result);

		byte[][] images = ShadowGL2JNILib.record.stream().filter(call -> call[0].equals("PickedImage")).map(call -> (byte[]) call[1]).toArray(byte[][]::new);
		assertEquals(2, images.length);
		assertArrayEquals(bytes, images[0]);
		// The WebP picture is re-encoded rather than passed through, so its bytes begin with the
		// PNG signature.
		assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(images[1], 4));
	}
}
