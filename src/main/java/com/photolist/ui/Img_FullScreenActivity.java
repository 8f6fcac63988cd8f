package com.photolist.ui;

// PLACEHOLDER: its job arrives in its own step.
public class Img_FullScreenActivity extends android.app.Activity {}
