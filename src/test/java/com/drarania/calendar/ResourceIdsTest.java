/*
 * Checks by reflection that every int constant in R's nested classes that also names a packaged
 * resource has the same id as the resource table gives for that type and name, and that at least
 * 125 names match.
 */
package com.drarania.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The hand-written R.java and the packaged resource table agree on every shipped name. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void everyShippedResourceHasItsRJavaId() throws Exception {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		int shipped = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				if (field.getType() != int.class) {
					continue;
				}
				// getIdentifier returns 0 for a name the table lacks, so such fields are skipped
				// rather than failed.
				int id = resources.getIdentifier(field.getName(), type.getSimpleName(), "com.drarania.calendar");
				if (id != 0) {
					assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
					shipped++;
				}
			}
		}
		assertTrue(shipped >= 125);
	}
}
