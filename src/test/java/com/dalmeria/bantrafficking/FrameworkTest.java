package com.dalmeria.bantrafficking;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.dalmeria.studio.DalmeriaActivity;
import com.dalmeria.studio.DevelopmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** The framework's rules that the jobs rest on: record binding, the models and the loaders. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest
{
	private AppHost host;

	@Before
	public void setUp()
	{
		host = new AppHost();
	}

	private DalmeriaActivity activity()
	{
		return (DalmeriaActivity) host.start(DalmeriaActivity.actionIntent(AppHost.app(), DevelopmentActivity.class, "Index")).top();
	}

	@Test
	public void aCheckBoxTakesAFlagInEachFormItIsStoredIn() throws IOException
	{
		DalmeriaActivity activity = activity();
		CheckBox box = new CheckBox(activity);
		activity.setViewItemValue(box, true);
		assertTrue(box.isChecked());
		activity.setViewItemValue(box, 0);
		assertFalse(box.isChecked());
		activity.setViewItemValue(box, null);
		assertFalse(box.isChecked());
	}
}
