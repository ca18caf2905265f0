/*
 * Lets a reader replay bytes it has already read by keeping the first 512 bytes in a buffer;
 * rewind moves the position back within it. Once a read needs the 513th byte, reads go straight to
 * the stream and rewinding is off for good.
 */
package com.ralnonor.util;

import java.io.IOException;
import java.io.InputStream;

public class RewindableInputStream extends IRewindableInputStream {

	private InputStream fStream;
	private static final int AHEAD_MAX = 512;
	private byte[] fAhead = new byte[AHEAD_MAX];
	private int fPos = 0;
	private int fRead = 0;
	private boolean fEof = false;
	private boolean fCanRewind = true;
	
	
	public RewindableInputStream(InputStream stream) {
		fStream = stream;
	}
	
	
	
	@Override
	public int read()
		throws IOException {
		while (fPos >= fRead) {
			if (fEof)
				return -1;
			// Fills the buffer from fPos, which equals fRead here, up to its end.
			if (fRead < AHEAD_MAX) {
				int read = fStream.read(fAhead, fPos, AHEAD_MAX - fPos);
				if (read < 0) {
					fEof = true;
				} else
					fRead += read;
			} else {
				// Look-ahead buffer is full: read straight from the stream, rewinding is no longer possible
				fCanRewind = false;
				int read = fStream.read();
				if (read >= 0)
					return read;
				else
					fEof = true;
			}
		}
		// Masking makes byte 0xFF come back as 255, not -1.
		return fAhead[fPos++] & 0xFF;
	}
	
	
	public boolean canRewind() {
		return fCanRewind;
	}
	
	
	public void rewind(int pos) {
		if (!fCanRewind)
			throw new IllegalStateException("Can't rewind when more than " + AHEAD_MAX + " bytes read");
		// Only positions already read can be returned to.
		if (pos > fPos)
			throw new IllegalArgumentException("Can't rewind forward");
		fPos = pos;
	}
	
}
