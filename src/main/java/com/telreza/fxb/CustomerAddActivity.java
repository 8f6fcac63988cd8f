package com.telreza.fxb;

// PLACEHOLDER: its job arrives in its own step.
public class CustomerAddActivity extends android.app.Activity {}
