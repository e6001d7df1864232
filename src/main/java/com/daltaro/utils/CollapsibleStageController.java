package com.daltaro.utils;

import com.daltaro.activities.CollapsibleStageHost;
import com.daltaro.activities.StageCollapseController;

/**
 * Passes the collapse progress of the stage to the screen that hosts it: the stage shrinks as the
 * chat below it is dragged up and gains its shadow once it starts to float over the chat.
 */
public class CollapsibleStageController implements com.daltaro.activities.CollapsibleStageController
{
    private final CollapsibleStageHost host;
    private StageCollapseController stageCollapseController;
    private boolean stageEnabled;
    private boolean collapsed;

    public CollapsibleStageController(CollapsibleStageHost host)
    {
        this.host = host;
    }

    @Override
    public void setStageController(StageCollapseController controller)
    {
        stageCollapseController = controller;
    }

    public void setScrollCallback(StageCollapseController controller)
    {
        setStageController(controller);
    }

    public void setCallback(StageCollapseController controller)
    {
        setStageController(controller);
    }

    /**
     * amount runs from 0 (expanded) to 1 (collapsed); the host scales the stage to 1 - amount.
     */
    @Override
    public void onCollapseProgress(float amount)
    {
        collapsed = amount >= 1f;
        host.adjustStageCollapse(1f - amount);
    }

    @Override
    public void onExpandProgress(float amount)
    {
        host.adjustStageElevation(amount);
    }

    @Override
    public void onStageCollapsed()
    {
        collapsed = true;
        host.setStageToFullyCollapsed();
    }

    @Override
    public void onStageExpanded()
    {
        collapsed = false;
        host.setStageToFullyExpanded();
    }

    /**
     * Only a shown stage that is not collapsed yet can collapse.
     */
    @Override
    public boolean canCollapse()
    {
        return stageEnabled && !collapsed && stageCollapseController != null;
    }

    @Override
    public void setStageEnabled(boolean enabled)
    {
        stageEnabled = enabled;
    }
}
