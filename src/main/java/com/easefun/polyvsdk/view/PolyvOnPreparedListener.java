/*
 * Prepare callback that, when built with a non-empty path, passes that path and the first
 * character of vid to SDKUtil.saveVideo once the player is ready.
 */
package com.easefun.polyvsdk.view;

import android.media.MediaPlayer;

import com.easefun.polyvsdk.SDKUtil;

public class PolyvOnPreparedListener implements OnPreparedListener
{
	private String path;
	private String vid;

	public PolyvOnPreparedListener(String path, String vid)
    {
        super();
        this.path = path;
        this.vid = vid;
    }

	public void onPrepared(MediaPlayer mp) {

        if (path != null && path.length() > 0)
        {
            // vid must then be non-empty, because charAt(0) throws on an empty string and a null
            // vid throws as well.
            SDKUtil.saveVideo(path, vid.charAt(0));
        }

	}
}
