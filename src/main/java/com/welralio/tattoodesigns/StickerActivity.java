/*
 * Lets the user pick a sticker: sticker categories are parsed from JSON saved under the
 * "meta_data" preference and shown in a horizontal strip above a three-column grid, and the tapped
 * sticker's path is returned to the caller. Paths for a category come from the local database
 * first. When it holds none, a server request stores its reply in responseJson, and a second
 * background task parses that reply, saves it to the database and shows it. stickerPaths is shared
 * by both tasks, the response handler and the grid; each category load clears it and cancels any
 * request still running, and every step shows or hides the one progress dialog.
 */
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
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adapters.StickerAdapter;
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
 * Sticker screen - displays the sticker categories saved in the meta data and returns
 * the path of the chosen sticker to the caller.
 */
public class StickerActivity extends LocalBaseActivity {
    /**
     * Shared ImageLoader instance set by initAppConfig and handed to StickerAdapter; it stays null
     * if getInstance throws.
     */
    ImageLoader appConfig;

    private MetaDataCategory metaDataCategory;
    /**
     * Paths shown in the grid; filled from the cache on a background thread or from a server
     * reply, and shuffled before display.
     */
    private ArrayList<String> stickerPaths = new ArrayList<>();
    /**
     * Holds the saved meta data JSON while loadMetaData parses categories, then the latest server
     * reply until LoadCachedStickersTask parses it.
     */
    private String responseJson;
    /**
     * Reused for both parses: MetaDataCategory for the meta data and ArrayList<String> for a
     * server reply.
     */
    private Type responseType;
    private ProgressDialog progressDialog;
    private RecyclerView categoryList;
    private DirectoryCategoryAdapter categoryAdapter;
    private RecyclerView stickerList;
    private StickerAdapter stickerAdapter;
    private ArrayList<DirectoryCategoryData> categories = new ArrayList<>();
    private TextView noMediaView;
    private AsyncHttpClient httpClient;
    /**
     * Local store of sticker paths keyed by category id; it is read before any network request and
     * written with every path a server reply brings.
     */
    private WallpaperDatabase stickerCache;
    private String logTag = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        setActivity(this);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        stickerCache = new WallpaperDatabase(getActivity());

        // Must run before the StickerAdapter is built, since the adapter receives appConfig.
        initAppConfig();

        // Fills categories before the category adapter is given the list and before the empty
        // check below.
        loadMetaData();

