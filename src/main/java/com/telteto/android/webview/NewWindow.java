/*
 * Empty public class with no fields, constructors or methods.
 */
package com.telteto.android.webview;

public class NewWindow {
}
