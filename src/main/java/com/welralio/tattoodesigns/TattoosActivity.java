package com.welralio.tattoodesigns;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adapters.DirectoryCategoryAdapter;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adapters.TattooAdapter;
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

/**
 * Picks a tattoo image path from per-category lists and returns it to the caller as the
 * "tattoos_path" extra with RESULT_OK. Categories come from the stored "meta_data" JSON; each
 * category's paths come from the local cache first and from the server only when the cache has
 * none.
 */
public class TattoosActivity extends LocalBaseActivity {

    private String logTag;
    private TextView noMediaText;
    private RecyclerView categoryList;
    ImageLoader imageLoader;
    private RecyclerView tattoosList;
    private ProgressDialog progressDialog;

    private AsyncHttpClient httpClient;
    private MetaDataCategory metaData;

    private WallpaperDatabase directoryCache;

    private Type responseType;
    private String metaDataResponse;
    private TattooAdapter tattooAdapter;
    private DirectoryCategoryAdapter categoryAdapter;

    private ArrayList<String> tattooPaths = new ArrayList<>();
    private ArrayList<DirectoryCategoryData> categories = new ArrayList<>();

    public TattoosActivity() {
        this.logTag = getClass().getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tattoos);
        setActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // do setup the database
        directoryCache = new WallpaperDatabase(getActivity());
        initTattooLoader();
        // Must run before the category adapter is given the list below, and before the size check,
        // which decides whether the screen stays open at all.
        loadMetaData();
        noMediaText = findViewById(R.id.imgNoMedia);
        noMediaText.setVisibility(View.GONE);
        // make category list
        categoryList = findViewById(R.id.list_directory_category);
        categoryList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // create adapter
        categoryAdapter = new DirectoryCategoryAdapter(getActivity());
        categoryList.setAdapter(categoryAdapter);
        // set data
        categoryAdapter.setCategories(categories);
        categoryList.setHasFixedSize(true);
        categoryAdapter.setOnItemClickListener((position, v) -> this.onCategoryClick(position, v));
        // make tattoo list
        tattoosList = findViewById(R.id.list_tattoos);
        tattoosList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // create adapter
        tattooAdapter = new TattooAdapter(imageLoader);
        tattoosList.setAdapter(tattooAdapter);
        tattoosList.setHasFixedSize(true);
        tattooAdapter.setOnItemClickListener((postion, v) -> this.onTattooClick(postion, v));
        // check for categories
        if (categories.size() != 0) {
            // A single category needs no selector strip, so the horizontal list is hidden and that
            // category is loaded directly.
            if (categories.size() == 1) {
                categoryList.setVisibility(View.GONE);
            } else {
                categoryList.setVisibility(View.VISIBLE);
            }
            // The first category is loaded on open; loading clears tattooPaths and refills it in
            // the background.
            loadCategoryTattoos(categories.get(0));
            // handle cancel button click
            ImageView cancelBtn = findViewById(R.id.img_cancel);
            cancelBtn.setOnClickListener((v) -> this.onCancelClick(v));
            loadBannerAd();
            loadInterstitialAd();
        } else {
            finish();
        }
    }

    /**
     * Handles onCategoryClick event
     *
     * @param position clicked position
     * @param v clicked view holding the category as tag
     */
    private void onCategoryClick(int position, final View v) {
        // clear first
        onUserAction();
        // get category object
        DirectoryCategoryData data = (DirectoryCategoryData) v.getTag();
        if (data != null) {
            Logger.logDebug(logTag, "directoryCategoryData category_id:" + data.category_id);
            Logger.logDebug(logTag, "directoryCategoryData category_name:" + data.category_name);
            // load
            loadCategoryTattoos(data);
        }
    }

    /**
     * Handles onTattooClick event
     *
     * @param position clicked position
     * @param v clicked view holding the tattoo path as tag
     */
    private void onTattooClick(int position, View v) {
        final String path = (String) v.getTag();
        // Only a non-empty path is returned; items without a string tag are ignored.
        if (path != null && path.length() != 0) {
            // return path
            runAfterAd(() -> returnTattooPath(path));
        }
    }

    /**
     * returns the tattoo path
     *
     * @param path selected tattoo path
     */
    private void returnTattooPath(String path) {
        // return result
        Intent result = new Intent();
        result.putExtra("tattoos_path", path);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * Handles onCancelClick event
     */
    private void onCancelClick(View v) {
        onBackPressed();
    }

    /**
     * Gets the image loader instance
     */
    private void initTattooLoader() {
        // Get singleton instance of ImageLoader
        try {
            // On failure imageLoader stays null and is still handed to TattooAdapter in onCreate.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows or hides the progress dialog
     *
     * @param showProgress true to show, false to hide
     */
    private void showProgress(boolean showProgress) {
        if (showProgress) {
            try {
                // The dialog is built once and reused by every load and parse step; it cannot be
                // dismissed by the user, so each path that shows it must also hide it.
                if (progressDialog == null) {
                    // initialize Progress Dialog properties
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(getString(R.string.initializing_data));
                }
                // Showing again while already visible is skipped, because the cache task, the HTTP
                // start and the parse task each call showProgress(true) in turn.
                if (progressDialog != null && !progressDialog.isShowing()) {
                    // display now
                    progressDialog.show();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            try {
                if (progressDialog != null && (progressDialog.isShowing())) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * updates list of tattoos on UI
     */
    private void updateTattooList() {
        // check for data
        if (tattooPaths == null || tattooPaths.size() <= 0) {
            // handle no media visiblity
            if (noMediaText.getVisibility() == View.GONE) {
                // display no media text
                noMediaText.setVisibility(View.VISIBLE);
            }
        } else {
            // handle no media visiblity
            if (noMediaText.getVisibility() == View.VISIBLE) {
                // hide no media text
                noMediaText.setVisibility(View.GONE);
            }
        }
        // update UI
        tattooAdapter.setTattoos(tattooPaths);
    }

    /**
     * Loads the tattoo categories from the stored meta data
     */
    private void loadMetaData() {
        // clear first
        categories.clear();
        // Get Response String from preferences
        metaDataResponse = AppUtils.getString(getActivity(), "meta_data", "");
        // check response
        if (metaDataResponse != null && metaDataResponse.length() > 0) {
            Logger.logDebug(logTag, "response:" + metaDataResponse);
            // Get response type
            responseType = new TypeToken<MetaDataCategory>() {
            }.getType();
            // parse data json
            Gson jsonParser = new Gson();
            metaData = jsonParser.fromJson(metaDataResponse, responseType);
            // check data
            if (metaData != null && metaData.tattoos_categoryDatas != null
                    && !metaData.tattoos_categoryDatas.isEmpty()) {
                Logger.logDebug(logTag, "tattoos_categoryDatas:" + metaData.tattoos_categoryDatas.size());
                // Only a non-null, non-empty category list is copied; otherwise categories stays
                // cleared.
                categories.addAll(metaData.tattoos_categoryDatas);
            }
        }
    }

    /**
     * Loads the tattoos of a category
     *
     * @param category category to load
     */
    private void loadCategoryTattoos(DirectoryCategoryData category) {
        try {
            // clear first
            tattooPaths.clear();
            // A reply still on its way for the category shown before is not wanted now.
            if (httpClient != null) {
                httpClient.cancelRequests(getActivity(), true);
            }
            // create and execute load task
            LoadDirectoryTask loadDirectoryTask = new LoadDirectoryTask(category);
            loadDirectoryTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the tattoos of a category from the server
     *
     * @param category category to request
     */
    private void fetchCategoryData(DirectoryCategoryData category) {
        // request the category directory from the server
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                // build params
                String category_id;
                // When dir_path is set, the request id is dir_path followed by category_id. For
                // example, dir_path "a/" and category_id "7" give "a/7". The cache and
                // saveDirectory still use category_id alone.
                if (category.dir_path != null && category.dir_path.length() != 0) {
                    category_id = category.dir_path + category.category_id;
                } else {
                    category_id = category.category_id;
                }
                RequestParams params = TattooRequests.buildSearchParams(category_id);
                // cancel first
                if (httpClient != null) {
                    httpClient.cancelRequests(getActivity(), true);
                }
                // create client
                httpClient = new AsyncHttpClient(true, 80, 443);
                // attach the http client on activity
                AppUtils.setupHttpClient(getActivity(), httpClient, true);
                // make request now
                httpClient.get(getActivity(), TattooRequests.getStoreBaseUrl(), params, new DirectoryResponseHandler(
                        category));
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            // show connection alert
            dialogHelper.showSettingsDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available), false);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadDirectoryTask extends AsyncTask<Void, Void, DirectoryCategoryData> {
        DirectoryCategoryData category;

        LoadDirectoryTask(DirectoryCategoryData category) {
            this.category = category;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // show progress
            showProgress(true);
        }

        @Override
        protected DirectoryCategoryData doInBackground(Void... params) {
            try {
                // Cache lookup is keyed by category_id only; an exception leaves tattooPaths
                // empty, which then triggers a server fetch.
                tattooPaths.addAll(directoryCache.getDirectoryImagePaths(category.category_id));
            } catch (Exception e) {
                Logger.logException(e);
            }
            return category;
        }

        @Override
        protected void onPostExecute(DirectoryCategoryData category) {
            onDirectoryListLoaded(category);
        }

        protected void onDirectoryListLoaded(DirectoryCategoryData category) {
            super.onPostExecute(category);
            // hide progress
            showProgress(false);
            // load images from paths
            if (tattooPaths.size() > 0) {
                // shuffle list
                Collections.shuffle(tattooPaths);
                // update UI
                updateTattooList();
            } else {
                // make request
                fetchCategoryData(category);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ParseTattoosTask extends AsyncTask<Void, Void, Void> {
        DirectoryCategoryData category;

        ParseTattoosTask(DirectoryCategoryData category) {
            this.category = category;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // show progress
            showProgress(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // check response
                if (metaDataResponse != null && metaDataResponse.length() > 0) {
                    Logger.logDebug(logTag, "response:" + metaDataResponse);
                    // Get response type
                    responseType = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    // parse data json
                    Gson jsonParser = new Gson();
                    ArrayList<String> directoryArrayList = jsonParser.fromJson(metaDataResponse, responseType);
                    // check data
                    if (directoryArrayList != null && !directoryArrayList.isEmpty()) {
                        Logger.logDebug(logTag, "directoryArrayList:" + directoryArrayList.size());
                        // clear first
                        tattooPaths.clear();
                        // save in database
                        for (int i = 0; i < directoryArrayList.size(); i++) {
                            // save in database
                            directoryCache.saveDirectory(category.category_id, directoryArrayList.get(i));
                            tattooPaths.add(directoryArrayList.get(i));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onParseComplete(result);
        }

        protected void onParseComplete(Void result) {
            super.onPostExecute(result);
            // hide progress
            showProgress(false);
            // shuffle list
            Collections.shuffle(tattooPaths);
            // update UI
            updateTattooList();
        }
    }

    private class DirectoryResponseHandler extends AsyncHttpResponseHandler {
        DirectoryCategoryData category;

        DirectoryResponseHandler(DirectoryCategoryData category) {
            this.category = category;
        }

        @Override
        public void onStart() {
            super.onStart();
            // An earlier reply must not stand in for this one if it fails.
            metaDataResponse = null;
            // show progress
            showProgress(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // Only stores the decoded body; parsing happens in onFinish, which starts
                // ParseTattoosTask after both success and failure.
                metaDataResponse = new String(responseBody, getString(R.string.lbl_utf8));
                // check response
                if (metaDataResponse.length() > 0) {
                    Logger.logDebug(logTag, "DirectoryResponceHandler response:" + metaDataResponse);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // make parse request
            new ParseTattoosTask(category).execute();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            try {
                // Only hides the dialog; onFinish still starts the parse task, which finds no
                // reply.
                Logger.logDebug(logTag, "error:" + error.getMessage());
                // hide progress
                showProgress(false);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Recycles the app data
     */
    @Override
    public void onDestroy() {
        // All clearing is wrapped so that a failure here still reaches super.onDestroy().
        try {
            // A request or spinner still running must not outlive the screen.
            if (httpClient != null) {
                httpClient.cancelRequests(getActivity(), true);
            }
            showProgress(false);
            // initialize data
            metaDataResponse = null;
            responseType = null;
            metaData = null;
            // clear data
            tattooPaths.clear();
            categories.clear();
            // clear category adapter view
            categoryAdapter.clear();
            categoryList.removeAllViewsInLayout();
            // Detaching the adapters drops the views' references to adapter data before the
            // activity goes away.
            categoryList.setAdapter(null);
            // clear tattoo adapter
            tattooAdapter.clear();
            tattoosList.removeAllViewsInLayout();
            tattoosList.setAdapter(null);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        super.onDestroy();
    }

}
