package com.telreza.fxb;

// PLACEHOLDER: its job arrives in its own step.
public class AboutActivity extends android.app.Activity {}
