package com.daltaro.model.festival;

import com.daltaro.model.Entity;

/**
 * The "clear_stage" section of a socket message: it asks to clear the stage and carries no data.
 */
public class ForumClear extends Entity {

    private static final long serialVersionUID = -3735223266263787479L;
}
