/*
 * Binds users to rows and routes two kinds of taps. A row tap goes to the listener the screen
 * registers; a picture tap fills and shows the overlay views the screen passed in. The adapter
 * holds the caller's list itself, so the caller changes the rows by editing that list and calling
 * notifyDataSetChanged.
 */
package com.lorrovia.social;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * A row shows a user's picture and name. A tap on the row goes to the click listener; a tap on the
 * picture shows it large in the screen's overlay (viewLinear), which Back hides.
 */
public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.DataObjectHolder> {
    private Context context;
    /**
     * The same list object the caller passed, not a copy.
     */
    private ArrayList<DataObjectdvk> mDataset;
    private ImageView imgUserBig;
    private RelativeLayout viewLinear;
    private TextView txtUsername;
    /**
     * May be unset; row taps are then ignored.
     */
    private MyClickListener myClickListener;

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }

    public UserListAdapter(Context context, ArrayList<DataObjectdvk> myDataset, ImageView imgUserBig, RelativeLayout viewLinear, TextView txtUsername) {
        this.context = context;
        this.mDataset = myDataset;
        this.imgUserBig = imgUserBig;
        this.viewLinear = viewLinear;
        this.txtUsername = txtUsername;
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imgUser;
        TextView txtName;

        DataObjectHolder(View itemView) {
            super(itemView);
            imgUser = itemView.findViewById(R.id.img_user);
            txtName = itemView.findViewById(R.id.txt_name);
            // The row listener is set once per holder, and it asks for the position at tap time,
            // so it stays right when the holder is reused.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (myClickListener != null)
                myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_user, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        // The final user is captured by the picture listener below, so each bind replaces the
        // listener with one for the row's current user.
        final DataObjectdvk user = mDataset.get(position);
        holder.txtName.setText(user.getmUsername());
        Glide.with(context).load(user.getmProfilePic()).into(holder.imgUser);
        holder.imgUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay is shown before its content is loaded; Glide fills the big image
                // asynchronously.
                viewLinear.setVisibility(View.VISIBLE);
                txtUsername.setText(user.getmUsername());
                Glide.with(context).load(user.getmProfilePic()).into(imgUserBig);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
