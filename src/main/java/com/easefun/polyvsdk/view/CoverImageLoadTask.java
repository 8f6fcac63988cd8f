/*
 * Downloads a video's cover image off the main thread and shows it as the player's background. The
 * first parameter is the video id added to the request; onPostExecute then reveals the play button
 * and applies the drawable on the UI thread.
 */
package com.easefun.polyvsdk.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class CoverImageLoadTask extends AsyncTask<String, Void, String> {

    final PolyvVideoView videoView;

    private BitmapDrawable coverDrawable = null;

    CoverImageLoadTask(PolyvVideoView polyvVideoView) {
        this.videoView = polyvVideoView;
    }

    @Override
    protected String doInBackground(String... params) {
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(new HttpGet(
                    "http://video-service.example/uc/video/getImage?vid=" + params[0]));
            // If the request or the decoding fails, coverDrawable stays null, so onPostExecute
            // still shows the play button but sets a null background.
            Bitmap bitmap = BitmapFactory.decodeStream(response.getEntity().getContent());
            coverDrawable = new BitmapDrawable(bitmap);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        videoView.playButton.setVisibility(View.VISIBLE);
        videoView.videoView.setBackgroundDrawable(coverDrawable);
    }
}
