// Stand-in for the Java face of the native image codec, which is not here: frames are kept in memory and nothing is encoded.
package com.fenreria.sdk;

import android.graphics.Bitmap;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

class NativeImageCodec {
	private final List<Bitmap> frames = new ArrayList<>();
	/**
	 * Entry i is when frame i was committed, counted from the open.
	 */
	private final List<Long> timestamps = new ArrayList<>();
	private long openedAt;
	private int selected = -1;
	private boolean finished;

	/**
	 * Returns 0, or 2 when the stream cannot be read to the given length.
	 */
	int open(InputStream in, int length) {
		try {
			byte[] data = new byte[length];
			int read = 0;
			while (read < length) {
				int n = in.read(data, read, length - read);
				if (n < 0) {
					return 2;
				}
				read += n;
			}
		} catch (IOException e) {
			return 2;
		}
		openedAt = SystemClock.uptimeMillis();
		return 0;
	}

	void selectFrame(int index) {
		selected = index;
	}

	void addFrame(Bitmap bitmap) {
		if (selected >= 0 && selected < frames.size()) {
			frames.set(selected, bitmap);
		} else {
			frames.add(bitmap);
		}
		selected = -1;
	}

	void commit() {
		while (timestamps.size() < frames.size()) {
			timestamps.add(SystemClock.uptimeMillis() - openedAt);
		}
	}

	long getFrameTimestamp(int index) {
		return index < timestamps.size() ? timestamps.get(index) : -1;
	}

	int getFrameCount() {
		return frames.size();
	}

	void flush() {
		finished = true;
	}

	boolean isFinished() {
		return finished;
	}

	int getWidth() {
		return frames.isEmpty() ? 0 : frames.get(0).getWidth();
	}

	int getHeight() {
		return frames.isEmpty() ? 0 : frames.get(0).getHeight();
	}

	int getRowBytes() {
		return frames.isEmpty() ? 0 : frames.get(0).getRowBytes();
	}

	int getQuality() {
		return 100;
	}

	int getBitDepth() {
		return 8;
	}

	int getLayers() {
		return 1;
	}

	void release() {
		frames.clear();
		timestamps.clear();
	}
}
