package com.evdario;

// PLACEHOLDER: its job arrives in its own step.
public class MicroMsgViewPagerActivity extends android.app.Activity {}
