// Stand-in for the Scoreloop callback interface: receives an asynchronous answer or an error.
package com.scoreloop.client.android.core.model;

public interface Continuation<T> {
	void withValue(T value, Exception error);
}
