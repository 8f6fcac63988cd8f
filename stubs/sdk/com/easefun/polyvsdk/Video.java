// Stand-in for the Polyv Video: an uploaded video's id.
package com.easefun.polyvsdk;

public class Video {
	private final String vid;

	Video(String vid) {
		this.vid = vid;
	}

	public String getVid() {
		return vid;
	}
}
