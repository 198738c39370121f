/*
 * Stand-in for the handset's audio: a player that plays nothing but keeps a player's state
 * (realize, prefetch, start, stop, close), its loop count, its listeners and a volume level.
 */
package javax.microedition.media;

import java.util.Vector;

import javax.microedition.media.control.VolumeControl;

final class SilentPlayer implements Player, VolumeControl {
	private final String type;
	private int state = UNREALIZED;
	private int loopCount = 1;
	private int level = 100;
	private boolean muted;
	private final Vector listeners = new Vector();

	SilentPlayer(String type) {
		this.type = type;
	}

	private void check() {
		if (state == CLOSED) {
			throw new IllegalStateException("player is closed");
		}
	}

	private void send(String event, Object data) {
		for (int i = 0; i < listeners.size(); i++) {
			((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
		}
	}

	public void realize() {
		check();
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	public void prefetch() {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	public void start() {
		prefetch();
		if (state == PREFETCHED) {
			// Stays STARTED until stop or close: unlike MMAPI, it never reaches the end of media,
			// so END_OF_MEDIA is never sent and loopCount goes unused.
			state = STARTED;
			send(PlayerListener.STARTED, new Long(0));
		}
	}

	public void stop() {
		check();
		if (state == STARTED) {
			state = PREFETCHED;
			send(PlayerListener.STOPPED, new Long(0));
		}
	}

	public void deallocate() {
		check();
		if (state > REALIZED) {
			state = REALIZED;
		}
	}

	public void close() {
		if (state != CLOSED) {
			state = CLOSED;
			send(PlayerListener.CLOSED, null);
		}
	}

	public long setMediaTime(long now) {
		check();
		// Ignores the requested time and returns 0; MMAPI moves playback there.
		return 0;
	}

	public long getMediaTime() {
		return 0;
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return type;
	}

	public void setLoopCount(int count) {
		check();
		if (count == 0) {
			throw new IllegalArgumentException("loop count 0");
		}
		loopCount = count;
	}

	public void addPlayerListener(PlayerListener listener) {
		check();
		if (listener != null) {
			listeners.addElement(listener);
		}
	}

	public void removePlayerListener(PlayerListener listener) {
		listeners.removeElement(listener);
	}

	public Control[] getControls() {
		return new Control[] { this };
	}

	public Control getControl(String name) {
		return "VolumeControl".equals(name) || "javax.microedition.media.control.VolumeControl".equals(name) ? this : null;
	}

	public void setMute(boolean mute) {
		muted = mute;
	}

	public boolean isMuted() {
		return muted;
	}

	public int setLevel(int value) {
		level = value < 0 ? 0 : value > 100 ? 100 : value;
		send(PlayerListener.VOLUME_CHANGED, this);
		return level;
	}

	public int getLevel() {
		return level;
	}
}
