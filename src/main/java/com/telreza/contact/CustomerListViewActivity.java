package com.telreza.contact;

// PLACEHOLDER: its job arrives in its own step.
public class CustomerListViewActivity extends android.app.Activity {}
