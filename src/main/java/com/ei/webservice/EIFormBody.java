package com.ei.webservice;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A form body sent with a chosen media type (FormBody's own type has no charset).
 */
public class EIFormBody extends RequestBody {

    private final FormBody body;
    private final MediaType type;

    public EIFormBody(FormBody body, MediaType type) {
        this.body = body;
        this.type = type;
    }

    @Override
    public MediaType contentType() {
        // Replaces FormBody's type, e.g. to add a charset. The encoded bytes stay the same.
        return type;
    }

    @Override
    public long contentLength() throws IOException {
        // Length and bytes come from the wrapped body, so only the Content-Type changes.
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        body.writeTo(sink);
    }
}
