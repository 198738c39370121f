/*
 * Stand-in for the handset's SMS API (WMA, javax.wireless.messaging): a text message.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
	void setPayloadText(String text);

	String getPayloadText();
}
