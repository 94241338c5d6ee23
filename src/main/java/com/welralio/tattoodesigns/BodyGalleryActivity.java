/*
 * Lets the user choose a body image for the caller, either a stock image listed in the stored
 * "meta_data" JSON or a device photo that is then cropped. The grid starts with a fixed drawable
 * entry that acts as an add-photo tile, followed by the paths from meta data. Tapping a stock
 * image returns its path as "body_parts_path", while the tile or the add-photo button opens the
 * gallery after a storage permission check. A gallery pick (request 333) is resolved to a file,
 * checked to exist and sent to CropActivity (request 218), whose crop and image paths are passed
 * back to the caller.
 */
package com.welralio.tattoodesigns;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.android.objects.MetaDataCategory;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.R;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adapters.BodyPartsAdapter;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.AppUtils;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.FilePathResolver;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Keys;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class BodyGalleryActivity extends LocalBaseActivity {

    private RecyclerView bodyPartsList;

    private BodyPartsAdapter bodyPartsAdapter;

    private String metaJson;
    private Type responseType;
    private MetaDataCategory metaData;

    /**
     * The first entry is the drawable tile added by loadMetaData; the rest come from the stored
     * meta data.
     */
    private ArrayList<String> bodyPartPaths = new ArrayList<>();
    // images load instance
    ImageLoader imageLoader;
    private String logTag = "BodyGalleryActivity";

    /**
     * Set from the latest gallery pick; null when that pick could not be resolved to a path.
     */
    File selectedFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_body_gallery);
        setActivity(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // get the shared ImageLoader instance
        initImageLoader();

        // load meta data
        loadMetaData();

        bodyPartsList = findViewById(R.id.list_body_parts);
        bodyPartsList.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        bodyPartsAdapter = new BodyPartsAdapter(imageLoader);

        bodyPartsList.setAdapter(bodyPartsAdapter);
        // loadMetaData has filled bodyPartPaths earlier in onCreate, so the adapter receives the
        // tile and all meta-data paths here.
        bodyPartsAdapter.setItems(bodyPartPaths);
        bodyPartsList.setHasFixedSize(true);

        bodyPartsAdapter.setOnItemClickListener((position, view) -> onBodyPartClick(position, view));

        ImageView imgCancel = findViewById(R.id.img_cancel);
        imgCancel.setOnClickListener(view -> onCancelClicked(view));

        ImageView imgAddPhoho = findViewById(R.id.img_add_phoho);
        imgAddPhoho.setOnClickListener(addPhotoClickListener);

        // Ads are requested only when a network is available at creation.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            loadBannerAd();
            loadInterstitialAd();
        }
    }

    private void onBodyPartClick(int position, View view) {
        try {

            String bodyImagePath = (String) view.getTag();
            if (bodyImagePath != null && bodyImagePath.length() != 0) {
                if (bodyImagePath.startsWith("drawable://")) {
                    openImagePicker();
                } else {
                    runAfterAd(() -> returnBodyPartsPath(bodyImagePath));
                }
            }

        } catch (Exception e1) {
            Logger.logException(e1);
        }
    }

    /**
     * The caller receives RESULT_OK with the chosen stock path under the "body_parts_path" extra.
     */
    private void returnBodyPartsPath(String bodyImagePath) {
        Intent intent = new Intent();
        intent.putExtra("body_parts_path", bodyImagePath);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onCancelClicked(View view) {
        onBackPressed();
    }

    // get the shared ImageLoader instance
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e1) {
            Logger.logException(e1);
        }
    }

    private void loadMetaData() {

        // Clearing first keeps the drawable tile as the single leading entry; without stored meta
        // data the tile is the only item in the grid.
        bodyPartPaths.clear();
        bodyPartPaths.add("drawable://2131230911");

        // get response here
        metaJson = AppUtils.getString(getActivity(), "meta_data", "");

        if (metaJson != null && metaJson.length() > 0) {
            Logger.logDebug(logTag, "response:" + metaJson);

            responseType = new TypeToken<MetaDataCategory>() {
            }.getType();

            Gson jsonParser = new Gson();
            metaData = jsonParser.fromJson(metaJson, responseType);

            if (metaData != null) {

                // directories
                if (metaData.bodyPartsDatas != null && !metaData.bodyPartsDatas.isEmpty()) {
                    Logger.logDebug(logTag, "body_parts ArrayList:" + metaData.bodyPartsDatas.size());
                    bodyPartPaths.addAll(metaData.bodyPartsDatas);
                }
            }
        }
    }

    View.OnClickListener addPhotoClickListener = view1 -> {
        onAddPhotoClicked(view1);
    };

    private void onAddPhotoClicked(View view) {
        openImagePicker();
    }

    /**
     * With storage permission the gallery opens directly; otherwise permission is requested with
     * Keys.STORAGE_PERMISSIONS and this call opens nothing.
     */
    private void openImagePicker() {
        if (isStoragePermitted()) {
            openGallery();
        } else {
            requestStoragePermission(Keys.STORAGE_PERMISSIONS);
        }
    }

    public void openGallery() {

        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // Request code 333 is what onActivityResult matches to treat the reply as a gallery
            // pick.
            startActivityForResult(intent, 333);

        } catch (Exception e1) {
            Logger.logException(e1);
        }
    }

    /**
     * handles the results of the gallery pick and of the crop screen
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // if the result is a picked gallery image
        if (requestCode == 333) {

            // A cancelled pick does nothing; an accepted one always reaches onImageSelected, which
            // reports a missing file with a toast.
            if (resultCode == RESULT_OK) {

                // If the URI or its resolved path is missing, selectedFile stays null.
                selectedFile = null;
                if (data != null && data.getData() != null) {

                    Uri tmp_fileUri = data.getData();

                    Logger.logDebug(logTag, "tmp_fileUri : " + tmp_fileUri.getPath());

                    String selectedImagePath = FilePathResolver.getPath(getActivity(), tmp_fileUri);

                    if (selectedImagePath != null && selectedImagePath.length() != 0) {

                        Logger.logDebug(logTag, "selectedImagePath : " + selectedImagePath);

                        selectedFile = new File(selectedImagePath);

                        // check path
                        Logger.logDebug(logTag, "fileUri : " + selectedFile.getAbsolutePath());
                    }
                }

                onImageSelected();
            }

        } else if (requestCode == 218) {

            // Make sure the request was successful
            if (resultCode == RESULT_OK &&
                    data != null && data.getExtras() != null && data.getExtras().containsKey("crop_path") &&
                    data.getExtras().containsKey("image_path")) {

                // Both extras were checked to exist, but either can still be empty, so they are
                // checked again before being passed on.
                String cropPath = data.getStringExtra("crop_path");
                String imagePath = data.getStringExtra("image_path");

                if (cropPath != null && cropPath.length() != 0 &&
                        imagePath != null && imagePath.length() != 0) {
                    Logger.logDebug(logTag, "crop_path::" + cropPath);
                    Logger.logDebug(logTag, "image_path::" + imagePath);

                    try {
                        // Forwards the crop result to the caller under the same two keys and ends
                        // this screen.
                        Intent intent = new Intent();
                        intent.putExtra("image_path", imagePath);
                        intent.putExtra("crop_path", cropPath);
                        setResult(RESULT_OK, intent);
                        finish();

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    public void onImageSelected() {

        // Cropping starts only for a file that exists on disk; a null or missing file shows a
        // toast and nothing else happens.
        if (selectedFile != null && selectedFile.exists()) {

            final String file_path = selectedFile.getAbsolutePath();

            Logger.logDebug(logTag, "file_path::" + file_path);

            runAfterAd(() -> startCrop(file_path));

        } else {
            dialogHelper.showToast(getActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));
        }
    }

    /**
     * Opens CropActivity with the file path under "image_uri"; its reply comes back through
     * onActivityResult as request 218.
     */
    private void startCrop(String file_path) {
        Intent intent = new Intent(getActivity(), CropActivity.class);
        intent.putExtra("image_uri", file_path);
        startActivityForResult(intent, 218);
    }

    @Override
    public void onDestroy() {
        // Releases the parsed data and detaches the adapter; exceptions are printed so that
        // super.onDestroy still runs.
        try {
            metaJson = null;
            responseType = null;
            metaData = null;

            bodyPartPaths.clear();
            bodyPartsAdapter.clearItems();
            bodyPartsList.removeAllViewsInLayout();
            bodyPartsList.setAdapter(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

}
