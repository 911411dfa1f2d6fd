/*
 * Shows one house ad picked at random from DataModel.fullAdData: its icon loaded with Glide, its
 * name, an install button that opens its link, and a close button. Subclasses change only the
 * card, through cardBackground(), which onCreate calls. The close button and Back both end in
 * onBackPressed. It returns the caller's "resultCode" extra as the result, or RESULT_OK when there
 * is none, and then finishes.
 */
package com.draronor.birdsletterpop.vq1.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.draronor.birdsletterpop.vq1.R;
import com.draronor.birdsletterpop.vq1.rest.model.DataModel;
import com.draronor.birdsletterpop.vq1.rest.model.HomeAdsData;
import com.draronor.birdsletterpop.vq1.utils.RequestUtils;

import java.util.Random;

/**
 * A full-screen house ad, one of DataModel.fullAdData, on a plain card. Closing it answers the
 * caller with the "resultCode" it passed.
 */
public class FullScreenAdBasic extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_ad);
        findViewById(R.id.adCard).setBackground(cardBackground());
        // nextInt(size) gives 0 to size-1, so the list must hold at least one ad; nextInt(0)
        // throws.
        HomeAdsData.AdsSubData ad = DataModel.fullAdData.get(new Random().nextInt(DataModel.fullAdData.size()));
        Glide.with(this).load("http://promo.example/" + ad.getAppIcon()).into((ImageView) findViewById(R.id.ivAdIcon));
        ((TextView) findViewById(R.id.tvAdName)).setText(ad.getAppName());
        findViewById(R.id.btnInstall).setOnClickListener(v -> RequestUtils.selectRateUs(this, ad.getAppLink()));
        // Closing goes through onBackPressed so that both ways out set the same result.
        findViewById(R.id.btnClose).setOnClickListener(v -> onBackPressed());
    }

    /**
     * The look of the ad's card.
     */
    protected Drawable cardBackground() {
        // The hook the subclasses override; it runs once in onCreate.
        return new ColorDrawable(Color.WHITE);
    }

    @Override
    public void onBackPressed() {
        setResult(getIntent().getIntExtra("resultCode", RESULT_OK));
        finish();
    }
}
