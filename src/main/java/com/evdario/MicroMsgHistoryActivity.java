package com.evdario;

// PLACEHOLDER: its job arrives in its own step.
public class MicroMsgHistoryActivity extends android.app.Activity {}
