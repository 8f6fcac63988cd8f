package com.telreza.contact;

// PLACEHOLDER: its job arrives in its own step.
public class ContactListViewActivity extends android.app.Activity {}
