package com.daltaro.net;

import com.daltaro.model.festival.Stickers;

/**
 * The stickers of the composer's sticker tray, from the tray's content URL.
 */
class StickerTrayRequest extends TemplateUrlGetRequest<Stickers> {

    public StickerTrayRequest(String url) {
        super(Stickers.class, true, new UriParser(url).parse());
    }
}
