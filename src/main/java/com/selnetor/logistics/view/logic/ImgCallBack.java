/*
 * Callback interface receiving a bitmap together with the ImageView it targets.
 */
package com.selnetor.logistics.view.logic;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
	
	public void resultImgCall(ImageView imgview, Bitmap imageBitmap);

}
