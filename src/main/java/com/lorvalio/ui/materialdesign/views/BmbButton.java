/*
 * A plain subclass of the library's ButtonFlat that adds nothing and offers only the XML-inflation
 * constructor.
 */
package com.lorvalio.ui.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

import com.gc.materialdesign.views.ButtonFlat;

public class BmbButton extends ButtonFlat {
	public BmbButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
