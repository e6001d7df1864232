/*
 * Drives a VIP subscription paygate in one of two modes, chosen by VipGate.isAccessAllowed. In
 * store mode, startPaygate fetches the product list from the server. Its SKUs start
 * InAppBillingHelper setup, a successful setup queries inventory, and the inventory is matched
 * against the products to build one button per priced product. A purchase then passes through
 * billing and server validation. In local mode, two fixed products named success and failed are
 * built in code, and selecting one finishes the purchase directly. pendingProductIndex links the
 * selected button to the result finishPurchase shows, and paygateState decides what
 * handleStateAction does next.
 */
package com.daltaro.presenters;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.activities.CinemaActivity;
import com.daltaro.activities.VipActivity;
import com.daltaro.activities.WebViewActivity;
import com.daltaro.vip.BillingListener;
import com.daltaro.vip.InAppBillingHelper;
import com.daltaro.vip.VipGate;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.PurchaseProduct;
import com.daltaro.model.PurchaseProducts;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.Button;
import com.daltaro.model.festival.ContentReference;
import com.daltaro.model.festival.PurchaseData;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.festival.VipData;
import com.daltaro.mvp.tracking.PaygateTracker;
import com.daltaro.mvp.view.SubscriptionPaygateView;
import com.daltaro.net.Requests;
import com.daltaro.support.ApiException;
import com.daltaro.support.ViewedContentCallback;
import com.daltaro.support.callback.RequestCallback;
import com.daltaro.thirdparty.billing.BillingClient;
import com.daltaro.thirdparty.billing.PurchaseResult;
import com.daltaro.utils.ViewedContentLoader;

import java.util.ArrayList;
import java.util.List;

public class VipPaygatePresenter implements ViewedContentCallback, BillingListener
{
	String contentTitle;
	String contentSubtitle;
	BillingClient billingClient;
	PurchaseProducts productList;
	InAppBillingHelper billingFlow;
	SubscriptionPaygateView view;
	ContentReference content;
	int paygateState;
	/**
	 * Maps generated button ids to their products; rebuilt by each populateProducts call and
	 * consulted by selectProduct.
	 */
	SparseArray< PurchaseProduct > products;
	PaygateTracker tracker;
	/**
	 * -1 also means no product is pending. -2 marks a validation reported as already subscribed,
	 * and any other value is a button id from products. finishPurchase resets it to -1 after
	 * showing a result.
	 */
	int pendingProductIndex = -1; // indicates error if -1
	/**
	 * Static, so ids keep growing across presenter instances in the same process: starting at 1
	 * and stepping by 10, the first gate's two buttons get 1 and 11, and a second gate's get 21
	 * and 31.
	 */
	private static int nextProductId = 1;
	private boolean isVip;

	public VipPaygatePresenter( SubscriptionPaygateView view, boolean isVip )
	{
		this.view = view;
		this.isVip = isVip;
	}

	// BEGIN BILLING LISTENER
	// -----------------------------------------------------------------------------------------------------------------------------------------//
	@Override
	public void onSetupSuccess( String errorMessage )
	{
		// Setup success is the only step that moves on to the inventory query; its message
		// argument is ignored.
		billingFlow.queryInventory();
	}

	@Override
	public void onSetupFailure( String errorMessage )
	{
		// Each failure path reports its own app-error code: 400 for purchase, 401 for setup, 402
		// for query, 403 for no SKUs, 404 for validation.
		handleError( null, 401, errorMessage );
	}

	@Override
	public void onInventoryLoaded( Iterable< PurchaseResult > purchases, String errorMessage )
	{
		handleInventory( purchases );
	}

	@Override
	public void onQueryFailure( String errorMessage )
	{
		handleError( null, 402, errorMessage );
	}

