package com.cytelor.marmalade.s3egoogleplayservices;

import android.os.Bundle;

import com.cytelor.marmalade.LoaderActivity;

/**
 * The engine's activity with a PlayServicesHelper for the Games client. It forwards the lifecycle
 * calls the helper needs; subclasses forward onActivityResult and receive the sign-in results.
 */
public abstract class BaseGameActivity extends LoaderActivity implements PlayServicesHelper.Delegate
{
	protected PlayServicesHelper mHelper = null;

	@Override
	protected void onCreate(Bundle b)
	{
		super.onCreate(b);
		mHelper = new PlayServicesHelper(this, this, PlayServicesHelper.CLIENT_GAMES);
		mHelper.onCreate(b);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		mHelper.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		mHelper.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mHelper.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		mHelper.onSaveInstanceState(outState);
	}
}
