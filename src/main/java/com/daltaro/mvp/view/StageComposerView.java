/*
 * Declares a stage and composer screen: main stage updates from a MainStageAlert, a background,
 * composer setup from a ComposerScreen and NetworkResources, a title, a close button, enable and
 * disable pairs for the composer and the stage, back navigation and coachmarks.
 * NavigationDrawerView extends it.
 */
package com.daltaro.mvp.view;

import com.daltaro.model.Background;
import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.MainStageAlert;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.Coachmark;
import com.daltaro.model.festival.NetworkResources;

import java.util.List;

public interface StageComposerView extends ComponentAwareHandler
{
    void updateMainStage(MainStageAlert mainStageAlert);

    void setBackground(Background background);

    void setupComposer(Screen.ComposerScreen composerScreen, NetworkResources networkResources);

    void setTitle(String title);

    void setCloseButton();

    void disableCloseButton();

    void enableComposer();

    void disableComposer();

    void navigateBack();

    /**
     * Unlike ScreenNavigationView.showCoachmark, it takes no root id.
     */
    void showCoachmark(String coachmarkId, List<Coachmark> coachmarks);

    void disableStage();

    void enableStage();
}
