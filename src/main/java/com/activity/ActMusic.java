/*
 * Screen that only inflates the act_music layout on top of ActBasic's setup.
 */
package com.activity;

import android.os.Bundle;

public class ActMusic extends ActBasic {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_music);
	}
}
