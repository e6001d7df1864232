package com.daltaro.net;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * The envelope of every API response:
 * <code>{"error": 0, "message": "...", "stream_id": null, "data": ..., "main_stage": {...},
 * "alerts": [...]}</code>. Error 0 is success; AutoParser fills it.
 *
 * @param <T> the type of the data
 */
public class ApiResponse<T> {

    private int error;

    private String message;

    private String streamId;

    private T data;

    private JsonNode mainStageNode;

    private JsonNode alertNode;

    public ApiResponse(int error, String message, String streamId, T data, JsonNode mainStageNode,
                       JsonNode alertNode) {
        this.error = error;
        this.message = message;
        this.streamId = streamId;
        this.data = data;
        this.mainStageNode = mainStageNode;
        this.alertNode = alertNode;
    }

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public String getStreamId() {
        return streamId;
    }

    public T getData() {
        return data;
    }

    public JsonNode getMainStageNode() {
        return mainStageNode;
    }

    public JsonNode getAlertNode() {
        return alertNode;
    }
}
