package com.telreza.fxb;

// PLACEHOLDER: its job arrives in its own step.
public class FeedbackActivity extends android.app.Activity {}
