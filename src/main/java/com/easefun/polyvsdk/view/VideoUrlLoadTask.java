/*
 * Resolves a video id into a playable address in the background and hands it to the video view.
 * The view's loading state is switched on before the work and off afterwards, and the view is
 * resized to the ratio read from the server's video data. Failures are either reported through
 * postErrorMessage or only logged.
 */
package com.easefun.polyvsdk.view;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.SDKUtil;

import org.json.JSONArray;
import org.json.JSONObject;

class VideoUrlLoadTask extends AsyncTask<String, Void, String> {

    final MyVideoView videoView;

    VideoUrlLoadTask(MyVideoView myVideoView) {
        this.videoView = myVideoView;
    }

    @Override
    protected String doInBackground(String... params) {
        if (!videoView.isNetworkAvailable()) {
            videoView.postErrorMessage("Not connected to the network");
        } else {
            try {
                JSONObject videoInfo = SDKUtil.loadVideoJson(params[0]);
                String hlsIndex = videoInfo.getString("hlsIndex");
                JSONArray mp4 = videoInfo.getJSONArray("mp4");
                JSONArray hlsFile = videoInfo.getJSONArray("hls");
                int seed = videoInfo.getInt("seed");
                int status = videoInfo.getInt("status");
                // Title and scale are stored before the readtoken check, so they change even when
                // playback is later refused.
                videoView.videoTitle = videoInfo.getString("hash");
                videoView.videoScale = (float) videoInfo.getDouble("ratio");
                Log.i(videoView.tag, "ratio" + videoView.videoScale);
                String strReadtoken = videoInfo.getString("readtoken");

                if (!PolyvSDKClient.getInstance().getReadtoken().equals(strReadtoken)) {
                    videoView.postErrorMessage("readtoken is not available");
                } else {
                    boolean outflow = videoInfo.getBoolean("outflow");
                    boolean timeoutflow = videoInfo.getBoolean("timeoutflow");

                    if (outflow || timeoutflow) {
                        videoView.postErrorMessage("service  is not available");
                    } else {
                        // Below status 60 no address is set and the failure is only logged.
                        if (status < 60) {
                            Log.i(videoView.tag, "video can't play");
                        } else if (seed == 1) {
                            String url = hlsIndex;
                            // The hash is inserted after each hlsIndex/ segment, so
                            // hlsIndex/a.m3u8 becomes hlsIndex/<hash>/a.m3u8.
                            url = url.replaceAll("hlsIndex/", "hlsIndex/"+videoView.videoTitle+"/");
                            videoView.setVideoURI(Uri.parse(url));
                        } else {
                            videoView.setVideoURI(Uri.parse(mp4.get(0).toString()));
                        }
                    }
                }
            } catch (Exception e) {
                // Any missing key or parse error in the video data ends up here and is only
                // logged.
                e.printStackTrace();
                Log.i(videoView.tag, "video can't play");
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        videoView.Loading(true);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // This runs even after a failure and applies whatever value videoScale holds.
        videoView.setVideoSize(videoView.videoScale);
        videoView.Loading(false);
    }
}
