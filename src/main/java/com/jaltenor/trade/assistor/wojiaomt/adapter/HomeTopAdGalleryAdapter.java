package com.jaltenor.trade.assistor.wojiaomt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.jaltenor.trade.assistor.wojiaomt.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.wojiaomt.data.to.AdvItemTO;

import java.util.List;

/**
 * The home screen's top ads: one image per ad, filling the gallery.
 */
public class HomeTopAdGalleryAdapter extends ArrayAdapter<AdvItemTO> {

	public HomeTopAdGalleryAdapter(Context context) {
		super(context, 0);
	}

	public void setResource(List<AdvItemTO> ads) {
		clear();
		addAll(ads);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
					Gallery.LayoutParams.MATCH_PARENT));
		}
		DetailBinderFactory.bindIconNoRoundCorner(image, getItem(position).icon, null);
		return image;
	}
}
