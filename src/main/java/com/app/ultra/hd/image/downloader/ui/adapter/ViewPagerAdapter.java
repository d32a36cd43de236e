package com.app.ultra.hd.image.downloader.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.app.ultra.hd.image.downloader.R;
import com.app.ultra.hd.image.downloader.ui.models.GoogleSearchResult;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * A page per result showing its full image. Pages are rebuilt on notifyDataSetChanged, so the pager
 * follows items removed from the list.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<GoogleSearchResult> imagesList;

    /**
     * startPosition is the page the screen opens on; ImagesDetailActivity moves the pager there.
     */
    public ViewPagerAdapter(Context context, List<GoogleSearchResult> imagesList, int startPosition) {
        this.context = context;
        this.imagesList = imagesList;
    }

    @Override
    public int getCount() {
        return imagesList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.item_view_pager, container, false);
        Glide.with(context).load(imagesList.get(position).originalUrl).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
