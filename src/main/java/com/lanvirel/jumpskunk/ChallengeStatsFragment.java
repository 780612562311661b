/*
 * Shows the status of one challenge taken from the fragment arguments and may report its outcome.
 * onCreateView parses "chalString" into a StageWriter.Challenge and applies "recordString", or
 * marks the challenge NEW when there is no record. It then reads the player's stored tries and
 * best sample for the current profile and start time. When the challenge is decided and the device
 * is online, a won or lost message goes out through AppState.sendChallengeResult, on every view
 * creation that reaches that code. The text views are then filled from the challenge state, the
 * challenge store is reloaded, and three buttons pass navigation to the activity.
 */
package com.lanvirel.jumpskunk;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lanvirel.jumpskunk.views.TextViewOL;

public class ChallengeStatsFragment extends Fragment {

    /**
     * Static, so every instance shares the last argument strings; each view creation with
     * arguments overwrites them, and getString can set them to null.
     */
    private static String challengeData = "";
    private static String recordData = "";

    private JumpSkunk activity;
    private TextViewOL backButton;
    private TextViewOL submitButton;
    private TextViewOL mainMenuButton;
    private TextViewOL challengerView;
    private TextViewOL challengerStatsView;
    private TextViewOL remainingTriesView;
    private TextViewOL senderView;
    /**
     * Stays null unless the arguments carry "chalString".
     */
    private StageWriter.Challenge challenge = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout, initialise components


