/*
 * Tests the map installer activity under Robolectric: each case starts it through Launcher.start
 * with a main-app version code (or none) and an optional data URI, then checks what it wrote,
 * broadcast, started or closed. Install cases point it at a map.txt inside a temporary folder and
 * read the result through records, which checks the file's layout and decodes each image. In these
 * cases version 49 leads to the market store page, 50 to a PATCHER broadcast, and no registered
 * main app to a download dialog.
 */
package com.norvitra.goldenchecklists.maps.the_witcher_3_wild_hunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitra.goldenchecklists.utils.Utils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class InstallerTest
{
	/**
	 * Expected data of the started store activity when a market handler resolves; WEB_STORE is
	 * expected only when nothing handles it.
	 */
	private static final String MARKET = "market://details?id=com.norvitra.goldenchecklists";
	private static final String WEB_STORE = "http://play.google.com/store/apps/details?id=com.norvitra.goldenchecklists";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Records the activities started and broadcasts sent during a test, which the assertions read
	 * back.
	 */
	private final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());

	/**
	 * The parent folder's name decides the case: "Maps" is accepted by the installer, "Other" is
	 * not. The file starts empty, so a length of 0 proves nothing was written.
	 */
	private File mapFile(String parent) throws Exception
	{
		File file = new File(folder.newFolder(parent), "map.txt");
		file.createNewFile();
		return file;
	}

	/** Checks the file's form and returns each record's path with its decoded image. */
	private static Map<String, Bitmap> records(File file) throws Exception
	{
		// The layout is a title line, then three lines per record: "@path", a Base64 JPEG and
		// "--end--". For example, 2 regions with 6 images each give 12 records, so 37 lines, and
		// 37 % 3 is 1. The LinkedHashMap keeps file order, so callers can compare the order as
		// well.
		List<String> lines = Files.readAllLines(file.toPath());
		assertEquals("The Witcher 3: Wild Hunt", lines.get(0));
		assertEquals(1, lines.size() % 3);
		Map<String, Bitmap> records = new LinkedHashMap<>();
		for (int i = 1; i < lines.size(); i += 3)
		{
			assertTrue(lines.get(i).startsWith("@"));
			assertEquals("--end--", lines.get(i + 2));
			byte[] jpeg = Base64.decode(lines.get(i + 1), Base64.DEFAULT);
			Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
			// The record's path line is the failure message, naming which image failed to decode.
			assertNotNull(lines.get(i), image);
			// substring(1) strips the leading "@".
			records.put(lines.get(i).substring(1), image);
		}
		return records;
	}

	private String nextStartedData()
	{
		// Each call consumes the next queued started activity, so two calls read two different
		// starts.
		return application.getNextStartedActivity().getData().toString();
	}

	@Test
	public void installWritesARecordForEveryImageOfEachRegion() throws Exception
	{
		File file = mapFile("Maps");
		// Version 49 still installs, and afterwards the market page is opened.
		Installer installer = Launcher.start(49, Uri.fromFile(file).toString());

		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, installer.getRequestedOrientation());
		// The counter counts regions, here out of 2; \d allows one digit only.
		assertTrue(((TextView) installer.findViewById(R.id.message)).getText().toString()
				.matches("Installing the maps\\.\\.\\. \\(\\d/2\\)"));
		// Expected order per region: overview, the single 125 tile, then the four 250 tiles in
		// row-column order.
		List<String> expected = new ArrayList<>();
		for (String region : new String[] {"north", "south"})
		{
			expected.add("tiles/" + region + "/overview.jpg");
			expected.add("tiles/" + region + "/125/0-0.jpeg");
			for (String tile : new String[] {"0-0", "0-1", "1-0", "1-1"})
				expected.add("tiles/" + region + "/250/" + tile + ".jpeg");
		}
		Map<String, Bitmap> records = records(file);
		assertEquals(expected, new ArrayList<>(records.keySet()));

		// The images are scaled for the screen and the regions' metadata.txt, 2048 x 2048, the
		// overview for four times that.
		double tileScale = Utils.getMapScale(installer, 2048, 2048);
		double overviewScale = Utils.getMapScale(installer, 8192, 8192);
		// Guards that the screen is small enough for scaling to be tested at all.
		assertTrue(tileScale < 1);
		for (Map.Entry<String, Bitmap> record : records.entrySet())
		{
			int[] original = Utils.getBitmapDimensions(installer, record.getKey());
			double scale = record.getKey().endsWith("overview.jpg") ? overviewScale : tileScale;
			// The cast truncates, e.g. a width of 1001 at scale 0.5 must give 500.
			assertEquals(record.getKey(), (int) (original[0] * scale), record.getValue().getWidth());
			assertEquals(record.getKey(), (int) (original[1] * scale), record.getValue().getHeight());
		}
	}

	/** Reads its assets from a single-region map, whose files sit directly under tiles/. */
	public static class SingleRegionInstaller extends Installer
	{
		/**
		 * Built once on first use, then returned on every later call.
		 */
		private AssetManager assets;

		@Override
		public AssetManager getAssets()
		{
			if (assets == null)
			{
				assets = new AssetManager();
				assets.addAssetPath("target/single-region.ap_");
			}
			return assets;
		}
	}

	@Test
	public void singleRegionMapTakesTheLowestLevelFolderAsALevel() throws Exception
	{
		File file = mapFile("Maps");
		Installer installer = Launcher.start(SingleRegionInstaller.class, 49, Uri.fromFile(file).toString());

		// With one region the message carries no counter.
		assertEquals("Installing the maps...", ((TextView) installer.findViewById(R.id.message)).getText().toString());
		List<String> expected = new ArrayList<>(List.of("tiles/overview.jpg", "tiles/125/0-0.jpeg"));
		for (String tile : new String[] {"0-0", "0-1", "1-0", "1-1"})
			expected.add("tiles/250/" + tile + ".jpeg");
		assertEquals(expected, new ArrayList<>(records(file).keySet()));
		assertEquals(MARKET, nextStartedData());
	}

	@Test
	public void handOverBroadcastsToAnUpdatedMainAppAndClosesAfterSixSeconds() throws Exception
	{
		// With version 50 and no URI, only the hand-over broadcast happens and no activity is
		// started.
		Installer installer = Launcher.start(50, null);

		assertEquals(1, application.getBroadcastIntents().size());
		assertEquals("com.norvitra.goldenchecklists.PATCHER", application.getBroadcastIntents().get(0).getAction());
		assertNull(application.getNextStartedActivity());
		// 5900 ms then 100 more brackets the six-second close: still open just before it,
		// finishing at it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900));
		assertFalse(installer.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(installer.isFinishing());
	}

	@Test
	public void missingMainAppShowsTheDialogWhoseDownloadOpensTheStorePage() throws Exception
	{
		// A null version code registers no main app package, which brings up the dialog.
		Installer installer = Launcher.start(null, null);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(installer.getString(R.string.dialog_title), shadowOf(dialog).getTitle());
		assertNotNull(((ImageView) dialog.findViewById(R.id.dialog_image)).getDrawable());
		assertEquals("Download", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main-looper work posted by the click, so the store start and the finish can be
		// seen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MARKET, nextStartedData());
		assertTrue(installer.isFinishing());
	}

	@Test
	public void leavingTheDialogClosesTheInstaller() throws Exception
	{
		Installer installer = Launcher.start(null, null);

		// Cancelling stands for the user leaving the dialog; no store page may follow.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(installer.isFinishing());
		assertNull(application.getNextStartedActivity());
	}

	@Test
	public void uriWithoutMapsClosesAndWritesNothing() throws Exception
	{
		// Even with version 50, a file outside a "Maps" folder causes neither a write nor a
		// broadcast.
		File file = mapFile("Other");
		Installer installer = Launcher.start(50, Uri.fromFile(file).toString());

		assertTrue(installer.isFinishing());
		assertEquals(0, file.length());
		assertTrue(application.getBroadcastIntents().isEmpty());
	}

	@Test
	public void uriThatCannotBeOpenedCloses() throws Exception
	{
		// The folder is never created, so the URI cannot be opened.
		File missing = new File(folder.getRoot(), "absent/Maps/map.txt");
		Installer installer = Launcher.start(50, Uri.fromFile(missing).toString());

		assertTrue(installer.isFinishing());
		assertTrue(application.getBroadcastIntents().isEmpty());
	}

	@Test
	public void olderMainAppGetsTheMarketStorePage() throws Exception
	{
		// Without a URI nothing is installed, and the installer stays open after starting the
		// store page.
		Installer installer = Launcher.start(49, null);

		assertEquals(MARKET, nextStartedData());
		assertTrue(application.getBroadcastIntents().isEmpty());
		assertFalse(installer.isFinishing());
	}

	@Test
	public void storePageFallsBackToTheWebAddressWhenNothingHandlesMarket() throws Exception
	{
		// With activity checking on, starting an intent that no activity resolves fails, so only
		// the registered web address can be started.
		application.checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_STORE)), browser);

		Launcher.start(49, null);

		assertEquals(WEB_STORE, nextStartedData());
	}
}
