package com.telteto.android.database;

/**
 * Receives the unread push count whenever the push box decides it has changed.
 */
public interface DataContext {
	public abstract int getPushCount();

	public abstract void setPushCount(int count);
}
