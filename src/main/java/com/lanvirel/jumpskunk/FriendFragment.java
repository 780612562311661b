/*
 * Shows the friend list built from the app-wide alias list and lets the player give a friend a
 * nickname, clear it, or open a profile comparison. onCreateView reads the arguments into
 * friendStore, uid, landPort and forceSelect, then setupList builds the adapter from
 * AppState.aliases through populateFriends. Tapping a row runs onItemClick, which marks that row
 * and shows the Set Name and Details buttons, and setEditVisibility switches between list mode and
 * the nickname editor. Animations live in static fields shared by all instances, and the static
 * staticSelect flag turns off the pause and resume slides while a profile comparison is open.
 */
package com.lanvirel.jumpskunk;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvirel.jumpskunk.views.TextViewOL;

import java.util.ArrayList;
import java.util.List;

public final class FriendFragment extends Fragment implements FriendListAdapter.OnFriendClickListener, AdapterView.OnItemSelectedListener {
    private JumpSkunk activity;
    /**
     * Written into the settings theme by onBackClicked, and only when it is non-null.
     */
    private String mode = null;
    private RecyclerView friendListView;
    private String uid;
    private String nickname;
    private String pendingFriend = null;

    /**
     * Filled from the "friendString" argument; setupList and onItemClick use positions in this
     * store, while the adapter shows the separate friends list.
     */
    private FriendList friendStore = new FriendList();
    /**
     * Rows shown by the adapter, rebuilt from AppState.aliases; friendAdapter.selectedPosition is
     * an index into this list.
     */
    private List<PlayerRecord> friends;
    private FriendList.Friend selectedFriend = null;
    /**
     * Set from the "animList" argument; decides whether onPause and onResume slide the list.
     */
    private boolean animateList = true;
    /**
     * Set from the "landPort" argument; value 1 gives the detail buttons left-side slides and any
     * other value right-side ones, while in setEditVisibility value 0 slides the edit widgets and
     * any other value fades them.
     */
    private int landPort;

    /**
     * Static and shared by every instance; the init methods below load each one the first time it
     * is null, using the activity current at that moment, and onPause and onResume reload some of
     * them on each call.
     */
    private static Animation slideInLeftAnim;
    private static Animation slideOutLeftAnim;
    private static Animation slideInRightAnim;
    private static Animation slideOutRightAnim;
    private static Animation slideOutUpAnim;
    private static Animation slideInDownAnim;
    private static Animation slideInDownAltAnim;
    private static Animation slideOutUpAltAnim;
    private static Animation fadeInAnim;
    private static Animation fadeOutAnim;
    /**
     * Static, so it outlives the view; set true by onDetailsClicked so onPause and onResume skip
     * their slides, and reset to false by onCreateView and onBackClicked.
     */
    private static boolean staticSelect = false;
    private TextView backText;
    private TextViewOL titleText;
    private TextViewOL setNameText;
    private TextViewOL detailsText;
    private TextViewOL saveText;
    private TextViewOL cancelText;
    private TextViewOL clearAliasText;
    private TextViewOL altTitleText;
    private View listStatusSpacer;
    EditText nameInput;
    private FriendListAdapter friendAdapter;

    String forceSelect = "-1"; // list index to preselect, or "-1" for none
    /**
     * Row to preselect, taken from forceSelect, or -1 for none.
     */
    int selectedIndex;

    /**
     * Clears the list and adds one record per alias, walking from the tail through the previous
     * links, so the last alias comes first. The walk moves the shared AppState.aliases.cursor and
     * leaves it null. When AppState.aliases is null the list stays empty and the title is left
     * unchanged.
     */
    private void populateFriends(List<PlayerRecord> list) {
        list.clear();
        if (AppState.aliases != null) {
            PlayerRecord pr;
            // An empty alias list shows the no-friends text as the title, and the loop below then
            // adds nothing.
            if (AppState.aliases.tail == null) {
                titleText.setText(this.getString(R.string.send_chal_no_friends));
            }
            // walk the alias list from its tail
            for (AppState.aliases.cursor = AppState.aliases.tail; AppState.aliases.cursor != null; AppState.aliases.cursor = AppState.aliases.cursor.previous) {
                pr = new PlayerRecord(R.drawable.ic_avatar_alright, uid, AppState.aliases.cursor.value, AppState.aliases.cursor.extra, AppState.aliases.cursor.name, 0);
                list.add(pr);
            }
        }
    }

