/*
 * Declares a sticker host that exposes an Android Context and receives a sticker list, a user
 * model change notice, and success or failure signals.
 */
package com.daltaro.mvp.view;

import android.content.Context;

import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.festival.Sticker;

import java.util.List;

public interface StickerView extends ComponentAwareHandler
{
    Context getViewContext();

    void setStickers(List<Sticker> viewedStickers);

    void onUserModelChanged();

    void onStickerSuccess();

    void onStickerFailed();
}
