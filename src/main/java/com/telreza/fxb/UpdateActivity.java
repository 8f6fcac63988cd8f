package com.telreza.fxb;

// PLACEHOLDER: its job arrives in its own step.
public class UpdateActivity extends android.app.Activity {}
