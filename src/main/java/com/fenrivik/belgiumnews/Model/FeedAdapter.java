/*
 * Binds each FeedData in a list to a feed_list_rows row, reading text size, image mode and
 * auto-expand from Settings on every bind. Click handlers on the row mutate the bound FeedData and
 * persist it through DatabaseHelper.UpdateFeedData, mark items read, toggle favorites, share links
 * and open them in an external browser or FinestWebView. Thumbnails come from bytes already stored
 * on the item or from ImageDownloader.
 */
package com.fenrivik.belgiumnews.Model;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivik.belgiumnews.R;
import com.fenrivik.belgiumnews.Settings;
import com.fenrivik.belgiumnews.database.DatabaseHelper;
import com.thefinestartist.finestwebview.FinestWebView;

import java.util.ArrayList;

/**
 * Custom adapter for displaying an array of FeedData objects.
 */
public class FeedAdapter extends ArrayAdapter<FeedData> {
    private Activity activity;
    /**
     * getCount and getCustomView read this list, while getItem reads the list given to super; both
     * start as the same object, so replacing this public field makes them disagree.
     */
    public ArrayList data;
    DatabaseHelper databaseHelper;
    Settings settings;
    /**
     * These three defaults are overwritten from Settings at the start of every bind.
     */
    int textSize = 14;
    int chooseImage = 1;
    int collapse_expand = 0;
    /**
     * Forwarded unchanged to ImageDownloader.download when a thumbnail has to be fetched.
     */
    int mImageThumbSize;
    LayoutInflater inflater;

