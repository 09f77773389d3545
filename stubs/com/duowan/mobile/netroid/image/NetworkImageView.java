package com.duowan.mobile.netroid.image;

import android.content.Context;

// Stand-in for the Netroid library's NetworkImageView: Volley's, which loads setImageUrl(url, loader)
public class NetworkImageView extends com.android.volley.toolbox.NetworkImageView {

	public NetworkImageView(Context context) {
		super(context);
	}
}
