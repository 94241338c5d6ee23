/*
 * Shows border images grouped by category and returns the picked border's path to the caller as an
 * activity result. Categories come from a JSON string saved under "meta_data" through AppUtils.
 * The first category loads on start, and each tap on a category reloads the grid. A category's
 * paths are first read from WallpaperDatabase in a background task. When none are stored, the
 * store URL is queried, and the reply is parsed as a list of strings, saved to the database and
 * shown. The fields borderPaths and metaResponse are shared by these steps: loadCategoryBorders
 * clears the list, the tasks fill it, and metaResponse holds first the meta data and later each
 * download's reply.
 */
package com.welralio.tattoodesigns;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adapters.BorderAdapter;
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

public class BorderActivity extends LocalBaseActivity {

    private String logTag = getClass().getSimpleName();

    /**
     * Paths shown in the grid for the current category. They are cleared on each category load,
     * filled by LocalBordersTask or ParseBordersTask, and handed to borderAdapter by
     * updateBorderList.
     */
    private ArrayList<String> borderPaths = new ArrayList<>();
    /**
     * Border categories parsed from the stored meta data; onCreate closes the screen when this
     * list stays empty.
     */
    private ArrayList<DirectoryCategoryData> categories = new ArrayList<>();
    private RecyclerView categoryList;
    private DirectoryCategoryAdapter categoryAdapter;
    private RecyclerView borderList;
    private BorderAdapter borderAdapter;
    private ImageLoader imageLoader;

    /**
     * Holds the stored meta data JSON after loadMetaData, and later the text of each download
     * reply, which ParseBordersTask reads.
     */
    private String metaResponse;
    private Type responseType;
    private MetaDataCategory metaData;
    private WallpaperDatabase borderDb;

    private TextView noMediaText;
    /**
     * Client of the latest download. It is replaced for each download and cancelled before a new
     * load and on destroy.
     */
    private AsyncHttpClient downloader;
    /**
     * Created on first show and then reused, so one spinner serves every task and request.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.activity_border);
        setActivity(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        borderDb = new WallpaperDatabase(getActivity());
        initImageLoader();
        loadMetaData();

        noMediaText = findViewById(R.id.imgNoMedia);
        noMediaText.setVisibility(View.GONE);

        categoryList = findViewById(R.id.list_directory_category);
        categoryList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new DirectoryCategoryAdapter(getActivity());
        categoryList.setAdapter(categoryAdapter);
        categoryAdapter.setCategories(categories);
        categoryList.setHasFixedSize(true);
        categoryAdapter.setOnItemClickListener((index, v) -> onCategoryClick(index, v));

        borderList = findViewById(R.id.list_border);
        // Three border thumbnails per row.
        borderList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        borderAdapter = new BorderAdapter(imageLoader);
        borderList.setAdapter(borderAdapter);
        borderList.setHasFixedSize(true);
        borderAdapter.setOnItemClickListener((index, v) -> onBorderClick(index, v));

        if (categories.size() != 0) {
            // A single category needs no picker, so the strip is hidden; two or more categories
            // keep it visible.
            if (categories.size() == 1) {
                categoryList.setVisibility(View.GONE);
            } else {
                categoryList.setVisibility(View.VISIBLE);
            }
            // Starts on the first category, so position 0, with its bundled default border, is
            // what the user sees first.
            loadCategoryBorders(0, categories.get(0));

            findViewById(R.id.img_cancel).setOnClickListener(v -> onCancelClick(v));

            loadBannerAd();
            loadInterstitialAd();

        } else {
            // With no categories there is nothing to pick from, so the screen closes without
            // setting a result of its own.
            finish();
        }
    }

    private void onCategoryClick(int _index, View _view) {

        onUserAction();
        // A view whose tag is null is ignored, so a tap only reloads when the adapter tagged the
        // view with its category.
        DirectoryCategoryData directoryCategoryData = (DirectoryCategoryData) _view.getTag();
        if (directoryCategoryData != null) {
            Logger.logDebug(logTag, "directoryCategoryData category_id:" + directoryCategoryData.category_id);
            Logger.logDebug(logTag, "directoryCategoryData category_name:" + directoryCategoryData.category_name);
            loadCategoryBorders(_index, directoryCategoryData);
        }
    }

    private void onBorderClick(int _index, View _view) {

        // The tag holds the border path; a null or empty path is ignored, and the result is sent
        // only when runAfterAd runs the callback.
        String borderPath = (String) _view.getTag();
        if (borderPath != null && borderPath.length() != 0) {
            runAfterAd(() -> returnBorderPath(borderPath));
        }
    }

    private void returnBorderPath(String _borderPath) {

        Logger.logDebug(logTag, "border_path::" + _borderPath);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("border_path", _borderPath);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    private void onCancelClick(View _view) {
        onBackPressed();
    }

    /**
     * Shows the empty notice when borderPaths is null or empty and hides it otherwise, changing
     * visibility only when it differs, then passes the list to the adapter.
     */
    private void updateBorderList() {

        if (borderPaths != null && borderPaths.size() > 0) {
            if (noMediaText.getVisibility() == View.VISIBLE) {
                noMediaText.setVisibility(View.GONE);
            }
        } else {
            if (noMediaText.getVisibility() == View.GONE) {
                noMediaText.setVisibility(View.VISIBLE);
            }
        }
        borderAdapter.setItems(borderPaths);
    }