    public FeedAdapter(Activity activity, int resource, ArrayList data, DatabaseHelper databaseHelper, int mImageThumbSize) {
        super(activity, resource, data);
        this.activity = activity;
        this.data = data;
        this.databaseHelper = databaseHelper;
        this.mImageThumbSize = mImageThumbSize;
        settings = new Settings(this.activity);
        inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() { return data.size(); }

    /**
     * Drop-down rows and list rows use the same layout and binding.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public FeedData getItem(int position) { return super.getItem(position); }


    /**
     * Recycles convertView when one is given and inflates a new row otherwise. Every listener is
     * reattached on each bind, replacing those left on a recycled view, so clicks always act on
     * the FeedData for this position.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        final FeedData feedData = (FeedData)data.get(position);
        textSize = settings.getTextSize();
        chooseImage = settings.getChooseImage();
        collapse_expand = settings.getCollapseExpand();

        // With auto-expand set to 1, every bind forces the item open. A collapse done through
        // imgExpand therefore lasts only until the row is bound again.
        if(collapse_expand == 1){
            feedData.setIsExpand(1);
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.feed_list_rows, null);
        }

        final ImageView imageView = (ImageView)convertView.findViewById(R.id.imgFeedImage);
        TextView pubDateView = (TextView)convertView.findViewById(R.id.pubDate);;
        final TextView tvTitle = (TextView)convertView.findViewById(R.id.title);
        // Before opening the link it un-bolds the title and saves the read state, so the row stays
        // normal weight after rebinding.
        tvTitle.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                tvTitle.setTypeface(null, Typeface.NORMAL);
                feedData.setIsRead(1);
                databaseHelper.UpdateFeedData(feedData);
                if(settings.getIsExtralWebBrowser()){
                    Intent viewIntent =
                            new Intent("android.intent.action.VIEW",
                                    Uri.parse(feedData.getLink()));
                    activity.startActivity(viewIntent);
                }else{
                    new FinestWebView.Builder(activity)
                            .webViewAllowContentAccess(true)
                            .webViewUserAgentString(Constanst.USER_AGENT_WEBVIEW)
                            .titleDefault(feedData.getTitle())
                            .show(feedData.getLink());
                }
            }
        });
        // Bold marks unread items. Both branches set the typeface because a recycled view may
        // still carry the previous row's style.
        if(feedData.getIsRead() == 1){
            tvTitle.setTypeface(null, Typeface.NORMAL);
        }else{
            tvTitle.setTypeface(null, Typeface.BOLD);
        }
        tvTitle.setText(feedData.getTitle());
        // The title is 2sp larger than the description; with a text size of 14 the title is 16sp
        // and the description 14sp.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize+2);

        pubDateView.setText(feedData.getPubDateString());
        // Thumbnail image already stored with the feed data, if any.
        byte[] imageArray = feedData.getImageArray();

        // Show the stored thumbnail or download it.
        if(feedData.getLinkImage() != null && chooseImage !=0){

            if(imageArray != null){
                imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageArray, 0, imageArray.length));
                imageView.setVisibility(View.VISIBLE);
            }
            else if(imageArray == null && feedData.getLinkImage() != null && settings.getChooseImage() != 2){
                ImageDownloader imageDownloader = new ImageDownloader();
                imageDownloader.download(databaseHelper, feedData, imageView, mImageThumbSize);
                imageView.setVisibility(View.VISIBLE);
            }
            else{
                ImageDownloader imageDownloader = new ImageDownloader();
                imageDownloader.download(null, feedData, imageView, mImageThumbSize);
                imageView.setVisibility(View.VISIBLE);
            }
        }
        else {
            // GONE also removes the image's space, so rows without thumbnails lay out without a
            // gap.
            imageView.setVisibility(View.GONE);
        }
        final ImageView imgFavorite = (ImageView)convertView.findViewById(R.id.img_favorite);
        if(feedData.getIsFavorite() == 0){
            imgFavorite.setImageResource(R.mipmap.ic_action_not_important);

        }else{
            imgFavorite.setImageResource(R.mipmap.ic_action_important);
        }

        // Flips favorite between 0 and 1, updates the icon and saves the item at once on every
        // click.
        imgFavorite.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(feedData.getIsFavorite() == 0) {
                    feedData.setIsFavorite(1);
                    imgFavorite.setImageResource(R.mipmap.ic_action_important);
                    databaseHelper.UpdateFeedData(feedData);
                }
                else {
                    feedData.setIsFavorite(0);
                    imgFavorite.setImageResource(R.mipmap.ic_action_not_important);
                    databaseHelper.UpdateFeedData(feedData);
                }
            }
        });
        ImageView imgShare = (ImageView)convertView.findViewById(R.id.img_share);
        // Shares the item's link as plain text through a chooser, with the app name as the
        // subject.
        imgShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                //share to other social network
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, feedData.getLink());
                activity.startActivity(Intent.createChooser(shareIntent, "choose one"));
            }
        });
        final ImageView imgExpand = (ImageView)convertView.findViewById(R.id.img_expand);
        final TextView textViewDescription = (TextView)convertView.findViewById(R.id.description);
        textViewDescription.setText(feedData.getDescription());
        textViewDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // Behaves like the title handler, except the FinestWebView builder here does not call
        // webViewAllowContentAccess.
        textViewDescription.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                tvTitle.setTypeface(null, Typeface.NORMAL);
                feedData.setIsRead(1);
                databaseHelper.UpdateFeedData(feedData);
                if(settings.getIsExtralWebBrowser()){
                    Intent viewIntent =
                            new Intent("android.intent.action.VIEW",
                                    Uri.parse(feedData.getLink()));
                    activity.startActivity(viewIntent);
                }else{
                    new FinestWebView.Builder(activity)
                            .webViewUserAgentString(Constanst.USER_AGENT_WEBVIEW)
                            .titleDefault(feedData.getTitle())
                            .show(feedData.getLink());
                }
            }
        });
        // The expand state lives on the FeedData object, so it survives row recycling; this
        // handler does not write it to the database.
        imgExpand.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(feedData.getIsExpand() == 0){
                    feedData.setIsExpand(1);
                    textViewDescription.setVisibility(View.VISIBLE);
                    imgExpand.setImageResource(R.mipmap.ic_action_collapse);
                }
                else{
                    feedData.setIsExpand(0);
                    textViewDescription.setVisibility(View.GONE);
                    imgExpand.setImageResource(R.mipmap.ic_action_expand);
                }
            }
        });
        // Applied on every bind because a recycled view may keep the previous row's description
        // visibility and icon.
        if(feedData.getIsExpand() == 1){
            textViewDescription.setVisibility(View.VISIBLE);
            imgExpand.setImageResource(R.mipmap.ic_action_collapse);
        }
        else{
            textViewDescription.setVisibility(View.GONE);
            imgExpand.setImageResource(R.mipmap.ic_action_expand);
        }
        return convertView;
    }

}
