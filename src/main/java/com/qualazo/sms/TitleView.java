/*
 * A title bar view that inflates the titlebar layout into itself and lets callers show, style and
 * wire its left image button, its right text button and its title.
 */
package com.qualazo.sms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualazo.sms.dashi.R;

public class TitleView extends RelativeLayout {
	private ImageButton btnLeft;
	private Button btnRight;
	private TextView tvInfo;

	public TitleView(Context context) {
		// Passes null attributes so bars built in code and bars inflated from XML take the same
		// path.
		this(context, null);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true the layout's children are added to this RelativeLayout, so the
		// findViewById calls below search its own children.
		layoutInflater.inflate(R.layout.titlebar, this, true);
		btnLeft = (ImageButton) findViewById(R.id.leftbutton);
		btnRight = (Button) findViewById(R.id.rightbutton);
		tvInfo = (TextView) findViewById(R.id.title);
	}

	public void setLeftButton(String value, int resourceID,
			View.OnClickListener listener) {
		btnLeft.setVisibility(View.VISIBLE);
		// A resourceID of 0 keeps the current background; any other value replaces it.
		if (resourceID != 0)
			btnLeft.setBackgroundResource(resourceID);
		btnLeft.setOnClickListener(listener);
	}

	public void setLeftButton(String value, View.OnClickListener listener) {
		setLeftButton(value, 0, listener);
	}
	
	/**
	 * n is a View visibility constant such as View.VISIBLE, View.INVISIBLE or View.GONE.
	 */
	public void setLeftButtonSeeN(int n){
		btnLeft.setVisibility(n);
	}
	
	public void setRightButtonSeeN(int n){
		btnRight.setVisibility(n);
	}

	public void setRightButton(String value, int resourceID,
			View.OnClickListener listener) {
		// Shows the button and sets its label; the background changes only for a non-zero
		// resourceID.
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText(value);
		if (resourceID != 0)
			btnRight.setBackgroundResource(resourceID);
		btnRight.setOnClickListener(listener);
	}
	
	public void setRightButton(String value, View.OnClickListener listener) {
		setRightButton(value, 0, listener);
	}

	public void setTitle(String value) {
		tvInfo.setText(value);
	}
}
