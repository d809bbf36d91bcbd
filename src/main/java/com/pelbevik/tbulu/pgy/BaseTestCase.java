package com.pelbevik.tbulu.pgy;

import android.test.ActivityInstrumentationTestCase2;

import com.robotium.solo.Solo;

import java.lang.reflect.Field;

public class BaseTestCase<T> extends ActivityInstrumentationTestCase2{

	protected Solo solo;

    private Class<T> mActivityClass;

    public BaseTestCase(Class<T> activityClass)
    {
        super(activityClass);
        mActivityClass = activityClass;
    }

	@Override
	protected void setUp() throws Exception {
		// getActivity() launches the activity under test, so every test begins with it already
		// open.
		solo = new Solo(getInstrumentation(), getActivity());
	}

	@Override
	public void tearDown() throws Exception {
		solo.finishOpenedActivities();
	}

	/**
	 * Reads a declared field of the activity under test by reflection.
	 * 
	 * @return the field value, or null if it cannot be read
	 */
	protected Object getField(String name) {
		Object ret = null;

		try {
			// getDeclaredField only sees fields declared on this exact class, not inherited ones.
			// Any lookup or access failure is printed and gives null.
			Field nameField = mActivityClass.getDeclaredField(name);

			nameField.setAccessible(true);

			ret = nameField.get(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
