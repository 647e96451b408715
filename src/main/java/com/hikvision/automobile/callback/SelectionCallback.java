/*
 * Callbacks for a selector loop: a key became connectable or readable, or an error occurred.
 */
package com.hikvision.automobile.callback;

import java.io.IOException;
import java.nio.channels.SelectionKey;

public interface SelectionCallback {
	
	void onConnectable(SelectionKey key) throws IOException;

	void onReadable(SelectionKey key);

	void onError(Exception ex);
}
