package com.telreza.fxb;

// PLACEHOLDER: its job arrives in its own step.
public class ForecastShowoffActivity extends android.app.Activity {}
