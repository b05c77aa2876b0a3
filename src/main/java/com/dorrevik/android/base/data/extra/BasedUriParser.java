package com.dorrevik.android.base.data.extra;

/** Turns a result read from a local Uri into an object; an app with none returns no list. */
public interface BasedUriParser<T> {
}
