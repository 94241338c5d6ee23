/*
 * Shows a paged grid of four image thumbnails, where each page is drawn from an in-memory list or
 * fetched from a server four items at a time. onCreate loads stored items and the saved total
 * count, passes them through the application object and reads them back, then calls loadPage.
 * loadPage draws the current page from the list when it holds enough items and otherwise sends an
 * HTTP request; ImagesResponseHandler appends the new items, or reverts the page step, and
 * redraws. Tapping a thumbnail opens a detail screen with the item as JSON and its global index. A
 * popup menu offers store links, sharing, cache clearing and a push-notification preference.
 */
package com.welralio.tattoodesigns;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.Category;
import com.android.objects.ImageData;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.R;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.AppUtils;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Keys;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Logger;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.ShareUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import cz.msebera.android.httpclient.Header;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.database.WallpaperDatabase;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.dialogs.DialogHelper;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.net.TattooRequests;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

public class DashboardActivity extends LocalBaseActivity {

	private String logTag = this.getClass().getSimpleName();
	private DialogHelper toaster = new DialogHelper();


	private ImageView firstImage;
	private ImageView secondImage;
	private ImageView thirdImage;
	private ImageView fourthImage;

	private FrameLayout previousButton;
	private FrameLayout nextButton;

	private ProgressBar firstProgress;
	private ProgressBar secondProgress;
	private ProgressBar thirdProgress;
	private ProgressBar fourthProgress;

	private TextView noMediaText;
	private ProgressDialog pDialog;
	private AlertDialog alertDialog;

	private ImageLoader imageLoader;

	/**
	 * Replaced in onCreate by ShareUtils.getScreenSizeBucket, then passed to
	 * TattooRequests.getImageUrl for every thumbnail, so the value here only holds until onCreate
	 * runs.
	 */
	private int imageSize = 720;

