package com.daltaro.model.festival.screens;

import com.daltaro.model.Entity;

/**
 * The caption bar of the stage; no member of it is read.
 */
public class CaptionBarScreen extends Entity {

    private static final long serialVersionUID = 4343061439954676884L;
}
