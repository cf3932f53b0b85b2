/*
 * Wraps a NativeImageCodec opened on a file and forwards frame and property calls to it. The
 * constructor opens a FileInputStream on the path and passes it, with the file length, to the
 * codec's open, turning failures into CodecException. Every later method is synchronized on the
 * instance, so calls from several threads reach the codec one at a time. release drops the codec
 * reference, which isReleased then reports.
 */
package com.fenreria.sdk;

import android.graphics.Bitmap;

import androidx.annotation.IntRange;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

final class AnimatedImageEncoder {
	/**
	 * Assigned in the constructor and set to null by release; isReleased treats null as released.
	 */
	private NativeImageCodec encoder;

	AnimatedImageEncoder(String filePath) throws CodecException {
		encoder = new NativeImageCodec();

		File file = new File(filePath);

		try {
			// The stream stays open for the codec, unless the open fails.
			FileInputStream fileInputStream = new FileInputStream(file);

			// Only an open result of 2 counts as failure; any other value is accepted and the
			// codec keeps the stream.
			if (encoder.open(fileInputStream, (int) file.length()) == 2) {
				try {
					fileInputStream.close();
				} catch (IOException ignored) {
				}
				throw new CodecException(2, "open error");
			}

		} catch (FileNotFoundException e) {
			// A file that cannot be opened maps to error code 1, with the stream's message as the
			// detail.
			throw new CodecException(1, e.getMessage());
		}
	}

	/**
	 * The frame is added and committed before its timestamp is read; frame count minus one is the
	 * newest frame, e.g. a count of 3 reads index 2.
	 */
	synchronized long encodeFrame(Bitmap bitmap) {
		encoder.addFrame(bitmap);
		encoder.commit();
		// Returns the timestamp of the frame just added, taken after the commit.
		return encoder.getFrameTimestamp(encoder.getFrameCount() - 1);
	}

	synchronized void release() {
		encoder.release();
		encoder = null;
	}


	/**
	 * Selects the slot at index and then adds the bitmap there; unlike encodeFrame, no commit
	 * follows.
	 */
	synchronized void setFrame(@IntRange(from = 0, to = Integer.MAX_VALUE) int index, Bitmap bitmap) {
		encoder.selectFrame(index);
		encoder.addFrame(bitmap);
	}

	synchronized long getDuration() {
		return 0L;
	}

	synchronized boolean flush() {
		encoder.flush();
		return true;
	}

	synchronized void prepare() {
	}

	synchronized int getWidth() {
		return encoder.getWidth();
	}

	synchronized int getHeight() {
		return encoder.getHeight();
	}

	/**
	 * Releases the codec when the object is collected; super.finalize sits in finally so it runs
	 * even if release throws.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			release();
		} finally {
			super.finalize();
		}
	}

	synchronized int getFrameCount() {
		return encoder.getFrameCount();
	}

	/**
	 * Reports the same codec frame count as getFrameCount.
	 */
	synchronized int getEncodedFrames() {
		return encoder.getFrameCount();
	}

	synchronized int getQuality() {
		return encoder.getQuality();
	}

	synchronized boolean isReleased() {
		return encoder == null;
	}

	synchronized int getBitDepth() {
		return encoder.getBitDepth();
	}

	synchronized int getRowBytes() {
		return encoder.getRowBytes();
	}

	synchronized int getLayers() {
		return encoder.getLayers();
	}

	synchronized boolean isFinished() {
		return encoder.isFinished();
	}
}
