package com.telteto.android.dto;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base for response objects: server result code, message, and when the data was loaded.
 */
public class BaseBean implements Serializable  {

	public static final long serialVersionUID = 7255239071071315121L;
	
	/**
	 * -1 marks a response code that has not been set.
	 */
	public int resCode = -1;

	public String resMsg = null;
	
	public long dataLoadedTime = 0;

	public int getResCode() {
		return resCode;
	}
	
	public String getResMsg() {
		return resMsg;
	}

	/**
	 * Fresh while less than the threshold in ms has passed since the load time; with
	 * dataLoadedTime 0 it is stale for any realistic threshold.
	 */
	public boolean isFresh(final long freashThreshold) {
		final long currentTimeStamp = System.currentTimeMillis();

		if ((currentTimeStamp - dataLoadedTime) < freashThreshold) {
			return true;
		} else {
			return false;
		}
	}
	
	public void setResCode(int resCode) {
		this.resCode = resCode;
	}

	public void setResMsg(String resMsg) {
		this.resMsg = resMsg;
	}
	
	private boolean isStaticField(final Field field) {
		return Modifier.isStatic(field.getModifiers());
	}
	
	public void updateDataLoadedTime() {
		dataLoadedTime = System.currentTimeMillis();
	}

	@Override
	public String toString() {
		final Class<?> clz = getClass();
		final StringBuilder builder = new StringBuilder(clz.getSimpleName() + " [");

		// Lists only fields declared by the runtime class, so inherited fields such as resCode are
		// left out.
		final Field[] fields = clz.getDeclaredFields();
		for (Field field : fields) {
			field.setAccessible(true);
			if (isStaticField(field)) {
				continue;
			}
			try {
				builder.append(field.getName() + "=" + field.get(this) + " \n");
			} catch (IllegalAccessException e) {
				// should not occur
			}
		}

		builder.append(']');

		return builder.toString();
	}
}
