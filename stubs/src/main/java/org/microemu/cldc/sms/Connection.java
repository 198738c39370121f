/*
 * Stand-in for SMS billing: the "sms://" connection that MicroEmulator's Connector loads by
 * name. A billing stand-in answers unpaid: send never delivers and throws an IOException.
 * Only test code sets delivers, to stand for a paid message.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
	/** Set by tests alone: messages are then delivered. */
	public static boolean delivers;

	private String address;
	private boolean closed;

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection connection = new Connection();
		connection.address = name;
		return connection;
	}

	public Message newMessage(String type) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException(type);
		}
		Text message = new Text();
		message.setAddress(address);
		return message;
	}

	public void send(Message message) throws IOException {
		if (closed) {
			throw new IOException("connection closed");
		}
		if (message.getAddress() == null || ((TextMessage) message).getPayloadText() == null) {
			throw new IllegalArgumentException("no address or text");
		}
		if (!delivers) {
			throw new IOException("message not delivered");
		}
	}

	public void close() {
		closed = true;
	}

	private static final class Text implements TextMessage {
		private String address;
		private String text;

		public void setAddress(String address) {
			this.address = address;
		}

		public String getAddress() {
			return address;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}

		public String getPayloadText() {
			return text;
		}
	}
}
