package com.view;

// PLACEHOLDER: its job arrives in its own step.
public class WebViewActivity extends android.app.Activity {}
