package com.lanvirel.jumpskunk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Shows one row of item_layout_friend per PlayerRecord and reports row taps through
 * OnFriendClickListener.
 */
class FriendListAdapter extends RecyclerView.Adapter<FriendListAdapter.FriendViewHolder> {

    public int selectedPosition = -1;
    private List<PlayerRecord> friends;
    private OnFriendClickListener clickListener;

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView shows no rows instead of throwing.
        return friends != null ? friends.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull FriendViewHolder friendViewHolder, int i) {
        // Arguments are positional: getNickname() fills bind's realName and getTitle() fills
        // nickName, and those two are what the row shows.
        friendViewHolder.bind(friends.get(i).getScore(), friends.get(i).getName(), friends.get(i).getNickname(), friends.get(i).getTitle(), friends.get(i).getAvatarUrl(), friends.get(i).getRank());
    }

    @NonNull
    @Override
    public FriendViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // gives the row its layout params.
        View view = inflater.inflate(R.layout.item_layout_friend, viewGroup, false);
        // Each holder keeps the listener the adapter had when the holder was created.
        FriendViewHolder friendViewHolder = new FriendViewHolder(view, clickListener);
        return friendViewHolder;
    }

    /**
     * Receives the tapped row's position.
     */
    public interface OnFriendClickListener {
        void onItemClick(int position);
    }

    public FriendListAdapter(List<PlayerRecord> friends, OnFriendClickListener clickListener) {
        this.friends = friends;
        this.clickListener = clickListener;
    }

    class FriendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView trackNameView;
        private TextView realNameView;
        private TextView nickNameView;
        private TextView attemptView;
        OnFriendClickListener clickListener;

        public FriendViewHolder(View itemView, OnFriendClickListener clickListener) {
            super(itemView);
            trackNameView = itemView.findViewById(R.id.trackNameTV);
            realNameView = itemView.findViewById(R.id.realNameTV);
            nickNameView = itemView.findViewById(R.id.nickNameTV);
            attemptView = itemView.findViewById(R.id.attemptTV);
            this.clickListener = clickListener;
            itemView.setOnClickListener(this);
        }


        /**
         * Only realName, nickName and score reach the views. Every field is written on each call
         * because a recycled holder still shows the previous row's values.
         */
        private final void bind(int score, String name, String realName, String nickName, String avatarName, int rank) {
            realNameView.setText(realName);


            // A null nickname clears the field so a recycled row never keeps an old nickname.
            if (nickName == null) {
                nickNameView.setText("");
            } else {
                nickNameView.setText(nickName);
            }

            // Score 0 uses the plain border, any other score the highlighted one
            itemView.setBackgroundResource((score == 0) ? R.drawable.button_border_rv : R.drawable.button_border_rv_s);
        }

        @Override
        public void onClick(View v) {
            // A null clickListener given to the adapter makes every tap throw a
            // NullPointerException.
            clickListener.onItemClick(getAdapterPosition());

        }
    }
}