    View.OnClickListener menuClickListener = this::onMenuClicked;
	/**
	 * Reads the ImageData that loadThumbnails put in the tapped slot's tag. resetImageViews sets
	 * empty slots and slots still loading to a null tag, so a tap on them only logs.
	 */
	View.OnClickListener imageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			ImageData item = (ImageData) view.getTag();
			int index =0;
			if (item != null) {
				// start detail activity
				if(view == firstImage){
					// The global index is the page offset plus the slot. With pageSize 4, the
					// first image on page 2 is index 8.
					index = (pageSize*currentPage)+0;
				}else if(view == secondImage){
					index = (pageSize*currentPage)+1;
				}else if(view == thirdImage){
					index = (pageSize*currentPage)+2;
				}else if(view == fourthImage){
					index = (pageSize*currentPage)+3;
				}
				openImageDetails(item, index);
			} else {
				Logger.logDebug(logTag, "No photo");
			}
		}
	};


	/**
	 * Shared by the next and previous buttons. While totalCount is 0, which means no server total
	 * is known yet, pressing either button reloads page 0 instead of moving.
	 */
	View.OnClickListener pageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if( totalCount != 0) {
				Logger.logDebug(logTag, "page number:" + (totalCount / pageSize));
				if (view == nextButton) {
					// The last page is (totalCount - 1) / pageSize. For example, a totalCount of 10
					// gives page 2, which holds indexes 8 and 9, and a totalCount of 8 gives page 1.
					if (currentPage != ((totalCount - 1) / pageSize)) {
						loadPage(1);
					}
				} else if (view == previousButton) {
					// Previous never goes below page 0.
					if (currentPage != 0) {
						loadPage(-1);
					}
				}
			}else{
				Logger.logDebug(logTag, "total page is " + totalCount);
				loadPage(0); // load page number 0
			}

		}
	};

	// A page is the four image slots of the screen.
	private int pageSize = 4;
	/**
	 * Zero-based page now on screen. loadPage changes it before any data arrives, and the handler
	 * may undo that change afterwards.
	 */
	private int currentPage =0;
	/**
	 * Total item count reported by the server, or 0 until one is known. It is stored under
	 * TOTAL_COUNT and bounds the next button.
	 */
	private int totalCount =0;
	/**
	 * Every item known so far, in server order, so list index i is global index i and page p uses
	 * indexes p*pageSize to p*pageSize+3.
	 */
	private ArrayList<ImageData> images = new ArrayList<>();

	/**
	 * Kept so that loadPage can cancel the previous request before it sends a new one.
	 */
	private AsyncHttpClient connection;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);
		setActivity(this);


		// The action bar is hidden, and the img_menu view opens the popup menu in its place.
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		initImageLoader(); // for using image loader

		findViewById(R.id.img_menu).setOnClickListener(menuClickListener);
		// Hidden at start; only a response with statuscode 0 shows it.
		noMediaText = findViewById(R.id.imgNoMedia);
		noMediaText.setText(R.string.no_service_available);
		noMediaText.setVisibility(View.GONE);

		nextButton = findViewById(R.id.frm_next);
		nextButton.setOnClickListener(pageClickListener);

		previousButton = findViewById(R.id.frm_previous);
		previousButton.setOnClickListener(pageClickListener);

		firstImage = findViewById(R.id.image01);
		firstImage.setOnClickListener(imageClickListener);

		secondImage = findViewById(R.id.image02);
		secondImage.setOnClickListener(imageClickListener);

		thirdImage = findViewById(R.id.image03);
		thirdImage.setOnClickListener(imageClickListener);

		fourthImage = findViewById(R.id.image04);
		fourthImage.setOnClickListener(imageClickListener);

		firstProgress = findViewById(R.id.progressBar01);
		firstProgress.setVisibility(View.GONE);

		secondProgress = findViewById(R.id.progressBar02);
		secondProgress.setVisibility(View.GONE);

		thirdProgress = findViewById(R.id.progressBar03);
		thirdProgress.setVisibility(View.GONE);

		fourthProgress = findViewById(R.id.progressBar04);
		fourthProgress.setVisibility(View.GONE);
		imageSize =  ShareUtils.getScreenSizeBucket(getActivity());


		// Stored items are loaded, pushed into the application object with totalCount, and read
		// back, so images and totalCount end up holding what the application object returns.
		WallpaperDatabase db = new WallpaperDatabase(getActivity());
		totalCount = AppUtils.getInt(getActivity(),"TOTAL_COUNT",0);
		images.clear();
		images.addAll(db.getAllImageData());
		cacheImages(getActivity(),images,totalCount);
		restoreImagesFromCache(getActivity());

		// -2 matches no page step, so page 0 is drawn from the list or fetched.
		loadPage(-2);
		loadBannerAd();
		loadInterstitialAd();
	}

	/**
	 * ImageLoader is a singleton; a failure here is only logged and leaves imageLoader null.
	 */
	private void initImageLoader() {
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception ex) {

			Logger.logException(ex);

		}

	}

	/**
	 * Every menu item, including clear cache and notifications, is reachable only while the
	 * network is available; otherwise a toast is shown.
	 */
	private void onMenuClicked(View view){
		try {
			if (AppUtils.isNetworkAvailable(getActivity())) {
				showPopupMenu(view);
			} else {
				toaster.showToast(getActivity(), getString(R.string.connection_not_available));
			}
		} catch (Exception ex) {

			Logger.logException(ex);

		}

	}

	/**
	 * MenuBuilder and MenuPopupHelper are restricted support-library classes, hence the lint
	 * suppression; setForceShowIcon makes the popup show the item icons.
	 */
	@SuppressLint("RestrictedApi")
	private void showPopupMenu(View view){

		try {
			MenuBuilder popup = new MenuBuilder(this);
			MenuInflater inflater = new MenuInflater(this);
			inflater.inflate(R.menu.menu_main, popup);

			MenuPopupHelper popupHelper = new MenuPopupHelper(this, popup, view);
			popupHelper.setForceShowIcon(true);
			popup.setCallback(new MenuBuilder.Callback() {
				@Override
				public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
					int id = item.getItemId();

					// Each handled item returns true to mark the selection as consumed; its own
					// exceptions are logged so the popup callback does not throw.
					if (id == R.id.tvSettingRateus) {
						try {
							if (AppUtils.isNetworkAvailable(getActivity())) {
								AppUtils.saveInt(getActivity(), "rateus_count", -1);
								ShareUtils.openOwnStoreListing(getActivity());
							} else {
								toaster.showSettingsDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available), false);
							}

						} catch (Exception ex) {

							Logger.logException(ex);

						}

						return true;
					}


					if (id == R.id.more_from_us) {
						try {
							if (AppUtils.isNetworkAvailable(getActivity())) {
								ShareUtils.openDeveloperStore(getActivity());
							} else {
								toaster.showSettingsDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available), false);
							}
						} catch (Exception ex) {

							Logger.logException(ex);

						}

						return true;
					}

					if (id == R.id.tell_a_friend_btn) {
						try {
							if (AppUtils.isNetworkAvailable(getActivity())) {
								ShareUtils.shareApp(getActivity());
							} else {
								toaster.showSettingsDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available), false);
							}
						} catch (Exception ex) {

							Logger.logException(ex);

						}

						return true;
					}
					if (id==R.id.tvClearCache){
						try {
							clearCache();

						} catch (Exception ex) {

							Logger.logException(ex);

						}

						return true;
					}

					if (id == R.id.tvSettingNotification) {
						try {
							showNotificationDialog();
						} catch (Exception ex) {

							Logger.logException(ex);

						}
						return true;
					}
					// Ids not handled here return false, so the selection is not consumed.
					return false;
				}

				@Override
				public void onMenuModeChange(MenuBuilder menuBuilder) {

				}
			});

			popupHelper.show();
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Empties the database table and both ImageLoader caches but leaves images and totalCount in
	 * memory, so the open session still pages from the list.
	 */
	public void clearCache(){

		try{
			WallpaperDatabase db = new WallpaperDatabase(getActivity());
			db.clearAll();
			ImageLoader imageLoader = ImageLoader.getInstance();
			if (imageLoader != null) {
				imageLoader.clearMemoryCache();
				imageLoader.clearDiskCache();
				imageLoader.clearDiscCache();
				// The date is saved as dd-MM-yyyy and only when the loader instance is non-null;
				// the toast below is shown either way.
				AppUtils.saveString(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
			}
			toaster.showToast(getActivity(),getString(R.string.message_cache_cleared));
		}catch(Exception ex){
			Logger.logException(ex);
		}
	}

	/**
	 * Dismisses the dialog if it is showing, then cancels it and drops the reference, so
	 * showNotificationDialog always builds a new dialog.
	 */
	private void dismissNotificationDialog() {

		try {
			if (alertDialog != null) {
				if (alertDialog.isShowing()) {
					alertDialog.dismiss();
				}

				alertDialog.cancel();
				alertDialog = null;
			}
		} catch (Exception ex) {

			Logger.logException(ex);

		}

	}

	/**
	 * The preselected row maps send_push true to row 1 and false to row 0; send_push defaults to
	 * true, so on first use row 1 is checked.
	 */
	private void showNotificationDialog() {

		try {
			dismissNotificationDialog();

			int default_cat = 0;
			boolean send_push = AppUtils.getBoolean(getActivity(), "send_push", true);
			if (send_push) {
				default_cat = 1;
			} else {
				default_cat = 0;
			}
			// The builder uses a themed context from AppUtils rather than the activity directly.
			final AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.createThemedContext(getActivity()));
			builder.setTitle(R.string.title_freq_notification);

			builder.setCancelable(true);
			builder.setSingleChoiceItems(R.array.freq_notification, default_cat,
					(dialog, which) -> {
                        onNotificationChoiceSelected(dialog,which);
                    });

			alertDialog = builder.create();
			alertDialog.show();

		} catch (Exception ex) {

			Logger.logException(ex);

		}

	}

	/**
	 * Row 0 turns push off and any other row turns it on, so if the freq_notification array has
	 * more than two entries, every one after the first means on. One tap closes the dialog.
	 */
	private void onNotificationChoiceSelected(DialogInterface dialog, int which) {

		if (which == 0) {
			AppUtils.saveBoolean(getActivity(), "send_push", false);

		} else {
			AppUtils.saveBoolean(getActivity(), "send_push", true);
		}

		dismissNotificationDialog();

	}


	/**
	 * The detail screen is started from a Runnable handed to runAfterAd, so when it opens depends
	 * on that method; exceptions are only logged.
	 */
	private void openImageDetails(final ImageData item, final int index) {

		try {
			runAfterAd(new Runnable() {
				@Override
				public void run() {
					startDetailActivity(item,index);
				}
			});
		} catch (Exception ex) {

			Logger.logException(ex);
		}

	}
	/**
	 * The item travels as Gson JSON under Category, and start and total are sent as strings. For
	 * example, a tap on the second slot of page 1 sends start 5.
	 */
	private void startDetailActivity(ImageData item,int index){
		Gson parser = new Gson();
		String langJsonString = parser.toJson(item);
		Intent intent;
		intent = new Intent(getActivity(), DashboardImageDetailsActivity.class);
		intent.putExtra("start", ""+index);
		intent.putExtra("total", ""+totalCount);
		intent.putExtra("Category", langJsonString);
		startActivityForResult(intent, Keys.requestCodeDetails);
	}

	/**
	 * resultCode is a page step: 1 moves to the next page, -1 to the previous one, 0 goes back to
	 * page 0, and any other value (onCreate passes -2) keeps the current page. The page changes
	 * before any data is checked; it is undone when there is no network, and ImagesResponseHandler
	 * undoes it if the request brings nothing.
	 */
	public void loadPage(int resultCode){
		try {
			// Clearing the slots first means old thumbnails and tags never stay visible, or
			// tappable, while the new page loads.
			resetImageViews();
			if (resultCode == 1) {
				currentPage++;
			} else if (resultCode == -1) {
				currentPage--;
			} else if (resultCode == 0) {
				currentPage = 0;
			}
			// This is one past the last index of the page. For example, page 1 with pageSize 4
			// gives 8, so 8 cached items are enough to show it without the network.
			int page_end = (currentPage * pageSize) + pageSize;
			if (images.size()>= page_end) {
				// load from array
				loadThumbnails();
				onUserAction();
			} else if(totalCount != 0 && totalCount == images.size()) {
				loadThumbnails();
				onUserAction();
			}else {
				if (AppUtils.isNetworkAvailable(getActivity())) {
					// The offset is pageSize*currentPage and the limit is pageSize. For example,
					// page 2 asks for items 8 to 11.
					RequestParams params = TattooRequests.buildUserParams(getActivity(), ""+String.valueOf(pageSize*currentPage), ""+String.valueOf(pageSize));

					// Cancelling with mayInterruptIfRunning set to true stops the older request,
					// so its handler does not apply its page step after this one.
					if (connection != null) {
						connection.cancelRequests(getActivity(), true);
					}
					// The client listens on HTTP port 80 and HTTPS port 443 and is set up through
					// AppUtils before each request.
					connection = new AsyncHttpClient(true, 80, 443);
					AppUtils.setupHttpClient(getActivity(), connection, true);

					connection.get(getActivity(), TattooRequests.getSdkBaseUrl(), params, new ImagesResponseHandler(resultCode));
				} else {
					// Offline: undo the step and draw the page still current again, as the
					// handler does for a response that brings nothing.
					if (resultCode == 1) {
						currentPage--;
					} else if (resultCode == -1) {
						currentPage++;
					}
					// Redraws the slots that were cleared at the start, this time from the
					// restored page.
					loadThumbnails();
					toaster.showSettingsDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available), false);
				}
			}

		}catch (Exception e){
			Logger.logException(e);
		}
	}
	/**
	 * Holds the page step that loadPage applied, so each outcome can undo it.
	 */
	private class ImagesResponseHandler extends AsyncHttpResponseHandler {

		private int pageDelta;

		ImagesResponseHandler(int delta) {
			this.pageDelta = delta;
		}

		@Override
		public void onStart() {

			super.onStart();

			// A spinner that cannot be cancelled covers the grid until onFinish.
			showLoading(true);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			try {
				// The body is decoded with the charset name held in the lbl_utf8 string resource.
				String responseStr = new String(response, getString(R.string.lbl_utf8));

				if (responseStr.length() > 0) {
					// Every branch except the one with status 1 and a non-empty list undoes the
					// page step that loadPage already applied before sending the request. This
					// keeps currentPage on the page that is still on screen, and draws it again. A
					// delta of -2 (the first load from onCreate) matches no branch, so it is never
					// adjusted.
					Logger.logDebug(logTag, "getImages response:" + responseStr);
					Type dataType = new TypeToken<Category>() {
					}.getType();
					Gson parser = new Gson();
					Category imgRes =  parser.fromJson(responseStr, dataType);
					if (imgRes != null && imgRes.statuscode == 0) {
						if(noMediaText.getVisibility()==View.GONE){
							noMediaText.setVisibility(View.VISIBLE);
						}

						if(pageDelta == 1){
							currentPage --;
						}else if(pageDelta == -1){
							currentPage ++;
						}else if(pageDelta == 0){
							currentPage = 0;
						}
						loadThumbnails();

					} else if (imgRes != null && imgRes.statuscode == 1 && imgRes.imageData != null && !imgRes.imageData.isEmpty()) {
						if(noMediaText.getVisibility()==View.VISIBLE){
							noMediaText.setVisibility(View.GONE);
						}
						totalCount = Integer.valueOf(imgRes.total_count);
						AppUtils.saveInt(getActivity(),"TOTAL_COUNT",totalCount);
						// Items are appended, not placed by offset, so they land at the right
						// global indexes only when the list already holds everything before this
						// page's offset.
						images.addAll(imgRes.imageData);
						// Stored in the application object and read back, so images and totalCount
						// reflect what the application returns.
						cacheImages(getActivity(),images,totalCount);
						restoreImagesFromCache(getActivity());
						loadThumbnails();
					} else {
						if(noMediaText.getVisibility()==View.VISIBLE){
							noMediaText.setVisibility(View.GONE);
						}
						if(pageDelta == 1){
							currentPage --;
						}else if(pageDelta == -1){
							currentPage ++;
						}else if(pageDelta == 0){
							currentPage = 0;
						}
						loadThumbnails();
						toaster.showToast(getActivity(), getString(R.string.msg_no_images_found));
					}
				}else{
					if(pageDelta == 1){
						currentPage --;
					}else if(pageDelta == -1){
						currentPage ++;
					}else if(pageDelta == 0){
						currentPage = 0;
					}
					loadThumbnails();
					toaster.showToast(getActivity(), getString(R.string.msg_no_images_found));
				}
			} catch (Exception ex) {
				Logger.logException(ex);
			}
		}

		@Override
		public void onFinish() {

			super.onFinish();
			// Runs after success or failure, hiding the spinner and then calling the base
			// activity's onUserAction.
			showLoading(false);
			onUserAction();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

			try {
				// A failed request reverts the page step and redraws that page, just like an empty
				// result, so the next/previous checks still see the page that is displayed.
				if(pageDelta == 1){
					currentPage --;
				}else if(pageDelta == -1){
					currentPage ++;
				}else if(pageDelta == 0){
					currentPage = 0;
				}
				loadThumbnails();
				Logger.logDebug(logTag, "error:" + e.getMessage());
				// onFinish also hides the spinner; a second hide does nothing because showLoading
				// checks isShowing.
				showLoading(false);
			} catch (Exception ex) {
				Logger.logException(ex);
			}
		}

	}


	/**
	 * Both call sites pass totalCount as currentIndex, so the application's selected index holds
	 * the total count rather than a position.
	 */
	public void cacheImages(Context ctx, ArrayList<ImageData> imageslist, int currentIndex) {
		try{
			MyApplication application = ((MyApplication) ctx.getApplicationContext());
			application.setImages(imageslist);
			application.setSelectedIndex(currentIndex);
		}catch(Exception ex){
			Logger.logException(ex);
		}
	}

	/**
	 * Replaces the list with the application's list and reads totalCount back from the selected
	 * index that cacheImages set. Failures, such as a context whose application is not
	 * MyApplication, are only logged.
	 */
	public void restoreImagesFromCache(Context ctx){
		try{
			MyApplication application = ((MyApplication) ctx.getApplicationContext());
			images.clear();
			images.addAll(application.getImages());
			totalCount = application.getSelectedIndex();
		}catch(Exception ex){
			Logger.logException(ex);
		}
	}
	/**
	 * Creates one spinner dialog the first time and reuses it; it is shown only if it is not
	 * already showing, and hidden only if it is showing.
	 */
	private void showLoading(boolean show) {
		if (show) {
			try {
				if (pDialog == null) {
					pDialog = new ProgressDialog(getActivity());
					pDialog.setCancelable(false);
					pDialog.setCanceledOnTouchOutside(false);
					pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pDialog.setMessage(getString(R.string.initializing_data));
				}

				if (pDialog != null) {
					if (!pDialog.isShowing()) {
						pDialog.show();

					}
				}
			} catch (Exception ex) {
				Logger.logException(ex);
			}
		} else {
			try {
				if (pDialog != null) {
					if (pDialog.isShowing()) {
						pDialog.dismiss();
					}

				}
			} catch (Exception ex) {
				Logger.logException(ex);
			}
		}
	}

	/**
	 * Fills only the slots whose index exists in the list. For example, with 10 items on page 2,
	 * start_index is 8, so the first two slots are filled and the last two stay blank from
	 * resetImageViews.
	 */
	private void loadThumbnails() {
		if (images.size() > 0) {
			int start_index = currentPage*pageSize;
			if (images.size() > start_index) {
				// The tag is set before the load starts, so taps and onLoadingComplete both see
				// this slot's item.
				firstImage.setTag(images.get(start_index));
				imageLoader.displayImage(TattooRequests.getImageUrl(images.get(start_index), imageSize), firstImage, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						setFirstProgressVisible(true);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						setFirstProgressVisible(false);
						// A failed load is retried once with no listener, so a second failure
						// shows no progress bar, saves nothing and is not retried.
						imageLoader.displayImage(TattooRequests.getImageUrl(images.get(start_index), imageSize), firstImage);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						setFirstProgressVisible(false);
						try{
							// The tag is read when the load completes, and a loaded item is saved
							// to WallpaperDatabase, which onCreate reads on the next launch.
							ImageData img = (ImageData)firstImage.getTag();
							if(img != null){
								WallpaperDatabase snapdb = new WallpaperDatabase(getActivity());
								snapdb.saveImageData(img);
							}
						}catch(Exception ex){
							Logger.logException(ex);
						}

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						setFirstProgressVisible(false);
					}
				});
			}
			// The second slot follows the same steps as the first, at start_index+1.
			if (images.size() > start_index+1) {
				secondImage.setTag(images.get(start_index+1));
				imageLoader.displayImage(TattooRequests.getImageUrl(images.get(start_index+1), imageSize), secondImage, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						setSecondProgressVisible(true);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						setSecondProgressVisible(false);
						imageLoader.displayImage(TattooRequests.getImageUrl(images.get(start_index+1), imageSize), secondImage);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						setSecondProgressVisible(false);
						try{
							ImageData img = (ImageData)secondImage.getTag();
							if(img != null){
								WallpaperDatabase snapdb = new WallpaperDatabase(getActivity());
								snapdb.saveImageData(img);
							}
						}catch(Exception ex){
							Logger.logException(ex);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						setSecondProgressVisible(false);
					}
				});
			}

			// The third slot follows the same steps, at start_index+2.
			if (images.size() > start_index+2) {
				thirdImage.setTag(images.get(start_index+2));
				imageLoader.displayImage(TattooRequests.getImageUrl(images.get(start_index+2), imageSize), thirdImage, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						setThirdProgressVisible(true);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						setThirdProgressVisible(false);
						imageLoader.displayImage(TattooRequests.getImageUrl(images.get(start_index+2), imageSize), thirdImage);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						setThirdProgressVisible(false);
						try{
							ImageData img = (ImageData)thirdImage.getTag();
							if(img != null){
								WallpaperDatabase snapdb = new WallpaperDatabase(getActivity());
								snapdb.saveImageData(img);
							}
						}catch(Exception ex){
							Logger.logException(ex);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						setThirdProgressVisible(false);
					}
				});
			}

			// The fourth slot follows the same steps, at start_index+3.
			if (images.size() > start_index+3) {

				fourthImage.setTag(images.get(start_index+3));
				imageLoader.displayImage(TattooRequests.getImageUrl(images.get(start_index+3), imageSize), fourthImage, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						setFourthProgressVisible(true);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						setFourthProgressVisible(false);
						imageLoader.displayImage(TattooRequests.getImageUrl(images.get(start_index+3), imageSize), fourthImage);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						setFourthProgressVisible(false);
						try{
							ImageData img = (ImageData)fourthImage.getTag();
							if(img != null){
								WallpaperDatabase snapdb = new WallpaperDatabase(getActivity());
								snapdb.saveImageData(img);
							}
						}catch(Exception ex){
							Logger.logException(ex);
						}

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						setFourthProgressVisible(false);
					}
				});

			}

		}  else {
			// Reached only when the list holds no items at all.
			toaster.showToast(getActivity(), getString(R.string.msg_no_images_found));
		}

	}

	/**
	 * Each slot gets a transparent drawable and a null tag, and its pending load is cancelled, so
	 * an image from the previous page cannot be painted into it later; all four progress bars are
	 * then hidden.
	 */
	private void resetImageViews() {
		try{
			firstImage.invalidate();
			firstImage.setImageResource(R.drawable.transperent_full);
			firstImage.setTag(null);
			imageLoader.cancelDisplayTask(firstImage);

			secondImage.invalidate();
			secondImage.setImageResource(R.drawable.transperent_full);
			secondImage.setTag(null);
			imageLoader.cancelDisplayTask(secondImage);

			thirdImage.invalidate();
			thirdImage.setImageResource(R.drawable.transperent_full);
			thirdImage.setTag(null);
			imageLoader.cancelDisplayTask(thirdImage);

			fourthImage.invalidate();
			fourthImage.setImageResource(R.drawable.transperent_full);
			fourthImage.setTag(null);
			imageLoader.cancelDisplayTask(fourthImage);

			setFirstProgressVisible(false);
			setSecondProgressVisible(false);
			setThirdProgressVisible(false);
			setFourthProgressVisible(false);
		}catch(Exception ex){
			Logger.logException(ex);
		}

	}

	/**
	 * GONE rather than INVISIBLE, so a hidden bar takes no space in the layout; the other three
	 * setters work the same way.
	 */
	public void setFirstProgressVisible(boolean visible) {

		if (visible) {
			firstProgress.setVisibility(View.VISIBLE);
		} else {
			firstProgress.setVisibility(View.GONE);
		}

	}

	public void setSecondProgressVisible(boolean visible) {

		if (visible) {
			secondProgress.setVisibility(View.VISIBLE);
		} else {
			secondProgress.setVisibility(View.GONE);
		}

	}

	public void setThirdProgressVisible(boolean visible) {

		if (visible) {
			thirdProgress.setVisibility(View.VISIBLE);
		} else {
			thirdProgress.setVisibility(View.GONE);
		}

	}

	public void setFourthProgressVisible(boolean visible) {

		if (visible) {
			fourthProgress.setVisibility(View.VISIBLE);
		} else {
			fourthProgress.setVisibility(View.GONE);
		}

	}



	/**
	 * The request code, result code and returned data are ignored; returning from any started
	 * screen only dismisses the toaster's dialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {

			toaster.dismissDialog();

		} catch (Exception ex) {
			Logger.logException(ex);
		}

	}

}
