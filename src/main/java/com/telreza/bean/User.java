package com.telreza.bean;

/**
 * 推送联系人
 */
public class User {
}
