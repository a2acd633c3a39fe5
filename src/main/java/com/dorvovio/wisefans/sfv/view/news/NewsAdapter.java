/*
 * An ArrayAdapter of News that inflates news_adapter_item only when no row is recycled and refills
 * every field on each getView. Images load asynchronously through Universal Image Loader's shared
 * instance, with a placeholder drawable meanwhile.
 */
package com.dorvovio.wisefans.sfv.view.news;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.model.vo.News;
import com.dorvovio.wisefans.sfv.util.ImageUtils;
import com.dorvovio.wisefans.sfv.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** The rows of NewsFragment: thumbnail, title, summary (else the content) and date, as the home tile. */
public class NewsAdapter extends ArrayAdapter<News> {
    /**
     * Both placeholder arguments are the same news_home_loading drawable.
     */
    private final DisplayImageOptions mOptions = ImageUtils.getDisplayImageOptions(
            R.drawable.news_home_loading, R.drawable.news_home_loading);

    public NewsAdapter(Context context, int resource, List<News> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and each field below is set every time, so no text from an
        // earlier item stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.news_adapter_item, parent, false);
        }
        News news = getItem(position);
        // Universal Image Loader ties the request to this ImageView, so a recycled row shows the
        // new item's image rather than a late-arriving old one.
        ImageLoader.getInstance().displayImage(news.thumbnail, (ImageView) convertView.findViewById(R.id.img_news), mOptions);
        ((TextView) convertView.findViewById(R.id.txt_title)).setText(news.title);
        ((TextView) convertView.findViewById(R.id.txt_summary)).setText(
                Html.fromHtml(news.summary == null ? news.content : news.summary));
        ((TextView) convertView.findViewById(R.id.txt_time)).setText(
                Utils.getDateTime(getContext(), news.getStartTimeByLong(true), false));
        return convertView;
    }
}