        this.activity = ((JumpSkunk) getActivity());

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.frag_chal_stat, container, false);

        backButton = (TextViewOL) view.findViewById(R.id.pdBackTV);
        submitButton = (TextViewOL) view.findViewById(R.id.pdSubmitTV);
        mainMenuButton = (TextViewOL) view.findViewById(R.id.psMainMenuTV);
        challengerView = (TextViewOL) view.findViewById(R.id.cfrChallengerTV);
        challengerStatsView = (TextViewOL) view.findViewById(R.id.cfrCStatsTV);
        remainingTriesView = (TextViewOL) view.findViewById(R.id.remainingTriesTV);
        senderView = (TextViewOL) view.findViewById(R.id.cfrSenderTV);


        // read challenge and record from the arguments
        Bundle b = getArguments();
        // Without arguments no text is set and only the button listeners are attached.
        if (b != null) {
            challengeData = b.getString("chalString");
            if (challengeData != null) {
                challenge = new StageWriter.Challenge(challengeData);
                recordData = b.getString("recordString");
                // A record string supplies the results; without one the challenge counts as NEW.
                if (recordData != null) {
                    challenge.applyResults(recordData);
                } else {
                    challenge.state = GameEnums.ChallengeStatus.NEW;
                }
                int challengeState = challenge.attemptsUsed;
                float ourValue = activity.skunkView.state.settings.jumpHeight;

                // The stored score for this profile, start time and player name is used as the
                // count of tries already spent; before a player loads, the name looked up is
                // "offline".
                int triesUsed = activity.skunkView.state.assets.getScore(
                        GameSettings.profile,
                        GameSettings.startTime,
                        PlayLoginFragment.playerName);
                // Can go negative: target 3 with 5 used gives -2, which every later check treats
                // like zero, so the no-tries text is shown.
                int triesRemaining = challenge.targetAttempts - triesUsed;

                senderView.setText( getString(R.string.fragChalStat_1, challenge.name));

                // The distance is shown as its whole part plus GameEnums.fractionToString of the
                // full value, and the plural is chosen and filled with targetAttempts. Flag 0 is
                // the legacy HTML mode.
                challengerView.setText(
                        Html.fromHtml( getString(R.string.fragChalStat_2, (int) challenge.distance, GameEnums.fractionToString(challenge.distance),  getResources().getQuantityString(R.plurals.try_plural, challenge.targetAttempts, challenge.targetAttempts)), 0)
                );

                String statsString;
                // With no tries spent the first-try text is shown and no sample is looked up.
                if (triesUsed > 0) {
                    //display records data
                    RecordList.ScoreEntry se = activity.skunkView.state.assets.findScoreEntry(
                            GameSettings.profile,
                            GameSettings.startTime,
                            PlayLoginFragment.playerName);
                    RecordList.ScoreEntry.Sample rs = se.findSample(challenge.targetAttempts, challenge.distance);
                    // Reports only a decided challenge. With distance 10 and target 3: a best
                    // sample of 8 after 2 tries sends nothing, 8 after 3 tries sends a loss, and
                    // 10 at any count sends a win.
                    if (rs != null && (!(rs.value < challenge.distance) || triesUsed >= challenge.targetAttempts)) {
                        // A win reports the sample's own level as the try count, while a loss
                        // reports targetAttempts. Sending requires checkOnline(false); otherwise
                        // only a toast is shown.
                        if (rs.value >= challenge.distance) {
                            if (!activity.skunkView.state.checkOnline(false)) {
                                Toast.makeText(activity, "No internet connection. Results not sent.", Toast.LENGTH_LONG).show();
                            } else {
                                // The note is passed as both the first and the third argument; the
                                // message reads "<display name> won, <value> in <level>".
                                AppState.sendChallengeResult(challenge.note, "", challenge.note,
                                        PlayLoginFragment.playerDisplayName + " won, " + rs.value + " in " + rs.level,
                                        PlayLoginFragment.playerDisplayName);
                                Toast.makeText(activity, "Results sent to " + challenge.name, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            if ((triesUsed) >= challenge.targetAttempts && rs.value < challenge.distance) {
                                if (!activity.skunkView.state.checkOnline(false)) {
                                    Toast.makeText(activity, "No internet connection. Results not sent.", Toast.LENGTH_LONG).show();
                                } else {
                                    AppState.sendChallengeResult(challenge.note, "", challenge.note,
                                            PlayLoginFragment.playerDisplayName + " LOST, " + rs.value + " in " + challenge.targetAttempts,
                                            PlayLoginFragment.playerDisplayName);
                                    Toast.makeText(activity, "Results sent to " + challenge.name, Toast.LENGTH_LONG).show();
                                }
                            }

                        }
                    }
                    // The stats text follows challenge.state as set from the record string, while
                    // the send decision above follows rs.
                    if (rs != null) {
                        if (challenge.state == GameEnums.ChallengeStatus.CLOSED_WON || challenge.state == GameEnums.ChallengeStatus.ACTIVE_WON) {
                            statsString = getString(R.string.fragChalStat_3W, (int) rs.value, GameEnums.fractionToString(rs.value),  getResources().getQuantityString(R.plurals.try_plural, rs.level, rs.level));
                        } else if (challenge.state == GameEnums.ChallengeStatus.CLOSED_LOST) {
                            statsString = getString(R.string.fragChalStat_3L, (int) rs.value, GameEnums.fractionToString(rs.value),  getResources().getQuantityString(R.plurals.try_plural, challenge.targetAttempts, challenge.targetAttempts));
                        } else {
                            // Still open: with tries left the target is restated, otherwise the
                            // best value reached is shown.
                            if (triesRemaining > 0) {
                                statsString = getString(R.string.fragChalStat_3C, getResources().getQuantityString(R.plurals.try_plural, challenge.targetAttempts, challenge.targetAttempts), (int) challenge.distance, GameEnums.fractionToString(challenge.distance));
                            } else {
                                statsString = getString(R.string.fragChalStat_3C2, getResources().getQuantityString(R.plurals.try_plural, challenge.targetAttempts, challenge.targetAttempts), (int) rs.value, GameEnums.fractionToString(rs.value));
                            }
                        }
                    } else {
                        statsString = getString(R.string.fragChalStat_3FT);
                    }
                } else {
                    statsString = getString(R.string.fragChalStat_3FT);
                }
                challengerStatsView.setText(
                        Html.fromHtml(statsString, 0));

                // INVISIBLE keeps the view's layout space, so the rest of the screen does not
                // shift after a win.
                if (challenge.state == GameEnums.ChallengeStatus.CLOSED_WON || challenge.state == GameEnums.ChallengeStatus.ACTIVE_WON) {
                    remainingTriesView.setVisibility(View.INVISIBLE);
                } else if (triesRemaining > 0) {
                    remainingTriesView.setText(
                             getString(R.string.fragChalStat_4TR,  getResources().getQuantityString(R.plurals.try_plural, triesRemaining, triesRemaining)));
                } else {
                    remainingTriesView.setText(getString(R.string.chalList_no_tries));
                }
            }
            // The store is updated with the path built from challenge.stem whenever a challenge
            // string was given.
            if (challengeData != null) {
                activity.skunkView.state.challengeStore.loadFile(AppPaths.getChallengePath(AppPaths.basePath, challenge.stem), true);
            }
        }

        // Each button only passes an action to activity.sendScreenEvent; no state of this fragment
        // changes.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.sendScreenEvent(GameEnums.ActionType.SHOW_CHAL_MAINMENU);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.sendScreenEvent(GameEnums.ActionType.SHOW_CHAL_PLAY);
            }
        });

        mainMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.sendScreenEvent(GameEnums.ActionType.SHOW_CHAL_BACK);
            }
        });

        return view;
    }
}
