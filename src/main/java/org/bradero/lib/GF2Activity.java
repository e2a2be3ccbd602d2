/*
 * Hosts a native game engine on Android and gives that engine static entry points for sound,
 * music, accelerometer, Play Games sign-in and achievements, analytics, Crashlytics logging and
 * device facts. onCreate must run first: it sets mainActivity, the main-thread handler, the static
 * players and the memory snapshot that the static methods use. DownloadFile runs a license check
 * on a worker thread to learn an expansion-file URL, then streams that file to disk. Each stage is
 * posted to handler as a Message, and handler creates, updates or replaces the shared
 * progressDialog on the UI thread. Lifecycle callbacks log to Crashlytics, and onResume and
 * onPause switch the accelerometer back on or off.
 */
package org.bradero.lib;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.bradero.d11.R;
import com.bradero.gdpr.GDPRConsent;
import com.google.android.gms.games.Games;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Neither base64EncodedPublicKey nor m_DataFileName is assigned in this class. Both must hold
 * their values before DownloadFile runs, because the license check and the save path are built
 * from them.
 */
public class GF2Activity extends BaseGameActivity
{
	static final int RC_REQUEST = 10001; 
	static public final int RC_RESOLVE = 5000; 
	/**
	 * Used as the request code when the achievements screen is opened. onActivityResult only logs
	 * that result and passes it to the base class.
	 */
	static public final int RC_UNUSED = 5001; 
	static public final int PLAYHAVEN_REQUEST_CODE = 6001; 
	static public String TAG = "GF2Activity";
	private URLConnection m_Connection = null;
	private ArrayList<LinearLayout> m_Views = new ArrayList<LinearLayout>();
	private float m_Density = 0;
	private String m_CurrentUser = "Test";
	
    /**
     * Empty hook that runs on the main thread when handler receives MESSAGE_PrepareGame.
     * rendererInitialized posts that message.
     */
    protected void PrepareGame()
    {}	
	
	/**
	 * Becomes true once a sign-in attempt ends, whether it failed or succeeded. postStartSignOut
	 * signs out only after this is set, and gameCircleIsInitialized reports it.
	 */
	private boolean m_GooglePlayInitialized = false;	    

	/**
	 * These are the what codes for the handler built in onCreate. DownloadFile posts the MESSAGE_
	 * codes from its worker thread. The HANDLER_SHOW_ codes go to showDialog or showYesNoMessage.
	 * The cases for MESSAGE_UPDATE_PROGRESS_BAR and MESSAGE_UPDATE_NO_CONNECTION do nothing.
	 */
	static public final int MESSAGE_DOWNLOAD_STARTED       = 1000;
	static public final int MESSAGE_DOWNLOAD_COMPLETE      = 1001;
	static public final int MESSAGE_UPDATE_PROGRESS_BAR    = 1002;
	static public final int MESSAGE_UPDATE_NO_CONNECTION   = 1003;
	static public final int MESSAGE_DOWNLOAD_CANCELED      = 1004;
	static public final int MESSAGE_CONNECTING_STARTED     = 1005;
	static public final int MESSAGE_ENCOUNTERED_ERROR      = 1006;
	static public final int HANDLER_SHOW_DIALOG            = 1007;
	static public final int HANDLER_SHOW_NO_CONNECTION     = 1008;
	static public final int HANDLER_SHOW_NO_WIFI           = 1009;
	static public final int HANDLER_SHOW_NOT_ENOUGH_FREE_SPACE = 1010;
	static public final int HANDLER_SHOW_NOT_MOUNTED           = 1011;
	static public final int MESSAGE_PrepareGame			   = 3001;

	/**
	 * Set in onCreate. Several static helpers call get() and use the result directly, so they need
	 * onCreate to have run. isOnWifiConnection, showBrowser and getCurrentLanguage test for null
	 * first.
	 */
	public static WeakReference<GF2Activity> mainActivity;
	/**
	 * onCreate creates this handler on the main thread. Messages sent from DownloadFile's worker
	 * thread or from showMessageBox are therefore handled on the UI thread, where the dialogs can
	 * be changed.
	 */
	public static Handler handler;
	protected String m_Url = null;
	/**
	 * Holds the license-check result in DownloadFile. 0 means waiting, 1 means download, and 2
	 * means the file is larger than the free space. A refusal with any reason other than 256
	 * stores 20000 plus the reason. An application error stores 1000000 plus its code, so
	 * applicationError(5) stores 1000005.
	 */
	protected Integer m_ObtainUrlState = 0;
	private AudioManager audio;
	protected ProgressDialog progressDialog = null;
	/**
	 * Becomes true only when the handler processes MESSAGE_DOWNLOAD_COMPLETE.
	 */
	public boolean downloadingDone = false;
	protected String base64EncodedPublicKey;
	protected boolean mQueryInventorySuccessful = false;
	// File name of the downloaded expansion data.
	public static String m_DataFileName = "";
	
	/**
	 * Runs the license check and the download off the UI thread. Dialog changes go through handler
	 * messages. Byte progress goes through publishProgress to onProgressUpdate. The download URL
	 * comes from the license policy; the task argument is only shown as a label.
	 */
	public class DownloadFile extends AsyncTask<String, Integer, String> 
	{
		public PowerManager.WakeLock wl = null;
	
