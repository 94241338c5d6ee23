/*
 * Shows the photos returned by AppUtils.listSavedPhotos() four at a time, with next and previous
 * buttons, and opens a full viewer at the tapped photo. loadPage shows a spinner dialog and posts
 * loadMyGallery, which refills imagePaths, toggles the "no downloads" text and passes its action
 * on to showPage. showPage moves currentPage, clears the four thumbnails and draws the page again.
 * imagePaths, currentPage and totalImages are shared by the page buttons, the thumbnail taps and
 * the viewer's return. The image loader and all views must be bound before the first loadPage
 * call, as onCreate does.
 */
package com.welralio.tattoodesigns;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.R;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.AppUtils;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Keys;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.dialogs.DialogHelper;

import java.util.ArrayList;

public class MyGalleryActivity extends LocalBaseActivity {
    private String logTag = "MyGalleryActivity";
    ImageLoader imageLoader;
    private DialogHelper galleryHelper = new DialogHelper();
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private TextView noImageText;
    private ProgressDialog progressDialog;

    private ProgressBar progressBar1;

    private ProgressBar progressBar2;
    private ProgressBar progressBar3;
    private ProgressBar progressBar4;

    private FrameLayout nextButton;
    private FrameLayout previousButton;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * activity, the one its views belong to.
     */
    private Handler uiHandler = new Handler();

    /**
     * Absolute paths of the saved photos in listing order; a thumbnail's position here is the
     * index handed to the viewer.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        setActivity(this);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        // Runs before loadPage, since resetThumbnails and showThumbnails use imageLoader on the
        // first pass.
        initImageLoader();

        ImageView imgMenu = findViewById(R.id.img_menu);
        imgMenu.setVisibility(View.GONE);
        // its word "Menu" stands beside it in the same frame, and goes with it
        ((View) imgMenu.getParent()).setVisibility(View.GONE);
        noImageText = findViewById(R.id.imgNoMedia);
        noImageText.setText(R.string.no_download);

        noImageText.setVisibility(View.GONE);
        nextButton = findViewById(R.id.frm_next);

        nextButton.setOnClickListener(pageButtonClickListener);
        previousButton = findViewById(R.id.frm_previous);

        previousButton.setOnClickListener(pageButtonClickListener);

        imageView1 = findViewById(R.id.image01);
        imageView1.setOnClickListener(thumbnailClickListener);
        imageView2 = findViewById(R.id.image02);
        imageView2.setOnClickListener(thumbnailClickListener);
        imageView3 = findViewById(R.id.image03);
        imageView3.setOnClickListener(thumbnailClickListener);
        imageView4 = findViewById(R.id.image04);
        imageView4.setOnClickListener(thumbnailClickListener);

        progressBar1 = findViewById(R.id.progressBar01);
        // Each spinner stays hidden until its slot's loading listener reports a start.
        progressBar1.setVisibility(View.GONE);
        progressBar2 = findViewById(R.id.progressBar02);
        progressBar2.setVisibility(View.GONE);
        progressBar3 = findViewById(R.id.progressBar03);
        progressBar3.setVisibility(View.GONE);
        progressBar4 = findViewById(R.id.progressBar04);
        progressBar4.setVisibility(View.GONE);
        // -2 matches no branch in showPage, so currentPage keeps its initial 0 and the first page
        // is drawn.
        loadPage(-2);

        if (AppUtils.isNetworkAvailable(getActivity()))
        {
            // Ads are requested only when AppUtils reports a network; the gallery itself reads
            // local files and loads either way.
            loadBannerAd();
            loadInterstitialAd();
        }

    }


    private void initImageLoader() {
        try {
           imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
    /**
     * The action is not applied here; it travels through loadMyGallery to showPage once the list
     * is rebuilt.
     */
    public void loadPage(final int pageNo) {
        setLoading(true);
        // The listing runs in a later message on the same thread, so the dialog's show call is
        // made before the work that reads storage.
        uiHandler.post(() -> loadMyGallery(pageNo));
    }
    private void loadMyGallery(final int pageNo) {
        // Cleared first so a reload never keeps stale paths; without storage permission the list
        // stays empty, which shows the empty text and, in showThumbnails, a toast.
        imagePaths.clear();
        if (isStoragePermitted()) {

            imagePaths.addAll(AppUtils.listSavedPhotos());
        }
        setLoading(false);
        if (imagePaths != null && imagePaths.isEmpty()) {
            if (noImageText.getVisibility() == View.GONE) {
                noImageText.setVisibility(View.VISIBLE);
            }
        } else {
            if (noImageText.getVisibility() == View.VISIBLE) {
                noImageText.setVisibility(View.GONE);
            }
        }
        // Called even for an empty list so that resetThumbnails blanks any thumbnails left from
        // before.
        showPage(pageNo);
    }

