/*
 * Loads a sticker tray when constructed and hands the list to the view, then turns each selection
 * into either a VIP pay-gate launch or a sticker post. A post first builds an optimistic
 * viewed-content item and gives it to the optional OptimistPostCallback. It then sends the create
 * request, and on success writes the server's content id back into that same item. Between
 * startListening and stopListening, a weakly held model listener forwards USER events to
 * view.onUserModelChanged. setRoomId should be called before postSticker or trackRoomView, since
 * both read roomId.
 */
package com.daltaro.presenters;

import android.content.Context;

import com.daltaro.StringUtils;
import com.daltaro.mvp.view.StickerView;
import com.daltaro.fragments.OptimisticViewedContentFactory;
import com.daltaro.model.Component;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.GifTray;
import com.daltaro.model.Model;
import com.daltaro.model.festival.Sticker;
import com.daltaro.model.festival.Stickers;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.festival.ViewedContents;
import com.daltaro.net.OptimistPostCallback;
import com.daltaro.net.Requests;
import com.daltaro.utils.ChatRoomTracker;
import com.daltaro.support.ApiException;
import com.daltaro.support.callback.RequestCallback;
import com.daltaro.vip.VipGate;

import java.lang.ref.WeakReference;
import java.util.List;

public class StickerPresenter
{
	private StickerView view;
	private List<Sticker> stickers;
	private String roomId;
	/**
	 * Holds the presenter through a WeakReference, so registration in Model does not keep the
	 * presenter alive; the same instance is used for both add and remove.
	 */
	private UserModelListener modelListener = new UserModelListener(this);
	/**
	 * Optional; when null, postSticker skips the optimistic feed insert but still sends the create
	 * request.
	 */
	OptimistPostCallback callback;

	public StickerPresenter(StickerView view)
	{
		this.view = view;
		if (stickers == null)
		{
			// The callback is bound to this presenter: success calls setStickers, failure logs and
			// calls view.onStickerFailed.
			StickerTrayCallback callback = new StickerTrayCallback(this);
			GifTray tray = ComponentFacade.getMainForumScreen().getStickerTray();
			// With no tray, no request is made, stickers stays null and the view never receives a
			// list.
			if (tray != null)
			{
				String stickerContentUrl = tray.getDefaultContentEndpoint();
				Requests.getStickerTray(callback, stickerContentUrl);
			}
		}
		Class<? extends StickerView> viewClass = view.getClass();
		Component.fetchAndTrackComponent(viewClass);
	}

	public void setOptimistPostCallback(OptimistPostCallback callback)
	{
		this.callback = callback;
	}

	/**
	 * Reached only from StickerTrayCallback once the tray request succeeds.
	 */
	private void setStickers(List<Sticker> stickers)
	{
		this.stickers = stickers;
		view.setStickers(stickers);
	}

	public void setRoomId(String roomId)
	{
		this.roomId = roomId;
	}

	public void selectSticker(Sticker sticker)
	{
		if (requiresVipUnlock(sticker)) showVipDialog();
		else postSticker(sticker);
	}

	/**
	 * True only when sticker.isVip() and VipGate.isVipUser() both return true; for example, a
	 * sticker whose isVip() is false always goes to postSticker.
	 */
	public static boolean requiresVipUnlock(Sticker sticker)
	{
		return sticker.isVip() && VipGate.isVipUser();
	}

	private void showVipDialog()
	{
		Context presentingContext = view.getViewContext();
		// A null context means no pay gate is launched, and the sticker is not posted either.
		if (presentingContext != null)
		{
			VipGate.launchVipPayGateForType(presentingContext, 1);
		}
	}

	void postSticker(Sticker sticker)
	{
		// Built from the sticker's own size and URL with an empty message, so the feed can show it
		// before the server replies.
		ViewedContent viewedContent = new OptimisticViewedContentFactory()
			   .setRoomId(roomId)
			   .setWidth(sticker.getWidth())
			   .setHeight(sticker.getHeight())
			   .setMessage("")
			   .setRemoteUrl(sticker.getUrl())
			   .setSticker(sticker)
			   .build();
		if (callback != null)
		{
			// The feed receives the item before the request goes out; StickerPostCallback later
			// sets the server id on this same object.
			callback.optimisticallyPostToFeed(viewedContent);
		}

		String endpoint = ComponentFacade.getNetworkResources().getStickerCreationUrl();
		// This local shadows the callback field; the post callback is bound to the view, not the
		// presenter.
		StickerPostCallback callback = new StickerPostCallback(this.view, viewedContent);
		long timestamp = System.currentTimeMillis();
		Requests.createSticker(callback, timestamp, roomId, sticker.getId(), endpoint);
	}

