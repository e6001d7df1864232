/*
 * Tracks a vertical stage offset from 0, fully expanded, to MAX_OFFSET, fully collapsed, and
 * reports it to a CollapsibleStageController as a fraction. Drags arrive through dragBy, which
 * moves the offset directly, and snapToNearestStop then settles a resting offset at one end;
 * collapseStage and expandStage ask for an end explicitly. Every animated move goes through
 * animateTo, whose ValueAnimator frames are handled by CollapseAnimationListener. That listener
 * writes the shared offset and the isAtTop and isFullyCollapsed flags, and clears isAnimating once
 * the target is reached. The controller is held weakly, so callbacks and new animations are
 * skipped once it is gone.
 */
package com.daltaro.activities;

import android.animation.ValueAnimator;

import com.daltaro.UIFactory;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

  /**
   * Animates the stage view between its expanded and fully collapsed offsets.
   */

public class StageCollapseController
{
    /**
     * Read once when the class loads; every fraction sent to the controller is the offset divided
     * by this value.
     */
    private static final int MAX_OFFSET = UIFactory.stageCollapseOffset;
    /**
     * Integer division rounds down: if MAX_OFFSET were 201 this would be 100, so a resting offset
     * of 101 would snap to collapsed.
     */
    private static final int HALF_OFFSET = MAX_OFFSET / 2;

    /**
     * Starts collapsed, while isFullyCollapsed stays false until an idle snap or an animation
     * frame sets it, so the first collapseStage call is still honored.
     */
    private int currentOffset = MAX_OFFSET;
    private WeakReference<CollapsibleStageController> controllerRef;
    private boolean isAtTop = false;
    private boolean isFullyCollapsed = false;
    private AtomicBoolean isAnimating = new AtomicBoolean(false);
    private ValueAnimator runningAnimator;

    public StageCollapseController(CollapsibleStageController parent)
    {
        super();

        controllerRef = new WeakReference<>(parent);
    }

    /**
     * If an animation is already running, animateTo drops this request, yet the controller is
     * still told the stage collapsed and true is returned.
     */
    public boolean collapseStage()
    {
        // returns whether the request was honored.
        if (isFullyCollapsed)
        {
            return false;
        }
        else
        {
            animateTo(MAX_OFFSET);
            CollapsibleStageController controller = controllerRef.get();
            if (controller != null)
            {
                controller.onStageCollapsed();
            }

            return true;
        }
    }

    public boolean expandStage()
    {
        //always honored
        if (runningAnimator != null)
        {
            runningAnimator.cancel();
        }
        // cancel stops frames before the target is reached, so the listener never clears the flag;
        // clearing it here lets the expand animation start.
        isAnimating.set(false);
        // Runs from wherever currentOffset is now, including partway through a collapse.
        animateTo(0);
        CollapsibleStageController controller = controllerRef.get();
        if (controller != null)
        {
            controller.onStageExpanded();
        }

        return true;
    }

    private void animateTo(int targetOffset)
    {
        if (isAnimating.compareAndSet(false, true)) // ensure that we do not trigger multiple animations at a time, only
        // allow one to be shown.
        {
            CollapsibleStageController controller = controllerRef.get();
            if (controller != null)
            {
                // Starting from the current offset means a request for the offset already held
                // gives frames at that one value, which still clear isAnimating.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(currentOffset, targetOffset);
                runningAnimator = valueAnimator;
                valueAnimator.addUpdateListener(new CollapseAnimationListener(controller, this, targetOffset));
                valueAnimator.setDuration(200);
                valueAnimator.start();
            }
        }
    }

    public void snapToNearestStop(int state)
    {
        CollapsibleStageController controller = controllerRef.get();
        if (controller != null)
        {
            if (state == 0) // scrolling is idle
            {
                // Flags are refreshed from the resting offset before any snap, so the callbacks
                // report where the drag left the stage, not where the snap will take it.
                isAtTop = (currentOffset <= 0); // yes, the value should never be negative, but it may be.
                isFullyCollapsed = (currentOffset >= MAX_OFFSET);
                if (isFullyCollapsed)
                {
                    controller.onStageCollapsed();
                }
                else if (isAtTop)
                {
                    controller.onStageExpanded();
                }

                // With MAX_OFFSET of 200, for example, a resting offset of 60 animates to 0, 150
                // animates to 200, and exactly 0 or 200 start no animation.
                if ((currentOffset > 0) && (currentOffset <= HALF_OFFSET))
                {
                    animateTo(0);
                }
                else if ((currentOffset < MAX_OFFSET) && (currentOffset > HALF_OFFSET))
                {
                    animateTo(MAX_OFFSET);
                }

            }
        }
    }

    /**
     * isAtTop is not refreshed here, so after dragging down from the top, drags toward expanding
     * stay ignored until an idle snap or an animation frame clears it.
     */
    public void dragBy(int offset)
    {
        CollapsibleStageController controller = controllerRef.get();
        // Positive offsets move toward collapsing. Negative ones are ignored while at the top.
        if ((controller != null) && (! (isAtTop && (offset < 0))))
        {
            // while at the top, drags towards expanding are ignored.
            currentOffset += offset; // keep the offset within 0..MAX_OFFSET
            // With MAX_OFFSET of 200, offset 150 dragged by 80 gives 230, clamped to 200; dragged
            // by -180 it gives -30, clamped to 0.
            currentOffset = Math.min(currentOffset, MAX_OFFSET);
            currentOffset = Math.max(currentOffset, 0);
            // The same fraction goes to both progress callbacks; at 150 of 200 both receive 0.75.
            final float fraction = (float) (currentOffset) / MAX_OFFSET;
            controller.onCollapseProgress(fraction);
            controller.onExpandProgress(fraction);
        }
    }

    /**
     * Holds both the controller and the owning StageCollapseController weakly and writes straight
     * into the owner's private fields on each frame.
     */
    private static class CollapseAnimationListener implements ValueAnimator.AnimatorUpdateListener
    {
        private WeakReference<CollapsibleStageController> controllerRef;
        private WeakReference<StageCollapseController> stageRef;
        private int targetOffset;

        private CollapseAnimationListener(CollapsibleStageController controller, StageCollapseController stage, int
                targetOffset)
        {
            super();

            controllerRef = new WeakReference<>(controller);
            stageRef = new WeakReference<>(stage);
            this.targetOffset = targetOffset;
        }

        @Override
        public void onAnimationUpdate(
            ValueAnimator animation
        )
        {
            CollapsibleStageController controller = controllerRef.get();
            StageCollapseController stage = stageRef.get();
            if ((controller != null) && (stage != null))
            {
                stage.currentOffset = (Integer) animation.getAnimatedValue();
                // Only the exact ends set isAtTop or isFullyCollapsed; any value between clears
                // both.
                if (stage.currentOffset == 0)
                {
                    stage.isAtTop = true;
                    stage.isFullyCollapsed = false;
                }
                else if (stage.currentOffset == MAX_OFFSET)
                {
                    stage.isFullyCollapsed = true;
                    stage.isAtTop = false;
                }
                else
                {
                    stage.isFullyCollapsed = false;
                    stage.isAtTop = false;
                }

                // Only a frame landing exactly on the target frees isAnimating, which lets the
                // next animateTo call start an animator.
                if (stage.currentOffset == targetOffset)
                {
                    stage.isAnimating.set(false);
                }

                final float fraction = (float) (stage.currentOffset) / MAX_OFFSET;
                controller.onCollapseProgress(fraction);
                controller.onExpandProgress(fraction);
            }
        }
    }
}
