package com.hikvision.automobile.callback;

import java.io.IOException;
import java.nio.channels.SelectionKey;

public interface SelectionCallback {
	
	/**
	 * May throw IOException, which the caller is expected to route to onError.
	 */
	void onRead(SelectionKey key) throws IOException;

	void onWrite(SelectionKey key);

	void onError(Exception ex);
}
