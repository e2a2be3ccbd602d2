/*
 * Starts the game: after the engine's own setup it shows a new GL view and sets up Facebook. If
 * the expansion file for the installed version code is not at its save location, it records the
 * name and starts the download. Activity results go to the engine first, then to Facebook.
 */
package com.bradero.d11gp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.vending.expansion.downloader.Helpers;

import org.bradero.lib.GF2Activity;
import org.bradero.lib.GF2GLSurfaceView;
import org.bradero.util.Facebook;

import java.io.File;

/**
 * The game's launcher: the GF2 engine's activity with the game's GL view. The expansion data file
 * is downloaded when it is not there yet.
 */
public class MainActivity extends GF2Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setPackageName(getPackageName());
		setContentView(new GF2GLSurfaceView(this));
		Facebook.Init(this);

		String dataFileName;
		try
		{
			// Example: version code 12 in package com.bradero.d11gp gives
			// main.12.com.bradero.d11gp.obb.
			dataFileName = "main." + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + "." + getPackageName() + ".obb";
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// The app's own package is looked up, so this only ends startup with an unchecked
			// exception.
			throw new RuntimeException(e);
		}
		if (!new File(Helpers.generateSaveFileName(this, dataFileName)).exists())
		{
			m_DataFileName = dataFileName;
			new DownloadFile().execute(dataFileName);
		}
	}

	@Override
	protected void PrepareGame()
	{
		nativeInitializeAndroid();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Facebook.OnActivityResult(requestCode, resultCode, data);
	}
}
