/*
 * Stand-in for the handset's SMS API (WMA, javax.wireless.messaging), which MicroEmulator lacks:
 * the members the game calls.
 */
package javax.wireless.messaging;

public interface Message {
	void setAddress(String address);

	String getAddress();
}
