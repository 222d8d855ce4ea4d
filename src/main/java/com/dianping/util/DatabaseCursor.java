/*
 * Adapts an Android Cursor to the DataCursor interface. Each move, count and close call goes
 * straight to the wrapped cursor. getData turns the current row into an element through the
 * subclass's readRow.
 */
package com.dianping.util;

import android.database.Cursor;

public abstract class DatabaseCursor<E> implements DataCursor<E> {

	private final Cursor cursor;
		
	public DatabaseCursor(Cursor cursor) {
		this.cursor = cursor;
	}
	
	/**
	 * Receives the wrapped cursor at its current position and builds one element from that row.
	 */
	protected abstract E readRow(Cursor cursor);
	
	@Override
	public void close() {
		cursor.close();
	}

	@Override
	public int getCount() {
		return cursor.getCount();
	}

	@Override
	public E getData() {
		return readRow(cursor);
	}

	@Override
	public int getPosition() {
		return cursor.getPosition();
	}

	@Override
	public boolean move(int target) {
		// Moves to an absolute position, while moveRelative moves by an offset from the current
		// row.
		return cursor.moveToPosition(target);
	}

	@Override
	public boolean moveRelative(int step) {
		return cursor.move(step);
	}

	@Override
	public boolean moveToFirst() {
		return cursor.moveToFirst();
	}

	@Override
	public boolean moveToLast() {
		return cursor.moveToLast();
	}

	@Override
	public boolean moveToNext() {
		return cursor.moveToNext();
	}

	@Override
	public boolean moveToPrevious() {
		return cursor.moveToPrevious();
	}
}
