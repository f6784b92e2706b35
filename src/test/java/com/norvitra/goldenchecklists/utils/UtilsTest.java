package com.norvitra.goldenchecklists.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest
{
	@Test
	public void mapScaleShrinksLargeMapsAndNeverEnlarges()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// The screen is 320 x 470: its longer side is compared with a quarter of the map's shorter side.
		assertEquals(470 / 512.0, Utils.getMapScale(activity, 2048, 4096), 1e-9);
		assertEquals(1.0, Utils.getMapScale(activity, 400, 400), 0);
		assertEquals(1.0, Utils.getMapScale(activity, 3, 4096), 0);
	}
}