    /**
     * Builds a vertical layout, works out selectedIndex from forceSelect, shows or hides the
     * detail buttons, then fills friends and attaches a new adapter with this fragment as its
     * click listener.
     */
    private void setupList(boolean animate) {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        friendListView.setLayoutManager(layoutManager);

        friends = new ArrayList<>();

        // A null forceSelect means no preselection, and a "-1" read from the arguments parses to
        // -1, which also means none. Any other value goes through Integer.parseInt, so a
        // non-numeric string throws NumberFormatException.
        if (forceSelect != null && forceSelect != "-1") {
            selectedIndex =  Integer.parseInt(forceSelect);
        }
        else {
            selectedIndex = -1;
        }
        // update selected
        if (selectedIndex == -1) {
            // With no preselection both the detail buttons and the editor start hidden, and the
            // editor closes without any slides.
            setDetailsVisibility(View.GONE);
            setEditVisibility(View.GONE, false);
        }
        else if (selectedIndex != -1) {
            setDetailsVisibility(View.VISIBLE);
            // Marks only the preselected friendStore entry. For example, selectedIndex 2 over four
            // entries gives statuses 0,0,1,0. An index past the end leaves every status at 0.
            FriendList.Friend f = friendStore.head;
            int index = 0;
            while (f != null) {
                if (index == selectedIndex) {
                    f.status = 1;
                } else {
                    f.status = 0;
                }
                index++;
                f = f.next;
            }
        }

        // The rows are filled only after the selection pass. A new adapter is created on each
        // call, so a selection held by the previous adapter is not kept.
        populateFriends(friends);
        friendAdapter = new FriendListAdapter(friends, this);
        friendListView.setAdapter(this.friendAdapter);
        friendAdapter.notifyDataSetChanged();
    }

    /**
     * Animates only when the visibility really changes, so repeated calls do nothing. The same
     * slide-in runs whether the buttons are being shown or hidden, and both buttons always change
     * together.
     */
    private void setDetailsVisibility(int visibility) {
        if (setNameText.getVisibility() != visibility) {
            if (landPort == 1) {
                initSlideInLeftAnim();
                setNameText.startAnimation(slideInLeftAnim);
                detailsText.startAnimation(slideInLeftAnim);
            } else {
                initSlideInRightAnim();
                setNameText.startAnimation(slideInRightAnim);
                detailsText.startAnimation(slideInRightAnim);
            }
            setNameText.setVisibility(visibility);
            detailsText.setVisibility(visibility);
        }
    }

