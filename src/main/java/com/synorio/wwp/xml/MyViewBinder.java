/*
 * SimpleAdapter binder that places Bitmap values into ImageViews itself. It returns false for
 * every other view and data pair, so SimpleAdapter's default binding handles those. setViewImage
 * loads an image from a URL string instead.
 */
package com.synorio.wwp.xml;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

public class MyViewBinder implements SimpleAdapter.ViewBinder{
	public void setViewImage(ImageView v, String value) {
		Bitmap bitmap = WebImageBuilder.returnBitMap(value);
		v.setImageBitmap(bitmap);
	}
	public boolean setViewValue(View view, Object data,
			String textRepresentation) {

		if((view instanceof ImageView) & (data instanceof Bitmap)) {
			ImageView iv = (ImageView) view;
			Bitmap bm = (Bitmap) data;
			iv.setImageBitmap(bm);
			return true;
		}

		return false;
	}

}
