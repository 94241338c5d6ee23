/*
 * Lets the user pick a background image from categories defined in stored meta data, and hands the
 * chosen path back to the calling screen as an activity result. Categories come from the
 * "meta_data" JSON string read through AppUtils. Each category's image list is first read from the
 * WallpaperDatabase cache on a background task. Only when the cache yields nothing is the list
 * fetched over HTTP, parsed, written to the cache and shown. backgroundPaths and responseJson are
 * shared by the activity, both AsyncTasks and the response handler, and each new category load
 * clears the list and cancels pending requests before starting.
 */
package com.welralio.tattoodesigns;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.DirectoryCategoryData;
import com.android.objects.MetaDataCategory;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.R;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adapters.BackgroundAdapter;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adapters.DirectoryCategoryAdapter;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.AppUtils;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import cz.msebera.android.httpclient.Header;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.database.WallpaperDatabase;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.net.TattooRequests;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

public class BackgroundActivity extends LocalBaseActivity {

    private RecyclerView backgroundList;

    private BackgroundAdapter backgroundAdapter;

    private RecyclerView categoryList;

    private TextView noMediaText;
    private DirectoryCategoryAdapter categoryAdapter;

    /**
     * Holds whichever JSON was read last: the stored meta data during onCreate, then the
     * downloaded path list that ParseResponseTask reads once the request finishes.
     */
    private String responseJson;
    /**
     * Reused for both the MetaDataCategory type and the list-of-strings type; each parse sets it
     * right before calling Gson.
     */
    private Type responseType;
    private MetaDataCategory metaData;

    /**
     * Image paths for the category on screen; cleared at each load, filled from the cache or the
     * download, shuffled and then given to the adapter.
     */
    private ArrayList<String> backgroundPaths = new ArrayList<>();
    /**
     * Filled by loadMetaData during onCreate; its first entry is the category loaded when the
     * screen opens.
     */
    private ArrayList<DirectoryCategoryData> categories = new ArrayList<>();

    // images load instance
    private ImageLoader imageLoader;

    private String logTag = this.getClass().getSimpleName();
    private WallpaperDatabase imageCache;

