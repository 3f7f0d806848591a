/*
 * Hosts the simulator on Android. onCreate enters immersive full screen and picks a stored game
 * controller, then either unpacks the bundled resources through CopyFilesTask or goes straight to
 * createRenderView. createRenderView fills LeoFSRender's search folders and installs a
 * LeoFSSimView. Key events are remapped by translateKey before they reach the view, accelerometer
 * readings feed LeoFSRender axes when tilt is on, and text-to-speech is set up for speech.
 * Lifecycle callbacks funnel into start and stop, which share the static stopped flag so paired
 * callbacks act once. The nested Decompress streams a zip into the app's files folder and reports
 * each written file to the CopyFilesTask passed to the copy methods.
 */
package net.velnerel.leofssim;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@SuppressLint("NewApi")
public class LeoFSSimActivity extends Activity implements SensorEventListener, TextToSpeech.OnInitListener{

	static final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	/**
	 * Set in onCreate; the static getSalt and getPublicKey read through it, so they need an
	 * activity to have been created first.
	 */
	public static LeoFSSimActivity singleton;
	public static byte[] getSalt() { return singleton._getSalt(); }
	public static String getPublicKey() { return singleton._getPublicKey(); }
	/**
	 * The base versions return null; these protected hooks are what the static accessors reach.
	 */
	protected byte[] _getSalt() { return null; }
	protected String _getPublicKey() { return null; }

