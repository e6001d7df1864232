/*
 * Declares what a screen hosting a collapsible stage offers: registering its
 * CollapsibleStageController, setting elevation, a collapse amount or either end state, a poll
 * background, an error listener and a touch delegator view, and reporting the collapsed height and
 * stage content controller.
 */
package com.daltaro.activities;

import android.view.View;

import com.daltaro.fragments.StageFragment;
import com.daltaro.model.Background;
import com.daltaro.utils.ForumCallbacks;

public interface CollapsibleStageHost
{
    void setCollapsibleStageController(CollapsibleStageController controller);

    void adjustStageElevation(float amount);

    void setPollBackground(Background background);

    void adjustStageCollapse(float amount);

    void setStageToFullyCollapsed();

    void setStageToFullyExpanded();

    void setControllerEventsListener(ForumCallbacks.ForumErrorListener listener);

    int getCollapsedStageHeight();

    StageFragment.StageContentController getStageContentController();

    void setTouchDelegatorView(View view);
}
