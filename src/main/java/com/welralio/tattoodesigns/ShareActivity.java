/*
 * Loads the saved PNG at the path passed in "image_uri" into a preview and shares it as a
 * FileProvider content Uri. It reports Done or back to the caller through its result, with the
 * banner and interstitial coming from LocalBaseActivity.
 */
package com.welralio.tattoodesigns;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.R;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.BitmapScaler;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Keys;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Logger;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.ShareUtils;

import java.io.File;

/**
 * Shows the work the editor just saved ("image_uri") and shares it through the system chooser.
 * Done returns RESULT_OK, which closes the editor too; back returns "image_uri" without OK, so the
 * editor removes the saved file again.
 */
public class ShareActivity extends LocalBaseActivity {

    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        setActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        imagePath = getIntent().getStringExtra("image_uri");
        // Without a path there is nothing to show or share, so the screen closes at once.
        if (imagePath == null || imagePath.length() == 0) {
            finish();
            return;
        }
        ImageView preview = findViewById(R.id.img_share_preview);
        // Decoded scaled to fit the screen rather than at full size.
        preview.setImageBitmap(BitmapScaler.getInstance().loadBitmapFitScreen(this, imagePath, "png"));
        findViewById(R.id.btn_share_image).setOnClickListener(view -> shareImage());
        findViewById(R.id.btn_share_done).setOnClickListener(view -> onDone());
        loadBannerAd();
        loadInterstitialAd();
    }

    private void shareImage() {
        try {
            // The authority must match the provider declared for this package. A path outside that
            // provider's configured folders throws, and the catch only logs it.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(imagePath));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, ShareUtils.getShareMessage(this));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            // Lets the receiving app read the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.lbl_share_image_via)), Keys.requestCodeShare);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void onDone() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED with the path as data tells the caller this was back and not Done, since
        // Done sends no data.
        Intent data = new Intent();
        data.putExtra("image_uri", imagePath);
        setResult(RESULT_CANCELED, data);
        super.onBackPressed();
    }
}
