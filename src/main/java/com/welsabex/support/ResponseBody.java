/*
 * Abstract HTTP response body whose subclasses supply the media type, the length and a
 * SourceStream; create wraps bytes or a stream in an anonymous subclass. string reads the whole
 * source and always closes it, while byteStream leaves closing to the caller.
 */
package com.welsabex.support;

import java.io.Closeable;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Objects;

import javax.annotation.Nullable;

public abstract class ResponseBody implements Closeable {
	/**
	 * Passes UTF-8 as the default to the media type, and uses UTF-8 directly when no media type is
	 * set.
	 */
	private Charset charset() {
		MediaType contentType = contentType();
		return contentType != null ? contentType.charset(HttpHelper.UTF_8) : HttpHelper.UTF_8;
	}

	public abstract @Nullable
	MediaType contentType();

	public abstract long contentLength();

	public static ResponseBody create(@Nullable MediaType contentType, byte[] content) {
		Buffer source = new Buffer().write(content);
		return create(contentType, content.length, source);
	}

	public static ResponseBody create(final @Nullable MediaType contentType,
			final long contentLength, final SourceStream source) {
		Objects.requireNonNull(source, "source == null");
		return new ResponseBody() {
			@Override
			public @Nullable
			MediaType contentType() {
				return contentType;
			}

			@Override
			public long contentLength() {
				return contentLength;
			}

			@Override
			public SourceStream source() {
				return source;
			}
		};
	}

	public abstract SourceStream source();

	@Override
	public void close() {
		HttpHelper.closeQuietly(source());
	}

	public final String string() {
		SourceStream source = source();
		try {
			Charset charset = HttpHelper.detectCharset(source, charset());
			return source.readString(charset);
		} finally {
			HttpHelper.closeQuietly(source);
		}
	}

	/**
	 * The returned stream is not closed here; call close() when finished with it.
	 */
	public final InputStream byteStream() {
		return source().inputStream();
	}
}
