/*
 * HttpEntity wrapper whose content stream is transparently gunzipped when the body starts with the
 * gzip magic bytes, and passed through unchanged otherwise. getContent peeks two bytes through a
 * PushbackInputStream and pushes them back, so either reader sees the whole body. consumeContent
 * closes every stream it opened before the wrapped entity is consumed.
 */
package com.midenor.fc.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

final class GzipDecompressingEntity extends HttpEntityWrapper {
    InputStream rawStream;
    PushbackInputStream pushbackStream;
    GZIPInputStream gzipStream;

    public GzipDecompressingEntity(HttpEntity entity) {
        super(entity);
    }

    @Override
    public final InputStream getContent() throws IOException {
        this.rawStream = this.wrappedEntity.getContent();
        this.pushbackStream = new PushbackInputStream(this.rawStream, 2);
        boolean gzipped;
        PushbackInputStream stream = this.pushbackStream;
        if(this.pushbackStream != null) {
            byte[] header = new byte[2];
            int read = stream.read(header);
            if(read > 0) {
                stream.unread(header, 0, read);
            }
            // gzip magic number 0x1f 0x8b
            if(read == 2 && GZIPInputStream.GZIP_MAGIC == (65280 & header[1] << 8 | 255 & header[0])) {
                gzipped = true;
            } else {
                gzipped = false;
            }
        } else {
            gzipped = false;
        }

        if(gzipped) {
            this.gzipStream = new GZIPInputStream(this.pushbackStream);
            return this.gzipStream;
        }
        return this.pushbackStream;
    }

    @Override
    public final void consumeContent() throws IOException {
        HttpSender.closeQuietly(this.rawStream);
        HttpSender.closeQuietly(this.pushbackStream);
        HttpSender.closeQuietly(this.gzipStream);
        super.consumeContent();
    }

    /**
     * This is the raw, possibly compressed length, not the decompressed size.
     */
    @Override
    public final long getContentLength() {
        return this.wrappedEntity == null?0L:this.wrappedEntity.getContentLength();
    }
}
