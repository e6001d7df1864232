/*
 * Declares the stage screen: factory methods return StageDisplay instances for YouTube, video,
 * GIF, image, text and link media, and generateStageView pairs a StageDisplay with StageMedia.
 * Around these sit captions, questions, a title card, a countdown, animations, elevation, composer
 * buttons, Q&A views for a VipLiveEvent, and loading and visibility toggles.
 */
package com.daltaro.mvp.view;

import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.CallToActionBar;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.InteractionButton;
import com.daltaro.model.festival.StageMedia;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.festival.screens.VipLiveEvent;
import com.daltaro.presenters.StageController;
import com.daltaro.view.CountdownView;
import com.daltaro.view.StageDisplay;

import java.util.List;

public interface InteractionStageView extends ComponentAwareHandler
{
    /**
     * Only the YouTube, video and GIF factories take a StageController.StageVisibilityCallback;
     * the image, text and link factories take no arguments.
     */
    StageDisplay createStageYoutube(StageController.StageVisibilityCallback stageVisibilityCallback);

    StageDisplay createStageVideo(StageController.StageVisibilityCallback stageVisibilityCallback);

    StageDisplay createStageGif(StageController.StageVisibilityCallback stageVisibilityCallback);

    StageDisplay createStageImage();

    StageDisplay createStageText();

    StageDisplay createStageLink();

    /**
     * Takes a CountdownView.CountdownConfig, while removeCountdownTimer takes nothing.
     */
    void showCountdownTimer(CountdownView.CountdownConfig countdownConfig);

    void setStageScreenData(Screen.StageScreen stageScreenData);

    void markUserVip();

    void hideStageCaption();

    void hideStageQuestion();

    void updateStageCaption(ForumChat latestForumChat);

    void updateStageQuestion(User creator, String question);

    void hideInteractionCaptionText();

    void showInteractionCaptionText(String text);

    void openCreatorProfile(User creatorUser);

    void startCloseUpView(ViewedContent viewedContent, String closeUpSubtitle);

    void initTitleCard();

    void updateTitleCard(ViewedContent viewedContent, String eventTitle);

    void setTemplateDataForCaptionStyling(CallToActionBar callToAction);

    void startAnimationLayout(boolean isSlideLeft);

    void startAnimationBackground(boolean startAnimation);

    void setStageClickListener();

    /**
     * Both schedule calls take the ViewedContent they concern.
     */
    void scheduleStartAnimation(ViewedContent viewedContent);

    void scheduleStopAnimation(ViewedContent viewedContent);

    void setMainStageElevationToZero();

    void setMainStageElevationToFifty();

    /**
     * The question and response initializers take the same VipLiveEvent.
     */
    void initializeQuestionView(VipLiveEvent vipLiveEvent);

    void initializeResponseView(VipLiveEvent vipLiveEvent);

    void removeCountdownTimer();

    /**
     * Takes the InteractionButton list to offer, while disableInteractionComposer takes nothing.
     */
    void enableInteractionComposer(List<InteractionButton> interactionButtons);

    void disableInteractionComposer();

    /**
     * Takes a StageDisplay, such as one returned by the factory methods above, together with the
     * StageMedia to show in it.
     */
    void generateStageView(StageDisplay stageDisplay, StageMedia stageMedia);

    void setStageVisible(boolean isStageVisible);

    void toggleLoadingViewVisibility(boolean visible);

    void setStageDisplayEnabled(boolean enableScreen);

    void launchVipPayGate();
}
