/*
 * Supplies FieldsInterface with the reflected public fields of the generated string resource
 * class.
 */
package com.belteza;

import com.fenrivo.omega.R;
import com.solsadex.android.engine.FieldsInterface;

import java.lang.reflect.Field;

public class FieldsImpl implements FieldsInterface {

	@Override
	public Field[] getFields() {
		return R.string.class.getFields();
	}
}
