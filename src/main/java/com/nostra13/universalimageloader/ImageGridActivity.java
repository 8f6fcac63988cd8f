package com.nostra13.universalimageloader;

// PLACEHOLDER: its job arrives in its own step.
public class ImageGridActivity extends android.app.Activity {}