	public void trackRoomView()
	{
		// Passes whatever roomId holds, which is null if setRoomId was never called.
		ChatRoomTracker.getInstance().setRoom(roomId);
	}

	public void startListening()
	{
		// Pair with stopListening, which removes this same listener instance.
		Model.getInstance().addListener(this.modelListener, Model.Event.USER);
	}

	public void stopListening()
	{
		Model.getInstance().removeListener(this.modelListener);
	}

	private static class UserModelListener implements Model.ModelListener
	{
		private WeakReference<StickerPresenter> ref;

		private UserModelListener(StickerPresenter presenter)
		{
			ref = new WeakReference<>(presenter);
		}

		@Override
		public void onModelChanged(Model model, Model.Event event, Object data)
		{
			StickerPresenter presenter = this.ref.get();
			if (presenter != null)
			{
				// Only USER events reach the view; other events are ignored.
				switch (event)
				{
				case USER:
					presenter.view.onUserModelChanged();
				}
			}
		}

		@Override
		public void onModelFailure(Model model, Model.Event event, Throwable t)
		{
			// Model failures are only logged; the view is not told.
			StringUtils.logException(t);
		}
	}

	/**
	 * Bound to the view, so onSuccessCalled and onFailureCalled receive it as their second
	 * argument.
	 */
	static class StickerPostCallback extends RequestCallback<ViewedContents, StickerView>
	{
		private ViewedContent content;

		private StickerPostCallback(StickerView view, ViewedContent viewedContent)
		{
			super(view);
			content = viewedContent;
		}

		@Override
		public void onSuccessCalled(ViewedContents data, StickerView stickerView)
		{
			handlePostResponse(data, stickerView);
		}

		@Override
		public void onFailureCalled(ApiException apiException, StickerView stickerView)
		{
			handlePostFailure(apiException, stickerView);
		}

		public void handlePostResponse(ViewedContents viewedContents, StickerView stickerView)
		{
			String realContentId;
			try
			{
				// Takes the id from the first element; an empty list or any null on this chain
				// throws and lands in the catch.
				realContentId = viewedContents.getContents().get(0).getContent().getId();
			}
			catch (Exception ex)
			{
				// Reports app error 220, then routes to the failure path so the view gets
				// onStickerFailed; the return skips the id update.
				int error_code = 220;
				String msg = "Cannot obtain Id for posted sticker. " + ex.getMessage();
				Requests.sendTrackingPingForAppError(error_code, msg);
				handlePostFailure(null, stickerView);
				return;
			}

			// Updates the optimistic item in place, so the entry already in the feed now carries
			// the server's id.
			content.getContent()
					.setId(realContentId);
			stickerView.onStickerSuccess();
		}

		public void handlePostFailure(ApiException apiException, StickerView stickerView)
		{
			// The exception is not read here; the missing-id path passes null.
			stickerView.onStickerFailed();
		}

	}

	static class StickerTrayCallback extends RequestCallback<Stickers, StickerPresenter>
	{
		private StickerTrayCallback(StickerPresenter presenter)
		{
			super(presenter);
		}

		@Override
		public void onSuccessCalled(Stickers data, StickerPresenter presenter)
		{
			handleStickerList(data, presenter);
		}

		@Override
		public void onFailureCalled(ApiException apiException, StickerPresenter presenter)
		{
			handleStickerError(apiException, presenter);
		}

		public void handleStickerList(Stickers stickers, StickerPresenter presenter)
		{
			// A null response body leaves the list unset and the view untouched.
			if (stickers != null)
			{
				presenter.setStickers(stickers.getStickers());
			}
		}

		public void handleStickerError(ApiException apiException, StickerPresenter presenter)
		{
			StringUtils.logException(apiException);
			// Tray load failures reach the view through the same onStickerFailed call used for
			// post failures.
			presenter.view.onStickerFailed();
		}
	}
}
