/*
 * Connects a change-password view to the shared Model. bindView styles the view from the model's
 * screen data and the nav-bar colours, and registers a listener for ACCOUNT_UPDATE. updatePassword
 * sends the change through Model.updateAccount, and the listener passes the outcome back to the
 * view as success or as an error. bindView and unbindListener go in pairs, so the model stops
 * calling back once the view is gone.
 */
package com.daltaro.presenters;

import com.daltaro.StringUtils;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.User;
import com.daltaro.mvp.view.ChangePasswordView;

import java.lang.ref.WeakReference;

public class ChangePasswordPresenter
{
	private final Model model;
	private final ChangePasswordListener modelListener;
	private final ChangePasswordView view;

	public ChangePasswordPresenter( ChangePasswordView view )
	{
		this.view = view;
		this.model = Model.getInstance();
		this.modelListener = new ChangePasswordListener( this );
	}

	public void bindView()
	{
		// The screen config is looked up by the view's runtime class, so the cast holds only if
		// the model maps that class to a ChangePasswordScreen.
		Screen.ChangePasswordScreen screen = ( Screen.ChangePasswordScreen ) model.getComponent( view.getClass() );
		view.setupView( screen, ComponentFacade.getNavBarBackgroundColor(), ComponentFacade.getNavBarTextColor(), ComponentFacade.getNavBarIconTintColor() );
		model.addListener( modelListener, Model.Event.ACCOUNT_UPDATE );
	}

	public void unbindListener()
	{
		model.removeListener( modelListener );
	}

	public void save()
	{
		view.save();
	}

	public void updatePassword( String currentPass, String newPass )
	{
		// Nothing is sent when no user is signed in; the login is only checked, never sent itself.
		final User userLogin = model.getUserLogin();
		if( userLogin != null )
		{
			// The User sent carries only the current and new passwords, so a refused change leaves
			// none of them on the signed-in login for its later saves.
			final User passwords = new User();
			passwords.setPassword( currentPass );
			passwords.setNewPassword( newPass );
			Model.getInstance().updateAccount( passwords );
		}
	}

	public void updateSaveButton( String oldPassword, String newPassword, String confirmPassword )
	{
		// Only emptiness is tested: the button turns on once all three fields hold text, whatever
		// that text is.
		view.enableButton( !StringUtils.isEmpty( oldPassword ) && !StringUtils.isEmpty( newPassword ) && !StringUtils.isEmpty( confirmPassword ) );
	}

	static class ChangePasswordListener implements Model.ModelListener
	{
		/**
		 * Held weakly so the model's listener registration does not keep the presenter and its
		 * view alive; once the presenter is collected, events are dropped.
		 */
		final WeakReference< ChangePasswordPresenter > presenterRef;

		public ChangePasswordListener( ChangePasswordPresenter presenter )
		{
			presenterRef = new WeakReference< >( presenter );
		}

		@Override
		public void onModelChanged( Model model, Model.Event eventType, Object data )
		{
			ChangePasswordPresenter presenter = presenterRef.get();
			if( presenter != null && eventType.equals( Model.Event.ACCOUNT_UPDATE ) )
			{
				presenter.view.onPasswordUpdated();
			}
		}

		@Override
		public void onModelFailure( Model model, Model.Event eventType, Throwable error )
		{
			ChangePasswordPresenter presenter = presenterRef.get();
			if( presenter != null && eventType.equals( Model.Event.ACCOUNT_UPDATE ) )
			{
				presenter.view.showError( error );
			}
		}
	}
}
