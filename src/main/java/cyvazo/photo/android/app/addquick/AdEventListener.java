package cyvazo.photo.android.app.addquick;

import com.google.android.gms.ads.AdListener;

// AdEventListener.java - 광고 이벤트 처리
class AdEventListener extends AdListener {

	final AEdit edit;

	AdEventListener(final AEdit editActivity) {
		edit = editActivity;
	}

	// 전면 광고가 사용자에 의해 닫히면 호출
	@Override
	public void onAdClosed() {
		// Load the next interstitial.
		edit.loadInterstitial();
		// A new interstitial is requested first; finishToTop then chooses between openTopActivity
		// and hideEditSns.
		if (edit.finishToTop)
			edit.openTopActivity();
		else
			edit.hideEditSns();
	}

}
