/*
 * Abstract base for showcase adapters that list a Sequence's stream items followed by one trailing
 * "see all" cell. A null stream list is replaced by an empty one, so counting and position checks
 * never deal with null. Subclasses use isLastPosition to tell the see-all position from stream
 * positions, and getSeeAllViewHolder to build that cell.
 */
package com.daltaro.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.UIFactory;
import com.daltaro.model.Sequence;

import java.util.Collections;
import java.util.List;

abstract class ShowcaseStreamContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    protected List<Sequence> mStreams;
    protected Sequence mSequence;

    ShowcaseStreamContentAdapter(Sequence sequence)
    {
        mSequence = sequence;

        if (sequence.getStreamItems() == null)
        {
            // Streams are not returning objects
            mStreams = Collections.emptyList();
        }
        else
        {
            mStreams = sequence.getStreamItems();
        }
    }

    @Override
    public int getItemCount()
    {
        // One extra slot holds the see-all cell. For example, 3 streams give 4 items: positions 0
        // to 2 are streams and position 3 is see-all.
        return mStreams.size() + 1;
    }

    protected RecyclerView.ViewHolder getSeeAllViewHolder(ViewGroup parent)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.showcase_channel_seeall, parent, false);
        return new SeeAllViewHolder(view);
    }

    protected boolean isLastPosition(int position)
    {
        // True for the see-all position; with no streams, position 0 is the see-all cell.
        return position >= mStreams.size();
    }

    protected static class SeeAllViewHolder extends RecyclerView.ViewHolder
    {
        public SeeAllViewHolder(View itemView)
        {
            super(itemView);
            final TextView seeAllText = (TextView) itemView.findViewById(R.id.name);
            UIFactory.applyFont(seeAllText, UIFactory.seeAllFont);
        }
    }
}
