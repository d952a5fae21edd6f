/*
 * Base activity that, when created, fixes the screen orientation to whatever SystemHelper reports
 * for this activity, so subclasses keep one orientation.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.os.Bundle;

import com.librelio.utils.SystemHelper;

/**
 * Contains common rotation locking logic.
 */
public abstract class AbstractLockRotationActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(SystemHelper.getScreenOrientation(this));
	}
}
