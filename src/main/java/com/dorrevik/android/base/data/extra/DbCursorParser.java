package com.dorrevik.android.base.data.extra;

/** Turns a database cursor into an object; an app with none returns no list. */
public interface DbCursorParser<T> {
}
