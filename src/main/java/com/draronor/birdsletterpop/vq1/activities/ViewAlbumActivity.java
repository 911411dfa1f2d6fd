/*
 * Shows the images in the app folder as a grid and, after a tap, as a swipeable full-screen pager,
 * with share, wallpaper and delete actions for the page in view. A background task lists the
 * folder and hands each path to the UI thread, where it is appended to arrayOfFile. The grid
 * adapter, the pager adapter, the click handlers and the delete dialog all read that one list by
 * index. The ViewSwitcher flips between grid and pager, and isPreviewing records which is shown so
 * that back and up return to the grid before leaving. A banner ad is placed on each start while
 * the device is connected.
 */
package com.draronor.birdsletterpop.vq1.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.draronor.birdsletterpop.vq1.R;
import com.draronor.birdsletterpop.vq1.adsconfig.AdsConfig;
import com.draronor.birdsletterpop.vq1.receiver.ConnectivityChangeReceiver;
import com.draronor.birdsletterpop.vq1.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ViewAlbumActivity extends AppCompatActivity implements View.OnClickListener {

	private CustomPagerAdapter pagerAdapter;
	private MyViewFilesAdapter myImageAdapter;
	private ViewPager mViewPager;
	/**
	 * Backing list for both adapters; paths are added one by one on the UI thread while loading
	 * and removed by index after a successful delete.
	 */
	private List<String> arrayOfFile;
	/**
	 * Set by the pager to the last page it inflated, which can be an offscreen neighbour, so the
	 * delete click overwrites it with the pager's current item before it is used.
	 */
	private int currentPosition;
	/**
	 * True while the pager half of the switcher is shown; back, up and the last-image delete all
	 * reset it when returning to the grid.
	 */
	private boolean isPreviewing = false;
    private RelativeLayout adView;
    private ViewSwitcher viewSwitcher;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, which is why this comes
		// before the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_viewfile);
		if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        adView =  findViewById(R.id.adView);
        viewSwitcher =  findViewById(R.id.ViewSwitcher);
        findViewById(R.id.shareClick).setOnClickListener(this);
        findViewById(R.id.wallpaperClick).setOnClickListener(this);
        findViewById(R.id.deleteClick).setOnClickListener(this);
		
		arrayOfFile = new ArrayList<>();
        GridView gridView = findViewById(R.id.gridview);
        this.myImageAdapter = new MyViewFilesAdapter(this, this);
        gridView.setAdapter(myImageAdapter);
        gridView.setOnItemClickListener(new GridItemClickListener(this));
		this.mViewPager = findViewById(R.id.pager);
		// The pager adapter is built now but attached to the ViewPager only on a grid tap.
		this.pagerAdapter = new CustomPagerAdapter(this, this);
		// The spinner stays until the load task's onPostExecute hides it.
		findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		new AsyncTaskLoadFiles()
				.execute();
	}

	private void setActionbarTitle(String title) {
		assert getSupportActionBar() != null;
		getSupportActionBar().setTitle(title);
	}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
            	// Up acts like back: from the preview it returns to the grid and the activity
            	// stays open.
            	if(isPreviewing) {
					setActionbarTitle("My Album");
					viewSwitcher.showPrevious();
					isPreviewing = false;
				} else {
                    finish();
				}
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		pagerAdapter = null;
		// Empties the shared list, so both adapters report zero items afterwards.
		myImageAdapter.clearFiles();
		
	}
	@Override
	public void onBackPressed() {
		if(isPreviewing) {
			setActionbarTitle("My Album");
			viewSwitcher.showPrevious();
			isPreviewing = false;
		} else {
			super.onBackPressed();
		}
	}
	class GridItemClickListener implements AdapterView.OnItemClickListener {
		final ViewAlbumActivity activity;
		GridItemClickListener(ViewAlbumActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The adapter is set again on each tap, which rebuilds the pages before jumping to the
			// tapped index; grid and pager positions match because both read the same list.
			viewSwitcher.showNext();
			mViewPager.setAdapter(pagerAdapter);
			mViewPager.setCurrentItem(position);
			isPreviewing = true;
			setActionbarTitle("Preview Image");
		}
	}

	private class MyViewFilesAdapter extends BaseAdapter {

        final ViewAlbumActivity activity;
		private final LayoutInflater mInflater;

		MyViewFilesAdapter(ViewAlbumActivity activity, Context c) {
            this.activity = activity;
			mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		void addFile(String filename) {
			arrayOfFile.add(filename);
		}
		void clearFiles() {
			arrayOfFile.clear();
		}
		@Override
		public int getCount() {
			return arrayOfFile.size();
		}

		@Override
		public String getItem(int position) {
			return arrayOfFile.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup child) {
			// Every call inflates a new cell and loads its image from the path, whatever
			// convertView holds.
			ViewHolder holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.frameview, null);
			holder.image = convertView.findViewById(R.id.frameimage);
			holder.image.setImageURI(Uri.parse(activity.arrayOfFile.get(position)));
			return convertView;
		}

		private class ViewHolder {
			public ImageView image;
		}
	}

	private class CustomPagerAdapter extends PagerAdapter {

		final ViewAlbumActivity activity;
		final Context context;
		/**
		 * The inflater comes from the enclosing activity when the adapter is built; the context
		 * argument is kept but not used for it.
		 */
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View currentView;
		CustomPagerAdapter(ViewAlbumActivity activity, Context context) {
			this.activity = activity;
			this.context = context;
		}

		@Override
		public int getCount() {
			return arrayOfFile.size();
		}

		@NonNull
		@Override
		public Object instantiateItem(@NonNull ViewGroup container, final int position) {
			currentView = this.inflater.inflate(R.layout.pager_item, container, false);
			final ImageView img = currentView.findViewById(R.id.imageView);
            img.setImageURI(Uri.parse(arrayOfFile.get(position)));
			container.addView(currentView);
			// ViewPager also instantiates neighbouring pages, so this ends at whichever page was
			// built last, not necessarily the one shown.
			currentPosition = position;
			return currentView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition (Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so after a
			// delete the pages are rebuilt from the shortened list instead of keeping old views.
			return POSITION_NONE;
		}
	}

	@SuppressLint("StaticFieldLeak")
	private class AsyncTaskLoadFiles extends AsyncTask<Void, String, Void> {
        
		@Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread; the list is never touched here, only fed through
            // publishProgress.
            return loadFiles(params);
        }

		@Override
		protected void onProgressUpdate(String... values) {
			// Files join the shared list on the UI thread, and the grid hears of each one.
			myImageAdapter.addFile(values[0]);
			myImageAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Void result) {
			showLoadResult(result);
		}
		
		protected Void loadFiles(Void... values) {
			File destFolder = FileUtil.getFolderName(getString(R.string.app_folder));
			if (destFolder != null) {
				try {
					// If the folder can't be read, listFiles gives null and the exception is
					// caught below; loading then ends with whatever was already published.
					if (destFolder.listFiles().length > 0) {
						
						for (File f : destFolder.listFiles()) {
							publishProgress(f.getAbsolutePath());
							// Cancellation is checked after each file is handed on, so files
							// handed on before it stay in the list.
							if (isCancelled()) {
								return null;
							}
						}
						
					} else {
						// This code runs in the background, so the empty-folder message is shown
						// through the UI thread.
						runOnUiThread(() -> findViewById(R.id.txtnoimage).setVisibility(View.VISIBLE));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		protected void showLoadResult(Void result) {
			super.onPostExecute(result);
			findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
			// The message follows the final list size, so it covers an unreadable or missing
			// folder too: nothing published, size 0, message visible.
			if (arrayOfFile.size() > 0) {
				findViewById(R.id.txtnoimage).setVisibility(View.GONE);
			} else {
				findViewById(R.id.txtnoimage).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.deleteClick: {
				// Refreshed from the pager because instantiateItem may have left it on a
				// neighbour; the dialog's Yes handler removes exactly this index.
				currentPosition = mViewPager.getCurrentItem();
				deleteImageFile(this, arrayOfFile.get(currentPosition));
				break;
			}
			case R.id.shareClick: {
				FileUtil.shareImageFile(this, arrayOfFile.get(mViewPager.getCurrentItem()));
				break;
			}
			case R.id.wallpaperClick: {
				try {
					FileUtil.setImageWall(this, Uri.parse(arrayOfFile.get(mViewPager.getCurrentItem())));
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	@SuppressLint("RestrictedApi")
	private void deleteImageFile(final Context context, final String filePath) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
		builder.setTitle("Delete");
		builder.setIcon(R.drawable.delete);
		builder.setMessage("Are you sure?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The list and views change only when the file was really deleted;
						// otherwise the dialog just closes with no toast.
						if (new File(filePath).delete()) {
							
							FileUtil.callBroadCast(context, filePath);
							// Example: with three images and page 1 shown, index 1 is removed, the
							// list shrinks to two, and the POSITION_NONE rebuild puts the former
							// index 2 at position 1.
							arrayOfFile
									.remove(currentPosition);
							
							myImageAdapter.notifyDataSetChanged();
							pagerAdapter.notifyDataSetChanged();
							pagerAdapter.startUpdate(mViewPager);
							mViewPager.destroyDrawingCache();
							// With the last image gone, the activity returns to the grid and shows
							// the empty message, in the same way as back from the preview.
							if (arrayOfFile.size() <= 0) {
								viewSwitcher
										.showPrevious();
								
								findViewById(R.id.txtnoimage)
										.setVisibility(View.VISIBLE);
								isPreviewing = false;
								setActionbarTitle("My Album");
							}
							Toast.makeText(context, "Delete image sucessfull.",
									Toast.LENGTH_SHORT).show();

						}

					}
				})
				.setNegativeButton("No", new DeleteCancelListener(this));
        // The dialog is shown only while the activity isn't finishing.
        if (!isFinishing()) {
            builder.show();
            }
	}

	class DeleteCancelListener implements DialogInterface.OnClickListener {
		final ViewAlbumActivity fileActivity;
		DeleteCancelListener(ViewAlbumActivity activity) {
			this.fileActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Dismisses only; the file and the list stay as they were.
			dialog.dismiss();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			if (ConnectivityChangeReceiver.isConnected(this)) {
				// The banner of an earlier start goes, so one stays in the container.
				adView.removeAllViews();
				// Starts with the Facebook banner; any failure there falls through to the AdMob
				// one.
				loadBannerAd(true);
			} else {
				adView.setVisibility(View.GONE);
			}
		}catch (Exception e) {
		}
	}

	/**
	 * When facebook is true the Facebook banner is tried first and its onError calls this again
	 * with false, adding an AdMob banner to the same container without removing the first view. An
	 * exception while building either banner hides the container.
	 */
	private void loadBannerAd(final boolean facebook) {

		try {
			if (facebook)
				adView.addView(AdsConfig.setFbBanner(this, new AdListener() {
					@Override
					public void onError(Ad ad, AdError adError) {
						loadBannerAd(false);
					}

					@Override
					public void onAdLoaded(Ad ad) {
					}

					@Override
					public void onAdClicked(Ad ad) {

					}

					@Override
					public void onLoggingImpression(Ad ad) {

					}
				}));
			else
				adView.addView(AdsConfig.setAdmobBanner(this, new com.google.android.gms.ads.AdListener() {
					@Override
					public void onAdFailedToLoad(int errorCode) {

					}
				}));
		} catch (Exception e) {
			adView.setVisibility(View.GONE);
		}
	}
}
