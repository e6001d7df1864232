package com.daltaro.net;

import com.android.volley.Request;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * POST request sent as multipart/form-data. Its fields and files come from the
 * MultipartSerializer that the subclass sets.
 */
public abstract class MultipartPost<T> extends ApiRequest<T> {

    private MultipartSerializer serializer;

    protected MultipartPost(Class clazz) {
        super(clazz, true, true, Request.Method.POST);
    }

    protected final void setMultipartSerializer(MultipartSerializer serializer) {
        this.serializer = serializer;
    }

    /**
     * The body is written by writeMultipart, so there are no form parameters.
     */
    @Override
    protected Map<String, String> getParams() {
        return null;
    }

    public void writeMultipart(DataOutputStream out) throws IOException {
        if (serializer == null) {
            serializer = new MultipartSerializer();
        }
        serializer.write(out);
    }
}
