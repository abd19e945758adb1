/*
 * Callback contract for delivering a login profile and a post's response.
 */
package com.dortador.seekr.API;

import com.dortador.seekr.model.DortadorModel;

public interface DortadorAPICallbacks {
	void onFBLogin(DortadorModel.SeekrProfile profile);
	void onPost(int resCode, String resString);
}
