/*
 * Stand-in for the AdMogo ad SDK's banner view, which is not served: ad services are not rebuilt
 * here. It shows no ad; a click on the banner is reported to the listener as an ad click.
 */
package com.admogo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class AdMogoLayout extends FrameLayout {
	private AdMogoListener listener;

	public AdMogoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null)
					listener.onClickAd();
			}
		});
	}

	public void setAdMogoListener(AdMogoListener listener) {
		this.listener = listener;
	}
}
