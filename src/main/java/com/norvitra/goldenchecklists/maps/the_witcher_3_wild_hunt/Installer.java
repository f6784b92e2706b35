/*
 * Packs this map package's bundled tile images into one text file chosen by the caller, then hands
 * control to the Golden Checklists app. onCreate checks that the app is installed and opens the
 * file descriptor passed as intent data. MapsInstaller then runs off the UI thread: it reads
 * region folders and metadata from assets and, through saveRegion and saveMapFile, writes each
 * image as a Base64 record via append. The writer, descriptor, builder, map_scale and writeFailed
 * fields are shared between these steps, so the descriptor must be open before the task starts. On
 * success, or when no file is given, openGoldenChecklists chooses between a patch broadcast, the
 * store page and the not-installed dialog.
 */
package com.norvitra.goldenchecklists.maps.the_witcher_3_wild_hunt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitra.goldenchecklists.utils.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class Installer extends Activity
{
	/**
	 * Status text that becomes visible once the task starts; it is assigned on the UI thread and
	 * later rewritten to show per-region progress.
	 */
	TextView message;
	
	private final String GAME = "The Witcher 3: Wild Hunt";
	/**
	 * Smallest tile detail level; saveRegion doubles it up to 1000, so it visits 125, 250, 500 and
	 * 1000.
	 */
	private final int MIN_DETAIL_LEVEL = 125;
	
	private ImageView mLogo;
	private AnimationSet mLoadingAnimation;
	
	private ParcelFileDescriptor parcelDescriptor;
	private FileDescriptor fileDescriptor;
	private OutputStreamWriter fileWriter;
	/**
	 * Set by append or by the final flush and close when a write throws; read once at the end of
	 * doInBackground to return "failed".
	 */
	private boolean writeFailed;
	
	/**
	 * Holds one record at a time; saveMapFile adds a header and a payload, writes the record out,
	 * then replaces the builder with an empty one.
	 */
	private StringBuilder builder;
	/**
	 * Tile scale taken from the current region's metadata in saveRegion and reused for every tile
	 * of that region.
	 */
	private double map_scale;
	
	int regionID;
	
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_installer);
	    
        // Fixes the orientation to the current one on newer versions, and to a non-sensor
        // orientation on HONEYCOMB_MR1 and older.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1)
            setRequestedOrientation(Utils.getCurrentOrientation(this));
        else
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
	    
	    if (!isAppInstalled())
	    {
	    	showNotInstalledDialog(this);
	    }
	    else
	    {
		    Uri saveFolder = getIntent().getData();

		    // Only a URI whose path contains "Maps" is accepted and any other target ends the
		    // activity; with no URI at all, installing is skipped and control goes straight to
		    // openGoldenChecklists.
		    if(saveFolder != null)
			    if(!saveFolder.getPath().contains("Maps"))
			    {
			    	finish();
			    	return;
			    }
			    else
			    {
				    try
				    {
				    	// Opened read-write; the descriptor stays open so that doInBackground can
				    	// write to it and close it at the end.
				    	parcelDescriptor = getContentResolver().openFileDescriptor(saveFolder, "rw");
				    	fileDescriptor = parcelDescriptor.getFileDescriptor();
				    }
				    catch (FileNotFoundException e)
				    {
				    	e.printStackTrace();
				    	finish();
				    	return;
				    }
			    }
		    else
		    {
		    	openGoldenChecklists();
		    	return;
		    }

		    mLogo = findViewById(R.id.logo);
			mLoadingAnimation = Utils.getLoadingAnimation();
			// Restarting the animation in onAnimationEnd keeps the logo animating in a loop until
			// the activity finishes.
			mLoadingAnimation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation)
				{
					mLogo.startAnimation(mLoadingAnimation);
				}
			});
	    	
			mLogo.startAnimation(mLoadingAnimation);

	    	new MapsInstaller().execute();
	    }
	}
	
	private class MapsInstaller extends AsyncTask<Void, Void, String>
	{
	    @Override
		protected String doInBackground(Void... params)
	    {
			FileOutputStream fileStream = new FileOutputStream(fileDescriptor);	
		    fileWriter = new OutputStreamWriter(fileStream);
		    
			builder = new StringBuilder();

			builder.append(GAME + '\n');
			
			// Views may only be touched on the UI thread; this runnable is posted before any
			// progress runnable, so message is assigned before they read it.
			runOnUiThread(new Runnable()
			{
				@Override public void run()
				{
					message = findViewById(R.id.message);
					message.setVisibility(View.VISIBLE);
				}
			});

			boolean multi_regioned = false;
			 
			List<String> region_folders = new ArrayList<String>();

			try
			{				
				AssetManager mngr = getAssets();
				
				String[] sub_folders = mngr.list("tiles");
								
				for(String file : sub_folders)
				{
					String[] file_contents = mngr.list("tiles/" + file);
					
					// Subfolders 1000, 500, 250 and 125 are detail levels, not regions. Any other
					// non-empty subfolder of tiles makes the map multi-region, and each such
					// folder is saved as its own region.
					if(file_contents.length > 0 && !file.equals("1000") && !file.equals("500") && !file.equals("250") && !file.equals("125"))
					{
						multi_regioned = true;
						region_folders.add(file);
					}
				}
			}
			catch (IOException e)
			{
				// If listing fails, region_folders stays empty and the single-region path with an
				// empty region is taken.
				e.printStackTrace();
			}

			if(multi_regioned)
			{
				final int total = region_folders.size();
				
				for(regionID = 0 ; regionID < total ; regionID++)
				{
					final String region = region_folders.get(regionID);
					final int number = regionID + 1;
					
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							String msg = message.getText().toString();
							// Keeps the text up to and including the first "..." and appends a
							// counter, so for the second of three regions "X..." becomes "X...
							// (2/3)"; later updates replace the old counter.
							msg = msg.substring(0,msg.indexOf("...") + 3) + " (" + number + "/" + total + ")";
							message.setText(msg);
						}
					});
					
					saveRegion(region);
				}
			}
			else
			{
				// An empty region makes saveRegion read its files directly under tiles/.
				saveRegion("");
			}
			
    		try
			{
    			// Flushes the writer and syncs the descriptor before closing both; an exception at
    			// any of these steps marks the write as failed.
    			fileWriter.flush();
    			fileDescriptor.sync(); 
				fileWriter.close();
				parcelDescriptor.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				writeFailed = true;
			}
			    		
			return writeFailed ? "failed" : "done";
	    }

	    @Override
	    protected void onPostExecute(String result)
	    {
	    	// Only "done" leads on to Golden Checklists; a failed write just closes the activity.
	    	if(result.equals("done"))
				openGoldenChecklists();
	    	else
	    		finish();
	    }
	}

	private void saveRegion(String region)
	{
        String my_region = region;

        // A non-empty region gets a trailing slash so that paths read tiles/<region>/..., while
        // the empty region gives tiles/... .
        if(region.length() > 0)
        	my_region += "/";

        Log.w("Dss", "SEARCHING ::  tiles/" + my_region + "overview.jpg");
        
		int map_width = 0;
		int map_height = 0;      	
		try
		{			
	        BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("tiles/" + my_region + "metadata.txt")));

			String line = reader.readLine();
			
			while(line != null)
			{
				// Each metadata line is read as key = value, so "width = 2048" yields 2048 from
				// the text after "= ". If the file can't be opened, both sizes stay 0 and
				// map_scale keeps its previous value.
				if(line.startsWith("width"))
				{
					map_width = Integer.parseInt(line.substring(line.indexOf("= ")+2));
				}
				else if(line.startsWith("height"))
				{
					map_height = Integer.parseInt(line.substring(line.indexOf("= ")+2));
				}
				
				line = reader.readLine();
			}
			
			reader.close();

			map_scale = Utils.getMapScale(this, map_width, map_height);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	     //saving overview, scaled for four times the map size
        double overview_scale = Utils.getMapScale(this, map_width*4, map_height*4);

        // The overview is saved with level 0, so saveMapFile places it directly in the region
        // folder with no level subfolder.
        saveMapFile("overview.jpg", my_region, Utils.getBitmapFromAssets(this, "tiles/" + my_region + "overview.jpg", overview_scale),0);
        
        //saving the tiles of every detail level
        for(int level = MIN_DETAIL_LEVEL ; level <= 1000 ; level *= 2)
        {
	       	// Tiles are named layer-part.jpeg inside each level folder. At level 125, for example,
	       	// it loads 0-0, 0-1 and 0-2; when 0-3 is missing it moves to 1-0, and a missing first
	       	// part of a layer ends that level.
	       	String path = "tiles/" + my_region + level;

	       	int layer = 0;
	       	int part = 0;

	       	String name = path + "/" + layer + "-" + part + ".jpeg"; 
	       	Bitmap bitmap;
	       	
	       	while((bitmap = Utils.getBitmapFromAssets(this, name, map_scale)) != null)
	       	{
	       		while((bitmap = Utils.getBitmapFromAssets(this, name, map_scale)) != null)
		       	{
	      			bitmap = Utils.getBitmapFromAssets(this, name, map_scale);

	       			if(bitmap == null)
	       				break;
	       			
	       			String picName = layer + "-" + part + ".jpeg";

	       			saveMapFile(picName, my_region, bitmap, level);        			

	       			System.gc();
	       			
	       			// Moves to the next part of the same layer; the inner loop stops at the first
	       			// part that is missing.
	       			name = path + "/" + layer + "-" + (++part) + ".jpeg";
	       		}      		
       			// Moves to part 0 of the next layer; the outer condition ends the level when that
       			// tile is missing.
       			name = path + "/" + (++layer) + "-" + (part = 0) + ".jpeg";
	       	}     	
        }
	}
	
	private void append( String string )
	{
        try
        {
			// Every record passes through here; a failure is logged and recorded in writeFailed
			// without stopping the install, so later tiles are still attempted.
			fileWriter.append( string );
		}
        catch (IOException e) {
			e.printStackTrace();
			writeFailed = true;
		}
	}

	private void saveMapFile(String name, String region, Bitmap bm, int level)
	{
		ByteArrayOutputStream out;

		try
        {
        	// The header path is tiles/<region><level>/<name>, or tiles/<region><name> for level
        	// 0; for example, region "north/", level 250 and 0-1.jpeg give
        	// @tiles/north/250/0-1.jpeg.
        	String picName = "tiles/" + region;
        	
        	if(level > 0)
        		picName += level + "/";
        	
        	picName += name;
        	
        	builder.append( "@" + picName + "\n");
			
			out = new ByteArrayOutputStream();

			// Re-encodes the image as JPEG at quality 95; the bitmap is recycled right afterwards,
			// so the caller must not use it again.
			bm.compress(Bitmap.CompressFormat.JPEG, 95, out);

			byte[] compressed = out.toByteArray();
			out.close();
			
			bm.recycle();
			
			// The line breaks that Base64.DEFAULT inserts are removed to keep the payload on one
			// line, and "--end--" marks the end of the record.
			builder.append( Base64.encodeToString(compressed, Base64.DEFAULT).replaceAll("\n", ""));
			builder.append( "\n--end--\n" );

			append( builder.toString() );

			builder = new StringBuilder();
        } catch (IOException e) {
			// On failure the bitmap is still recycled, and writeFailed is left unchanged.
			bm.recycle();
		}
	}
	
    private void showNotInstalledDialog(final Context context)
    {
    	// Pressing the button opens the store page; however the dialog is dismissed, the listener
    	// below finishes the activity.
    	DialogInterface.OnClickListener myClickListener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
        		openGoldenChecklistsPage(context);
            }
        };
        
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View inner_view = inflater.inflate(R.layout.dialog_notinstalled, null);
        
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.Theme_Dialog))
	        	.setTitle(getString(R.string.dialog_title))
	        	.setView(inner_view)
	        	.setPositiveButton(context.getString(R.string.download), myClickListener);

	    final AlertDialog dialog = dialogBuilder.create();
	    
	    dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				Installer.this.finish();
			}
        });
        
        ImageView img_header = inner_view.findViewById(R.id.dialog_image);
        AssetManager assets = getAssets();
        InputStream s;
        
        try
        {
	        // The banner is decoded from assets; if it can't be opened, the dialog is shown
	        // without it.
	        s = assets.open("banner_goldenchecklists.jpg");
	        Bitmap bm = BitmapFactory.decodeStream(s);
	        img_header.setImageBitmap(bm);
	        s.close();
        }
        catch (IOException e)
        {
        	e.printStackTrace();
        }
        
        dialog.show();
    }
    
	private void openGoldenChecklists() 
	{
		if(isAppUpdated())
		{
	    	// With a version code of at least 50 the app is sent a broadcast instead of being
	    	// opened, and this activity closes 6000 ms later.
	    	Intent intent = new Intent("com.norvitra.goldenchecklists.PATCHER");
	    	sendBroadcast(intent);
	    	
	    	new Handler().postDelayed(new Runnable() {
	            @Override
	            public void run() {
	                finish();
	            }
	        }, 6000);
	    	
	    	return;
		}

	    // Otherwise the store page opens if the app is installed, and the not-installed dialog is
	    // shown if it is not.
	    if(isAppInstalled())
	    {
	    	openGoldenChecklistsPage(this);
	    }
    	else
	    {
	    	showNotInstalledDialog(this);
	    }
	}

	private boolean isAppInstalled()
	{
	    boolean installed;

	    try
	    {
	        // Only whether the lookup succeeds matters; NameNotFoundException means the package is
	        // absent.
	        getPackageManager().getPackageInfo("com.norvitra.goldenchecklists", PackageManager.GET_ACTIVITIES);
	        installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e)
	    {
	        installed = false;
	    }
	    
	    return installed;
	}
	
	private boolean isAppUpdated()
	{
		try
	    {
	        // Returns true only for an installed package with a versionCode of 50 or higher; a
	        // missing package gives false.
	        PackageInfo gc = getPackageManager().getPackageInfo("com.norvitra.goldenchecklists", PackageManager.GET_ACTIVITIES);
	        
	        if(gc.versionCode >= 50)
	        	return true;
	        else
	        	return false;
	    }
	    catch (PackageManager.NameNotFoundException e)
	    {
	    	return false;
	    }
	}
	
	private void openGoldenChecklistsPage(Context con)
	{
           try
           {
        	   // Tries the market: URI first and falls back to the web store page when no activity
        	   // can handle it.
        	   con.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.norvitra.goldenchecklists")));
			}
           catch(ActivityNotFoundException anf )
           {
        	   con.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.norvitra.goldenchecklists")));
           }
	}
}
