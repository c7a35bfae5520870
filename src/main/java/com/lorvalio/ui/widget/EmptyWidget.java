/*
 * An empty class with no members.
 */
package com.lorvalio.ui.widget;

public class EmptyWidget {
}
