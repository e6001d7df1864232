/*
 * Holds two string settings, capture and remix, as plain fields with getters and setters; toString
 * wraps each in single quotes, so an unset value prints as 'null'.
 */
package com.daltaro.model;

/**
 * Model class for Video Quality settings
 */
public class VideoQuality extends Entity
{
    private static final long serialVersionUID = -8715317033980240718L;

    private String capture;
    private String remix;

    public VideoQuality()
    {
    }

    public String getCapture()
    {
        return capture;
    }

    public void setCapture(String capture)
    {
        this.capture = capture;
    }

    public String getRemix()
    {
        return remix;
    }

    public void setRemix(String remix)
    {
        this.remix = remix;
    }

    @Override
    public String toString()
    {
        return "VideoQuality{" +
                "capture='" + capture + '\'' +
                ", remix='" + remix + '\'' +
                '}';
    }
}
