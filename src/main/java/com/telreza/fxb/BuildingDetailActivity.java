package com.telreza.fxb;

// PLACEHOLDER: its job arrives in its own step.
public class BuildingDetailActivity extends android.app.Activity {}
