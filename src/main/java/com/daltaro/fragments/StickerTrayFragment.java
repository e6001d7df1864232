/*
 * Shows a room's stickers in a horizontally scrolling two-row grid and hands the work to a
 * StickerPresenter, which the constructor builds with this fragment as its view. The room id comes
 * from the ROOM_ID argument in onCreate. The presenter listens from onViewCreated until
 * onDestroyView, and onDetach asks it to track the room view. A tapped sticker goes from the
 * adapter through a weakly held callback to the presenter's selectSticker. The StickerView methods
 * setStickers, onStickerSuccess, onStickerFailed and onUserModelChanged are how results come back
 * to the screen.
 */
package com.daltaro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.creator.wassabiproductions.R;
import com.daltaro.adapters.StickersAdapter;
import com.daltaro.presenters.StickerPresenter;
import com.daltaro.mvp.view.ChatComposerView;
import com.daltaro.mvp.view.StickerView;
import com.daltaro.model.festival.Sticker;

import java.lang.ref.WeakReference;
import java.util.List;

public class StickerTrayFragment extends Fragment implements StickerView {
    /**
     * Span count for the grid. With horizontal orientation each span is a row, so stickers fill
     * two rows and scroll sideways.
     */
    private static final int ROWS = 2;

    public interface StickerClickCallback {
        void onStickerSelected(Sticker sticker);
    }

    private StickersAdapter stickersAdapter;
    private RecyclerView recyclerView;
    private StickerPresenter stickerTrayPresenter;
    private StickerClickCallback stickerClickCallback;

    /**
     * Must be set through setComposerView before a sticker result arrives, because both result
     * handlers call it without a null check.
     */
    private ChatComposerView composerView;

    public void setComposerView(ChatComposerView composerView) {
        this.composerView = composerView;
    }

    public StickerTrayFragment() {
        // The presenter and the callback are made in the constructor, so both exist before any
        // lifecycle method runs.
        stickerTrayPresenter = new StickerPresenter(this);
        stickerClickCallback = new StickerClickCallbackImpl(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must hold a bundle, or a fragment created without arguments fails here. A
        // bundle without the ROOM_ID key gives the presenter a null room id.
        String roomId = getArguments().getString("ROOM_ID");
        stickerTrayPresenter.setRoomId(roomId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with stopListening in onDestroyView, so listening lasts only while a view exists,
        // and a recreated view starts it again.
        stickerTrayPresenter.startListening();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stickerTrayPresenter.stopListening();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup parentView = (ViewGroup) inflater.inflate(R.layout.fragment_sticker_tray, container, false);
        bindUIElements(parentView);
        return parentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        stickerTrayPresenter.trackRoomView();
    }

    @Override
    public void onStickerSuccess() {
        FragmentActivity activity = getActivity();
        // A result that arrives after the fragment has left its activity is dropped: there is no
        // toast and the composer is not closed.
        if (activity != null) {
            Toast.makeText(activity, getString(R.string.sticker_create_successful), Toast.LENGTH_SHORT).show();
            composerView.tryCloseComposerPlugins();
        }
    }

    @Override
    public void onStickerFailed() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, getString(R.string.sticker_create_failed), Toast.LENGTH_SHORT).show();
            composerView.tryCloseComposerPlugins();
        }
    }

    @Override
    public void setStickers(List<Sticker> stickers) {
        // Each list gets a fresh adapter rather than updating the old one. A list that comes
        // before the view (the presenter asks for it at construction) is shown once the view is made.
        stickersAdapter = new StickersAdapter(stickers, stickerClickCallback);
        if (recyclerView != null) {
            recyclerView.setAdapter(stickersAdapter);
        }
    }

    @Override
    public Context getViewContext() {
        return getActivity();
    }

    @Override
    public void onUserModelChanged() {
        // Assumes setStickers has already built an adapter. The current list is redrawn in place
        // rather than replaced.
        stickersAdapter.notifyDataSetChanged();
    }

    public StickerPresenter getStickerTrayPresenter() {
        return stickerTrayPresenter;
    }

    private static class StickerClickCallbackImpl implements StickerClickCallback {
        /**
         * Held weakly so the callback does not itself keep the fragment reachable. Once the
         * fragment is collected, taps are ignored.
         */
        protected WeakReference<StickerTrayFragment> ref;

        private StickerClickCallbackImpl(StickerTrayFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        @Override
        public void onStickerSelected(Sticker sticker) {
            StickerTrayFragment fragment = ref.get();
            if (fragment != null) {
                fragment.onStickerSelected(sticker);
            }
        }
    }

    private void bindUIElements(ViewGroup parentView) {
        recyclerView = (RecyclerView) parentView.findViewById(R.id.stickers_fragment);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), ROWS);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // This may still be null if no sticker list has arrived yet. In that case setStickers
        // attaches the adapter later.
        recyclerView.setAdapter(stickersAdapter);
    }

    private void onStickerSelected(Sticker sticker) {
        stickerTrayPresenter.selectSticker(sticker);
    }
}
