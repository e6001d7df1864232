package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A class representing an AB Test Experiment.
 */
public class Experiment extends Entity {

    /**
     * Keep this value unchanged so that already serialized instances still deserialize.
     */
    static final long serialVersionUID = 2146203131517735443L;

    /**
     * The JSON uses snake_case keys, and these annotations map them onto the camelCase fields.
     */
    @JsonProperty ("bucket_type")
    private String bucketType;
    private String id;
    @JsonProperty ("layer_id")
    private int layerId;
    @JsonProperty ("layer_name")
    private String layerName;
    private String name;
    /**
     * An int, so when the JSON omits num_buckets the value stays 0.
     */
    @JsonProperty ("num_buckets")
    private int numBuckets;

    /**
     * Returns the experiment id.
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the experiment name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the experiment bucket type.
     */
    public String getBucketType() {
        return bucketType;
    }

    /**
     * Returns the number of buckets in the experiment.
     */
    public int getNumBuckets() {
        return numBuckets;
    }

    /**
     * Returns the id of the layer associated with the experiment.
     */
    public int getLayerId() {
        return layerId;
    }

    /**
     * Returns the layer name.
     */
    public String getLayerName() {
        return layerName;
    }

    /**
     * Lists every field for logging. Add any new field here too.
     */
    @Override
    public String toString() {
        return "Experiment{"
                + "id='" + id + '\''
                + ", name='" + name + '\''
                + ", bucketType='" + bucketType + '\''
                + ", numBuckets=" + numBuckets
                + ", layerId=" + layerId
                + ", layerName='" + layerName + '\''
                + '}';
    }
}
