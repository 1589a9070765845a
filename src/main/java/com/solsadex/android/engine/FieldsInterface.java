package com.solsadex.android.engine;

import java.lang.reflect.Field;

/**
 * Gives the fields of the app's R.string class, so the engine can find strings by name.
 */
public interface FieldsInterface {

	public Field[] getFields();
}
