/*
 * Fetches frames from the server and lets the user pick one. onCreate gathers the ids of every
 * frame saved in DBHandler and sends them with a request to this package's PipFrames endpoint. The
 * JSON answer is parsed into a PIPModel array, and the frames' thumbnails are shown in a
 * three-column grid. Tapping one returns that PIPModel as the "Obj" extra with RESULT_OK and
 * closes the screen. Any failure shows a toast and leaves the grid empty.
 */
package com.draronor.birdsletterpop.vq1.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draronor.birdsletterpop.vq1.R;
import com.draronor.birdsletterpop.vq1.adapter.ImageBackgroundAdapter;
import com.draronor.birdsletterpop.vq1.model.DBHandler;
import com.draronor.birdsletterpop.vq1.model.PIPModel;
import com.draronor.birdsletterpop.vq1.rest.ApiClient;
import com.draronor.birdsletterpop.vq1.rest.ApiInterface;
import com.draronor.birdsletterpop.vq1.utils.UpdateUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The server's frames that the editor has not saved yet. The picked one goes back to the editor
 * as a PIPModel under "Obj".
 */
public class FramesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_panel);
        setTitle("More Frames");
        ArrayList<Integer> ids = new ArrayList<>();
        for (PIPModel saved : new DBHandler(this).getAllFrameRecords()) {
            ids.add(saved.id);
        }
        // The package name is part of the path, so each app build asks for its own frames.
        String url = "http://api.example/api/public/" + getPackageName() + "/PipFrames";
        ApiClient.getClient().create(ApiInterface.class).getUrlData(url, UpdateUtils.createJsonObject("PipFrames", ids)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    // An unsuccessful response has a null body, and a malformed one fails to
                    // parse; both throw here and are sent on to onFailure.
                    PIPModel[] frames = new Gson().fromJson(response.body().string(), PIPModel[].class);
                    // The views are changed only on the UI thread.
                    runOnUiThread(() -> showFrames(frames));
                } catch (Exception e) {
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // Reached both from Retrofit and from the catch in onResponse.
                runOnUiThread(() -> Toast.makeText(FramesActivity.this, "No frames available right now.", Toast.LENGTH_LONG).show());
            }
        });
    }

    private void showFrames(PIPModel[] frames) {
        ArrayList<String> thumbs = new ArrayList<>();
        for (PIPModel frame : frames) {
            // Thumbnails keep the order of frames, so a grid position indexes the array directly.
            thumbs.add(frame.thumb);
        }
        RecyclerView list = findViewById(R.id.recycler_view);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.setAdapter(new ImageBackgroundAdapter(this, thumbs, position -> {
            // putExtra accepts this only because PIPModel is Serializable or Parcelable; the
            // caller reads it back under "Obj".
            setResult(RESULT_OK, new Intent().putExtra("Obj", frames[position]));
            finish();
        }));
    }
}
