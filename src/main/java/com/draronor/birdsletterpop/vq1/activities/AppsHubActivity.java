/*
 * Lists the house-ad apps already held in DataModel.homeAdsData; nothing is fetched here. onCreate
 * sets up a vertical list and gives it an AppsAdapter only when the data and its detail list both
 * exist, so without them the list stays empty. The adapter builds an app row or a banner slot
 * according to each item's view type. It loads icons with Glide and opens an app's link through
 * RequestUtils.selectRateUs when its row is tapped.
 */
package com.draronor.birdsletterpop.vq1.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.draronor.birdsletterpop.vq1.R;
import com.draronor.birdsletterpop.vq1.adsconfig.AdsConfig;
import com.draronor.birdsletterpop.vq1.rest.model.DataModel;
import com.draronor.birdsletterpop.vq1.rest.model.HomeAdsData;
import com.draronor.birdsletterpop.vq1.utils.RequestUtils;

import java.util.ArrayList;

/**
 * The house-ad apps, each with its icon and name; a tap opens its link.
 */
public class AppsHubActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_panel);
        setTitle("More Apps");
        RecyclerView list = findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Either part can be missing before the ads data arrives, and both are needed before the
        // adapter can read the list.
        if (DataModel.homeAdsData != null && DataModel.homeAdsData.getAdvDetail() != null) {
            list.setAdapter(new AppsAdapter(this, DataModel.homeAdsData.getAdvDetail()));
        }
    }

    /**
     * Apps (view type 1, or none given) and ad slots (view type 2).
     */
    public static class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Used to build the rows and the banner, to start Glide requests and to open links.
         */
        private final Context context;
        private final ArrayList<HomeAdsData.AdsSubData> apps;

        public AppsAdapter(Context context, ArrayList<HomeAdsData.AdsSubData> apps) {
            this.context = context;
            this.apps = apps;
        }

        @Override
        public int getItemViewType(int position) {
            // The item decides its own row kind: 2 gets a banner slot, and any other value gets an
            // app row.
            return apps.get(position).getViewType();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 2) {
                FrameLayout slot = new FrameLayout(context);
                try {
                    // If building the banner throws, the slot is hidden, so it takes no space and
                    // the list still shows.
                    slot.addView(AdsConfig.setAdmobBanner(context, new com.google.android.gms.ads.AdListener()));
                } catch (Exception e) {
                    slot.setVisibility(View.GONE);
                }
                // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
                return new RecyclerView.ViewHolder(slot) {
                };
            }
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.app_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Ad slots have nothing to bind; their banner was loaded when the slot was created.
            if (getItemViewType(position) == 2) {
                return;
            }
            HomeAdsData.AdsSubData app = apps.get(position);
            // The icon field holds a name that is appended to the promo host's address.
            Glide.with(context).load("http://promo.example/" + app.getAppIcon()).into((ImageView) holder.itemView.findViewById(R.id.ivAppIcon));
            ((TextView) holder.itemView.findViewById(R.id.tvAppName)).setText(app.getAppName());
            // The listener is set again on every bind, so a recycled row opens the link of the app
            // it now shows.
            holder.itemView.setOnClickListener(v -> RequestUtils.selectRateUs(context, app.getAppLink()));
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }
    }
}
