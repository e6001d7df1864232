/*
 * Fetches the app template from a fixed path, parses it into InitData and keeps a copy of the raw
 * response through FileCacheWriter.
 */
package com.daltaro.net;

import com.android.volley.ParseError;
import com.daltaro.VictoriousApp;
import com.daltaro.StringUtils;
import com.daltaro.model.InitData;
import com.daltaro.utils.FileCacheWriter;

import java.io.IOException;

class TemplateRequest extends GetRequest<InitData> {
    private static final String URI = "/api/template";
    
    public TemplateRequest() {
        super(InitData.class, true);
        setRequestUri(URI);
    }
     
    @Override
    protected InitData processData(String rawData) throws ParseError {
        // Parsing runs first, so a ParseError leaves this method before anything is written to the
        // cache.
        InitData initData = super.processData(rawData);

        // Keep a local copy of the raw template response
        try {
            FileCacheWriter fileCacheWriter = new FileCacheWriter(VictoriousApp.getAppContext());
            // The inner finally closes the writer even when write throws. Any IOException from
            // creating, writing or closing it goes to StringUtils.handleException, and the parsed
            // InitData is still returned.
            try {
                FileCacheWriter.write(rawData, fileCacheWriter);
            } finally {
                fileCacheWriter.close();
            }
        } catch(IOException e) {
            StringUtils.handleException(e);
        }

        return initData;
    }
}
