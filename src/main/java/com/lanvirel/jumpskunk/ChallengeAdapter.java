/*
 * Feeds a RecyclerView of challenge rows from a list of LevelEntry items. onBindViewHolder turns
 * each entry's shape into a drawable id and its detail into a display string, then passes these
 * with the entry's raw numbers to bindChallenge, which fills the row's text, tints and background.
 * Tapping a row reports its adapter position through ChallengeListener. Entries whose level is -10
 * take a separate display path in both bind steps.
 */
package com.lanvirel.jumpskunk;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

class ChallengeAdapter extends RecyclerView.Adapter<ChallengeAdapter.ChallengeViewHolder> {
    private List<LevelEntry> challenges;
    private ChallengeListener listener;
    /**
     * Static, so this and nameLength are shared by every adapter instance and overwritten on each
     * bind.
     */
    private static LevelEntry currentChallenge;
    private String timeText;
    private static int nameLength;
    private int statusIcon;

    public interface ChallengeListener {
        void onChallengeSelected(int position);
    }

    ChallengeAdapter(List<LevelEntry> challenges, ChallengeListener listener) {
        this.challenges = challenges;
        this.listener = listener;
    }

    /**
     * The constructor keeps the caller's list reference, so changes to that list show only after
     * this call rebinds every row.
     */
    void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return challenges.size();
    }

    @Override
    public void onBindViewHolder(ChallengeAdapter.ChallengeViewHolder holder, int position) {
        currentChallenge = challenges.get(position);
        Log.i("|ChalAdapter| ", "i.getStat():" + currentChallenge.getShape());

        // Shapes not listed fall to the blank icon, and won entries share the check mark whether
        // closed or still active.
        switch (currentChallenge.getShape()) {
            default:
                this.statusIcon = R.drawable.blank;
                break;

            case ACTIVE:
                this.statusIcon = R.drawable.chal_dot;
                break;

            case CLOSED_WON:
            case ACTIVE_WON:
                this.statusIcon = R.drawable.chal_check;
                break;

            case CLOSED_LOST:
                this.statusIcon = R.drawable.chal_x;
                break;

            case BRAND_NEW:
                this.statusIcon = R.drawable.chal_new;
                break;
        }

        // For level -10 the shown value is weight plus offset plus the detail parsed as a float,
        // so 1.5 + 0.5 + "2" gives "4.0", and a non-numeric detail throws NumberFormatException;
        // other levels show the detail unchanged.
        this.timeText = currentChallenge.getLevel() == -10 ? Float.toString(currentChallenge.getWeight() + currentChallenge.getOffset() + Float.parseFloat(currentChallenge.getDetail())) : currentChallenge.getDetail();
        // x0, y0 and x1 become the ground card tint, y1, width and height the sky card tint, and
        // scale, alpha and angle the three numbers shown on level -10 rows.
        holder.bindChallenge(currentChallenge.getFile(), currentChallenge.getTitle(), currentChallenge.getSubtitle(), currentChallenge.getLevel(), this.timeText, currentChallenge.getFrames(), this.statusIcon, currentChallenge.x0, currentChallenge.y0, currentChallenge.x1, currentChallenge.y1, currentChallenge.width, currentChallenge.height, currentChallenge.scale, currentChallenge.alpha, currentChallenge.angle);
    }

    @Override
    public ChallengeAdapter.ChallengeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_chal, parent, false);
        return new ChallengeViewHolder(view, listener);
    }

    /**
     *    ChallengeViewHolder subclass
     * ********************************
     */

    class ChallengeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TVOL trackNameView, realNameView, nickNameView, attemptView, modeView;
        private View groundCard, skyCard;
        private ImageView statusView;
        ChallengeAdapter.ChallengeListener listener;
        private int tries;

        public ChallengeViewHolder(View itemView, ChallengeAdapter.ChallengeListener listener) {
            super(itemView);

            trackNameView = (TVOL) itemView.findViewById(R.id.trackNameTV);
            realNameView = (TVOL) itemView.findViewById(R.id.realNameTV);
            nickNameView = (TVOL) itemView.findViewById(R.id.nickNameTV);
            attemptView = (TVOL) itemView.findViewById(R.id.attemptTV);
            statusView = (ImageView) itemView.findViewById(R.id.statusIV);
            modeView = (TVOL) itemView.findViewById(R.id.chalModeTV);
            groundCard = itemView.findViewById(R.id.clGroundCV);
            skyCard = itemView.findViewById(R.id.clSkyCV);
            this.listener = listener;

            itemView.setOnClickListener(this);
        }

        private final void bindChallenge(final String fileName, final String fileTitle, final String levelSubtitle, final int fileLevel, final String fileResult, final int fileFrames, final int stateCode, final float gr, final float gg, final float gb, final float sr, final float sg, final float sb, final float rh, final float ga, final float gs) {

            nameLength = fileTitle.length();
            // Shows only the second-to-last character of the title: "Stage-4B" (length 8) gives
            // substring(6, 7) = "4". Titles shorter than two characters throw.
            modeView.setTextOL(fileTitle.substring(nameLength - 2, nameLength - 1));
            trackNameView.setTextOL(AppPaths.formatStageTitle(fileTitle, false));

            // The float overload of Color.argb exists only from API 26, so older devices keep the
            // layout's own card colors; components belong in the 0 to 1 range.
            if (Build.VERSION.SDK_INT >= 26) {
                groundCard.setBackgroundTintList(ColorStateList.valueOf(Color.argb(1.0f, gr, gg, gb)));
                skyCard.setBackgroundTintList(ColorStateList.valueOf(Color.argb(1.0f, sr, sg, sb)));
            }

            if (fileLevel != -10) {
                // Tries are the level minus the whole part of the result: level 5 and "2.7" give 5
                // - 2 = 3. The result string must parse as a float.
                this.tries = Integer.valueOf(fileLevel) - (int) Float.valueOf(fileResult).floatValue();
                realNameView.setTextOL(fileName);

                // A subtitle of exactly "500" replaces the formatted subtitle with the
                // load-complete text.
                if (!levelSubtitle.equals("500")) {
                    nickNameView.setTextOL(itemView.getResources().getString(R.string.chalList_m, levelSubtitle));
                } else {
                    nickNameView.setTextOL(itemView.getResources().getString(R.string.f_load_complete));
                }

                attemptView.setVisibility(View.VISIBLE);
                // Zero or negative tries show the no-tries text instead of a plural.
                attemptView.setTextOL(this.tries < 1 ? itemView.getResources().getString(R.string.chalList_no_tries) : itemView.getResources().getQuantityString(R.plurals.chalList_tries_plural, this.tries, this.tries));
            } else {
                realNameView.setTextOL(fileName);
                nickNameView.setTextOL("Play-3");

                // The state code is the drawable id chosen in onBindViewHolder, so BRAND_NEW rows
                // hide the numbers line but keep its space.
                if (stateCode == R.drawable.chal_new) {
                    attemptView.setVisibility(View.INVISIBLE);
                } else {
                    attemptView.setVisibility(View.VISIBLE);
                    attemptView.setTextOL(rh + ", " + ga + ", " + gs);
                }
            }

            itemView.setBackgroundResource(fileFrames == 0 ? R.drawable.button_border_rv_load : R.drawable.button_border_rv_load_s);
            statusView.setImageResource(stateCode);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a row is being
            // removed or the data is changing, and that value reaches the listener unchanged.
            listener.onChallengeSelected(getAdapterPosition());
        }
    }
}