	@Override
	public void onSubscribeRequired( String signature, String receipt, String sku )
	{
		// Validation is logged on both sides of the request: started before it is sent and
		// requested after it; the outcome arrives in PurchaseVerifyCallback, with the SKU as its
		// message.
		tracker.trackValidationStarted();
		String url = ComponentFacade.getNetworkResources().getPurchaseURL();
		Requests.validateVipSubscription( new PurchaseVerifyCallback( this, sku ), signature, receipt, url );
		tracker.trackValidationRequested();
	}

	@Override
	public void onPurchaseFailure( String failureMessage )
	{
		tracker.trackPurchaseAborted();

		// A null message, or one containing the cancel marker, skips the error path, so a user
		// cancel only logs the abort and leaves pendingProductIndex as it was.
		if( failureMessage != null && !failureMessage.contains( "-1005:User cancelled" ) )
		{
			handleError( null, 400, failureMessage );
		}
	}

	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// The view and tracker see the result only when the billing client claims it;
		// billingClient is assigned only in loadProducts.
		if( billingClient.handleActivityResult( requestCode, resultCode, data ) )
		{
			this.view.handleActivityResult( requestCode, resultCode, data );
			tracker.trackActivityResult();
		}
	}

	// SERVICEAPIREQUESTCALLBACK
	// -----------------------------------------------------------------------------------------------------------------------------------------//

	static class PurchaseVerifyCallback extends RequestCallback
	{
		/**
		 * Holds the SKU passed in by onSubscribeRequired; it is compared against the
		 * already-subscribed text below.
		 */
		private String message;

		public PurchaseVerifyCallback( VipPaygatePresenter presenter, String message )
		{
			super( presenter );
			this.message = message;
		}

		@Override
		public void onFailureCalled( ApiException error, Object presenter )
		{
			handleFailure( error, ( VipPaygatePresenter ) presenter );
		}

		@Override
		public void onSuccessCalled( Object result, Object controller )
		{
			handleSuccess( ( PurchaseData ) result, ( VipPaygatePresenter ) controller );
		}

		public void handleFailure( ApiException error, VipPaygatePresenter presenter )
		{
			presenter.handleError( error, 404, "" );
		}

		public void handleSuccess( PurchaseData purchaseData, VipPaygatePresenter presenter )
		{
			VipData vipData = purchaseData.getVipData();
			// A missing or inactive VipData ends the callback silently, with no result shown and
			// pendingProductIndex left as it was.
			boolean isActive = vipData != null && vipData.isActive();
			if( isActive )
			{
				presenter.tracker.trackSubscriptionVerified();
				if( "Already subscribed".equals( message ) )
				{
					// Overrides the selected index so finishPurchase shows the
					// subscription-verified message instead of a per-product success.
					presenter.pendingProductIndex = -2;
				}
				presenter.finishPurchase( true );
				presenter.updateVipStatus( isActive );
			}
		}
	}

	static class ProductsLoadCallback extends RequestCallback
	{
		public ProductsLoadCallback( VipPaygatePresenter presenter )
		{
			super( presenter );
		}

		@Override
		protected void onFailureCalled( ApiException error, Object controller )
		{
			handleFailure( error, ( VipPaygatePresenter ) controller );
		}

		@Override
		protected void onSuccessCalled( Object result, Object controller )
		{
			handleSuccess( ( PurchaseProducts ) result, ( VipPaygatePresenter ) controller );
		}

		private List< String > extractSkus( PurchaseProducts purchaseProducts )
		{
			List< String > skuIds = new ArrayList< >();
			for( PurchaseProduct product : purchaseProducts.getPurchaseProducts() )
			{
				skuIds.add( product.getSkuId() );
			}
			return skuIds;
		}

		protected void handleFailure( ApiException error, VipPaygatePresenter presenter )
		{
			// A failed product request still goes through startBilling with null, which reports
			// code 403 through handleError.
			super.onFailureCalled( error, presenter );
			presenter.startBilling( null );
		}

		protected void handleSuccess( PurchaseProducts result, VipPaygatePresenter controller )
		{
			if( result != null )
			{
				// Stored before billing starts, because populateProducts later walks this list
				// against the inventory.
				controller.productList = result;
				controller.startBilling( extractSkus( result ) );
			}
		}
	}

	// STATE HELPERS
	// -----------------------------------------------------------------------------------------------------------------------------------------//
	public void startPaygate( int paygateState, ContentReference content, String contentTitle, String contentSubtitle )
	{
		this.paygateState = paygateState;
		this.content = content;
		this.contentTitle = contentTitle;
		this.contentSubtitle = contentSubtitle;
		// A new tracker is made on each start; the tracking methods below need startPaygate to
		// have run first.
		this.tracker = new PaygateTracker();

		if( VipGate.isAccessAllowed() )
		{
			loadProducts();
		}
		else
		{
			loadLocalProducts();
		}

		stylizeScreen();
	}

	void stylizeScreen()
	{
		Screen.VipPayGateScreen screen = ComponentFacade.getVipPaygateScreen();

		if( isVip )
		{
			view.stylizeExploreFirstButton( screen.getButtonExploreFirst() );
		}
		else
		{
			view.stylizeTakeTourButton( screen.getButtonTakeTourAgain() );
		}

		view.stylizeTitle( screen.getTextHeader(), screen.getFontHeader(), screen.getColorHeader() );
		view.stylizeSubTitle( screen.getTextDescription(), screen.getFontDescription(), screen.getColorDescription() );

		if( screen.getBackground().isVideoBackground() )
		{
			view.stylizeVideoBackground( screen.getBackground() );
		}
		else
		{
			view.stylizeBackground( screen.getBackground() );
		}

		view.stylizePrivacy( screen.getTextPrivacy(), screen.getFontPrivacy(), screen.getColorPrivacy() );
		view.stylizeTOS( screen.getTextTermsOfService(), screen.getFontTermsOfService(), screen.getColorTermsOfService() );
		view.stylizeCloseIcon( screen.getCloseButton() );
	}

	void updateVipStatus( boolean active )
	{
		UserLogin userLogin = ComponentFacade.getUserLogin();
		if( userLogin != null )
		{
			VipData vipData = userLogin.getVip();
			// Writes back only when the stored flag differs, and does nothing without a signed-in
			// login or its VipData.
			if( vipData != null && vipData.isActive() != active )
			{
				vipData.setIsActive( active );
				userLogin.setVip( vipData );
				ComponentFacade.setUserLogin( userLogin );
			}
		}
	}

	private void populateProducts( Iterable< PurchaseResult > purchases )
	{
		Screen.VipPayGateScreen screen = ComponentFacade.getVipPaygateScreen();
		products = new SparseArray< >();

		Button featuredButton = screen.getButtonsProduct();
		Button basicButton = screen.getButtonsProductBasic();

		// Products with no matching SKU in the inventory are skipped and get no button or id.
		for( PurchaseProduct p : productList.getPurchaseProducts() )
		{
			PurchaseResult productResult = findPurchase( p, purchases );
			if( productResult != null )
			{

				// For example, a price of $0.99 and the name Launch successful screen give the
				// title $0.99 / Launch successful screen.
				String buttonText = productResult.getPrice() + " / " + p.getName();
				// All featured products share one Button object from the screen config and all
				// basic products share another, so the title is set just before each one is handed
				// to the view.
				Button productButton = p.isFeatured() ? featuredButton : basicButton;
				productButton.setTextTitleButton( buttonText );

				view.initAndStylizeSubscriptionButton( productButton, nextProductId, p );

				products.append( nextProductId, p );
				nextProductId += 10;
			}

		}

		tracker.trackProductsDisplayed();
	}

	private PurchaseResult findPurchase( PurchaseProduct product, Iterable< PurchaseResult > purchases )
	{
		PurchaseResult result = null;
		// A linear scan that returns the first purchase whose SKU equals the product's, or null
		// when none does.
		for( PurchaseResult purchase : purchases )
		{
			if( purchase.getSku().equals( product.getSkuId() ) )
			{
				result = purchase;
				break;
			}
		}
		return result;
	}

	/* Wiring */
	public void handleStateAction()
	{
		// 0 opens the VIP activity, 1 loads the pending content and 2 closes the paygate;
		// finishPurchase sets 2 on failure, and any other value does nothing.
		switch( paygateState )
		{
			case 0:
				view.launchActivity( VipActivity.class, /*Content*/null, /*Title*/null, /*Subtitle*/null );
				break;
			case 1:
				loadContent( content, contentTitle, contentSubtitle );
				break;
			case 2:
				view.finishPaygate();
				break;
			default:
		}
	}

	public void selectProduct( int index )
	{
		// Ids not in products are ignored, so a stale button id left from an earlier build starts
		// no purchase.
		if( products.indexOfKey( index ) >= 0 )
		{
			pendingProductIndex = index;
			purchaseSku( products.get( index ).getSkuId() );
		}
	}

	void loadContent( ContentReference content, String contentTitle, String contentSubtitle )
	{
		// The title may be null; a missing content reference or subtitle closes the paygate
		// instead of loading.
		boolean isError = content == null || contentSubtitle == null;
		if( isError )
		{
			view.finishPaygate();
		}
		else
		{
			ViewedContentLoader loader = new ViewedContentLoader( this );
			loader.loadContentFromReference( content, contentTitle, contentSubtitle );
		}
	}

	@Override
	public void onViewed( ViewedContent viewedContent, String contentTitle, String contentSubtitle )
	{
		view.launchActivity( CinemaActivity.class, viewedContent, contentTitle, contentSubtitle );
	}

	public void openWebView()
	{
		// Requires the view to be an Activity, as do the ToS callback, startBilling and
		// loadProducts.
		WebViewActivity.openUrl( ( Activity ) view, "url", privacyUrl() );
	}

	public void loadTos()
	{
		Requests.getTos( new TosCallback( this ) );
	}

	private static class TosCallback extends RequestCallback
	{
		private TosCallback( VipPaygatePresenter presenter )
		{
			super( presenter );
		}

		@Override
		public void onFailureCalled( ApiException error, Object presenter )
		{
			handleFailure( error, ( VipPaygatePresenter ) presenter );
		}

		@Override
		public void onSuccessCalled( Object result, Object controller )
		{
			handleSuccess( ( String ) result, ( VipPaygatePresenter ) controller );
		}

		public void handleFailure( ApiException error, VipPaygatePresenter presenter )
		{
			StringUtils.showError( error );
		}

		public void handleSuccess( String html, VipPaygatePresenter presenter )
		{
			WebViewActivity.openUrl( ( Activity ) presenter.view, "html", html );
		}
	}

	// PRODUCTS
	// -----------------------------------------------------------------------------------------------------------------------------------------//
	private void purchaseSku( String sku )
	{
		// Marks the purchase as started on the tracker before either path.
		endTracking();

		if( VipGate.isAccessAllowed() )
		{
			billingFlow.purchase( sku );
		}
		else
		{
			handlePurchasedSku( sku );
		}
	}

	// TRACKING
	// -----------------------------------------------------------------------------------------------------------------------------------------//
	public void resumePaygate()
	{
		tracker.trackResume();
	}

	public void pausePaygate()
	{
		tracker.trackPause();
	}

	public void stopTracking()
	{
		tracker.trackPurchaseAborted();
	}

	private void endTracking()
	{
		tracker.trackPurchaseStarted();
	}

	// HELPERS
	// -----------------------------------------------------------------------------------------------------------------------------------------//

	void handleError( ApiException error, final int errorCode, final String errorMessage )
	{
		if( error != null )
		{
			StringUtils.showError( error );
		}

		// The ping is sent for every error, with or without an exception; finishPurchase(false)
		// then shows either the transaction error, when nothing is pending, or the fail result for
		// the pending id.
		Requests.sendTrackingPingForAppError( errorCode, errorMessage );
		finishPurchase( false );
	}

	private String privacyUrl()
	{
		return Model.getInstance().getInitData().getPrivacyUrl();
	}

	private void handleInventory( Iterable< PurchaseResult > purchases )
	{
		populateProducts( purchases );
	}

	private void finishPurchase( boolean isSuccess )
	{
		// With no pending product, the gate shows a transaction error, reports code 405, and is
		// set to close on the next state action.
		if( pendingProductIndex == -1 )
		{
			paygateState = 2;
			view.showTransactionErrorAndFinish();
			Requests.sendTrackingPingForAppError( 405, "" );
		}
		else
		{
			if( isSuccess )
			{
				switch( pendingProductIndex )
				{
					case -2:

						view.displaySubscriptionVerified();
						break;
					default:
						view.displaySuccessResult( pendingProductIndex );
						break;
				}
			}
			else
			{
				paygateState = 2;
				view.displayFailResult( pendingProductIndex );
			}

			// Reset so that a later callback without a new selection falls into the -1 branch
			// above.
			pendingProductIndex = -1;
		}
	}

	/* Billing */
	private void loadProducts()
	{
		// The license key comes from app resources, and the billing client is created here, before
		// products load, because startBilling passes it to the helper.
		String licenseKey = ( ( Activity ) view ).getResources().getString( R.string.google_play_key );

		billingClient = new BillingClient( licenseKey );
		Requests.getProductList( new ProductsLoadCallback( this ), ComponentFacade.getNetworkResources().getVipRegistrationPurchaseProductsUrl() );
	}

	private void loadLocalProducts()
	{
		List< PurchaseResult > purchaseResult = localSkus();
		productList = localProducts();
		// Skips the network and billing setup and feeds the two fixed products straight into the
		// same button-building path.
		handleInventory( purchaseResult );
	}

	private List< PurchaseResult > localSkus()
	{
		List< PurchaseResult > skus = new ArrayList< >();
		PurchaseResult success = new PurchaseResult( "success", "$0.99", "Launch successful screen" );
		PurchaseResult fail = new PurchaseResult( "failed", "$0.99", "Launch failed screen" );
		skus.add( success );
		skus.add( fail );
		return skus;
	}

	private PurchaseProducts localProducts()
	{
		PurchaseProducts purchaseProducts = new PurchaseProducts();
		PurchaseProduct success = new PurchaseProduct();
		success.setName( "Launch successful screen" );
		success.setSkuId( "success" );
		success.setFeatured( false );

		PurchaseProduct fail = new PurchaseProduct();
		fail.setName( "Launch failed screen" );
		fail.setSkuId( "failed" );
		fail.setFeatured( true );

		List< PurchaseProduct > products = new ArrayList< >();
		products.add( success );
		products.add( fail );

		purchaseProducts.setPurchaseProducts( products );
		return purchaseProducts;
	}

	private void handlePurchasedSku( String sku )
	{
		if( !StringUtils.isEmpty( sku ) )
		{
			// Only the two local SKUs have outcomes: success finishes and marks the login VIP,
			// failed finishes as a failure, and any other SKU does nothing.
			if( "success".equals( sku ) )
			{
				finishPurchase( true );
				updateVipStatus( true );
			}
			else if( sku.equals( "failed" ) )
			{
				finishPurchase( false );
			}
		}
	}

	private void startBilling( List< String > productList )
	{
		billingFlow = new InAppBillingHelper( this, ( Activity ) view, billingClient, productList );
		// A null or empty SKU list still creates the helper but skips setup and reports code 403.
		if( productList != null && !productList.isEmpty() )
		{
			billingFlow.startSetup();
		}
		else
		{
			handleError( null, 403, "" );
		}
	}

}
