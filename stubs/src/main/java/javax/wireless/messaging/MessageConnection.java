/*
 * Stand-in for the handset's SMS API (WMA, javax.wireless.messaging): the connection that
 * Connector.open("sms://...") returns.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message message) throws IOException;
}
