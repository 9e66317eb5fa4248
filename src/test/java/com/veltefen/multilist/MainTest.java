package com.veltefen.multilist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void startShowsTutorialOnFirstLaunchOnly() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Tutorial.class.getName(), next.getComponent().getClassName());
		assertEquals("Lists", main.getSupportActionBar().getTitle());
		Main again = Robolectric.buildActivity(Main.class).setup().get();
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