	/**
	 * Only checks and does not ask. On API 23 and later the result follows checkSelfPermission for
	 * reading external storage; earlier versions grant it at install, so the result is true.
	 */
	public boolean isReadStoragePermissionGranted() {
		boolean ret = true;
	    if (Build.VERSION.SDK_INT >= 23) {
	        if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
	                == PackageManager.PERMISSION_GRANTED) {
	            Log.v("leofs","Permission is granted1");
	        } else {
	            Log.v("leofs","Permission is revoked1");
	            ret = false;
	        }
	    } else { //permission is automatically granted on sdk<23 upon installation
	        Log.v("leofs","Permission is granted1");
	    }
	    return ret;
	}
	
	public void enabledFullScreenMode()
	{
		final View decorView = getWindow().getDecorView();
		
		// Hides the status and navigation bars in sticky immersive mode, laying content out as if
		// they were absent so the view keeps its size when they show.
		decorView.setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			    // hide nav bar
			    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			    | View.SYSTEM_UI_FLAG_FULLSCREEN
			    |
			        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY 
		);
		
		// When the system reveals the bars, visibility drops to 0 and the listener re-applies
		// these flags. Each call installs a fresh listener in place of the last.
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

		    final Handler handler = new Handler();

		    @Override
		    public void onSystemUiVisibilityChange(int visibility) {
		        // Note that system bars will only be "visible" if none of the
		        // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.
		        if(visibility == 0) {
		            Runnable runnable = new Runnable() {
		                @Override
		                public void run() {
		                	enabledFullScreenMode();
		                }
		            };

		            // Posted rather than called directly, so the flags are reset after this
		            // callback returns instead of inside it.
		            handler.post(runnable);
		        }
		    }
		});
	}
	
	public PackageInfo pInfo = null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		singleton = this;
		isReadStoragePermissionGranted();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
	             WindowManager.LayoutParams.FLAG_FULLSCREEN);
		enabledFullScreenMode();
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		pInfo = null;
		// numDevice stays -1, so device() returns null, unless at least one gamepad or joystick is
		// present; then the saved "deviceId" index from preferences is used.
		devices = getGameControllerIds();
		if(devices.size()>0)
			numDevice = prefs.getInt("deviceId", 0);
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Resources are unpacked again when they were never copied or the installed versionCode
		// differs from the stored "version" preference; otherwise the view is built at once.
		if(prefs.getBoolean("copiedAssets", false)==false || 
				prefs.getInt("version", -1)!=pInfo.versionCode)
			new CopyFilesTask(this).execute(this);
		else
			createRenderView();
		
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		if(sensorManager != null){
			gsens = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		// The listener is registered only when an accelerometer exists; onDestroy unregisters it.
		if(sensorManager != null && gsens != null){
			sensorManager.registerListener(this, gsens,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		
		// A failing TextToSpeech constructor leaves tts null, which speech and onInit check for.
		try {
			tts = new TextToSpeech(this, this);
		} catch (Exception e) {
			tts = null;
		}
	}

	protected void onDestroy() {
		if(sensorManager != null)
			sensorManager.unregisterListener(this);
		if(tts != null)
			tts.shutdown();
		super.onDestroy();
	}
	
	public InputDevice device()
	{
		if(numDevice != -1) return(devices.get(numDevice));
		return(null);
	}
	
	public ArrayList<InputDevice> devices;
	private int numDevice = -1;

	
	/**
	 * Returns true, so createRenderView always builds the view.
	 */
	private boolean checkDownload()
	{
		return (true);
	}
	
	public TextToSpeech tts;
	/**
	 * lineFeed queues the text after current speech, and false interrupts it. On API 21 and later,
	 * utteranceId gives each utterance a distinct id.
	 */
	public void speech(String txt, float pitch, float speed, boolean lineFeed)
	{
		// Read once into a local, so the null check and the calls use the same engine. Any
		// exception from the engine is swallowed, so speech failures are silent.
		TextToSpeech tts = this.tts;
		try {
			if(tts!=null)
			{
				tts.setPitch(pitch);
				tts.setSpeechRate(speed);
				// API 21 and later take an utterance id string, here the decimal counter, e.g. "1"
				// and then "2".
				if(Build.VERSION.SDK_INT>=21)
					tts.speak(txt, lineFeed?TextToSpeech.QUEUE_ADD:TextToSpeech.QUEUE_FLUSH, null, String.format("%d", utteranceId++));
				else
					tts.speak(txt, lineFeed?TextToSpeech.QUEUE_ADD:TextToSpeech.QUEUE_FLUSH, null);
			}	
		} catch (Exception e) {
		}
	}
	public int utteranceId = 1;
	
	public void createRenderView() {
		// Unpacked resources are looked up in res_fs under the app's private files folder, the
		// folder that copyAssetsToSdCard creates.
		LeoFSRender.resourcedir = getFilesDir().toString() + "/res_fs/";

		File sdcard = null;
		File sdcard2 = null;
		// Before API 19 only the single app external folder is known, so the array has one slot,
		// possibly null.
		File[] exts = {null};
		if(Build.VERSION.SDK_INT>18)
			exts = getExternalFilesDirs(null);
		else			
			exts[0] = getExternalFilesDir(null);
		
		String sdStr = System.getenv("EXTERNAL_STORAGE");
		File[] sds = new File[0];
		if(Build.VERSION.SDK_INT>=19)
			sds = getObbDirs();
		if(sdStr != null)
			sdcard = new File(sdStr);
		
		String sdStr2 = System.getenv("SECONDARY_STORAGE");
		if(sdStr2 != null)
			sdcard2 = new File(sdStr2);

		// the first slots are reserved for the LeoFSSim folders filled in below
		LeoFSRender.extras = new String[3 + (sdStr!=null?3:0) + (sdStr2!=null?3:0) + exts.length*3 + sds.length*3];
		// n starts past the reserved LeoFSSim slots: 3 for primary storage, plus 3 each for
		// EXTERNAL_STORAGE and SECONDARY_STORAGE when they are set. Each device folder then adds
		// itself, hangar/ and maps/.
		int n=3 + (sdStr!=null?3:0) + (sdStr2!=null?3:0);
		
		for(int i=0;i<exts.length;i++) {
			if(exts[i] != null) {
				LeoFSRender.extras[n++] = exts[i].getAbsolutePath() ;
				LeoFSRender.extras[n++] = exts[i].getAbsolutePath() + "/hangar/";
				LeoFSRender.extras[n++] = exts[i].getAbsolutePath() + "/maps/";
			}
		}

		for(int i=0;i<sds.length;i++) {
			if(sds[i] != null) {
				LeoFSRender.extras[n++] = sds[i].getAbsolutePath() ;
				LeoFSRender.extras[n++] = sds[i].getAbsolutePath() + "/hangar/";
				LeoFSRender.extras[n++] = sds[i].getAbsolutePath() + "/maps/";
			}
		}

		String[] tmp = LeoFSRender.extras;
		// Null entries in exts or sds leave trailing slots unused. In that case the array is
		// shrunk to n and the non-null device paths are copied back after the reserved slots.
		if(n!=LeoFSRender.extras.length) {
			// For example, with EXTERNAL_STORAGE set, SECONDARY_STORAGE unset, two app folders of
			// which one is null, and one OBB folder: the length is 3+3+6+3=15, n ends at 12, and
			// the six device paths are copied to slots 6 to 11.
			LeoFSRender.extras = new String[n];	
			n=3 + (sdStr!=null?3:0) + (sdStr2!=null?3:0);
			for(String t:tmp)
				if(t!=null)LeoFSRender.extras[n++] = t;
		}

		// Reserved slots are filled last, after any shrink, because the copy above keeps only
		// non-null entries and these slots were still empty.
		LeoFSRender.extras[0] = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LeoFSSim/";
		LeoFSRender.extras[1] = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LeoFSSim/hangar/";
		LeoFSRender.extras[2] = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LeoFSSim/maps/";
		n = 3;
		if(sdStr!=null) {
			LeoFSRender.extras[n++] = sdcard.toString()+ "/LeoFSSim/" ;
			LeoFSRender.extras[n++] = sdcard.toString() + "/LeoFSSim/hangar/" ;
			LeoFSRender.extras[n++] = sdcard.toString()  + "/LeoFSSim/maps/";
		}
		
		if(sdStr2!=null) {
			LeoFSRender.extras[n++] = sdcard2.toString() + "/LeoFSSim/" ;
			LeoFSRender.extras[n++] = sdcard2.toString() + "/LeoFSSim/hangar/" ;
			LeoFSRender.extras[n++] = sdcard2.toString()  + "/LeoFSSim/maps/";
		}
		
		File directory = getFilesDir();
		// mkdirs returns false when the folder already exists, so an error is logged only when the
		// path is still not a folder.
		if (!directory.mkdirs() && !directory.isDirectory())
			Log.e("leofs","failure creating folder: "+directory
					.getAbsolutePath());
		LeoFSRender.addons = directory.getAbsolutePath() +"/";
		if(checkDownload()){
			layout = new LinearLayout(this);
				
			layout.setOrientation(LinearLayout.VERTICAL);

			layout.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

			// Preserving the EGL context keeps GL resources across onPause. The view is stacked in
			// a vertical layout and takes focus so that key events reach it.
			mView = new LeoFSSimView(this);
			if(Build.VERSION.SDK_INT>=11)
				mView.setPreserveEGLContextOnPause(true);
			if(isFree()) createAdview();
			layout.addView(mView);

			mView.setFocusable(true);
			mView.setFocusableInTouchMode(true);

			setContentView(layout);
			mView.requestFocus();
		}
	}

	private void createAdview() {
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		createAdview();
	}

	/**
	 * MENU and ENTER both become 1010 and BACK becomes 1009. POWER stops the simulation but keeps
	 * its own code, and every other code passes through unchanged.
	 */
	public int translateKey(int keyCode)
	{	
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_ENTER:
			keyCode = 1010;
			break;
		case KeyEvent.KEYCODE_BACK:
			keyCode = 1009;
			break;
		case KeyEvent.KEYCODE_POWER:
			stop();
			break;
		}
		return(keyCode);
	}

	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		keyCode = translateKey(keyCode);
		if(mView!=null)
			mView.onKeyDown(keyCode, msg);
		// The translated code goes both to the view and to the base Activity handler.
		return super.onKeyDown(keyCode, msg);
	}
	
	/**
	 * Sends a full press and release of 1009 to the view without calling super, so back does not
	 * finish the activity.
	 */
	@Override
	public void onBackPressed()
	{
		if(mView!=null)
		{
			mView.onKeyDown(1009, null);
			mView.onKeyUp(1009, null);
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		keyCode = translateKey(keyCode);
		if(mView!=null)
			mView.onKeyUp(keyCode, msg);
		return super.onKeyUp(keyCode, msg);
	}


	/**
	 * Keeps devices whose sources include every bit of the gamepad or joystick class. The inner
	 * loop rejects a device id that is already listed, so each id appears once.
	 */
	public static ArrayList<InputDevice> getGameControllerIds() {
		ArrayList<InputDevice> gameControllerDevice = new ArrayList<InputDevice>();
		int[] deviceIds = InputDevice.getDeviceIds();
		for (int deviceId : deviceIds) {
			InputDevice dev = InputDevice.getDevice(deviceId);
			int sources = dev.getSources();

			if (((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)
					|| ((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)) {
				boolean insert = true;
				for(int i=0;i<gameControllerDevice.size();i++)
				{
					if(gameControllerDevice.get(i).getId()==deviceId)
						insert = false;
				}
				if(insert)
					gameControllerDevice.add(dev);
			}
		}
		return gameControllerDevice;
	}

	public boolean isFree()
	{
		return(false);
	}
	
	/**
	 * Starts true, so the first onStart or onResume runs start. It is static, so it is shared by
	 * every instance of the activity.
	 */
	static public boolean stopped = true;
	static public boolean enableJoystick=true;
	static public boolean enableTilt=false;
	
	protected void onPause() {
		super.onPause();
		stop();
	}

	/**
	 * Both onPause and onStop call this, and the stopped flag makes the second call do nothing.
	 * Before marking the state stopped, it pauses the view, saves its config, keeps the current
	 * situation string in situationStr and then evaluates saveLastSituation.
	 */
	private void stop() {
		if(!stopped)
		{
			if(mView!=null) {
				mView.onPause();
				mView.saveConfig();
				situationStr = LeoFSRender.eval("Interface", "getSituationStr", "");
				LeoFSRender.eval("Interface", "saveLastSituation", "");
			}
		}
		stopped = true;
	}

	protected void onStop() {
		super.onStop();
		stop();
	}

	protected void onResume() {
		super.onResume();
		start();
	}

	/**
	 * Mirrors stop: onStart and onResume both call it, and only the first call after a stop
	 * resumes the view and gives it focus.
	 */
	private void start() {
		if(stopped)
		{
			if(mView!=null) {
				mView.onResume();
				mView.requestFocus();
			}
		}
		stopped = false;
	}

	protected void onStart() {
		super.onStart();
		start();
	}

	public static String situationStr = null;
	protected void onSaveInstanceState(Bundle outState) {
		// Stored under "situation"; onRestoreInstanceState reads it back and hands it to
		// setSituationStr.
		String stn = LeoFSRender.eval("Interface", "getSituationStr", "");
		outState.putString("situation", stn);
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		situationStr = savedInstanceState.getString("situation");
		if(situationStr != null)
			LeoFSRender.eval("Interface", "setSituationStr", situationStr);
	}

	public SharedPreferences prefs;
    private CopyFilesTask copyFilesTask;

	/**
	 * Unpacks the bundled res_fs.zip asset into the files folder and remembers progress so that
	 * Decompress.unzip can report each file. Errors inside unzip are logged there and do not
	 * change the return value.
	 */
	public boolean copyAssetsToSdCard(CopyFilesTask progress) {
		boolean ok = true;
		copyFilesTask = progress;
		try {

		String asset = "res_fs.zip";
		
		String root = getFilesDir().getPath()+"/";
		File mkdir = new File(root+"res_fs/");
		mkdir.mkdirs();

		Decompress df = new Decompress(asset, root);
		df.stripdir = true;
		df.unzip();
		
		} catch (Exception exp) {
			exp.printStackTrace();
			ok = false;
		}
		return ok;
	}
	
	/**
	 * Unpacks the zip at the given path into files/res_fs/, keeping entry paths as they are
	 * (stripdir false). A missing or unreadable file makes FileInputStream throw, and the method
	 * returns false.
	 */
	public boolean copyFileToSdCard(String filename, CopyFilesTask progress)
	{
		boolean ok = true;
		copyFilesTask = progress;
		try {
			FileInputStream is = new FileInputStream(filename);
		
		String root = getFilesDir().getPath()+"/res_fs/";
		File mkdir = new File(root+"res_fs/");
		mkdir.mkdirs();

		Decompress df = new Decompress(is, root);
		df.stripdir = false;
		df.unzip();
		} catch (Exception e) {
			e.printStackTrace();
			ok = false;
		}
		return(ok);
	}

	public int versionCode() {
		return(0);
	}
	
	public int versionPatchCode() {
		return(versionCode());
	}

	
	public long mainFileSize() {return 0;}
	public long expansionFileSize() {return(0);}

	/**
	 * Holds one input stream and a target folder; unzip consumes the stream once and closes it
	 * through the ZipInputStream.
	 */
	class Decompress {
		private String _zipFile;
		private InputStream fin;
		private String _location;
		public boolean stripdir = true;

		public Decompress(InputStream is, String location) {
			fin  = is;
			_location = location;
			_dirChecker("");
		}

		/**
		 * Opens the named asset. A failure is only logged, leaving fin null for unzip.
		 */
		public Decompress(String zipFile, String location) {
			try {
				_zipFile = zipFile;
				_location = location;
				_dirChecker("");
				fin = getAssets().open(_zipFile);
			} catch (Exception e) {
				Log.e("leofs",e.getMessage());
			}
		}

		public void unzip()  {
			try (ZipInputStream zin = new ZipInputStream(fin)) {
				ZipEntry ze = null;
				// The counter is reset for each archive, so progress counts restart from 0 for
				// every zip.
				numFilesCopied = 0;
				while ((ze = zin.getNextEntry()) != null) {
					Log.v("leofs", "Unzipping " + ze.getName());

					// Entries whose resolved path leaves the target folder, such as a name
					// containing "../", are skipped.
					if(!_isInsideLocation(_location+ze.getName())) {
						Log.e("leofs", "skipping entry outside target folder: " + ze.getName());
						continue;
					}

					if(ze.isDirectory()) {
						_dirChecker(ze.getName());
					} else {
						try {
						String s = _location+ze.getName();
						// With stripdir the folder is s cut at its last slash; otherwise it is the
						// parent of s. Either way the file's folder exists before writing, e.g.
						// ".../res_fs/a/b.png" creates ".../res_fs/a".
						File f = new File(stripdir ? s.substring(0,s.lastIndexOf('/')) : s);
						File fp = stripdir ? f : new File(f.getParent());
						fp.mkdirs();
						try (FileOutputStream fout = new FileOutputStream(s)) {
						byte[] buffer = new byte[16384];
					    int len;
					    // Copies the current entry in 16 KiB chunks; read returns -1 at the end of
					    // the entry, not the end of the archive.
					    while ((len = zin.read(buffer)) != -1) {
					        fout.write(buffer, 0, len);
					    }
					    zin.closeEntry();
						}
						// Reports the count before incrementing it, so the first file reports 0. A
						// failure on one entry is logged and the loop moves on to the next.
						copyFilesTask.advisePublishProgress(numFilesCopied++);
						} catch (Exception e) {
							Log.e("leofs", "unzip", e);
						}
					}
				}
			} catch (Exception e) {
				Log.e("leofs", "unzip", e);
			}
		}

		private void _dirChecker(String dir) {
			File f = new File(_location+ dir);
			if(!f.isDirectory()) f.mkdirs();
		}

		/**
		 * Both paths are made canonical so that ".." and links resolve first. The separator is
		 * appended so a sibling such as "/x/res_fs2" does not pass as inside "/x/res_fs".
		 */
		private boolean _isInsideLocation(String path) throws IOException {
			String base = new File(_location).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		}
	}

	/**
	 * Shared by every Decompress of this activity; unzip resets it.
	 */
	int numFilesCopied;


	LeoFSSimView mView;
	private LinearLayout layout = null;
	
	public void onAccuracyChanged(Sensor sensor, int accuracy){
		
	}

	public SensorManager sensorManager;
	public Sensor gsens;
	public ArrayList<String> dirs = null;
	
	/**
	 * Recurses into every readable subfolder that is not a link. Folders that cannot be listed return
	 * null and are skipped. A folder is kept when its absolute path contains search anywhere.
	 */
	private void _getDirs(File dir, ArrayList<File> dirs, String search)
	{
		Log.v("leofs", dir.getAbsolutePath());
		if(dir.getAbsolutePath().indexOf(search)>=0){ dirs.add(dir); }
		File[] files;
		try {
			// A link is listed but not entered: one that points back up would make the search endless.
			files = dir.getCanonicalPath().equals(dir.getAbsolutePath()) ? dir.listFiles() : null;
		} catch (IOException e) {
			files = null;
		}
		if(files != null)
		{
			for(File d: files)
				if(d.isDirectory())
					_getDirs(d, dirs, search);
		}
	}
	
	/**
	 * Walks the whole file system from "/" and returns, in depth-first order, the folders whose
	 * path contains fn.
	 */
	public ArrayList<File> getDirs(String fn)
	{
		ArrayList<File> files = new ArrayList<File>();
		File dir = new File("/");
		_getDirs(dir, files, fn);
		return(files);
	}
	
	
	/**
	 * On API 23 and later, when access is missing, ask is true and no rationale is due, it
	 * requests read access with request code 123 and returns true while the grant is still
	 * pending. Without ask, or when a rationale should be shown, it returns false. Older versions
	 * and granted cases return true.
	 */
	public boolean checkReadPermission(boolean ask) {
		if (Build.VERSION.SDK_INT >= 23) {
			String per = Manifest.permission.READ_EXTERNAL_STORAGE;
			int permissionCheck = checkSelfPermission(per);
			if(permissionCheck != PackageManager.PERMISSION_GRANTED)
			{
				if(ask && (shouldShowRequestPermissionRationale(per) == false))
				{
					requestPermissions(new String[]{per}, 123);
					return(true);
				}
				return(false);
			}
		}
		return(true);
	}
	
	public boolean checkReadPermission() {
		return(checkReadPermission(false));
	}

	/**
	 * Tilt writes the accelerometer's y reading to axis 0 and its x reading to axis 1; while
	 * enableTilt is false, readings are ignored.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if(enableTilt)
		{
			LeoFSRender.setAxe(0, event.values[1]);
			LeoFSRender.setAxe(1, event.values[0]);
		}
	}

	/**
	 * Called when engine initialisation completes; sets English as the spoken language, and does
	 * nothing if tts was never created.
	 */
	@Override
	public void onInit(int status) {
        Locale loc = new Locale("en");
		
		if(tts!=null)
		{
			tts.isLanguageAvailable(loc);
			tts.setLanguage(loc);

		}
	}
}