    /**
     * A failure here is logged and leaves imageLoader null when it is handed to BorderAdapter.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * true shows the non-cancelable spinner unless it is already showing; false dismisses it only
     * if it is showing. Errors in either branch are only logged.
     */
    private void showProgress(boolean _setState) {
        if (_setState) {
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
     * Reads the saved "meta_data" string, empty by default, and parses it with Gson into
     * MetaDataCategory. Only a non-empty border_categoryDatas list is copied into categories, so a
     * missing key leaves categories empty and onCreate closes the screen.
     */
    private void loadMetaData() {
        metaResponse = AppUtils.getString(getActivity(), "meta_data", "");
        if (metaResponse != null && metaResponse.length() > 0) {
            Logger.logDebug(logTag, "response:" + metaResponse);
            responseType = new TypeToken<MetaDataCategory>() {
            }.getType();
            metaData = (MetaDataCategory) new Gson().fromJson(metaResponse, responseType);
            if (metaData != null && metaData.border_categoryDatas != null && !metaData.border_categoryDatas.isEmpty()) {
                Logger.logDebug(logTag, "border_categoryDatas:" + metaData.border_categoryDatas.size());
                categories.addAll(metaData.border_categoryDatas);
            }
        }
    }

    /**
     * Clears the grid data, drops any pending download and starts a local lookup; _index is passed
     * on so that position 0 later gets the default border.
     */
    private void loadCategoryBorders(int _index, DirectoryCategoryData _category) {

        try {
            borderPaths.clear();
            // A reply still on its way for the category shown before is not wanted now.
            if (downloader != null) {
                downloader.cancelRequests(getActivity(), true);
            }
            // Any failure while starting is only printed, leaving the grid as it was before the
            // call.
            new LocalBordersTask(_index, _category).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a network, a settings dialog is shown and nothing loads. Otherwise one GET is sent
     * to the store base URL with search params built from the category, and BorderDownloadHandler
     * takes over.
     */
    private void downloadCategory(int _index, DirectoryCategoryData _category) {
        if (AppUtils.isNetworkAvailable((Context) getActivity())) {
            try {
                // The requested id is dir_path followed by category_id when dir_path is non-empty:
                // dir_path "x/" and id "12" give "x/12", while a null or empty dir_path sends
                // "12".
                String category_id = (_category.dir_path != null && _category.dir_path.length() != 0) ? _category.dir_path + _category.category_id : _category.category_id;
                RequestParams params = TattooRequests.buildSearchParams(category_id);

                // Only the newest client is kept in the field, so the old one's requests are
                // cancelled before it is replaced.
                if (downloader != null) {
                    downloader.cancelRequests(getActivity(), true);
                }
                // Uses port 80 for HTTP and 443 for HTTPS; AppUtils then applies its shared client
                // settings.
                downloader = new AsyncHttpClient(true, 80, 443);
                AppUtils.setupHttpClient(getActivity(), downloader, true);
                String url = TattooRequests.getStoreBaseUrl();
                downloader.get(getActivity(), url, params, new BorderDownloadHandler(_index, _category));
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            dialogHelper.showSettingsDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available), false);
        }
    }

    @Override
    public void onDestroy() {

        try {
            // A request or spinner still running must not outlive the screen.
            if (downloader != null) {
                downloader.cancelRequests(getActivity(), true);
            }
            showProgress(false);
            metaResponse = null;
            responseType = null;
            metaData = null;
            borderPaths.clear();

            borderAdapter.clearItems();
            borderList.removeAllViewsInLayout();
            borderList.setAdapter(null);

            categories.clear();
            categoryAdapter.clear();
            categoryList.removeAllViewsInLayout();
            categoryList.setAdapter(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @SuppressLint("StaticFieldLeak")
    private class LocalBordersTask extends AsyncTask<Void, Void, DirectoryCategoryData> {

        DirectoryCategoryData category;
        int position;

        LocalBordersTask(int _position, DirectoryCategoryData _category) {
            category = _category;
            position = _position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgress(true);
        }

        @Override
        protected DirectoryCategoryData doInBackground(Void... _unusedParams) {

            try {
                // Appends to borderPaths, which loadCategoryBorders has just cleared; a database
                // error is logged and leaves the list empty, so the download is tried.
                borderPaths.addAll(borderDb.getDirectoryImagePaths(category.category_id));
            } catch (Exception e) {
                Logger.logException(e);
            }
            return category;
        }

        @Override
        protected void onPostExecute(DirectoryCategoryData _category) {
            super.onPostExecute(_category);

            showProgress(false);
            // Example: three stored paths at position 0 are shuffled, and the default border goes
            // in at index 0, giving four items with the default first.
            if (borderPaths.size() > 0) {
                Collections.shuffle(borderPaths);
                // The first category also offers the bundled default border
                if (position == 0) {
                    borderPaths.add(0, "assets://border_00.png");
                }
                updateBorderList();
            } else {
                // Nothing stored locally yet, fetch the category from the server
                downloadCategory(position, _category);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ParseBordersTask extends AsyncTask<Void, Void, Void> {

        DirectoryCategoryData category;
        int position;

        ParseBordersTask(int _position, DirectoryCategoryData _category) {
            category = _category;
            position = _position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgress(true);
        }

        @Override
        protected Void doInBackground(Void... _unusedParams) {

            try {
                // A null reply, as onStart leaves it when the request fails, skips parsing, so
                // borderPaths stays as loadCategoryBorders cleared it.
                if (metaResponse != null && metaResponse.length() > 0) {
                    Logger.logDebug(logTag, "response:" + metaResponse);
                    responseType = new TypeToken<ArrayList<String>>() {
                    }.getType();

                    // The reply is read as a JSON array of strings; a parse error is logged and
                    // leaves the list unchanged.
                    ArrayList<String> directoryArrayList = (ArrayList<String>) new Gson().fromJson(metaResponse, responseType);
                    if (directoryArrayList != null && !directoryArrayList.isEmpty()) {
                        Logger.logDebug(logTag, "directoryArrayList:" + directoryArrayList.size());
                        borderPaths.clear();

                        for (int i = 0; i < directoryArrayList.size(); i++) {
                            // Saved under category_id alone, not the prefixed id sent in the
                            // request, which is the key LocalBordersTask reads on the next visit.
                            borderDb.saveDirectory(category.category_id, directoryArrayList.get(i));
                            borderPaths.add(directoryArrayList.get(i));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void _unused) {
            super.onPostExecute(_unused);

            showProgress(false);
            // Runs even when nothing was parsed: an empty list at position 0 still gets the
            // default border, while any other position shows the empty notice through
            // updateBorderList.
            Collections.shuffle(borderPaths);
            // The first category also offers the bundled default border
            if (position == 0) {
                borderPaths.add(0, "assets://border_00.png");
            }
            updateBorderList();
        }
    }

    /**
     * Handles one category download: it only stores the reply text and hides or shows the spinner,
     * leaving parsing to ParseBordersTask.
     */
    private class BorderDownloadHandler extends AsyncHttpResponseHandler {

        DirectoryCategoryData category;
        int position;

        BorderDownloadHandler(int _position, DirectoryCategoryData _category) {
            category = _category;
            position = _position;
        }

        @Override
        public void onStart() {
            super.onStart();
            // An earlier reply must not stand in for this one if it fails.
            metaResponse = null;

            showProgress(true);
        }

        @Override
        public void onSuccess(int code, Header[] headers, byte[] responseBytes) {

            try {
                // Decodes the bytes with the charset named by the lbl_utf8 string resource; a
                // decoding failure is logged and leaves metaResponse null from onStart.
                metaResponse = new String(responseBytes, getString(R.string.lbl_utf8));
                if (metaResponse.length() > 0) {
                    Logger.logDebug(logTag, "DirectoryResponceHandler response:" + metaResponse);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {

            super.onFinish();
            // Parsing starts from onFinish, so it follows the request whether onSuccess or
            // onFailure ran. It reads metaResponse as onSuccess left it, or null after a failure,
            // so the handler must write that field before this point.
            new ParseBordersTask(position, category).execute();
        }

        @Override
        public void onFailure(int code, Header[] headers, byte[] responseBytes, Throwable error) {

            try {
                Logger.logDebug(logTag, "error:" + error.getMessage());
                showProgress(false);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }
}
