package com.telreza.fxb;

// PLACEHOLDER: its job arrives in its own step.
public class RecordVideo2Activity extends android.app.Activity {}