    /**
     * The page step is pageSize, the four thumbnail views.
     */
    private int pageSize = 4;
    /**
     * Zero-based page index; page p covers imagePaths indices p * 4 through p * 4 + 3.
     */
    private int currentPage = 0;
    /**
     * Cached copy of imagePaths.size(), refreshed only in showPage; the page buttons read this
     * copy, not the list.
     */
    private int totalImages = 0;

    private void onImageClicked(final int index) {
        try {
            // The viewer intent is built inside the runnable given to runAfterAd, so the activity
            // starts only if and when that runnable runs.
            runAfterAd(() -> {

                Intent intent = new Intent(getActivity(), MyGalleryImageViewsActivity.class);

                // The index travels as a string, so index 6 is sent as "6" under the key "start".
                intent.putExtra("start", "" + index);
                startActivityForResult(intent, Keys.galleryRequestCode);
            });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // action: 1 = next page, -1 = previous page, 0 = first page,
    // 2 = step back if the current page is past the end; anything else keeps the page
    public void showPage(int action)

    {
        try {
            totalImages = imagePaths.size();
            Logger.logDebug(logTag, "total images :" + totalImages);
            // Clearing comes before currentPage changes so that no slot keeps a picture or tag
            // from the page being left.
            resetThumbnails();
            if (action == 1) {
                currentPage = currentPage + 1;
            }
            else if (action == -1) {
                currentPage = currentPage - 1;
            }
            else if (action == 0) {
                currentPage = 0;
            }
            else if (action == 2) {
                if (imagePaths.size() > 0) {
                    // Steps back when the current page starts at or beyond the end of the list.
                    // For example, with 4 images on page 1, the start is 1 * 4 = 4, which is not
                    // below a size of 4, so it moves back. totalImages was updated at the top of
                    // this method, so the previous button's handler sees the new count.
                    if (imagePaths.size() > (currentPage * pageSize)) {
                        Logger.logDebug(logTag, "No Need previous click");
                    } else {
                        Logger.logDebug(logTag, "Need previous click");
                        // performClick runs the button's listener at once, which calls
                        // showPage(-1) and lowers currentPage; the showThumbnails call below then
                        // draws the lowered page again. If currentPage is already 0, the listener
                        // leaves it, and the same past-the-end page is drawn with every slot
                        // empty.
                        previousButton.performClick();
                    }
                } else {
                    Logger.logDebug(logTag, "No Imges");
                }
            }
            // Runs for every action, including unknown ones, so the current page is always redrawn
            // from the refreshed list.
            showThumbnails();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    View.OnClickListener pageButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // totalImages is 0 both for an empty gallery and before the first showPage call, and
            // either way the buttons do nothing.
            if (totalImages != 0) {
                if (v == nextButton) {
                    // num is used only in the log message; the test below recomputes the same
                    // quotient.
                    int num = totalImages / pageSize;
                    Logger.logDebug(logTag, "page number:" + num);
                    // The next button moves on only while currentPage differs from totalImages /
                    // pageSize and the next page's start index differs from the list size. For
                    // example, with 8 images and pageSize 4, page 1 stops here: 8 / 4 = 2 is not
                    // 1, but the next start is 2 * 4 = 8, which equals the size.
                    if (currentPage != (totalImages / pageSize)) {
                        // With 5 images, 5 / 4 = 1 differs from page 0, and the next start of 4
                        // differs from 5, so page 1 opens with one photo; on page 1 the first test
                        // fails and paging stops. With 3 images, 3 / 4 = 0 equals page 0, so next
                        // does nothing.
                        int start = (currentPage + 1) * pageSize;
                        if (imagePaths.size() != start) {
                            onUserAction();
                            showPage(1);
                        }
                    }

                } else if (v == previousButton) {
                    // Page 0 is the floor; currentPage never goes negative through this button.
                    if (currentPage != 0) {
                        showPage(-1);
                        onUserAction();
                    }
                }

            } else {
                Logger.logDebug(logTag, "total page is " + totalImages);
            }
        }
    };


    private void setLoading(boolean show) {
        if (show) {
            try {
                // The dialog is built once and reused by later calls, so repeated loads don't
                // stack dialogs.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                    // Not cancelable by back or outside touch, so it closes only through
                    // setLoading(false).
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(getString(R.string.initializing_data));
                }
                if (progressDialog != null) {
                    // The isShowing checks keep repeated calls from showing twice or dismissing a
                    // dialog already gone.
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            try {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }



    private void showThumbnails() {
        // On an empty list no slot is filled, leaving the cleared transparent images, and a toast
        // reports that no images were found.
        if (totalImages > 0) {
            // A page starts at currentPage * pageSize. The four views show entries start through
            // start + 3, and each one is skipped when its index is past the end of the list. For
            // example, page 1 starts at index 4.
            int num = (currentPage) * pageSize;
            if (num < imagePaths.size()) {
                // The path goes into the tag before loading starts; thumbnailClickListener treats
                // a non-null tag as a filled slot.
                imageView1.setTag(imagePaths.get(num));
                imageLoader.displayImage("file:///" + imagePaths.get(num), imageView1, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        setProgress1Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1,
                                                FailReason arg2) {
                        setProgress1Visible(false);
                        // The retry passes no listener, so a second failure doesn't start another
                        // retry, and the spinner stays hidden.
                        imageLoader.displayImage("file:///" + imagePaths.get(num), imageView1);

                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1,
                                                  Bitmap arg2) {
                        setProgress1Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        setProgress1Visible(false);

                    }
                });
            }
            // Each later slot has its own bound check; with 6 images on page 1, num is 4, so slots
            // 1 and 2 hold indices 4 and 5 and slots 3 and 4 stay blank.
            if ((num + 1) < imagePaths.size()) {
                imageView2.setTag(imagePaths.get(num + 1));
                imageLoader.displayImage("file:///" + imagePaths.get(num + 1), imageView2, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        setProgress2Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1,
                                                FailReason arg2) {
                        setProgress2Visible(false);
                        imageLoader.displayImage("file:///" + imagePaths.get(num + 1), imageView2);


                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1,
                                                  Bitmap arg2) {
                        setProgress2Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        setProgress2Visible(false);
                    }
                });
            }
            if ((num + 2) < imagePaths.size()) {
                imageView3.setTag(imagePaths.get(num + 2));
                imageLoader.displayImage("file:///" + imagePaths.get(num + 2), imageView3, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        setProgress3Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1,
                                                FailReason arg2) {
                        setProgress3Visible(false);
                        imageLoader.displayImage("file:///" + imagePaths.get(num + 2), imageView3);

                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1,
                                                  Bitmap arg2) {
                        setProgress3Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        setProgress3Visible(false);
                    }
                });
            }
            if ((num + 3) < imagePaths.size()) {
                imageView4.setTag(imagePaths.get(num + 3));
                imageLoader.displayImage("file:///" + imagePaths.get(num + 3), imageView4, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        setProgress4Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1,
                                                FailReason arg2) {
                        setProgress4Visible(false);
                        imageLoader.displayImage("file:///" + imagePaths.get(num + 3), imageView4);

                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1,
                                                  Bitmap arg2) {
                        setProgress4Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        setProgress4Visible(false);
                    }
                });
            }
        } else {
            // This toast appears on every showPage call made while the list is empty, including
            // after returning from the viewer.
            galleryHelper.showToast(getActivity(), getString(R.string.msg_no_images_found));
        }
    }


    /**
     * Called at the start of every showPage, so each redraw begins from four transparent,
     * untagged, idle slots.
     */
    private void resetThumbnails() {
        try {
            imageView1.invalidate();
            imageView1.setImageResource(R.drawable.transperent_full);
            imageView1.setTag(null);
            // Cancels any load still queued for this view, so a late bitmap from the previous page
            // can't appear over the new page's slot.
            imageLoader.cancelDisplayTask(imageView1);

            imageView2.invalidate();
            imageView2.setImageResource(R.drawable.transperent_full);
            imageView2.setTag(null);
            imageLoader.cancelDisplayTask(imageView2);

            imageView3.invalidate();
            imageView3.setImageResource(R.drawable.transperent_full);
            imageView3.setTag(null);
            imageLoader.cancelDisplayTask(imageView3);

            imageView4.invalidate();
            imageView4.setImageResource(R.drawable.transperent_full);
            imageView4.setTag(null);
            imageLoader.cancelDisplayTask(imageView4);

            // Hiding all spinners here matters because a cancelled load might not reach a callback
            // that would hide its spinner.
            setProgress1Visible(false);
            setProgress2Visible(false);
            setProgress3Visible(false);
            setProgress4Visible(false);

        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Driven by slot 1's loading listener and by resetThumbnails; the other three setters do the
     * same for their own bars.
     */
    public void setProgress1Visible(boolean show) {
        if (show) {
            progressBar1.setVisibility(View.VISIBLE);
        } else {
            progressBar1.setVisibility(View.GONE);
        }
    }

    public void setProgress2Visible(boolean show) {
        if (show) {
            progressBar2.setVisibility(View.VISIBLE);
        } else {
            progressBar2.setVisibility(View.GONE);
        }
    }

    public void setProgress3Visible(boolean show) {
        if (show) {
            progressBar3.setVisibility(View.VISIBLE);
        } else {
            progressBar3.setVisibility(View.GONE);
        }
    }

    public void setProgress4Visible(boolean show) {
        if (show) {
            progressBar4.setVisibility(View.VISIBLE);
        } else {
            progressBar4.setVisibility(View.GONE);
        }
    }



    View.OnClickListener thumbnailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            // A null tag marks a slot that resetThumbnails cleared and showThumbnails left empty
            // because its index was past the end of the list.
            if (tag != null) {
                int startIndex = 0;
                if (v == imageView1) {
                    // The slot's offset is added to the page start; imageView3 on page 1 gives 1 *
                    // 4 + 2 = 6, the same index showThumbnails used to fill it.
                    startIndex = currentPage * pageSize;
                } else if (v == imageView2) {
                    startIndex = currentPage * pageSize + 1;
                } else if (v == imageView3) {
                    startIndex = currentPage * pageSize + 2;
                } else if (v == imageView4) {
                    startIndex = currentPage * pageSize + 3;
                }
                onImageClicked(startIndex);
            } else {
                Logger.logDebug(logTag, "No photo");
            }
        }

    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Done for every result, not just the gallery request, and a failure here is logged so
            // the reload below still runs.
            galleryHelper.dismissDialog();
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Reloads the list on an OK result, since the image viewer may have changed the saved
        // photos. loadPage(2) keeps the page, or steps back when it is now past the end.
        if (requestCode == Keys.galleryRequestCode && resultCode == RESULT_OK) {
            loadPage(2);
        }
    }


}
