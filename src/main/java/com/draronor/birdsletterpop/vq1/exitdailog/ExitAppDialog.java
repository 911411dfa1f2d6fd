package com.draronor.birdsletterpop.vq1.exitdailog;

import android.app.Activity;
import android.app.Dialog;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draronor.birdsletterpop.vq1.R;
import com.draronor.birdsletterpop.vq1.activities.AppsHubActivity;
import com.draronor.birdsletterpop.vq1.rest.model.DataModel;

/**
 * Shown on back from the main screen: the house-ad apps of the back screen with their ad slots,
 * and a choice to exit or stay.
 */
public class ExitAppDialog extends Dialog {
    private final Activity activity;

    public ExitAppDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        setContentView(R.layout.exit_dialog);
        setTitle("Exit?");
        RecyclerView list = findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(activity));
        if (DataModel.homeAdsData != null && DataModel.homeAdsData.getAdvBackDetails() != null) {
            list.setAdapter(new AppsHubActivity.AppsAdapter(activity, DataModel.homeAdsData.getAdvBackDetails()));
        }
        findViewById(R.id.btnStay).setOnClickListener(v -> dismiss());
        findViewById(R.id.btnExit).setOnClickListener(v -> {
            dismiss();
            this.activity.finishAffinity();
        });
    }
}
