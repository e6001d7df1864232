/*
 * Declares a video room: setup with an id, default composer text and an overlay flag; playback by
 * id, type and size or by a RemoteAsset; a VIP overlay and button; toolbar color; a spinner; data
 * updates; and a paygate call.
 */
package com.daltaro.mvp.view;

import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.festival.Button;
import com.daltaro.model.festival.RemoteAsset;
import com.daltaro.model.festival.ViewedContent;

import java.util.List;

public interface VideoRoomView extends ComponentAwareHandler
{
    void setupRoom(String id, String defaultComposerText, boolean canShowOverlay);

    void playVideo(String videoId, String type, int width, int height);

    void playYoutubeVideo(RemoteAsset remoteAsset);

    void setGoVipButton(Button button);

    void styleToolbar(int backgroundColor);

    void enableVipOverlay();

    void disableVipOverlay();

    void addSpinner();

    /**
     * The boolean marks whether the list is forum content, and the same ViewedContent list type
     * serves either case.
     */
    void updateData(List<ViewedContent> videos, boolean isForumContent);

    void showPaygate();
}
