package com.easefun.polyvsdk;

// PLACEHOLDER: its job arrives in its own step.
public class VideoViewActivity extends android.app.Activity {}