		@Override
		protected String doInBackground(String... sUrl) {
			Message m;
			// Sent before the license check starts, so the spinner dialog exists by the time any
			// error message arrives. sUrl[0] is used only as the name shown in that dialog.
			m = Message.obtain(handler, MESSAGE_CONNECTING_STARTED, 0, 0, sUrl[0]);
			handler.sendMessage(m);
			
		    // Check the license; the expansion policy provides the download URL.
		    // Placeholder salt; insert the application's own 20 random bytes.
		    byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		    String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		    final APKExpansionPolicy policy = new APKExpansionPolicy(GF2Activity.this, 
		            new AESObfuscator(SALT,getPackageName(), deviceId));
		    // Construct the LicenseChecker with a policy.
		    LicenseChecker checker = new LicenseChecker(GF2Activity.this,policy,base64EncodedPublicKey);
		    // Clear the stored APKExpansion file information, causing the policy to
		    // attempt a remote check rather than rely on locally cached data.
		    policy.resetPolicy();
		    
		    checker.checkAccess(new LicenseCheckerCallback() 
		    {
	            public void allow(int reason) {
	                // Index 0 selects the first expansion URL returned by the license response.
	                m_Url = policy.getExpansionURL(0);
	                
	                // getAvailableSpaceInBytes returns -1 here, so the size test is skipped and
	                // the state becomes 1. If it ever reported a positive figure, getFileSize
	                // would also open m_Connection, and the download below reuses that connection.
	                long expansion = getAvailableSpaceInBytes();
	                if(expansion > 0 && getFileSize(m_Url) > getAvailableSpaceInBytes())
	                	m_ObtainUrlState = 2;
	                else
	                	m_ObtainUrlState = 1;
	            }

	            public void dontAllow(int reason) {
	                // Reason 256 still lets the download go ahead. Any other reason is stored as
	                // 20000 plus the reason, so reason 7 becomes 20007.
	                if (reason == 256)
	                {
	                    m_ObtainUrlState = 1;
	                }
	                else
	                {
	                	// Show error with reason code
	                	m_ObtainUrlState = reason + 20000;
	                }
	            }

				@Override
				public void applicationError(int errorCode) {
	                // The offset keeps application errors above the 20000 range used by refusals.
	                // The error text later subtracts the offset again to show the code.
	                m_ObtainUrlState = errorCode + 1000000;
				}
	        });

		    // Spins on the worker thread until one of the three callbacks stores a positive value.
		    while(m_ObtainUrlState <= 0)
		    {
		    	// wait until we get the URL (result of the Licence Check)
		    }
		    // Every state above 1 ends the task after posting a single message. 2 shows the
		    // free-space prompt; all other states produce an error text.
		    if(m_ObtainUrlState > 1)
		    {
		    	if(m_ObtainUrlState == 2)
			    	m = Message.obtain(handler, HANDLER_SHOW_NOT_ENOUGH_FREE_SPACE, 0, 0, null);
		    	else
		    	{
		    		String res = "(Unknown error. code: " + m_ObtainUrlState +  ")";
		    		// The 1000000 test has to come first because such values also pass the 20000
		    		// test. For example, 1000005 shows "App error code: 5", and 20007 shows "code:
		    		// 7".
		    		if(m_ObtainUrlState >= 1000000)
		    			res = getString(R.string.error_message_file_not_found) + " (App error code: " + (m_ObtainUrlState - 1000000) + ")";
		    		else if (m_ObtainUrlState >= 20000)
		    			res = getString(R.string.error_message_bad_url) + " (URL not allowed. code: " + (m_ObtainUrlState - 20000) + ")";

		    		res = res + "\nFile: \"" + m_DataFileName + "\".";
		    		m = Message.obtain(handler, MESSAGE_ENCOUNTERED_ERROR, 0, 0, res);
		    	}
				handler.sendMessage(m);
				return null;
		    }
		    
			try
			{ 
				// Reuses a connection that getFileSize may already have opened. Otherwise it opens
				// one to the URL from the policy, with caching off.
				if (m_Connection == null) {
					URL url = new URL(m_Url);
					m_Connection = url.openConnection();
					m_Connection.setUseCaches(false);
				}
				// getContentLength gives -1 when the size is unknown. Integer division turns -1
				// into a maximum of 0 KB, while 5,000,000 bytes gives 4882 KB.
				int file_length = m_Connection.getContentLength();
				String filepath = Helpers.generateSaveFileName(GF2Activity.this, m_DataFileName);
				// Bytes go to a .tmp file first, so the final path only ever holds a file that was
				// read to the end.
				File save = new File(filepath + ".tmp");
				// arg1 carries the size in KB because onProgressUpdate also counts in KB, and the
				// two units must match for the bar.
				m = Message.obtain(handler, MESSAGE_DOWNLOAD_STARTED, file_length/1024, 0, m_DataFileName);
				handler.sendMessage(m);
	            // The content length came from m_Connection, but the bytes are read through
	            // openStream on the same URL.
	            InputStream is = new BufferedInputStream(m_Connection.getURL().openStream());
	            
	            // Download the file
	            new File(externalFilesDir).mkdirs();
	            // FileOutputStream fails on a missing parent directory, hence the mkdirs just
	            // above. That FileNotFoundException closes the input and lands in the matching
	            // catch below.
	            OutputStream output;
	            try { output = new FileOutputStream(save); }
	            catch (FileNotFoundException e) { is.close(); throw e; }
	            // The file is read in 1 KB chunks. Each chunk adds its actual count to total
	            // before the progress in whole KB is published, so after three full reads the bar
	            // shows 3.
	            byte data[] = new byte[1024];
	            long total = 0;
	            int count;
	            boolean error = false;
	            try
	            {			            
	            	while ((count = is.read(data)) != -1) {
	            		total += count;
	            		publishProgress((int)(total/1024));	             
	            		output.write(data, 0, count);
		            	// Pauses 1 ms per chunk. An interrupt during the pause falls into the
		            	// catch below and marks the download as failed.
		            	Thread.sleep(1);
	            	}
	            }
	            catch(Exception e)
	            {
	            	Log.e("%s", e.toString());
	            	error = true;
	            }	            
	            // Both streams are closed whether the loop ended normally or with an error. An
	            // exception while closing goes to the general catch at the end.
	            output.flush();
	            output.close();
	            is.close();
	            if(!error)
	            {
	            	// Only a complete read moves the .tmp file to the final name. After a read
	            	// error the .tmp file stays, and the user sees the bad-URL text.
	            	save.renameTo(new File(filepath));
	            	m = Message.obtain(handler, MESSAGE_DOWNLOAD_COMPLETE);
	            	handler.sendMessage(m);
	            }
	            else
	            {
	            	String res = getString(R.string.error_message_bad_url);
	            	m = Message.obtain(handler, MESSAGE_ENCOUNTERED_ERROR, 0, 0, res);
	            	handler.sendMessage(m);
	            }				            
			}
			catch (MalformedURLException e)
            {
				String res = getString(R.string.error_message_bad_url);
            	m = Message.obtain(handler, MESSAGE_ENCOUNTERED_ERROR, 0, 0, res);
            	handler.sendMessage(m);
            }
			catch (FileNotFoundException e)
			{
				String res = getString(R.string.error_message_file_not_found);
				m = Message.obtain(handler, MESSAGE_ENCOUNTERED_ERROR, 0, 0, res);
            	handler.sendMessage(m);
			}
			catch (Exception e)
            {
				String res = getString(R.string.error_message_general);
            	m = Message.obtain(handler, MESSAGE_ENCOUNTERED_ERROR, 0, 0, res);
            	handler.sendMessage(m);
            }
			return null;
		}
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// The download-started message is queued on the main looper before any progress
			// update, so the horizontal dialog already exists here.
			progressDialog.setProgress(progress[0]);
		}
	}

	protected GF2Activity()
	{
		// Asks the base game helper for the games client only.
		super(GameHelper.CLIENT_GAMES);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	// Logged before super.onCreate so a crash inside the base class still has this breadcrumb.
    	logToCrashlytics(">>> GF2Activity.java: onCreate()", new HashMap<String,String>());
    	super.onCreate(savedInstanceState);

    	// Limits the helper to a single automatic sign-in attempt.
    	getGameHelper().setMaxAutoSignInAttempts(1);
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);  
    	// DownloadFile creates this directory before it writes the expansion file there.
    	externalFilesDir = Helpers.getSaveFilePath(this);
    	
    	// get asset manager
    	assetManager = getAssets();
    	// The native side receives the AssetManager before any rendering starts. The same object
    	// is also kept in the static field.
    	nativeOnCreate(assetManager);
    	
    	// Memory figures are captured once here. getAvailableMemory, getMemoryThreshold and
    	// isLowOnMemory return this snapshot, not live values.
    	minfo = new ActivityManager.MemoryInfo();
    	ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    	activityManager.getMemoryInfo(minfo);
    	// From Android R on, the bars are hidden once through the insets controller. Older
    	// versions use the legacy flags, reapplied whenever the decor view gains focus and in
    	// onResume.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
    		WindowInsetsController windowInsetsController = getWindow().getDecorView().getWindowInsetsController();
    		windowInsetsController.hide(WindowInsets.Type.systemBars());
    	} else {
			View decorView = getWindow().getDecorView();
			decorView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				                                   @Override
				                                   public void onFocusChange(View view, boolean b) {
					                                   if (b) {
						                                   hideStatusAndNavigationBars();
					                                   }
				                                   }
			                                   }
			);
			hideStatusAndNavigationBars();
		}
    	
    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);

    	// The static player and sensor objects are created here. The static music, effect and
    	// accelerometer methods below need this to have run first.
    	accelerometer = new GF2Accelerometer(this);
    	backgroundMusicPlayer = new GF2Music(this);
    	soundPlayer = new GF2Sound(this);
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);

    	GF2Bitmap.setContext(this);
    	mainActivity = new WeakReference<GF2Activity>(this);
    	GF2Activity.handler = new Handler()
	    {	    		
	    	@Override
	    	public void handleMessage(Message msg)
	    	{
	    		switch (msg.what)
	    		{
		    		case MESSAGE_DOWNLOAD_STARTED:    
		    			// A null obj also fails instanceof, so a message without a file name shows
		    			// no dialog.
		    			if(msg.obj != null && msg.obj instanceof String)
		    			{
		    				// The size arrives in KB, matching the KB progress from
		    				// onProgressUpdate. For an unknown length it is 0.
		    				int fileSize = msg.arg1;
		    				String fileName = (String)msg.obj;
		    				String title = getString(R.string.progress_dialog_title_downloading);		                		                	
		                	String message = getString(R.string.progress_dialog_message_prefix_downloading) + " " + fileName;
		    				// Closes the connecting spinner before the horizontal progress dialog
		    				// replaces it in progressDialog.
		    				dismissCurrentProgressDialog();
		            		progressDialog = new ProgressDialog(GF2Activity.this);
			            	progressDialog.setTitle(title);
			            	progressDialog.setMessage(message);
			            	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			            	progressDialog.setProgress(0);
			            	progressDialog.setMax(fileSize);
			            	progressDialog.setCancelable(false);
			            	// Pressing the cancel button closes the progress dialog and asks for
			            	// confirmation. Yes kills the process. No closes the question and
			            	// shows the same progress dialog again, while the download keeps
			            	// running.
			            	progressDialog.setButton(ProgressDialog.BUTTON_NEUTRAL, getString(R.string.text_cancel), 
			            			new DialogInterface.OnClickListener()
				                    {
				                        public void onClick(DialogInterface dialog, int which)
				                        {
				                        	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				                        	    @Override
				                        	    public void onClick(DialogInterface dialog, int which) {
				                        	        switch (which){
				                        	        case DialogInterface.BUTTON_POSITIVE:
				                        	            terminateProcess();
				                        	            break;

				                        	        case DialogInterface.BUTTON_NEGATIVE:
				                        	            dialog.dismiss();
				                        	            progressDialog.show();
				                        	            break;
				                        	        }
				                        	    }
				                        	};

				                        	AlertDialog.Builder builder = new AlertDialog.Builder(GF2Activity.this);
				                        	builder.setMessage(getString(R.string.text_are_you_sure))
			                        		.setPositiveButton(getString(R.string.text_yes), dialogClickListener)
				                        	.setNegativeButton(getString(R.string.text_no), dialogClickListener);
				                        	builder.show();		                            
				                        }
				                    });
			            	progressDialog.show();
		    			}
		            	break;
		            	
		    		case MESSAGE_DOWNLOAD_COMPLETE:
		    			// Clears the progress dialog and asks the main GL view to redraw before
		    			// flagging the download as done.
		    			dismissCurrentProgressDialog();
		    			GF2GLSurfaceView.mainView.invalidate();
		    			downloadingDone = true;
		                break;
		    			
	                case HANDLER_SHOW_DIALOG:
	                	// obj must be a DialogMessage, which is what showMessageBox sends.
	                	showDialog(((DialogMessage)msg.obj).title, ((DialogMessage)msg.obj).message);
	                	break;
	                	
	                case MESSAGE_UPDATE_PROGRESS_BAR:
	                	break;
	                	
	                case MESSAGE_UPDATE_NO_CONNECTION:
	                	break;
	                
	                case MESSAGE_DOWNLOAD_CANCELED:
	                	// Rewrites the current progressDialog in place, so one must exist. The
	                	// neutral button becomes Quit, which kills the process.
	                	displayMessage(getString(R.string.user_message_download_canceled));
	                    progressDialog.setTitle(getString(R.string.text_canceled));
	                    progressDialog.setMessage(getString(R.string.user_message_download_canceled));
		                progressDialog.setButton(ProgressDialog.BUTTON_NEUTRAL, getString(R.string.text_quit), 
		            		new DialogInterface.OnClickListener()
		                    {
		                        public void onClick(DialogInterface dialog, int which)
		                        {
		                        	terminateProcess();
		                            return;
		                        }
		                    });
		                break;
		            
		            case MESSAGE_CONNECTING_STARTED:
		            	if(msg.obj != null && msg.obj instanceof String)
		            	{
		    				String fileName = (String)msg.obj;
		    				// Names longer than 16 characters are cut to their first 15 characters
		    				// plus "...". A 20-character name therefore shows as 18 characters,
		    				// while a 16-character name is shown whole.
		    				if(fileName.length() > 16)
		    					fileName = fileName.substring(0,15) + "...";
		    				String title  = getString(R.string.progress_dialog_title_connecting);
		                	String message = getString(R.string.progress_dialog_message_prefix_connecting) + " " + fileName;
		                	dismissCurrentProgressDialog();
		                	progressDialog = new ProgressDialog(GF2Activity.this);
		                	progressDialog.setTitle(title);
		                	progressDialog.setMessage(message);
		                	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);	                
		                	progressDialog.setCancelable(false);
		                	progressDialog.setIndeterminate(false);			                
		                	progressDialog.show();		            		
		            	}
		            	break;
		            
	            	case MESSAGE_ENCOUNTERED_ERROR:
	            		// On the download path, MESSAGE_CONNECTING_STARTED always comes first, so
	            		// progressDialog holds the spinner or the download bar. It is turned into
	            		// an error box whose only way out is Quit.
	            		if(msg.obj != null && msg.obj instanceof String)
	            		{
	            			String s = (String)msg.obj;
			                displayMessage(s);
		                	progressDialog.setTitle(getString(R.string.text_error));
		                    progressDialog.setMessage(s);
			                progressDialog.setButton(ProgressDialog.BUTTON_NEUTRAL, getString(R.string.text_quit), 
			            			new DialogInterface.OnClickListener()
			                    {
			                        public void onClick(DialogInterface dialog, int which)
			                        {
			                        	terminateProcess();
			                        	return;
			                        }
			                    });
	            		}	
		                break;
		                		 		            		            		             
	            	case HANDLER_SHOW_NO_CONNECTION:		            			            	
	            		// The four HANDLER_SHOW_ codes go to showYesNoMessage, which is empty in
	            		// this class.
	            		showYesNoMessage(HANDLER_SHOW_NO_CONNECTION);
		                break;
		                
	            	case HANDLER_SHOW_NO_WIFI:
	            		showYesNoMessage(HANDLER_SHOW_NO_WIFI);
	            		break;
	            			            	
	            	case HANDLER_SHOW_NOT_ENOUGH_FREE_SPACE:
	            		showYesNoMessage(HANDLER_SHOW_NOT_ENOUGH_FREE_SPACE);
	            		break;
	            		
	            	case HANDLER_SHOW_NOT_MOUNTED:
	            		showYesNoMessage(HANDLER_SHOW_NOT_MOUNTED);
	            		break;
	            		
	            	case MESSAGE_PrepareGame:
	            		{
	            			PrepareGame();
	            		}
	            		break;
		            
		            default:
		                // Unknown codes go to the base Handler.
		                super.handleMessage(msg);
	    		}
	    	}
	    };	    			
	}
    
    @Override
    protected void onDestroy()
    {
    	logToCrashlytics(">>> GF2Activity.java: onDestroy()", new HashMap<String,String>());
	    super.onDestroy();
    }
    
    @Override
    public void onLowMemory()
    {
    	logToCrashlytics(">>> GF2Activity.java: onLowMemory()", new HashMap<String,String>());
        super.onLowMemory();       
    }
     
    /**
     * Sends the analytics event "af_level_achieved" with the level under "af_level". It needs
     * mainActivity to be set.
     */
    static public void appsFlyerLogLevelComplete(int level)
    {
    	Log.w(GF2Activity.TAG, "AppsFlyer:: " + "level complete event: " + level);
    	
    	Map<String, Object> eventValue = new HashMap<String, Object>();
    	eventValue.put("af_level", level);
    	AppsFlyerLib.getInstance().logEvent(mainActivity.get(), "af_level_achieved", eventValue);
    }
    
	// Key events go to the native code first; volume keys are handled here otherwise.
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		int keyCode = event.getKeyCode();
		// The native side sees every key event first, with its action and key code. Returning true
		// there ends the dispatch.
		if(nativeDispatchKeyEvent(event.getAction(), keyCode))
			return true;
		else
		{
			if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) 
			{
				// A press brings a key-down and a key-up; only the key-down adjusts.
				if(event.getAction() == KeyEvent.ACTION_DOWN)
					audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				// Both the key-down and the key-up are consumed, so the system does not also
				// change the volume. Only the key-down changes it, once per press.
				return true;
			} 
			else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) 
			{
				if(event.getAction() == KeyEvent.ACTION_DOWN)
					audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				return true;
			}
			else 
				return false;
		}		
	}
	    
	/**
	 * Whichever thread calls this, posting MESSAGE_PrepareGame makes PrepareGame run on the main
	 * thread. The gl argument is not used.
	 */
	protected void rendererInitialized(GL10 gl)
	{		
    	Message m;
    	m = Message.obtain(handler, MESSAGE_PrepareGame);
		handler.sendMessage(m);		
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {        
    	Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");       
    	    	
    	// pass on the activity result to the helper for handling
    	super.onActivityResult(requestCode, resultCode, data);		
    }        
    
    /**
     * Opens m_Connection on first use and keeps it. A later DownloadFile run therefore reads from
     * this URL's connection. Returns -1 when the server gives no length. On any exception it posts
     * a general error and returns 0.
     */
    public long getFileSize(String url)
	{
    	try
		{
    		if (m_Connection == null) {
				URL url2 = new URL(url);
				m_Connection = url2.openConnection();
				m_Connection.setUseCaches(false);
			}
    		
    		return m_Connection.getContentLength();
		}
		catch(Exception e)
		{			
			Message m;
			String res = getString(R.string.error_message_general);
        	m = Message.obtain(handler, MESSAGE_ENCOUNTERED_ERROR, 0, 0, res);
        	handler.sendMessage(m);
        	return 0;		
		}				
	}
        
   /**
    * Can be called when no dialog exists. Setting the field to null lets the next download or
    * connecting message build a new dialog.
    */
   public void dismissCurrentProgressDialog()
   {
	   if(progressDialog!=null)
   	   {
       	   progressDialog.hide();
           progressDialog.dismiss(); 
           progressDialog =null;
   	   } 
   }   
   
   
   /**
    * Reads the ad application id from the manifest meta-data. A missing activity, a missing
    * meta-data bundle or an unknown package all end in the catch, and the result is then "".
    */
   static public String getAdmobAppId()
   {
	   String res = "";
	   try
		{
		    GF2Activity a = GF2Activity.mainActivity.get();
		    ApplicationInfo ai = a.getPackageManager().getApplicationInfo(a.getPackageName(), PackageManager.GET_META_DATA);
		    String admobId = ai.metaData.getString("com.google.android.gms.ads.APPLICATION_ID");
		    if(admobId != null) res = admobId;
		} 
		catch(Exception e)
		{}
	   return res;
   }
   
   /**
    * A null message shows nothing. Otherwise a short Toast appears, using mainActivity as the
    * context.
    */
   public void displayMessage(String message)
   {
	    if(message!=null)
	    {
	       Context context = GF2Activity.mainActivity.get();      
	       Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
	       toast.show();		      
	    }									
   }
   
   static public boolean isOnWifiConnection()
   {
	   GF2Activity a = GF2Activity.mainActivity.get();
	   if(a == null)
		   return false;
	   ConnectivityManager cm = (ConnectivityManager)a.getSystemService(Context.CONNECTIVITY_SERVICE);
	   // From Marshmallow on, this checks the transport of the active network. Older versions
	   // check the legacy network type. In both cases, having no active network returns false.
	   if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
	   {
		   NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
		   if(capabilities == null || !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
			   return false;
	   }
	   else
	   {
		   NetworkInfo info = cm.getActiveNetworkInfo();
		   if(info == null || info.getType() != ConnectivityManager.TYPE_WIFI)
			   return false;
	   }
	   return true;
   }
          
    native static private void nativeOnCreate(AssetManager assetManager);
    native static private void nativeSetPaths(String apkFilePath);
	native static protected boolean nativeDispatchKeyEvent(int action, int keyCode);    
    native static protected void    nativeInitializeAndroid();
    
	/**
	 * These static fields are shared by every instance and set in onCreate. accelerometerEnabled
	 * records whether the game turned the sensor on, so onResume and onPause only toggle it in
	 * that case.
	 */
	static private GF2Accelerometer accelerometer;
	static private GF2Music backgroundMusicPlayer;
	static private GF2Sound soundPlayer;
	static private AssetManager assetManager;
	static private String packageName;
	static private String externalFilesDir;
	static private ActivityManager.MemoryInfo minfo; 
	static private boolean accelerometerEnabled = false;
	
	static public String getExternalFilesDir()
	{
		return externalFilesDir;
	}
	
	static public String getDataFileName()
	{
		return m_DataFileName;
	}
	
	static public void playHavenPlacement(String placement )
	{
		GF2Activity a = GF2Activity.mainActivity.get();		
	}
			
	/**
	 * All three memory getters read the snapshot taken in onCreate; minfo is null before that.
	 */
	static public long getAvailableMemory()
	{
		return minfo.availMem;	
	}	
	
	static public long getMemoryThreshold()
	{
		return minfo.threshold;	
	}	
	
	static public boolean isLowOnMemory()
	{
		return minfo.lowMemory;	
	}
    
	/**
	 * Returns true whenever there is any active network, without checking its type or whether it
	 * is connected.
	 */
	static public boolean isNetworkConnectionPresent()
	{
		Context ctx = GF2Activity.mainActivity.get();
		ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		return !(cm == null || cm.getActiveNetworkInfo() == null);
	}
   
   /**
    * Returning -1 makes DownloadFile skip its free-space comparison.
    */
   static private long getAvailableSpaceInBytes()
   {
	   return -1;
   }
   
   static public long getAvailableStorageSpace()
   {
	   return 100;
   }
   
   static public int getAndroidVersion()
   {
	   return 14;
   }
    
    // Purchase callbacks into native code
    static protected native void nativeAddBoughtPurchase(String productId);
    static protected native void nativePurchasesRestored();    
    static protected native void nativePurchaseInitialized();
    static protected native void nativePurchaseSucceed(String productId);
    static protected native void nativePurchaseFailed(String productId);
    static protected native void nativePurchasePriceAdded(String productId, String price, String currency);   
    
    static public void inAppPurchaseRefreshInventory()
    {
    }
    
    static public void inAppPurchaseSetup()
    {
    }
    
    static public void InAppPurchaseBuy(String sku)
    {    	
    }
    
    public void purchaseRefreshInventory()
    {
    }
    
    public void purchaseSetup()
    {
    }
    
    protected void ndkGameInitialized()
    {
    }    
    
	/**
	 * Each user name has its own private preferences file; the default is "Test".
	 * After setCurrentUser, later calls use the new file.
	 */
	protected SharedPreferences getSharedPreferencesForCurrentUser()
	{
		return getSharedPreferences(m_CurrentUser, MODE_PRIVATE);
	}
	
	protected SharedPreferences.Editor getSharedPreferencesEditor()
	{
		return getSharedPreferencesForCurrentUser().edit();
	}
	
	String getCurrentUser()
	{
		return m_CurrentUser;
	}
	
	void setCurrentUser(String currentUser)
	{
		m_CurrentUser = currentUser;
	}
	 	
	/**
	 * Stores the name for getGF2PackageName and gives the APK path of that package to the native
	 * side. A package that is not installed throws a RuntimeException.
	 */
	protected void setPackageName(String packageName)
	{
		GF2Activity.packageName = packageName;
		String packageCodePath = "";
		PackageManager packageManager = getApplication().getPackageManager();
		ApplicationInfo applicationInfo = null;
        try {
			applicationInfo = packageManager.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		} 
        packageCodePath = applicationInfo.sourceDir;
        
        Log.w("apk path", packageCodePath);
    	nativeSetPaths(packageCodePath);
	}
	
    static public void showMessageBox(String title, String message)
    {
    	// Posted to the handler, so this can be called from any thread.
    	Message m = Message.obtain(handler, HANDLER_SHOW_DIALOG, new DialogMessage(title, message));
    	handler.sendMessage(m);
    }
    
    /**
     * A dialog with only an Ok button, which just closes it. It has to run on the UI thread, which
     * the HANDLER_SHOW_DIALOG case provides.
     */
    private void showDialog(String title, String message)
    {
    	new AlertDialog.Builder(this).
    	setTitle(title).
    	setMessage(message).
    	setPositiveButton("Ok", new DialogInterface.OnClickListener() 
    	{            
    	public void onClick(DialogInterface dialog, int buttonId) 
    	{    		    
    		return;		
    	}
    	}).create().show();
    }
       
    @Override
	public void onSignInFailed() {
		// The native side hears about the failure, and the flag is set so that
		// gameCircleIsInitialized turns true even without a signed-in player.
		nativeOnGameCenterLoginFailed();
		m_GooglePlayInitialized = true;
	}

	@Override
	public void onSignInSucceeded() {
		m_GooglePlayInitialized = true;
		String playerID = Games.Players.getCurrentPlayerId(getApiClient());
		// A null player id is passed on as "", so the native callback always gets a string.
		if(playerID != null)
			nativeOnGameCenterLoginSucceed(playerID);
		else
			nativeOnGameCenterLoginSucceed("");
	}   
   
	/**
	 * Runs on the UI thread and starts sign-in only when no player is signed in already.
	 */
	static public void postStartSignIn()
	{
		final GF2Activity activity = mainActivity.get();
		activity.runOnUiThread(new Runnable(){
		    public void run() {
		    	if(!activity.isSignedIn())
					activity.beginUserInitiatedSignIn();
		    }
		});
	}	

	static public void postStartSignOut()
	{
		final GF2Activity activity = mainActivity.get();
		activity.runOnUiThread(new Runnable(){
		    public void run() {
		    	// Signs out only when a player is signed in and a sign-in attempt has already
		    	// finished.
		    	if(activity.isSignedIn() && activity.m_GooglePlayInitialized)
		    		activity.signOut();
		    }
		});
	}	

	static public void updateAchievement(final String achid, final float percentCompleted)
	{
		final GF2Activity activity = mainActivity.get();
		activity.runOnUiThread(new Runnable(){
		    public void run() {
		    	if(activity.isSignedIn())
		    	{
					// Only a value of 100 or more unlocks the achievement. For example, 99.5 does
					// nothing, and no partial progress is sent.
					if(percentCompleted >= 100)
						Games.Achievements.unlock(activity.getApiClient(), achid);
		    	}
		    }

		});
	}	

	static public void showAchievementWindow()
	{
		final GF2Activity activity = mainActivity.get();
		activity.runOnUiThread(new Runnable(){
			// Open the Google Play Games view containing achievements
		    public void run() {
		    	if(activity.isSignedIn())
			        activity.startActivityForResult(Games.Achievements.getAchievementsIntent(activity.getApiClient()), RC_UNUSED);
		    }
		});
	}	

	static public boolean gameCircleIsConnected()
	{
		// Both game-service queries call mainActivity.get() without a null check.
		return mainActivity.get().isSignedIn();
	}

	static public boolean gameCircleIsInitialized()
	{
		return mainActivity.get().m_GooglePlayInitialized;
	}	

	static public void cloudSaveData(byte[] data)
	{
		mainActivity.get().isSignedIn();
	}
	
	static public void cloudLoadData()
	{
		mainActivity.get().isSignedIn();
	}	
    
    static public void appsFlyerTrackEvent(String eventName, Map<String, Object> eventValues)
    {
    	// eventValues must not be null, because its size goes into the log line before the event
    	// is sent.
    	Log.i(GF2Activity.TAG, "AppsFlyer::" + "TrackEvent: " + eventName + " with " + eventValues.size() + " named values.");
    	AppsFlyerLib.getInstance().logEvent(mainActivity.get(), eventName, eventValues);
    }
    
    // Google Play Games sign-in
	protected native static void nativeOnGameCenterLoginFailed();
	protected native static void nativeOnGameCenterLoginSucceed(String username);
    
	// Cloud Backup
	protected native static void nativeOnCloudLoad(byte[] data);
	
	public static boolean tryOpenGHOSApp()
	{
		//Name of other app's package
		String otherAppUri = "com.bradero.gca";
		     				
		//Create a handle to the other package manager
		PackageManager manager = GF2Activity.mainActivity.get().getPackageManager();		     
		     
		//Launch the other app
		Intent i = manager.getLaunchIntentForPackage(otherAppUri);
		// getLaunchIntentForPackage returns null when that package has no launchable activity, so
		// the method returns false without trying.
		if (i == null) {
		  return false;
		}
		try
		{
			// The activity is started with FLAG_ACTIVITY_NEW_TASK. Any exception from
			// startActivity results in false.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			GF2Activity.mainActivity.get().startActivity(i);
			return true;
		}
		catch (Exception e)
		{
			
		}
		return false;
	}
	
		public static void updateBackendGDPRConsent(String globalId)
		{
			// Nothing is posted for an empty id or when GDPRConsent says the backend is already
			// updated. A null id would throw here.
			if(globalId.isEmpty())
				return;

			if(GDPRConsent.getInstance().backendIsUpdated())
				return;

			// the backend update runs on the main thread
			class RunnableImpl implements Runnable {
				/**
				 * Holds a copy of the id for the runnable posted to the main looper.
				 */
				private String _gid = "";

				public RunnableImpl(String gid) { _gid = gid; }

			    @Override
			    public void run() {
					GDPRConsent.getInstance().updateBackend(_gid);
			    }
			}
			new Handler(Looper.getMainLooper()).post(new RunnableImpl(globalId));
		}
	
	// --------- FIREBASE CRASHLYTICS
	
	// Creates CustomKeysAndValues from a Map of <String,String>
	protected static CustomKeysAndValues buildCustomKeysAndValuesFromMap(Map<String, String> custom)
	{
		CustomKeysAndValues.Builder keysAndValuesBuilder = new CustomKeysAndValues.Builder();
		for (Map.Entry<String, String> entry : custom.entrySet())
		{
			keysAndValuesBuilder.putString(entry.getKey(), entry.getValue());
		}
		return keysAndValuesBuilder.build();
	}
	
	// Sends a log message to the Crashlytics console
	public static void logToCrashlytics(String msg, Map<String, String> custom)
	{
		// An empty message skips the log line, and an empty map skips the custom keys. The
		// lifecycle methods pass empty maps, so only their text is logged. Neither argument may be
		// null.
		if (!msg.isEmpty())
			FirebaseCrashlytics.getInstance().log(msg);

		if (!custom.isEmpty())
			FirebaseCrashlytics.getInstance().setCustomKeys(buildCustomKeysAndValuesFromMap(custom));
	}
	
		/**
		 * Ends the music player and the effect player created in onCreate.
		 */
		public static void end() {
			backgroundMusicPlayer.end();
			soundPlayer.end();
		}
		
		static public float getBackgroundVolume()
		{
			return backgroundMusicPlayer.getBackgroundVolume();
		}
		
		static public void setBackgroundVolume(float f)
		{
			backgroundMusicPlayer.setBackgroundVolume(f);
		}
		
		static public String getGF2PackageName()
		{
			return packageName;
		}
		
		static public void terminateProcess()
		{
			// Kills this process immediately; no further lifecycle callbacks run.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		
	    @Override
	    protected void onStart() {
	    	logToCrashlytics(">>> GF2Activity.java: onStart()", new HashMap<String,String>());
	    	super.onStart();
	    }
	    @Override
	    protected void onStop() {
	    	logToCrashlytics(">>> GF2Activity.java: onStop()", new HashMap<String,String>());
	    	super.onStop();
	    }
	    @Override
	    protected void onRestart() {
	    	logToCrashlytics(">>> GF2Activity.java: onRestart()", new HashMap<String,String>());
	    	super.onRestart();
	    }
	    
		// Immersive sticky full screen without status and navigation bars
		protected void hideStatusAndNavigationBars() {
			getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LOW_PROFILE
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}

	    @Override
		protected void onResume()
		{
	    	logToCrashlytics(">>> GF2Activity.java: onResume()", new HashMap<String,String>());
	    	super.onResume();
			// Turns the sensor back on only if the game had enabled it before the pause.
			if(accelerometerEnabled)
				accelerometer.enable();
			
			// Before Android R, the legacy immersive flags are reapplied on every resume. Newer
			// versions hid the bars once in onCreate.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
				hideStatusAndNavigationBars();
			}
		}
			
		@Override
		protected void onPause()
		{
			logToCrashlytics(">>> GF2Activity.java: onPause()", new HashMap<String,String>());
			super.onPause();			
			// Turns the sensor off while paused but leaves accelerometerEnabled set, so onResume
			// restores it.
			if(accelerometerEnabled)
				accelerometer.disable();
		}
		
	    static public void enableAccelerometer()
		{
			// The flag and the sensor state change together, so later pause and resume calls
			// follow the game's choice.
			accelerometerEnabled = true;
			accelerometer.enable();
		}

		static public void disableAccelerometer()
		{
			accelerometerEnabled = false;
			accelerometer.disable();
		}    

		/**
		 * This method and the music methods below pass straight to the static GF2Music object from
		 * onCreate.
		 */
		static public void preloadBackgroundMusic(final String filePath)
		{
			backgroundMusicPlayer.preloadBackgroundMusic(filePath);
		}    

		static public void playBackgroundMusic(String filePath, boolean loop)
		{
			backgroundMusicPlayer.playBackgroundMusic(filePath, loop);
		}
		
		static public void stopBackgroundMusic()
		{
			backgroundMusicPlayer.stopBackgroundMusic();
		}
		
		static public void pauseBackgroundMusic()
		{
			backgroundMusicPlayer.pauseBackgroundMusic();
		}

		static public void resumeBackgroundMusic()
		{
			backgroundMusicPlayer.resumeBackgroundMusic();
		}

		static public void rewindBackgroundMusic()
		{
			backgroundMusicPlayer.rewindBackgroundMusic();
		}

		static public boolean isBackgroundMusicPlaying()
		{
			return backgroundMusicPlayer.isBackgroundMusicPlaying();
		}

		
		/**
		 * This method and the effect methods below pass straight to the static GF2Sound object
		 * from onCreate. playEffect returns that object's id, which stopEffect, pauseEffect and
		 * resumeEffect take.
		 */
		static public int playEffect(String filePath, boolean loop)
		{	
			return soundPlayer.playEffect(filePath, loop);
		}

		static public void stopEffect(int soundId)
		{
			soundPlayer.stopEffect(soundId);
		}

		static public void pauseEffect(int soundId)
		{
			soundPlayer.pauseEffect(soundId);
		}

		static public void resumeEffect(int soundId)
		{
			soundPlayer.resumeEffect(soundId);
		}

				
		static public float getEffectsVolume()
		{
			return soundPlayer.getEffectsVolume();
		}

		static public void setEffectsVolume(float volume)
		{
			soundPlayer.setEffectsVolume(volume);
		}

		
		static public void preloadEffect(final String filePath)
		{
			soundPlayer.preloadEffect(filePath);
		}

		static public void unloadEffect(final String filePath)
		{
			soundPlayer.unloadEffect(filePath);
		}

		static public void stopAllEffects()
		{
			soundPlayer.stopAllEffects();
		}
		
		static public void pauseAllEffects()
		{
			soundPlayer.pauseAllEffects();
		}
		
		static public void resumeAllEffects()
		{
			soundPlayer.resumeAllEffects();
		}
		    	  	
	    /**
	     * Opens the URL with ACTION_VIEW through the activity. When no activity is set, nothing
	     * happens.
	     */
	    static public void showBrowser(String url)
		{   	  		    		
		    Intent i = new Intent(Intent.ACTION_VIEW);
		    i.setData(Uri.parse(url));
		    
		    Context context = GF2Activity.mainActivity.get();
		    if(context != null)
				context.startActivity(i);		    
	    }
	    
		static public void appsFlyerInitiatedCheckout(String bundleString)
	    { 
		}
	    
	    static public void appsFlyerLogPurchase(String bundleString)
	    {
	    }
	    
	    static public String getOsVersion() {
	        // Returns the JVM system property "os.version", not the Android release name.
	        return System.getProperty("os.version");
	    }

	    static public String getBuildVersionInc() {
	    	return Build.VERSION.INCREMENTAL;
	    }
	    
	    static public int getBuildVersionSDK() {
	        return Build.VERSION.SDK_INT;
	    }
	    
	    static public String getBuildDevice() {
	    	return Build.DEVICE;
	    }
	    
	    static public String getBuildModel() {
	        return Build.MODEL;
	    }

	    static public String getBuildProduct() {
	    	return Build.PRODUCT;
	    }
	    
	    /**
	     * Takes the language_code string resource, which resolves for the device's current locale.
	     * Returns "English" when no activity is set.
	     */
	    static public String getCurrentLanguage()
        {
    		GF2Activity a = GF2Activity.mainActivity.get();
    		if (a == null) return "English";
    		return a.getString(R.string.language_code);
        }
		
		void complain(String message) {
			Log.e(TAG, "**** TrivialDrive Error: " + message);
		}

		/**
		 * Receives one of the HANDLER_SHOW_ codes from the handler. This class gives it no body.
		 */
		protected void showYesNoMessage(int code)
		{
			
		}
}
