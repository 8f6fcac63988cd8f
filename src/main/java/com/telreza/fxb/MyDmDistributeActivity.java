package com.telreza.fxb;

// PLACEHOLDER: its job arrives in its own step.
public class MyDmDistributeActivity extends android.app.Activity {}