    /**
     * The edit widgets change at once whatever animate is, and with animate false nothing else
     * changes; onItemClick and setupList close the editor quietly this way. With animate true,
     * hiding brings back the title, list, Back and detail buttons, and showing does the reverse
     * and swaps titleText for altTitleText.
     */
    private void setEditVisibility(int visibility, boolean animate) {
        saveText.setVisibility(visibility);
        cancelText.setVisibility(visibility);
        nameInput.setVisibility(visibility);
        if (visibility == View.GONE) {
            // Clear Nickname is hidden along with the editor; only onSetNameClicked shows it
            // again, and only when a nickname already exists.
            clearAliasText.setVisibility(View.GONE);
            if (animate) {
                initSlideOutUpAltAnim();
                altTitleText.startAnimation(slideOutUpAltAnim);
                altTitleText.setVisibility(View.GONE);

                initSlideInDownAltAnim();
                titleText.startAnimation(slideInDownAltAnim);
                titleText.setVisibility(View.VISIBLE);

                initSlideInLeftAnim();
                friendListView.startAnimation(slideInLeftAnim);
                friendListView.setVisibility(View.VISIBLE);

                // Loaded here because the branches below use it for backText in both orientations.
                initSlideInRightAnim();
                if (landPort == 0) {
                    saveText.startAnimation(slideOutUpAltAnim);
                    cancelText.startAnimation(slideOutUpAltAnim);
                    nameInput.startAnimation(slideOutUpAltAnim);
                } else {
                    initFadeOutAnim();
                    saveText.startAnimation(fadeOutAnim);
                    cancelText.startAnimation(fadeOutAnim);
                    nameInput.startAnimation(fadeOutAnim);
                }

                if (landPort == 0) {
                    backText.startAnimation(slideInRightAnim);
                    setNameText.startAnimation(slideInRightAnim);
                    detailsText.startAnimation(slideInRightAnim);
                    clearAliasText.startAnimation(slideOutRightAnim);
                } else {
                    backText.startAnimation(slideInRightAnim);
                    setNameText.startAnimation(slideInLeftAnim);
                    detailsText.startAnimation(slideInLeftAnim);
                    clearAliasText.startAnimation(slideOutLeftAnim);
                }
                backText.setVisibility(View.VISIBLE);
                setNameText.setVisibility(View.VISIBLE);
                detailsText.setVisibility(View.VISIBLE);
            }
        } else {
            if (animate) {

                initSlideOutUpAltAnim();
                titleText.startAnimation(slideOutUpAltAnim);
                titleText.setVisibility(View.GONE);

                initSlideInDownAltAnim();
                altTitleText.startAnimation(slideInDownAltAnim);
                altTitleText.setVisibility(View.VISIBLE);

                if (landPort == 0) {
                    saveText.startAnimation(slideInDownAltAnim);
                    cancelText.startAnimation(slideInDownAltAnim);
                    nameInput.startAnimation(slideInDownAltAnim);
                } else {
                    initFadeInAnim();
                    saveText.startAnimation(fadeInAnim);
                    cancelText.startAnimation(fadeInAnim);
                    nameInput.startAnimation(fadeInAnim);
                }

                clearAliasText.startAnimation(slideInRightAnim);

                // modify listview
                initSlideOutLeftAnim();
                friendListView.startAnimation(slideOutLeftAnim);
                friendListView.setVisibility(View.GONE);

                initSlideOutRightAnim();
                if (landPort == 0) {
                    backText.startAnimation(slideOutRightAnim);
                    setNameText.startAnimation(slideOutRightAnim);
                    detailsText.startAnimation(slideOutRightAnim);
                    clearAliasText.startAnimation(slideInRightAnim);
                } else {
                    backText.startAnimation(slideOutRightAnim);
                    setNameText.startAnimation(slideOutLeftAnim);
                    detailsText.startAnimation(slideOutLeftAnim);
                    clearAliasText.startAnimation(slideInLeftAnim);
                }
                backText.setVisibility(View.GONE);
                setNameText.setVisibility(View.GONE);
                detailsText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears staticSelect so the next onPause plays its exit slides, copies mode into the theme
     * when it is set, then tells the activity with FR_BACK.
     */
    private void onBackClicked(View v) {
        staticSelect = false;
        if (mode != null) {
            activity.skunkView.state.settings.theme = this.mode;
            Log.i("|FragFriend| FRIEND_BACK", "mode is:" + activity.skunkView.state.settings.theme);
        }
        activity.sendScreenEvent(GameEnums.ActionType.FR_BACK);
    }

    /**
     * Needs a row already selected through onItemClick, because it indexes friends with
     * friendAdapter.selectedPosition. The input is prefilled with the row's current title, while
     * the editor header uses getNickname.
     */
    private void onSetNameClicked(View v) {
        nickname = friends.get(friendAdapter.selectedPosition).title;
        nameInput.setText(nickname);
        setEditVisibility(View.VISIBLE, true);
        if (nickname != null && !nickname.isEmpty()) {
            clearAliasText.setVisibility(View.VISIBLE);
        }
        String msg = " Enter Nickname for " + "\n " + friends.get(friendAdapter.selectedPosition).getNickname();
        altTitleText.setText(msg);
        // Allows focus by touch and moves focus to the input so typing goes there.
        nameInput.setFocusableInTouchMode(true);
        nameInput.requestFocus();
    }

    private void onCancelClicked(View v) {
        setEditVisibility(View.GONE, true);
    }

    /**
     * The editor closes first whatever the input is. Blank or whitespace-only text saves nothing,
     * so a nickname can be removed only through Clear Nickname.
     */
    private void onSaveClicked(View v) {
        setEditVisibility(View.GONE, true);
        if (nameInput.getText() != null && nameInput.getText().toString().trim().length() > 0) {
            // Commas become hyphens before the text is stored, so "Big,Al" is saved as "Big-Al".
            nameInput.setText(nameInput.getText().toString().replace(',', '-'));
            friends.get(friendAdapter.selectedPosition).title = nameInput.getText().toString();
            friendAdapter.notifyDataSetChanged();
            // The alias is found by the key from getAvatarUrl and its extra is set to the same
            // text as the row title, then the whole alias list is saved, so the row and the stored
            // alias stay in step.
            AppState.aliases.findAlias(friends.get(friendAdapter.selectedPosition).getAvatarUrl()).extra = nameInput.getText().toString();
            AppState.aliases.saveAliases();
        }
    }

    /**
     * Sets staticSelect before opening the comparison, so onPause and onResume skip their slides
     * until onCreateView or onBackClicked resets it. Only a selected row opens a profile, and its
     * key goes through GameEnums.decrementChars first.
     */
    private void onDetailsClicked(View v) {
        staticSelect = true;
        Log.e("|FragFriend| ", " staticSelect:" + friendAdapter.selectedPosition + "  selInt:" + selectedIndex);
        if (friendAdapter.selectedPosition != -1) {
            String uid = friends.get(friendAdapter.selectedPosition).getAvatarUrl();
            PlayLoginFragment.openCompareProfile(activity, GameEnums.decrementChars(uid));
        }

    }

    /**
     * Closes the editor, blanks the row title, sets the alias extra to null and saves the list,
     * which undoes what onSaveClicked stores.
     */
    private void onClearAliasClicked(View v) {
        setEditVisibility(View.GONE, true);
        friends.get(friendAdapter.selectedPosition).title = "";
        friendAdapter.notifyDataSetChanged();
        AppState.aliases.findAlias(friends.get(friendAdapter.selectedPosition).getAvatarUrl()).extra = null;
        AppState.aliases.saveAliases();
    }

    /**
     * Unless staticSelect is set, plays the exit slides: the list when animateList is set, the
     * detail buttons by landPort, the title upward, and the editor widgets if they are open. Both
     * slide-outs are reloaded on every pause, which replaces the shared instances that the init
     * methods reuse. Back is set INVISIBLE at once, with no animation.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!staticSelect) {
            slideOutLeftAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left);
            slideOutLeftAnim.setDuration(400);
            slideOutRightAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
            slideOutRightAnim.setDuration(400);

            if (animateList) friendListView.startAnimation(slideOutLeftAnim);
            if (landPort == 1) {
                detailsText.startAnimation(slideOutLeftAnim);
                setNameText.startAnimation(slideOutLeftAnim);
            } else {
                detailsText.startAnimation(slideOutRightAnim);
                setNameText.startAnimation(slideOutRightAnim);
            }

            slideOutUpAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_up);
            slideOutUpAnim.setDuration(400);
            titleText.startAnimation(slideOutUpAnim);

            if (nameInput.getVisibility() == View.VISIBLE) {
                nameInput.startAnimation(slideOutUpAnim);
                saveText.startAnimation(slideOutUpAnim);
                cancelText.startAnimation(slideOutUpAnim);
                clearAliasText.startAnimation(slideInDownAnim);
            }
            backText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Mirrors onPause: unless staticSelect is set, the list slides in when animateList is set, the
     * title slides down and Back becomes visible again. slideInDownAnim is reloaded here on each
     * call and is later reused by onPause.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!staticSelect) {
            initSlideInLeftAnim();
            initSlideInRightAnim();
            if (animateList)
                friendListView.startAnimation(slideInLeftAnim);

            slideInDownAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_down);
            slideInDownAnim.setDuration(400);
            titleText.startAnimation(slideInDownAnim);
            backText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Selects the row only if friendStore has an entry at the same position. Every row's score is
     * then set to 0 and the tapped row's to 1, so tapping position 1 of three rows gives 0,1,0,
     * which marks the row for the adapter. A position with no store entry hides the detail buttons
     * and keeps the old selection.
     */
    @Override
    public void onItemClick(int position) {
        selectedFriend = friendStore.getAt(position);
        if (selectedFriend != null) {
            friendAdapter.selectedPosition = position;
            for (int i = 0; i < friends.size(); i++) {
                friends.get(i).score = 0;
            }
            friends.get(position).score = 1;
            friendAdapter.notifyDataSetChanged();
            setDetailsVisibility(View.VISIBLE);
            setEditVisibility(View.GONE, false);
        } else {
            setDetailsVisibility(View.GONE);
        }
    }

    /**
     * Each init method loads its animation only while the static field is null and sets it to 400
     * ms, so later calls, and other instances, reuse the same object.
     */
    final void initSlideInDownAltAnim() {
        if (slideInDownAltAnim == null) {
            slideInDownAltAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_down);
            slideInDownAltAnim.setDuration(400);
        }
    }

    final void initFadeInAnim() {
        if (fadeInAnim == null) {
            fadeInAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
            fadeInAnim.setDuration(400);
        }
    }

    final void initFadeOutAnim() {
        if (fadeOutAnim == null) {
            fadeOutAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
            fadeOutAnim.setDuration(400);
        }
    }

    final void initSlideInLeftAnim() {
        if (slideInLeftAnim == null) {
            slideInLeftAnim = AnimationUtils.loadAnimation(activity, android.R.anim.slide_in_left);
            slideInLeftAnim.setDuration(400);
        }
    }

    final void initSlideOutLeftAnim() {
        if (slideOutLeftAnim == null) {
            slideOutLeftAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left);
            slideOutLeftAnim.setDuration(400);
        }
    }

    final void initSlideInRightAnim() {
        if (slideInRightAnim == null) {
            slideInRightAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
            slideInRightAnim.setDuration(400);
        }
    }

    final void initSlideOutRightAnim() {
        if (slideOutRightAnim == null) {
            slideOutRightAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
            slideOutRightAnim.setDuration(400);
        }
    }

    final void initSlideOutUpAltAnim() {
        if (slideOutUpAltAnim == null) {
            slideOutUpAltAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_up);
            slideOutUpAltAnim.setDuration(400);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    }

    /**
     * Called by AdapterView.OnItemSelectedListener when nothing is selected; it hides the detail
     * buttons, while onItemSelected does nothing.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        setDetailsVisibility(View.GONE);
    }

    /**
     * Resets staticSelect and forceSelect before reading the arguments, so a new view starts with
     * slides on and no preselection unless the arguments say otherwise. A missing "forceSelect"
     * key gives null, which setupList treats as none, and friendStore is reloaded only when
     * "friendString" is present.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = (JumpSkunk) getActivity();
        staticSelect = false;
        View layout = inflater.inflate(R.layout.frag_friend, container, false);

        forceSelect = "-1";

        friendListView = layout.findViewById(R.id.fListRV);
        backText = layout.findViewById(R.id.frBackTV);
        nameInput = layout.findViewById(R.id.frNameTxt);
        titleText = layout.findViewById(R.id.friendTitleTV);
        setNameText = layout.findViewById(R.id.frSetNameTV);
        cancelText = layout.findViewById(R.id.frCancelTV);
        saveText = layout.findViewById(R.id.frSaveTV);
        detailsText = layout.findViewById(R.id.frDetailsTV);
        clearAliasText = layout.findViewById(R.id.frClearAliasTV);
        altTitleText = layout.findViewById(R.id.frAltTitleTV);
        listStatusSpacer = layout.findViewById(R.id.frListStatusSpacerV);

        Bundle bundle = getArguments();
        if (bundle != null) {
            String fl = bundle.getString("friendString");
            uid = bundle.getString("uid");
            landPort = bundle.getInt("landPort");
            if (fl != null) {
                // friendStore is a field that outlives the view, so it is cleared before loadPairs
                // fills it again.
                friendStore.clear();
                friendStore.loadPairs(uid, fl);
            }
            forceSelect = bundle.getString("forceSelect");
            animateList = bundle.getBoolean("animList");
        }

        // The null check covers a layout that has no spacer; the spacer is hidden whenever hints
        // are on.
        if (listStatusSpacer != null) {
            if (GameSettings.showHints) listStatusSpacer.setVisibility(View.GONE);
        }
        detailsText.setText(this.getString(R.string.fList_view_details));
        nameInput.setHint(this.getString(R.string.fList_edittxt_bg));
        backText.setText(this.getString(R.string.g_back));
        saveText.setText(this.getString(R.string.g_save));
        cancelText.setText(this.getString(R.string.g_cancel));
        clearAliasText.setText(this.getString(R.string.fList_clear_nickname));
        // setupList needs the views and arguments read above, so it runs after them, and the click
        // listeners are attached last.
        setupList(false);

        backText.setOnClickListener(v -> onBackClicked(v));
        setNameText.setOnClickListener(v -> onSetNameClicked(v));
        cancelText.setOnClickListener(v -> onCancelClicked(v));
        saveText.setOnClickListener(v -> onSaveClicked(v));
        detailsText.setOnClickListener(v -> onDetailsClicked(v));
        clearAliasText.setOnClickListener(v -> onClearAliasClicked(v));

        return layout;
    }

}
