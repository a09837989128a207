/*
 * Ad callback holding one EQActivity, so that closing an ad can consult that activity's isExiting
 * flag.
 */
package com.evbeto.mainpro.equalizer;

import com.google.android.gms.ads.AdListener;

class ExitAdListener extends AdListener {
		final EQActivity eqActivity;

		ExitAdListener(EQActivity eqActivity) {
			this.eqActivity = eqActivity;
		}

		@Override
		public void onAdClosed() {
			super.onAdClosed();
			if (eqActivity.isExiting) {
			}
		}
	}
