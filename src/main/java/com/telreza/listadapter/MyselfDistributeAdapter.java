/*
 * Declares an empty class with no fields or methods.
 */
package com.telreza.listadapter;

public class MyselfDistributeAdapter {
}