    /**
     * Kept so a later load or onDestroy can cancel requests started for this activity; null until
     * the first download.
     */
    private AsyncHttpClient httpClient;  // AsyncHttpClient
    /**
     * Created lazily and shared by every load step, so the tasks and the handler all show and hide
     * the same spinner.
     */
    private ProgressDialog progressDialog;  // progress dialog

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backgrounds);
        setActivity(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // cache instance create
        imageCache = new WallpaperDatabase(getActivity());

        // get the shared ImageLoader instance
        initImageLoader();

        // load meta data
        loadMetaData();

        noMediaText = findViewById(R.id.imgNoMedia);
        noMediaText.setVisibility(View.GONE);

        categoryList = findViewById(R.id.list_directory_category);
        categoryList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new DirectoryCategoryAdapter(getActivity());
        categoryList.setAdapter(categoryAdapter);

        // categories is already filled here because loadMetaData ran earlier in onCreate; the size
        // check below depends on that order.
        categoryAdapter.setCategories(categories);

        categoryList.setHasFixedSize(true);

        categoryAdapter.setOnItemClickListener((position, view) -> onCategoryClick(position, view));

        backgroundList = findViewById(R.id.list_background);
        backgroundList.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        // initImageLoader must have run before this point, since the adapter receives the loader
        // at construction.
        backgroundAdapter = new BackgroundAdapter(imageLoader);

        backgroundList.setAdapter(backgroundAdapter);
        backgroundList.setHasFixedSize(true);

        backgroundAdapter.setOnItemClickListener((position, view) -> onBackgroundClick(position, view));

        // With no categories in the stored meta data the activity finishes at once and loads no
        // ads; a single category hides the category strip because there is nothing to switch to.
        if (categories.size() != 0) {

            if (categories.size() == 1) {
                categoryList.setVisibility(View.GONE);
            } else {
                categoryList.setVisibility(View.VISIBLE);
            }

            // load background list
            loadBackgrounds(categories.get(0));

            // click listeners
            ImageView imgCancel = findViewById(R.id.img_cancel);
            imgCancel.setOnClickListener(view -> onCancelClicked(view));

            loadBannerAd();
            loadInterstitialAd();

        } else {
            finish();
        }
    }

    private void onCategoryClick(int position, View view) {
        onUserAction();

        // The category is taken from the tapped view's tag, not from position; a view without a
        // tag is ignored.
        DirectoryCategoryData rowItem = (DirectoryCategoryData) view.getTag();
        if (rowItem != null) {
            Logger.logDebug(logTag, "directoryCategoryData category_id:" + rowItem.category_id);
            Logger.logDebug(logTag, "directoryCategoryData category_name:" + rowItem.category_name);

            // load background list
            loadBackgrounds(rowItem);
        }
    }

    /**
     * Only a non-empty path from the tapped view's tag is returned, and the return itself is
     * handed to runAfterAd.
     */
    private void onBackgroundClick(int position, View view) {
        String mediaPath = (String) view.getTag();
        if (mediaPath != null && mediaPath.length() != 0) {
            runAfterAd(() -> returnBackgroundPath(mediaPath));
        }
    }

    /**
     * The caller receives RESULT_OK with the chosen path under the "background_path" extra.
     */
    private void returnBackgroundPath(String mediaPath) {
        Logger.logDebug(logTag, "background_path::" + mediaPath);

        Intent intent = new Intent();

        intent.putExtra("background_path", mediaPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onCancelClicked(View view) {
        onBackPressed();
    }

    /**
     * Shows the empty-state text when the list is empty and hides it otherwise, then hands the
     * list to the adapter; the visibility checks only change the text when its state differs.
     */
    private void showBackgrounds() {

        if (this.backgroundPaths != null && this.backgroundPaths.size() > 0) {

            if (noMediaText.getVisibility() == View.VISIBLE) {
                noMediaText.setVisibility(View.GONE);
            }

        } else {

            if (noMediaText.getVisibility() == View.GONE) {
                noMediaText.setVisibility(View.VISIBLE);
            }
        }

        backgroundAdapter.setItems(this.backgroundPaths);
    }

    // get the shared ImageLoader instance
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e1) {
            Logger.logException(e1);
        }
    }

    // progress dialog
    private void showProgress(boolean isShow) {

        // True shows the shared spinner, creating it on first use as non-cancellable so a load
        // cannot be dismissed by touch; false dismisses it. The isShowing checks make repeated
        // calls either way harmless, and any exception is logged instead of thrown.
        if (isShow) {
            try {
                if (progressDialog == null) {

                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(getString(R.string.initializing_data));
                }

                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }

            } catch (Exception e1) {
                Logger.logException(e1);
            }

        } else {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            } catch (Exception e1) {
                Logger.logException(e1);
            }
        }
    }

    /**
     * Reads the "meta_data" string (empty when absent), parses it into MetaDataCategory and
     * appends its background categories; an empty string or a null parse leaves categories empty,
     * which makes onCreate finish.
     */
    private void loadMetaData() {
        // get response here
        responseJson = AppUtils.getString(getActivity(), "meta_data", "");

        if (responseJson != null && responseJson.length() > 0) {
            Logger.logDebug(logTag, "response:" + responseJson);

            responseType = new TypeToken<MetaDataCategory>() {
            }.getType();

            Gson jsonParser = new Gson();
            metaData = jsonParser.fromJson(responseJson, responseType);

            if (metaData != null) {

                // directories
                if (metaData.background_categoryDatas != null && !metaData.background_categoryDatas.isEmpty()) {
                    Logger.logDebug(logTag, "background_categoryDatas:" + metaData.background_categoryDatas.size());
                    categories.addAll(metaData.background_categoryDatas);
                }
            }
        }


    }

    // load directory list
    private void loadBackgrounds(DirectoryCategoryData dData) {
        try {
            // Clearing first means the cache task starts from an empty list, so paths of the
            // previous category never mix with the new ones.
            backgroundPaths.clear();
            // A reply still on its way for the category shown before is not wanted now.
            if (httpClient != null) {
                // Passing true lets a request already in progress be interrupted too, not just
                // queued ones.
                httpClient.cancelRequests(getActivity(), true);
            }

            // load cached images
            new CachedImagesTask(dData).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads cached paths for one category off the UI thread, with the spinner covering the read;
     * the outcome decides between showing the cache and downloading.
     */
    @SuppressLint("StaticFieldLeak")
    private class CachedImagesTask extends AsyncTask<Void, Object, DirectoryCategoryData> {

        DirectoryCategoryData category;

        CachedImagesTask(DirectoryCategoryData category) {
            this.category = category;
        }

        // onPreExecute called before the procedure began on UI thread
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgress(true);
        }

        // Call after onPreExecute method
        @Override
        protected DirectoryCategoryData doInBackground(Void... arg0) {

            try {
                // Appends rather than assigns, relying on loadBackgrounds having cleared the list;
                // a database error is logged and leaves the list empty, which leads to a download.
                backgroundPaths.addAll(imageCache.getDirectoryImagePaths(category.category_id));

            } catch (Exception e1) {
                Logger.logException(e1);
            }

            // The category is passed through to onPostExecute so a download, if needed, targets
            // the same category.
            return category;
        }

        // Call after doInBackground method finished
        @Override
        protected void onPostExecute(DirectoryCategoryData category) {
            onLoadFinished(category);
        }

        protected void onLoadFinished(DirectoryCategoryData category) {
            super.onPostExecute(category);

            showProgress(false);

            // A non-empty cache is shown in random order and no request is made; an empty one
            // calls downloadDirectory for this category.
            if (backgroundPaths.size() > 0) {
                Collections.shuffle(backgroundPaths);
                showBackgrounds();
            } else {
                downloadDirectory(category);
            }
        }
    }


    // download directory from server
    private void downloadDirectory(DirectoryCategoryData category) {
        // Without a network the settings dialog is shown, nothing is requested and the grid is not
        // refreshed.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                // The search term is dir_path followed by category_id when dir_path is non-empty,
                // else category_id alone; a dir_path of "a/" with category_id 7 gives "a/7".
                RequestParams params = TattooRequests.buildSearchParams(
                        (category.dir_path != null && category.dir_path.length() != 0)
                                ? category.dir_path + category.category_id : category.category_id);

                // It's better if you cancel the old requests
                if (httpClient != null) {
                    httpClient.cancelRequests(getActivity(), true);
                }

                // A fresh client replaces the one whose requests were just cancelled; the handler
                // gets this category so its parse step caches paths under the right id.
                httpClient = new AsyncHttpClient(true, 80, 443);

                // save AsyncHttpClient instance
                AppUtils.setupHttpClient(getActivity(), httpClient, true);

                // The request is registered under this activity as its context, which is what
                // cancelRequests(getActivity(), true) matches when a later load or onDestroy
                // cancels it.
                httpClient.get(getActivity(), TattooRequests.getStoreBaseUrl(), params,
                        new DirectoryResponseHandler(category));

            } catch (Exception e1) {
                Logger.logException(e1);
            }

        } else {
            dialogHelper.showSettingsDialog(getActivity(), getString(R.string.connection_title),
                    getString(R.string.connection_not_available), false);
        }
    }


    /**
     * Receives the path-list reply for one category; onSuccess only stores the body as text, and
     * parsing is left to ParseResponseTask, which onFinish starts.
     */
    private class DirectoryResponseHandler extends AsyncHttpResponseHandler {

        DirectoryCategoryData category;

        DirectoryResponseHandler(DirectoryCategoryData category) {
            this.category = category;
        }

        @Override
        public void onStart() {
            super.onStart();
            // An earlier reply must not stand in for this one if it fails.
            responseJson = null;

            // perform operation here before execution start
            showProgress(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {

            try {

                // Decodes the body with the charset named by the lbl_utf8 string resource; a
                // decoding error is logged and leaves responseJson at the null set in onStart.
                responseJson = new String(response, getString(R.string.lbl_utf8));

                if (responseJson.length() > 0) {
                    Logger.logDebug(logTag, "DirectoryResponceHandler response:" + responseJson);
                }

            } catch (Exception e1) {
                Logger.logException(e1);
            }
        }

        /**
         * onFinish runs after both success and failure, so the parse step always starts. Whether
         * anything parses depends on the contents of responseJson, which a failure leaves null.
         */
        @Override
        public void onFinish() {
            super.onFinish();

            // parse the downloaded list
            new ParseResponseTask(category).execute();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                              Throwable error) {
            try {
                // Only the spinner is hidden here; onFinish still runs afterward, and with
                // responseJson null the parse task ends by showing the empty-state text.
                Logger.logDebug(logTag, "error:" + error.getMessage());
                // hide progress dialog
                showProgress(false);

            } catch (Exception e1) {
                Logger.logException(e1);
            }
        }
    }


    /**
     * Parses the downloaded JSON array of path strings off the UI thread, saves each path to the
     * cache under the category id and replaces the list shown.
     */
    @SuppressLint("StaticFieldLeak")
    private class ParseResponseTask extends AsyncTask<Void, Object, Void> {
        DirectoryCategoryData category;

        ParseResponseTask(DirectoryCategoryData category) {
            this.category = category;
        }

        // onPreExecute called before the procedure began on UI thread
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgress(true);
        }

        // Call after onPreExecute method
        @Override
        protected Void doInBackground(Void... arg0) {

            try {

                // A null or empty responseJson, as after a failed request, skips parsing, so the
                // list stays as loadBackgrounds cleared it and the empty-state text appears.
                if (responseJson != null && responseJson.length() > 0) {
                    Logger.logDebug(logTag, "response:" + responseJson);

                    responseType = new TypeToken<ArrayList<String>>() {
                    }.getType();

                    Gson jsonParser = new Gson();
                    ArrayList<String> directoryArrayList = jsonParser.fromJson(responseJson, responseType);

                    if (directoryArrayList != null && !directoryArrayList.isEmpty()) {

                        Logger.logDebug(logTag, "directoryArrayList:" + directoryArrayList.size());

                        // Cleared again right before filling so the list holds exactly the
                        // downloaded paths.
                        backgroundPaths.clear();

                        // Each path is written to the cache as it is listed, so the next visit to
                        // this category is served by CachedImagesTask without a request; JSON that
                        // is not an array of strings throws in fromJson, is logged and leaves the
                        // list unfilled.
                        for (int i = 0; i < directoryArrayList.size(); i++) {
                            // insert image path to cache
                            imageCache.saveDirectory(category.category_id, directoryArrayList.get(i));
                            backgroundPaths.add(directoryArrayList.get(i));
                        }
                    }
                }

            } catch (Exception e1) {
                Logger.logException(e1);
            }

            return null;
        }

        // Call after doInBackground method finished
        @Override
        protected void onPostExecute(Void aVoid) {
            onParseFinished(aVoid);
        }

        protected void onParseFinished(Void aVoid) {
            super.onPostExecute(aVoid);

            showProgress(false);

            // Shuffled before display, so downloaded lists appear in random order just as cached
            // ones do.
            Collections.shuffle(backgroundPaths);
            showBackgrounds();
        }
    }


    @Override
    public void onDestroy() {
        // Cancels any pending request and hides the spinner before releasing data and detaching
        // the adapters; any exception during cleanup is printed so that super.onDestroy still
        // runs.
        try {
            // A request or spinner still running must not outlive the screen.
            if (httpClient != null) {
                httpClient.cancelRequests(getActivity(), true);
            }
            showProgress(false);
            responseJson = null;
            responseType = null;
            metaData = null;

            backgroundPaths.clear();
            backgroundAdapter.clearItems();
            backgroundList.removeAllViewsInLayout();
            backgroundList.setAdapter(null);

            categories.clear();
            categoryAdapter.clear();
            categoryList.removeAllViewsInLayout();
            categoryList.setAdapter(null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

}
