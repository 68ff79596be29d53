/*
 * Wraps the output stream of a multipart upload so that every write also reports the running byte
 * total to a ProgressListener, on the thread doing the write. With no listener the entity writes
 * exactly as its parent does.
 */
package com.symeto.lib.network;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Multipart entity that tells its listener, when one is given, how many bytes have been sent so
 * far.
 */
public class CustomMultiPartEntity extends MultipartEntity {
	public interface ProgressListener {
		void transferred(long num);
	}

	private final ProgressListener mListener;

	public CustomMultiPartEntity(ProgressListener listener) {
		mListener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		if (mListener == null) {
			super.writeTo(outstream);
			return;
		}
		// A new wrapper is made for each writeTo call, so the count starts at zero every time the
		// entity is written.
		super.writeTo(new FilterOutputStream(outstream) {
			private long mTransferred = 0;

			// Forwards the whole block in one write. FilterOutputStream's own version would split
			// it into single-byte writes and call the listener once per byte; its write(byte[])
			// also lands here.
			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				mTransferred += len;
				mListener.transferred(mTransferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				mTransferred++;
				mListener.transferred(mTransferred);
			}
		});
	}
}
