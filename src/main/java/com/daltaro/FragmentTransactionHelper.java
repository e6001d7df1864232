package com.daltaro;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Helper class used to simplify and group fragment transactions using the support fragment manager.
 *
 * Transactions are deferred until commitPending() is called and committed at once afterwards.
 */
public class FragmentTransactionHelper
{
	private static final int STATE_IDLE = 1;
	private static final int STATE_APPLYING = 2;
	private static final int STATE_COMMITED = 0;

	/**
	 * Starts deferred: operations collect in one transaction until commitPending is called.
	 */
	private int state = STATE_IDLE;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;

	/**
	 * Constructs a new transaction helper.
	 */
	public FragmentTransactionHelper( FragmentManager fragmentManager )
	{
		this.fragmentManager =fragmentManager;
	}

	/**
	 * Resets the helper so that transactions are deferred again
	 * until commitPending() is called.
	 */
	public void reset()
	{
		// A transaction that is still open is kept, and later operations join it.
		state = STATE_IDLE;
	}

	/**
	 * Commits the pending transaction; later transactions are committed at once.
	 */
	public void commitPending()
	{
		// Even with nothing pending the state switches, so every later operation commits on its
		// own.
		if( state == STATE_APPLYING )
		{
			transaction.commit();
			transaction = null;
		}

		state = STATE_COMMITED;
	}

	public void showFragment(Fragment fragment) {
		getTransaction().show(fragment);
		commitIfReady();
	}

	public void hideFragment(Fragment fragment) {
		getTransaction().hide(fragment);
		commitIfReady();
	}

	/**
	 * Puts the given fragment with the given tag into the container
	 */
	public void addFragment( int containerId, Fragment fragment, String tag )
	{
		getTransaction().add( containerId, fragment, tag );

		commitIfReady();
	}

	public void removeFragment( Fragment fragment )
	{
		getTransaction().remove( fragment );

		commitIfReady();
	}

	private void commitIfReady()
	{
		// Before commitPending, each operation only marks the transaction pending. After it, each
		// operation is committed at once.
		if( state == STATE_COMMITED && transaction != null )
		{
			transaction.commit();
			transaction = null;
		}
		else
		{
			state = STATE_APPLYING;
		}
	}

	/**
	 * Gets the existing transaction or begins a new one
	 */
	@SuppressLint("CommitTransaction")
	private FragmentTransaction getTransaction()
	{
		if ( transaction == null || transaction.isEmpty() )
		{
			// Reusing the held transaction is what lets deferred operations commit together.
			transaction = fragmentManager.beginTransaction();
		}

		return transaction;
	}

}
