/*
 * Wraps the stickers array of the tray response; the list is null if the key is absent.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;

import java.util.List;

/**
 * The stickers of the sticker tray.
 */
public class Stickers extends Entity {

    private static final long serialVersionUID = -5356315695623845300L;

    private List<Sticker> stickers;

    public List<Sticker> getStickers() {
        return stickers;
    }
}
