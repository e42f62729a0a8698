/*
 * Shows one image from the "url" extra full screen and lets the user save it to storage, share it
 * through a chooser, or send it to Instagram. Glide decodes the image at original size into the
 * bitmap field, and each button handler refuses to act until that field is set, showing the
 * wait_loading toast instead. Every button press also bumps a click counter that is kept in the
 * "myCounterValue" preferences and reset by displayInterstitial. Saving writes a JPEG to the file
 * from getFilename; sharing and reposting write into the private cache folder from
 * getCacheFilename and hand the file out as a FileProvider URI.
 */
package com.lorrovia.social;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import apk.tool.patcher.RemoveAds;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoActivity extends AppCompatActivity {
    public String downloadURL;
    public String strTitle;
    /**
     * Count of button presses across launches, loaded in initView from the "counterValue" key and
     * written back by saveCounter after every press.
     */
    private int counter=0;
    ImageView imgFull;
    ProgressBar progressBar;
    /**
     * Stays null until Glide delivers the decoded image; the three click handlers test it to tell
     * "still loading" from "ready".
     */
    Bitmap bitmap;
    SharedPreferences loadCounter;
    SharedPreferences saveCounter;
    /**
     * Folder for share and repost copies: a ".data" subfolder of the external cache when storage
     * is mounted, else of the internal cache. It is set at the end of onCreate, after the
     * listeners are attached, which works because it is only read when a button is pressed.
     */
    public File myCacheDir;
    private InterstitialAd interstitial;
    FloatingActionButton txtDownload,txtShare,txtRepost;
    FloatingActionMenu materialDesignFAM;
    SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image);
        strTitle=getIntent().getStringExtra("username");
        downloadURL=getIntent().getStringExtra("url");
        // initView starts the image load, so downloadURL must already be read from the intent
        // before this call.
        initView();
        setClick();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            myCacheDir = new File(getExternalCacheDir() + "/" + ".data");
        } else {
            myCacheDir = new File(getCacheDir() + "/" + ".data");
        }

    }

    private  void initView()
    {

        imgFull = findViewById(R.id.full_image);
        progressBar = findViewById(R.id.progressbar_image);
        txtDownload=findViewById(R.id.txt_download);
        txtShare=findViewById(R.id.txt_share);
        txtRepost=findViewById(R.id.txt_repost);
        materialDesignFAM = findViewById(R.id.material_design_android_floating_action_menu);
        // SIZE_ORIGINAL asks Glide for the full-resolution bitmap rather than one scaled to the
        // view, so saved and shared copies keep the source size. Only onResourceReady hides the
        // progress bar, so after a failed load it keeps showing and bitmap stays null.
        Glide.with(this)
                .load(downloadURL) .asBitmap() .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                bitmap=resource;
                imgFull.setImageBitmap(resource);
                progressBar.setVisibility(View.GONE);
            }
        });
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.interstitial_id_one));
        loadInterstitial();
        preferences=getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        // The counter lives in its own "myCounterValue" file, apart from the app-name preferences;
        // saveCounter writes the same file and key, so both places must change together.
        loadCounter = getSharedPreferences("myCounterValue", MODE_PRIVATE);
        counter = loadCounter.getInt("counterValue",0);

    }

    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()

                .build();
        RemoveAds.Zero();
    }
    /**
     * apply writes to disk in the background, but a later getInt on the same file sees the new
     * value at once.
     */
    private void saveCounter() {
        saveCounter = getSharedPreferences("myCounterValue", MODE_PRIVATE);
        SharedPreferences.Editor editor = saveCounter.edit();
        editor.putInt("counterValue", counter);
        editor.apply();
    }

    private void setClick()
    {
        txtDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every press counts, whether or not the image has loaded yet, and the counter is
                // saved before the image is written.
                counter++;
                displayInterstitial();
                Log.i("counter", Integer.toString(counter));
                saveCounter();
                loadInterstitial();
                if(bitmap!=null)
                {
                    try {
                        // getFilename can throw IOException when it creates the file; the outer
                        // catch turns that into the "Error while saving" toast.
                        final File filename = getFilename();
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(filename);
                            // Always re-encoded as JPEG at quality 90 out of 100, whatever format
                            // the source had.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                            out.flush();
                            out.close();
                            Prefrerence.showToast(PhotoActivity.this,"Saved",Toast.LENGTH_LONG);

                            // From KitKat on, the new file is passed to the media scanner so
                            // galleries index it; the callback only logs the scanned path.
                            if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {

                                MediaScannerConnection.scanFile(PhotoActivity.this, new String[] { filename.getAbsolutePath() }, null,
                                        new MediaScannerConnection.OnScanCompletedListener() {

                                            public void onScanCompleted(String path, Uri uri) {
                                                Log.e("ExternalStorage", "Scanned " + path + ":");

                                            }
                                        });

                            } else {

                                // Before KitKat, an ACTION_MEDIA_MOUNTED broadcast carrying the
                                // file URI is used to prompt a rescan instead.
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.fromFile(filename)));
                            }

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Prefrerence.showToast(PhotoActivity.this,"Error while saving",Toast.LENGTH_LONG);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        Prefrerence.showToast(PhotoActivity.this,"Error while saving",Toast.LENGTH_LONG);
                    }
                }
                else
                {
                    Prefrerence.showToast(PhotoActivity.this,getString(R.string.wait_loading),Toast.LENGTH_LONG);
                }
            }
        });
        txtShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                counter++;
                displayInterstitial();
                Log.i("counter", Integer.toString(counter));
                saveCounter();
                loadInterstitial();
                if(bitmap!=null)
                {
                    // The millisecond timestamp gives each press its own cache file, so the exists
                    // check below normally passes and the bitmap is written fresh; two presses
                    // within one millisecond would reuse the first file without rewriting it.
                    File filename = getCacheFilename(String.valueOf(System.currentTimeMillis()));
                    if(!filename.exists()) {
                        try {
                            FileOutputStream out = new FileOutputStream(filename);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                            out.flush();
                            out.close();
                        } catch (FileNotFoundException e) {
                            // If the write fails after the file was created, the partly written
                            // file is still offered to the chooser; the return skips the normal
                            // share path below.
                            e.printStackTrace();
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpg");
                            // The authority is the package name plus ".provider"; the repost
                            // handler builds the same string, and both must match the FileProvider
                            // authority the app declares.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(PhotoActivity.this,getApplicationContext().getPackageName() + ".provider", filename));
                            if(filename.exists())
                            {
                                startActivity(Intent.createChooser(shareIntent, "Share"));
                            }
                            else {
                                Prefrerence.showToast(PhotoActivity.this,"Error while sharing",Toast.LENGTH_LONG);
                            }
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpg");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(PhotoActivity.this,getApplicationContext().getPackageName() + ".provider", filename));
                            if(filename.exists())
                            {
                                startActivity(Intent.createChooser(shareIntent, "Share"));
                            }
                            else {
                                Prefrerence.showToast(PhotoActivity.this,"Error while sharing",Toast.LENGTH_LONG);
                            }
                            return;
                        }
                    }
                    // Normal path: the cache file is passed as a content URI with type image/jpg
                    // through a chooser titled "Share".
                    Uri imageUri = FileProvider.getUriForFile(PhotoActivity.this,getApplicationContext().getPackageName() + ".provider", filename);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpg");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    // Checked again because the chooser should only open when a file really exists
                    // to send.
                    if(filename.exists())
                    {
                        startActivity(Intent.createChooser(shareIntent, "Share"));
                    }
                    else {
                        Prefrerence.showToast(PhotoActivity.this,"Error while sharing",Toast.LENGTH_LONG);
                    }

                }else
                {
                    Prefrerence.showToast(PhotoActivity.this,getString(R.string.wait_loading),Toast.LENGTH_LONG);
                }
            }
        });
        txtRepost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                counter++;
                displayInterstitial();
                Log.i("counter", Integer.toString(counter));
                saveCounter();
                loadInterstitial();
                if(bitmap!=null)
                {
                    // Same cache write as the share button; only the intent built afterwards
                    // differs.
                    File filename = getCacheFilename(String.valueOf(System.currentTimeMillis()));
                    if(!filename.exists()) {
                        try {
                            FileOutputStream out = new FileOutputStream(filename);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                            out.flush();
                            out.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Uri bmpUri=Uri.fromFile(filename);
                            if (bmpUri != null) {
                                Prefrerence.showToast(PhotoActivity.this,"Cant share to Instagram! Error!",Toast.LENGTH_LONG);
                            } else {
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                                shareIntent.setType("image/*");
                                shareIntent.setPackage("com.instagram.android");
                                startActivity(Intent.createChooser(shareIntent, "Share this story to Instagram.."));
                            }
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            Uri bmpUri=FileProvider.getUriForFile(PhotoActivity.this,getApplicationContext().getPackageName() + ".provider", filename);
                            if (bmpUri != null) {
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                                shareIntent.setType("image/*");
                                shareIntent.setPackage("com.instagram.android");
                                startActivity(Intent.createChooser(shareIntent, "Share this story to Instagram.."));
                            } else {
                                Prefrerence.showToast(PhotoActivity.this,"Cant share to Instagram! Error!",Toast.LENGTH_LONG);
                            }
                            return;
                        }
                    }
                    Uri bmpUri=Uri.fromFile(filename);
                    if (bmpUri != null) {
                        // The intent carries the FileProvider content URI, and setPackage limits
                        // it to the Instagram app.
                        Uri imageUri = FileProvider.getUriForFile(PhotoActivity.this,getApplicationContext().getPackageName() + ".provider", filename);
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        shareIntent.setType("image/*");
                        shareIntent.setPackage("com.instagram.android");
                        startActivity(Intent.createChooser(shareIntent, "Share this story to Instagram.."));
                    } else {
                        Prefrerence.showToast(PhotoActivity.this,"Cant share to Instagram! Error!",Toast.LENGTH_LONG);
                    }
                }
                else
                {
                    Prefrerence.showToast(PhotoActivity.this,getString(R.string.wait_loading),Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Resets the press counter once it reaches 3 while the interstitial reports loaded. Worked
     * example: stored counter 2, a press makes 3; if isLoaded is true it drops to 0 and 0 is
     * saved, otherwise 3 is saved and the next press makes 4, which still passes the >= 3 test
     * later.
     */
    private void displayInterstitial() {
        if (interstitial.isLoaded()) {
            if (counter >= 3) {
                counter = 0;
                RemoveAds.Zero();
            }
        }
    }

    /**
     * Builds the save target: with storage mounted, a folder named after app_name at the external
     * storage root, holding "storysaver+" plus a 14-digit yyyyMMddHHmmss stamp plus ".jpg". Two
     * saves in the same second get the same name; createNewFile then does nothing, and the
     * caller's FileOutputStream overwrites the first image.
     */
    public File getFilename() throws IOException {
        String fileName = "storysaver+" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
        File file = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            File mFolder = new File(Environment
                    .getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" );
            file = new File(mFolder.getAbsolutePath() + "/" + fileName);
            if (!mFolder.exists()) {
                // mkdir creates only the last folder level, which suffices here because the parent
                // is the storage root.
                mFolder.mkdir();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
        } else {
            // Internal fallback: only the parent folders are created here; the caller's
            // FileOutputStream creates the file itself.
            file = new File(getFilesDir(),getString(R.string.app_name) + "/" + fileName);
            if(!file.exists()){
                file.getParentFile().mkdirs();
            }
        }
        return file;
    }
    /**
     * mid becomes the file name stem, for example "12345" gives ".data/12345.jpg" under
     * myCacheDir. Any exception is logged and null is returned.
     */
    public File getCacheFilename(String mid) {
        File file =null;
        try {
            if (!myCacheDir.exists()) {
                myCacheDir.mkdir();
            }
            file = new File(myCacheDir.getAbsolutePath() + "/" + mid + ".jpg");
        } catch (Exception e) {
            Log.e("imgactivity", "Exception" + e);
        }
        return file;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch (item.getItemId()) {
            // Routes the home item through onBackPressed so it gets the same slide-out transition
            // as the back key.
            case R.id.home:
                onBackPressed();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }
    @Override
    public void onBackPressed() {

        // Called after super so that the right-slide animation applies to this activity's finish.
        super.onBackPressed();
        try {
            overridePendingTransition(
                    R.anim.trans_right_in,
                    R.anim.trans_right_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
