/*
 * Binds a list of ItemInfo tracks to item_layout_load rows in a RecyclerView. onBindViewHolder
 * copies the item's fields into adapter fields and then calls the holder's bindTrack. bindTrack
 * builds the labels and tints two colour bars. That order matters, because bindTrack reads the
 * adapter's colour floats instead of receiving them as parameters. A row click passes the row's
 * adapter position to the OnItemClickListener given to the constructor.
 */
package com.lanvirel.jumpskunk;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvirel.jumpskunk.views.TextViewOL;

import java.util.List;

final class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.TrackViewHolder> {
    ItemInfo currentTrack;
    public int selectedPosition = -1;
    /**
     * These static scratch values are overwritten on every bind, so they only ever hold the latest
     * row's data.
     */
    private static String attemptCount, trackCode, bestScore, trackKey, realName, attemptsLabel;
    private static float scoreValue;
    private static int selectedFlag;
    private static StringBuilder labelBuilder = new StringBuilder();
    private List<ItemInfo> tracks;
    private OnItemClickListener itemListener;
    /**
     * onBindViewHolder copies these from the current ItemInfo. bindTrack reads
     * groundRed/Green/Blue and skyRed/Green/Blue, which must lie in the 0..1 range that
     * Color.argb(float...) takes.
     */
    private float groundRed, groundGreen, groundBlue, skyRed, skyBright, skyGreen, skyDim, skyBlue, skyTop;

    public TrackAdapter(List<ItemInfo> tracks, OnItemClickListener itemListener) {
        this.tracks = tracks;
        this.itemListener = itemListener;
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
        currentTrack = tracks.get(position);
        trackCode = currentTrack.getKey();
        trackKey = currentTrack.getTitle();
        bestScore = currentTrack.getHint();
        attemptCount = currentTrack.getImageName();
        realName = currentTrack.getDescription();
        selectedFlag = currentTrack.getType();
        // x, y and width become the ground colour's red, green and blue. height, scale and
        // rotation become the sky's red, green and blue.
        groundRed = currentTrack.x;
        groundBlue = currentTrack.width;
        groundGreen = currentTrack.y;
        skyRed = currentTrack.height;
        skyBright = currentTrack.offset;
        skyGreen = currentTrack.scale;
        skyDim = currentTrack.spacing;
        skyBlue = currentTrack.rotation;
        skyTop = currentTrack.weight;
        // The hint is passed as bestScore and the image name as attempts. bindTrack parses them as
        // a float and an int respectively.
        holder.bindTrack(trackCode, trackKey, realName, bestScore, attemptCount, selectedFlag);
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_layout_load, parent, false);
        return new TrackViewHolder(view, itemListener);
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class TrackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Drawable borderDrawable;
        OnItemClickListener clickListener;
        int attempts;
        private View itemView;
        private TextViewOL nickNameView, trackNameView, realNameView, attemptView;
        private String difficultyLabel;
        private float scoreTextSizePx;
        private ImageView favIcon;
        private View groundBar;
        private View skyBar;

        public TrackViewHolder(View view, OnItemClickListener listener) {
            super(view);
            itemView = view;
            trackNameView = (TextViewOL) view.findViewById(R.id.trackNameTV);
            realNameView = (TextViewOL) view.findViewById(R.id.realNameTV);
            nickNameView = (TextViewOL) view.findViewById(R.id.nickNameTV);
            // This is the layout's original text size in pixels. It is kept so a recycled row can
            // restore it after the completed branch has switched the view to 12sp.
            scoreTextSizePx = nickNameView.getTextSize();
            attemptView = (TextViewOL) view.findViewById(R.id.attemptTV);
            clickListener = listener;
            favIcon = (ImageView) view.findViewById(R.id.rvFavIV);
            skyBar = view.findViewById(R.id.skyCV);
            groundBar = view.findViewById(R.id.groundCV);
            view.setOnClickListener(this);
        }

        private final void bindTrack(String trackCode, String trackKey, String trackName, String bestScore, String attempts, int borderFlag) {
            // The second-to-last character of the track code selects the difficulty label
            String difficultyTag = trackCode.substring(trackCode.length() - 2, trackCode.length() - 1);
            // A code shorter than two characters throws StringIndexOutOfBoundsException. For
            // example, a code ending in "b7" gives 'b' and the normal label, and any character
            // other than a, b or c gives the default label.
            switch (difficultyTag.charAt(0)) {
                case 'a':
                    difficultyLabel = this.itemView.getResources().getString(R.string.f_load_easy);
                    break;
                case 'b':
                    difficultyLabel = this.itemView.getResources().getString(R.string.f_load_normal);
                    break;
                case 'c':
                    difficultyLabel = this.itemView.getResources().getString(R.string.f_load_hard);
                    break;
                default:
                    difficultyLabel = this.itemView.getResources().getString(R.string.f_load_default);
                    break;
            }
            // labelBuilder is static and shared, so it is cleared before each use. The row title
            // is a space, then the formatted stage title, then the difficulty label.
            labelBuilder.setLength(0);
            labelBuilder.append(" ").append(AppPaths.formatStageTitle(trackCode, false)).append(difficultyLabel);
            // parseInt throws NumberFormatException on non-numeric text. The count serves both as
            // the plural quantity and as the format argument.
            this.attempts = Integer.parseInt(attempts);
            attemptsLabel = this.itemView.getResources().getQuantityString(R.plurals.f_load_tries, this.attempts, this.attempts);
            trackNameView.setText(labelBuilder.toString());
            realNameView.setText(" " + trackName + " ");
            scoreValue = Float.valueOf(bestScore).floatValue();
            // Float.valueOf throws on non-numeric text. A score below 810 shows the score text
            // plus GameEnums.lastText at the saved pixel size. A score of 810 or more shows the
            // completed string at 12sp, since setTextSize(float) uses sp.
            if (scoreValue < 810.0f) {
                nickNameView.setText(" " + bestScore + GameEnums.lastText);
                nickNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scoreTextSizePx);
            } else {
                nickNameView.setText(this.itemView.getResources().getString(R.string.f_load_complete));
                nickNameView.setTextSize(12.0f);
            }
            attemptView.setText(attemptsLabel);
            // A borderFlag of 0 selects the plain border, and any other value selects the variant
            // ending in _s. The border is drawn as the row's foreground.
            borderDrawable = favIcon.getResources().getDrawable(borderFlag == 0 ? R.drawable.button_border_rv_load : R.drawable.button_border_rv_load_s);
            itemView.setForeground(borderDrawable);
            // Titles containing "000000" get the daily icon, and all other titles get the checked
            // favourite icon.
            if (trackKey.contains("000000")) {
                favIcon.setImageResource(R.drawable.btn_daily);
            } else {
                favIcon.setImageResource(R.drawable.btn_favorite_checked);
            }
            // The float overload of Color.argb and these tints run only on API 26 and above. Older
            // devices keep the tint set in the layout.
            if (Build.VERSION.SDK_INT >= 26) {
                groundBar.setBackgroundTintList(ColorStateList.valueOf(Color.argb(1.0f, groundRed, groundGreen, groundBlue)));
                skyBar.setBackgroundTintList(ColorStateList.valueOf(Color.argb(1.0f, skyRed, skyGreen, skyBlue)));
            }
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row has no current
            // position, such as during removal, and that value is passed on unchanged.
            clickListener.onItemClick(getAdapterPosition());
        }

    }
}
