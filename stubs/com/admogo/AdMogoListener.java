/*
 * Stand-in for the AdMogo ad SDK's listener, which is not served: ad services are not rebuilt here.
 * It holds only the callbacks that BookContent implements.
 */
package com.admogo;

public interface AdMogoListener {
	void onFailedReceiveAd();

	void onReceiveAd();

	void onClickAd();

	void onCloseMogoDialog();
}
