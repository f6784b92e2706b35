package com.norvitra.goldenchecklists.maps.the_witcher_3_wild_hunt;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/**
 * The start, not a test: Robolectric stands in for Android as the host that starts the Installer.
 * It registers the main app with the version code given (none when none is given), starts the
 * Installer with the data URI given, runs its background install and its posted close, and prints
 * what came of it. Surefire's plain test run leaves it out; run it with
 * {@code mvn -q test -Dtest=Launcher [-DversionCode=N] [-Duri=file:///.../Maps/...]}.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
	static final String MAIN_APP = "com.norvitra.goldenchecklists";

	/** Does the host's part: registers the main app, starts the Installer and runs its install. */
	static Installer start(Integer versionCode, String uri) throws InterruptedException
	{
		return start(Installer.class, versionCode, uri);
	}

	static Installer start(Class<? extends Installer> installerClass, Integer versionCode, String uri) throws InterruptedException
	{
		Application application = RuntimeEnvironment.getApplication();
		if (versionCode != null)
		{
			PackageInfo mainApp = new PackageInfo();
			mainApp.packageName = MAIN_APP;
			mainApp.versionCode = versionCode;
			shadowOf(application.getPackageManager()).installPackage(mainApp);
		}
		Intent intent = new Intent(application, Installer.class);
		if (uri != null)
			intent.setData(Uri.parse(uri));
		Installer installer = Robolectric.buildActivity(installerClass, intent).setup().get();

		// The install runs on AsyncTask's pool and posts to the main looper until it is done.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		do
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		while (pool.getCompletedTaskCount() < pool.getTaskCount());
		shadowOf(Looper.getMainLooper()).idle();
		return installer;
	}

	@Test
	public void launch() throws Exception
	{
		String versionCode = System.getProperty("versionCode");
		Installer installer = start(versionCode == null ? null : Integer.valueOf(versionCode), System.getProperty("uri"));

		TextView message = installer.findViewById(R.id.message);
		if (message.getVisibility() == View.VISIBLE)
			System.out.println("message: " + message.getText());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null)
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));

		ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
		for (Intent broadcast : application.getBroadcastIntents())
			System.out.println("broadcast: " + broadcast.getAction());
		for (Intent started; (started = application.getNextStartedActivity()) != null; )
			System.out.println("started: " + started.getAction() + " " + started.getData());
		System.out.println("finished: " + installer.isFinishing());
	}
}