        noMediaView = findViewById(R.id.imgNoMedia);
        noMediaView.setVisibility(View.GONE);
        categoryList = findViewById(R.id.list_directory_category);
        categoryList.setLayoutManager(new LinearLayoutManager(
                getActivity(), LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new DirectoryCategoryAdapter(getActivity());
        categoryList.setAdapter(categoryAdapter);
        categoryAdapter.setCategories(categories);
        categoryList.setHasFixedSize(true);
        categoryAdapter.setOnItemClickListener((int position, View view) -> onCategorySelected(position, view));
        stickerList = findViewById(R.id.list_sticker);
        stickerList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        stickerAdapter = new StickerAdapter(appConfig);
        stickerList.setAdapter(stickerAdapter);
        stickerList.setHasFixedSize(true);
        stickerAdapter.setOnItemClickListener((int position, View view) -> onStickerClick(position, view));
        // With no saved categories the screen closes at once. With exactly one, the strip is
        // hidden since there is nothing to switch to. Otherwise the first category's stickers load
        // first.
        if (categories.size() != 0) {
            if (categories.size() == 1) {
                categoryList.setVisibility(View.GONE);
            } else {
                categoryList.setVisibility(View.VISIBLE);
            }
            loadStickersForCategory(categories.get(0));
            ImageView cancelButton = findViewById(R.id.img_cancel);
            cancelButton.setOnClickListener((View v) -> onCancelClicked(v));
            loadBannerAd();
            loadInterstitialAd();
        } else {
            finish();
        }
    }

    /**
     * Actions for select category
     *
     * @param view
     */
    private void onCategorySelected(int position, View view) {
        onUserAction();
        // The clicked view's tag is read as the category; the position argument is not used, and a
        // null tag leaves the current grid in place.
        DirectoryCategoryData directoryCategoryData = (DirectoryCategoryData) view.getTag();
        if (directoryCategoryData != null) {
            Logger.logDebug(logTag,"directoryCategoryData category_id:" + directoryCategoryData.category_id);
            Logger.logDebug(logTag,"directoryCategoryData category_name:" + directoryCategoryData.category_name);
            loadStickersForCategory(directoryCategoryData);
        }
    }

    /**
     * Return the selected sticker
     *
     * @param view
     */
    private void onStickerClick(int postion, View view) {
        // The tag holds the sticker path; a null or empty tag is ignored, otherwise returning the
        // path is passed to runAfterAd as a callback.
        String path = (String) view.getTag();
        if (path != null && path.length() != 0) {
            runAfterAd(() -> returnSticker(path));
        }
    }

    private void returnSticker(String path) {
        // The caller reads the path from the "sticker_path" extra with RESULT_OK; leaving through
        // the cancel button sets no result here.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("sticker_path", path);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    private void onCancelClicked(View view) {
        // Cancel behaves like the back key.
        onBackPressed();
    }

    /**
     * Refresh sticker grid
     */
    private void updateStickerList() {
        // An empty list shows the no-media view and a non-empty one hides it, changing visibility
        // only when it differs. The grid is given the list in both cases, so an empty list clears
        // it.
        if (stickerPaths != null && stickerPaths.size() > 0) {
            if (noMediaView.getVisibility() == View.VISIBLE) {
                noMediaView.setVisibility(View.GONE);
            }
        } else {
            if (noMediaView.getVisibility() == View.GONE) {
                noMediaView.setVisibility(View.VISIBLE);
            }
        }
        stickerAdapter.setStickers(stickerPaths);
    }

    /**
     * Initialize global variables
     */
    private void initAppConfig() {
        try {
            appConfig = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Show & hide progress
     *
     * @param isShow
     */
    private void showProgress(boolean isShow) {
        if (isShow) {
            try {
                // The dialog is built once and reused; it cannot be cancelled by the user, so only
                // showProgress(false) closes it.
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
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Parse saved meta data categories for stickers
     */
    private void loadMetaData() {
        categories.clear();
        // An empty default means no saved meta data, which leaves categories empty and makes
        // onCreate finish.
        responseJson = AppUtils.getString(getActivity(), "meta_data", "");
        if (responseJson != null && responseJson.length() > 0) {
            Logger.logDebug(logTag,"response:" + responseJson);
            responseType = new TypeToken<MetaDataCategory>() {
            }.getType();
            metaDataCategory = new Gson().fromJson(responseJson, responseType);
            // Only the sticker categories of the parsed object are used; a null object or a
            // missing or empty list adds nothing.
            if (metaDataCategory != null && metaDataCategory.stickers_categoryDatas != null &&
                    !metaDataCategory.stickers_categoryDatas.isEmpty()) {
                Logger.logDebug(logTag,"stickers_categoryDatas:" + metaDataCategory.stickers_categoryDatas.size());
                categories.addAll(metaDataCategory.stickers_categoryDatas);
            }
        }
    }


    private void loadStickersForCategory(DirectoryCategoryData directoryCategoryData) {
        try {
            // The old paths are dropped first so the cache read for the new category starts from
            // an empty list.
            stickerPaths.clear();
            // A reply still on its way for the category shown before is not wanted now.
            if (httpClient != null) {
                httpClient.cancelRequests(getActivity(), true);
            }
            new FetchStickerListTask(directoryCategoryData).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the cached paths for one category off the main thread, then either shows them or falls
     * back to the server.
     */
    @SuppressLint("StaticFieldLeak")
    private class FetchStickerListTask extends AsyncTask<Void, DirectoryCategoryData, DirectoryCategoryData> {
        DirectoryCategoryData category;

        FetchStickerListTask(DirectoryCategoryData category) {
            this.category = category;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected DirectoryCategoryData doInBackground(Void... params) {
            try {
                // Appends to the shared list cleared in loadStickersForCategory; a database error
                // is logged and leaves the list empty, which leads to the server request.
                stickerPaths.addAll(stickerCache.getDirectoryImagePaths(category.category_id));
            } catch (Exception e) {
                Logger.logException(e);
            }
            return category;
        }

        @Override
        protected void onPostExecute(DirectoryCategoryData directoryCategoryData) {
            super.onPostExecute(directoryCategoryData);
            showProgress(false);
            // Cached paths are shown in random order; with none cached the category is fetched
            // from the server instead.
            if (stickerPaths.size() > 0) {
                Collections.shuffle(stickerPaths);
                updateStickerList();
            } else {
                fetchCategoryFromServer(directoryCategoryData);
            }
        }
    }

    private void fetchCategoryFromServer(DirectoryCategoryData directoryCategoryData) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                // The request id is the category id alone, or dir_path followed by it when
                // dir_path is set; for example, dir_path "set/" and id "12" give "set/12".
                String requestID = directoryCategoryData.category_id;
                if (directoryCategoryData.dir_path != null && directoryCategoryData.dir_path.length() != 0) {
                    requestID = directoryCategoryData.dir_path + directoryCategoryData.category_id;
                }
                RequestParams params = TattooRequests.buildSearchParams(requestID);
                // Any request still running is cancelled and a fresh client is built for each
                // fetch, listening on ports 80 and 443 for http and https.
                if (httpClient != null)
                    httpClient.cancelRequests(getActivity(), true);
                httpClient = new AsyncHttpClient(true, 80, 443);
                AppUtils.setupHttpClient(getActivity(), httpClient, true);
                String requestUrl = TattooRequests.getStoreBaseUrl();
                httpClient.get(getActivity(), requestUrl, params, new DirectoryResponseHandler(directoryCategoryData));
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            // Without a network a settings dialog is shown and no request is made; the grid is not
            // refreshed.
            dialogHelper.showSettingsDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available), false);
        }
    }

    /**
     * Receives the server reply for one category and always hands off to LoadCachedStickersTask,
     * which parses whatever responseJson holds by then.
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
            showProgress(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The body is decoded with the charset named by the lbl_utf8 string resource; a
                // decoding error is logged and leaves responseJson null.
                responseJson = new String(responseBody, getString(R.string.lbl_utf8));
                if (responseJson.length() > 0) {
                    Logger.logDebug(logTag,"DirectoryResponceHandler response:" + responseJson);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // onFinish follows both success and failure, so this task always runs; after a failure
            // responseJson is null and nothing is parsed.
            new LoadCachedStickersTask(category).execute();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            try {
                Logger.logDebug(logTag,"error:" + error.getMessage());
                // Only the spinner is closed here; showing the empty state is left to the task
                // started in onFinish.
                showProgress(false);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Parses the server reply as a JSON array of path strings, saves each path to the cache under
     * the category id, and shows the result.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadCachedStickersTask extends AsyncTask<Void, Void, Void> {
        DirectoryCategoryData category;

        LoadCachedStickersTask(DirectoryCategoryData category) {
            this.category = category;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (responseJson != null && responseJson.length() > 0) {
                    Logger.logDebug(logTag,"response:" + responseJson);
                    responseType = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    ArrayList<String> directoryArrayList = new Gson().fromJson(responseJson, responseType);
                    // A null or empty array leaves stickerPaths as it was, which is empty after a
                    // server fetch, so the grid shows the no-media view. Each path is saved before
                    // it is added, so the next visit to this category is served from the cache.
                    if (directoryArrayList != null && !directoryArrayList.isEmpty()) {
                        Logger.logDebug(logTag,"directoryArrayList:" + directoryArrayList.size());
                        stickerPaths.clear();
                        for (int i = 0; i < directoryArrayList.size(); i++) {
                            stickerCache.saveDirectory(category.category_id, directoryArrayList.get(i));
                            stickerPaths.add(directoryArrayList.get(i));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showProgress(false);
            // Shuffled like cached paths, so server and cache results both come out in random
            // order.
            Collections.shuffle(stickerPaths);
            updateStickerList();
        }
    }


    @Override
    public void onDestroy() {
        try {
            // A request or spinner still running must not outlive the screen.
            if (httpClient != null) {
                httpClient.cancelRequests(getActivity(), true);
            }
            // The spinner is closed before the lists and adapters are emptied and detached from
            // both RecyclerViews; any error here is printed, and super.onDestroy still runs.
            showProgress(false);
            responseJson = null;
            responseType = null;
            metaDataCategory = null;
            stickerPaths.clear();
            categories.clear();
            categoryAdapter.clear();
            categoryList.removeAllViewsInLayout();
            categoryList.setAdapter(null);
            stickerAdapter.clear();
            stickerList.removeAllViewsInLayout();
            stickerList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
