/*
 * Adapter that shows a story's media as thumbnails, one item per URL in data, loading each image
 * with Glide. A video badge is hidden when the URL ends in ".jpg" and shown otherwise. Tapping a
 * ".jpg" opens PhotoActivity with that URL. Tapping anything else looks up
 * InstaProcessdvk.videoMap with the thumbnail URL and opens VideoActivitydvk with the result. Both
 * screens also receive strUsername.
 */
package com.lorrovia.social;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

public class NewStoryAdapterdvk  extends BaseAdapter{

    public  Activity activity;
    private List<String> data;
    /**
     * downloadURL is overwritten on each tap with the media URL last opened.
     */
    public String strUsername,downloadURL;

    public NewStoryAdapterdvk(Activity activity, List<String> data,String strUsername) {
        this.activity = activity;

        this.data = data;
        this.strUsername=strUsername;

    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the URL at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Recycled rows are reused as they are; new rows are inflated against parent but not
        // attached to it.
        if (convertView == null) {
            LayoutInflater li = LayoutInflater.from(parent.getContext());

            vi = li.inflate(R.layout.raw_story, parent,false);
        }

        ImageView image = vi.findViewById(R.id.img_story);
        ImageView imageVideo = vi.findViewById(R.id.img_video);
        Glide.with(activity.getApplicationContext()).load(data.get(position)).into(image);
        // A new listener is set on each bind, so a recycled row always opens the item it currently
        // shows.
        image.setOnClickListener(new ClickListener(position));
        // Example: ".../a.jpg" hides the badge, but ".../a.jpg?x=1" does not end in ".jpg" and is
        // treated as video.
        if (data.get(position).endsWith(".jpg")) {
            imageVideo.setVisibility(View.GONE);
        } else {
            imageVideo.setVisibility(View.VISIBLE);
        }


        return vi;
    }
    class ClickListener implements View.OnClickListener {
        int val_position;
        ClickListener(int position) {
            this.val_position = position;
        }
        @Override
        public void onClick(View view) {
            if (data.get(val_position).endsWith(".jpg")) {
                downloadURL=data.get(val_position);
                Intent i=new Intent(activity.getApplicationContext(),PhotoActivity.class);
                i.putExtra("url",data.get(val_position));
                i.putExtra("username",strUsername);
                // NEW_TASK is required because the activity is started from the application
                // context rather than an Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.getApplicationContext().startActivity(i);
                activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

            } else {
                // The tapped URL is used only as a key; the video screen receives the mapped
                // value, not the thumbnail URL.
                String url=InstaProcessdvk.videoMap.get(data.get(val_position));
                downloadURL=url;
                Intent i=new Intent(activity.getApplicationContext(),VideoActivitydvk.class);
                i.putExtra("url",url);
                i.putExtra("username",strUsername);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.getApplicationContext().startActivity(i);
                activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
            }
        }
    }
}
