/*
 * Builds a trip search form with departure and destination text fields, a two-column station grid
 * that filters as the user types, a departure and return date picker and a round-trip switch, and
 * on search starts the result screen with both station ids and the dates formatted as yyyy-MM-dd.
 * onCreate prepares the calendars, then onCreateView inflates the layout and wires it in a fixed
 * order (views, adapter, text watcher, listeners), because each step uses fields set by the one
 * before. The handlers share state: the expanded and animating flags decide which layout change a
 * tap may start, one lastClickTime debounces every control, and the two station-id fields are
 * filled by grid taps, filter results and swaps. startSearch only reads that state when the search
 * button is pressed.
 */
package com.brasario.mobile.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.transition.TransitionManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasario.mobile.R;
import com.brasario.mobile.Activity.BaseActivity;
import com.brasario.mobile.Activity.SearchActivity;
import com.brasario.mobile.Activity.SearchResultActivity;
import com.brasario.mobile.Data.DataStorage;
import com.brasario.mobile.adapter.StationSearchAdapter;
import com.brasario.mobile.datasync.StationCache;
import com.brasario.mobile.model.AppConfig;
import com.brasario.mobile.model.Location;
import com.brasario.mobile.text.Utilities;
import com.brasario.mobile.widget.InputFormLayout;
import com.brasario.mobile.widget.NonFocusingScrollView;
import com.squareup.timessquare.CalendarPickerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The form switches between a compact search layout and an expanded station-picking layout, where
 * one input is raised and the grid is shown, and it can also show a full calendar overlay. Every
 * click handler checks the expanded and animating flags first, so only one of these transitions
 * can be in progress at a time.
 */
public class SearchFragment extends Fragment {
    public Button doneButton;
    public ImageView singleDateIcon;
    public GridView stationList;
    public InputFormLayout destinationInput;
    public InputFormLayout departureInput;
    public EditText departureEdit;
    public EditText destinationEdit;
    public CalendarPickerView calendarView;
    /**
     * True when no return date is sent. The round-trip switch listener sets it, and onResume
     * recomputes it from the switch state.
     */
    public boolean oneWay;
    public RelativeLayout returnDateLayout;
    public TextView departureTitle;
    public LinearLayout contentLayout;
    public LinearLayout rootOfRoots;
    public NonFocusingScrollView searchScroll;
    /**
     * At most one of these is meant to stay true once a transition ends; each tells which input
     * currently owns the station grid.
     */
    public boolean departureExpanded = false;
    public boolean destinationExpanded = false;
    /**
     * Station ids sent to the result screen; startSearch refuses to run while either one is null
     * or empty. Grid taps set them half a second after the tap, the filter callback sets them from
     * the first match, and the swap button exchanges them.
     */
    String departureStationId;
    String destinationStationId;
    /**
     * Tells the calendar callback which calendar gets the picked date: departure when the overlay
     * was opened from the single-date row, return when it was opened from the return-date row.
     */
    boolean selectingDeparture = true;
    /**
     * Set by updateDepartureDate and updateReturnDate, so that onResume redraws only the dates the
     * user has already seen and hides their "please select" prompts.
     */
    boolean departureDateSet = false;
    boolean returnDateSet = false;
    /**
     * Set to true before the inputs start moving and set back to false in the animation end
     * actions; while either is true, taps on the inputs, date rows and grid cannot start another
     * transition.
     */
    boolean departureAnimating = false;
    boolean destinationAnimating = false;
    /**
     * The offset is measured only once, on the first expansion. After that the inputs are
     * translated, so measuring again would return a shifted distance. Each move uses a quarter of
     * it: if the departure centre is at y=400 and the destination centre at y=520, the offset is
     * -120, and yBy(-offset/4) moves departure down by 30 while yBy(offset/4) moves destination up
     * by 30.
     */
    boolean boundsMeasured = false;
    int animationOffset = 0;
    /**
     * One timestamp is shared by all handlers, so a tap on any control blocks taps on every other
     * control for the next 300 ms, not just repeat taps on the same one.
     */
    long lastClickTime = 0;
    long clickDebounceMs = 300;
    TextView searchesLabel;
    TextView departureDay;
    TextView returnDay;
    TextView departureMonthYear;
    TextView returnMonthYear;
    private TextView departurePrompt;
    TextView returnPrompt;
    TextView returnTitle;
    /**
     * The same watcher instance is attached to both edit fields. Code that sets text itself
     * removes it first and adds it back afterwards, so that the set text does not refilter the
     * grid or overwrite a station id with the first filter match.
     */
    TextWatcher searchTextWatcher;
    /**
     * These rects are allocated once and filled again with getGlobalVisibleRect on every
     * expansion.
     */
    Rect depBounds;
    Rect destBounds;
    Date today;
    /**
     * Both calendars start at tomorrow (see initDates); the return calendar is moved forward
     * whenever it falls before the departure.
     */
    Calendar departureCalendar;
    Calendar returnCalendar;
    RelativeLayout calendarContainer;
    TextView singleDateTitle;
    SwitchCompat roundTripSwitch;
    RelativeLayout singleDateLayout;
    EditText singleDateEdit;
    InputFormLayout singleDateInput;
    FrameLayout departureDestFrame;
    View rootView;
    View divider;
    LinearLayout gridLayout;
    LinearLayout rootLayout;
    ImageView topImage;
    ImageView swapButton;
    Button searchButton;
    private StationSearchAdapter stationAdapter;
    /**
     * True while the grid shows the popular entries, which happens when the adapter is first built
     * and when the focused field is empty. It controls both the "most popular" label and how a
     * tapped name is turned into a display name.
     */
    private boolean showingPopular;
    /**
     * One year from the moment the fragment was created; it is passed to the calendar as the upper
     * bound every time the overlay opens.
     */
    private Calendar maxDate;
    private long delayMillis = 800;

    /**
     * The dates are created here, before any view exists, because findViews passes today and
     * maxDate to the calendar right after finding it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDates();
    }

    /**
     * setupAdapter needs stationList from findViews, setupTextWatchers needs the adapter and both
     * edit fields, and setupListeners needs searchTextWatcher for its remove/add pairs. Reordering
     * these calls would leave fields null when they are used.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.search_fragment, container, false);
        adjustReturnTripLabel();
        findViews();
        setupAdapter();
        setupTextWatchers();
        setupListeners();
        return rootView;
    }

    /**
     * On screens whose smallest width is below 360dp, the round-trip label text is replaced by the
     * return_trip string resource; on wider screens the layout's own text is kept.
     */
    private void adjustReturnTripLabel() {
        Configuration configuration = getActivity().getResources().getConfiguration();
        int screenWidthDp = configuration.smallestScreenWidthDp;
        if (screenWidthDp < 360) {
            TextView textView = (TextView) rootView.findViewById(R.id.return_trip_textivew);
            textView.setText(getActivity().getResources().getString(R.string.return_trip));
        }
    }

    /**
     * Attaches every interactive handler. It must run after findViews and setupTextWatchers,
     * because the handlers capture views and searchTextWatcher through fields.
     */
    private void setupListeners() {
        calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            // The body writes the picked date in medium date format onto the done button and shows
            // the button. It then stores the date in whichever calendar selectingDeparture points
            // to and redraws that date's labels along with the single-date field.
            @Override
            public void onDateSelected(Date date) {
                DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
                doneButton.setText(getResources().getString(R.string.select_date) + " " + df.format(date));
                doneButton.setVisibility(View.VISIBLE);
                if (selectingDeparture) {
                    hidePleaseSelect();
                    departureCalendar.setTime(date);
                    updateDepartureDate(departureCalendar);
                    updateSingleDateLabel(departureCalendar);
                    clearDateHighlights();
                    // A new departure later than the stored return date pulls the return date
                    // forward to match, but only when the return prompt is already hidden, meaning
                    // a return date is on screen. Example: return on the 10th with the prompt
                    // gone, departure picked on the 12th, so the return becomes the 12th. While
                    // the prompt still shows, the return calendar is left as it is and startSearch
                    // clamps it later.
                    if (returnCalendar != null && returnCalendar.before(departureCalendar)) {
                        if (returnPrompt.getVisibility() == View.GONE) {
                            returnCalendar.setTime(departureCalendar.getTime());
                            updateReturnDate(returnCalendar);
                        }
                    }
                } else {
                    // A return pick overwrites only the return calendar; the departure is never
                    // changed from this branch.
                    hideReturnPrompt();
                    returnCalendar.setTime(date);
                    updateSingleDateLabel(returnCalendar);
                    updateReturnDate(returnCalendar);
                }
            }

            @Override
            public void onDateUnselected(Date date) {
            }
        });
        // Closes the calendar overlay and brings back whichever search container the layout has,
        // together with the activity's bottom navigation.
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The single-date field is emptied 500 ms later on the main thread, after the
                // overlay has begun to disappear, so the next opening starts with a blank field
                // until a date is picked.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        singleDateEdit.setText("");

                    }
                }, 500);
                // Starting the delayed transition before the visibility changes makes those
                // changes animate as one scene.
                TransitionManager.beginDelayedTransition(rootOfRoots);
                calendarContainer.setVisibility(View.GONE);
                calendarView.setVisibility(View.GONE);
                singleDateInput.setVisibility(View.GONE);
                // searchScroll is missing in some layouts; rootLayout is then the container that
                // is shown and hidden instead.
                if (searchScroll != null) {
                    searchScroll.setVisibility(View.VISIBLE);
                } else {
                    rootLayout.setVisibility(View.VISIBLE);
                }

                ((BaseActivity) getActivity()).hideKeyboard();
                ((SearchActivity) getActivity()).bottomNavigation.setVisibility(View.VISIBLE);

            }
        });
        // The icon inside the single-date field does exactly what the done button does.
        singleDateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doneButton.callOnClick();
            }
        });
        // Opens the calendar overlay to pick the departure date.
        singleDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: ignore clicks within clickDebounceMs
                long currentTime = SystemClock.elapsedRealtime();
                if (currentTime - lastClickTime < clickDebounceMs) {
                    return;
                }
                lastClickTime = currentTime;

                ((BaseActivity) getActivity()).hideKeyboard();

                // The calendar opens only from the compact layout with no movement running, so it
                // never appears over the station grid or in the middle of an animation.
                if (!departureExpanded && !destinationExpanded && !departureAnimating && !destinationAnimating) {
                    selectingDeparture = true;
                    // today and maxDate are passed to the calendar before it is shown; the
                    // return-date handler passes the departure date in place of today.
                    calendarView.init(today, maxDate.getTime());
                    singleDateTitle.setText(getActivity().getResources().getString(R.string.departure_date_big));
                    TransitionManager.beginDelayedTransition(rootOfRoots);
                    if (searchScroll != null) {
                        searchScroll.setVisibility(View.GONE);
                    } else {
                        rootLayout.setVisibility(View.GONE);
                    }
                    singleDateInput.setVisibility(View.VISIBLE);
                    ((SearchActivity) getActivity()).bottomNavigation.setVisibility(View.GONE);
                    calendarContainer.setVisibility(View.VISIBLE);
                    calendarView.setVisibility(View.VISIBLE);
                    doneButton.setVisibility(View.GONE);
                    calendarView.clearHighlightedDates();
                    ((BaseActivity) getActivity()).hideKeyboard();
                }
            }
        });
        // Opens the same overlay for the return date. It uses the same guard and steps as the
        // departure row, but clears selectingDeparture so the picked date goes into
        // returnCalendar.
        returnDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: ignore clicks within clickDebounceMs
                long currentTime = SystemClock.elapsedRealtime();
                if (currentTime - lastClickTime < clickDebounceMs) {
                    return;
                }
                lastClickTime = currentTime;

                if (!departureExpanded && !destinationExpanded && !departureAnimating && !destinationAnimating) {
                    selectingDeparture = false;
                    singleDateTitle.setText(getActivity().getResources().getString(R.string.destination_date_big));
                    // The stored departure date is passed as the first argument here, where the
                    // departure row passes today.
                    calendarView.init(departureCalendar.getTime(), maxDate.getTime());
                    calendarView.clearHighlightedDates();
                    TransitionManager.beginDelayedTransition(rootOfRoots);
                    if (searchScroll != null) {
                        searchScroll.setVisibility(View.GONE);
                    } else {
                        rootLayout.setVisibility(View.GONE);
                    }
                    singleDateInput.setVisibility(View.VISIBLE);
                    ((SearchActivity) getActivity()).bottomNavigation.setVisibility(View.GONE);
                    calendarContainer.setVisibility(View.VISIBLE);
                    calendarView.setVisibility(View.VISIBLE);
                    doneButton.setVisibility(View.GONE);
                    ((BaseActivity) getActivity()).hideKeyboard();
                }
            }
        });
        // Swaps the texts and ids of the two fields. Example: departure "A"/id1 and destination
        // "B"/id2 become departure "B"/id2 and destination "A"/id1. With an empty destination
        // nothing changes. With an empty departure and destination "B", departure becomes "B" with
        // destination's id, and destination becomes empty with the old departure id.
        swapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: ignore clicks within clickDebounceMs
                long currentTime = SystemClock.elapsedRealtime();
                if (currentTime - lastClickTime < clickDebounceMs) {
                    return;
                }

                // The watcher is detached for the whole swap, so neither setText call refilters
                // the grid or replaces an id with a first-match lookup.
                destinationEdit.removeTextChangedListener(searchTextWatcher);
                departureEdit.removeTextChangedListener(searchTextWatcher);

                lastClickTime = currentTime;

                // Combined swap operations and storing of Ids
                String departureName = null;
                String departureId = null;
                // The first step runs only when the destination has text; it saves the old
                // departure name and id before overwriting them.
                if (destinationEdit != null && destinationEdit.getText() != null && !destinationEdit
                        .getText()
                        .toString()
                        .equals("")) {
                    if (departureEdit != null && departureEdit.getText() != null) {
                        departureName = departureEdit.getText().toString();
                        departureId = departureStationId;
                        departureEdit.setText(destinationEdit.getText());
                        departureStationId = destinationStationId;
                    }
                }
                // departureName is still null when the first step was skipped, so this second step
                // only completes a swap the first step started.
                if (departureEdit != null && departureEdit.getText() != null && !departureEdit.getText().toString().equals("")) {
                    if (destinationEdit != null && departureName != null) {
                        destinationEdit.setText(departureName);
                        destinationStationId = departureId;
                    }
                }
                // The watcher is added back only here, after both fields hold their final text.
                destinationEdit.addTextChangedListener(searchTextWatcher);
                departureEdit.addTextChangedListener(searchTextWatcher);
            }
        });

        // Giving this view a click listener, even an empty one, makes it clickable, so taps on it
        // are consumed there.
        singleDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // On the keyboard's Next action, focus moves to the scroll view and the destination
        // input's click handler runs, which passes the grid over to the destination field.
        TextView.OnEditorActionListener departureEditorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    searchScroll.requestFocus();
                    destinationInput.callOnClick();
                    return true;
                }
                return false;
            }
        };

        // Done or Next from the destination field collapses the station grid back to the compact
        // layout.
        TextView.OnEditorActionListener destinationEditorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    restoreSearchLayout();
                    return true;
                }
                return false;
            }
        };

        departureEdit.setOnEditorActionListener(departureEditorActionListener);
        destinationEdit.setOnEditorActionListener(destinationEditorActionListener);

        // Expands the station grid for the departure field. From the compact layout, the two
        // inputs move toward each other. When the destination is already expanded, both inputs
        // move out and back again, and the raised input changes at the turning point.
        departureInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: ignore clicks within clickDebounceMs
                long currentTime = SystemClock.elapsedRealtime();
                if (currentTime - lastClickTime < clickDebounceMs) {
                    return;
                }
                lastClickTime = currentTime;

                // Unlike the destination handler, this guard does not check destinationExpanded,
                // because handing over from the destination is handled by the else branch below.
                if (!departureExpanded && !departureAnimating && !destinationAnimating) {
                    // Clearing the text is posted so it runs after the current click and focus
                    // handling. The empty text fires the watcher with length 0, which switches the
                    // grid to the popular list.
                    departureEdit.post(new Runnable() {
                        @Override
                        public void run() {
                            departureEdit.setText("");
                        }
                    });
                    // Both animating flags are raised before any animation starts; each is cleared
                    // only by its own end action.
                    departureExpanded = true;
                    departureAnimating = true;
                    destinationAnimating = true;
                    if (!destinationExpanded) {
                        departureExpanded = true;
                        updateElevation(true, false);
                        divider.setVisibility(View.GONE);// hide the divider (the line between the search fields)
                        departureInput.getGlobalVisibleRect(depBounds);
                        destinationInput.getGlobalVisibleRect(destBounds);
                        // Measured while the inputs are still at their original positions, which
                        // only holds on the first expansion.
                        if (!boundsMeasured) {
                            boundsMeasured = true;
                            animationOffset = depBounds.centerY() - destBounds.centerY();
                        }
                        // Departure moves by minus a quarter of the offset and destination by plus
                        // a quarter, so each covers a quarter of the distance between their
                        // centres, in opposite directions.
                        departureInput.animate().yBy(-animationOffset / 4).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                departureAnimating = false;
                            }
                        });
                        destinationInput.animate().yBy(animationOffset / 4).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                destinationAnimating = false;
                            }
                        });
                        TransitionManager.beginDelayedTransition(rootOfRoots);
                        topImage.setVisibility(View.GONE);
                        if (contentLayout.getVisibility() == View.VISIBLE) {
                            contentLayout.setVisibility(View.GONE);
                        }
                        swapButton.setVisibility(View.GONE);
                        if (gridLayout.getVisibility() == View.GONE) {
                            gridLayout.setVisibility(View.VISIBLE);
                        }


                        // The "most popular" label is shown again only while the grid is in
                        // popular mode.
                        if ((searchesLabel.getVisibility() == View.GONE && showingPopular)) {
                            searchesLabel.setVisibility(View.VISIBLE);
                        }
                        ((SearchActivity) getActivity()).bottomNavigation.setVisibility(View.GONE);

                        // Focus is requested before the keyboard is shown, so the keyboard opens
                        // for the departure field.
                        departureEdit.requestFocus();
                        ((BaseActivity) getActivity()).showKeyboardFor(departureEdit);
                    } else {
                        // The departure input moves out by a quarter offset and then back, so its
                        // net movement is zero and it keeps its expanded position. Its elevation
                        // is switched at the turning point, while it is out of the way.
                        departureInput.animate().yBy(animationOffset / 4).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                updateElevation(true, false);
                                departureInput.animate().yBy(-animationOffset / 4).withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        departureAnimating = false;
                                    }
                                });
                            }
                        });
                        destinationInput.animate().yBy(-animationOffset / 4).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                destinationInput.animate().yBy(animationOffset / 4).withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        destinationAnimating = false;
                                    }
                                });
                                departureEdit.requestFocus();
                                ((BaseActivity) getActivity()).showKeyboardFor(departureEdit);
                                // destinationExpanded is cleared only when the destination's first
                                // leg ends, so it stays true while that animation runs.
                                destinationExpanded = false;
                            }
                        });

                        TransitionManager.beginDelayedTransition(rootOfRoots);
                        if (contentLayout.getVisibility() == View.VISIBLE) {
                            contentLayout.setVisibility(View.GONE);
                        }
                        if (swapButton.getVisibility() == View.VISIBLE) {
                            swapButton.setVisibility(View.GONE);
                        }
                        if (gridLayout.getVisibility() == View.GONE) {
                            gridLayout.setVisibility(View.VISIBLE);
                        }
                        if ((searchesLabel.getVisibility() == View.GONE) && showingPopular) {
                            searchesLabel.setVisibility(View.VISIBLE);
                        }
                        departureExpanded = true;

                    }

                    // In the expanded layout the frame behind the inputs uses the white_background
                    // color; restoreSearchLayout sets it back to white.
                    departureDestFrame.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white_background));

                }
            }
        });

        // Expands the station grid for the destination field. It mirrors the departure handler,
        // except that in the hand-over case the layout changes wait until the destination's bounce
        // has finished.
        destinationInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: ignore clicks within clickDebounceMs
                long currentTime = SystemClock.elapsedRealtime();
                if (currentTime - lastClickTime < clickDebounceMs) {
                    return;
                }
                lastClickTime = currentTime;

                if (!destinationExpanded && !departureAnimating && !destinationAnimating) {
                    departureEdit.removeTextChangedListener(searchTextWatcher);
                    // requestFocus fires the destination field's focus listener, which calls this
                    // handler again; that nested call returns at once because lastClickTime was
                    // just set.
                    destinationEdit.requestFocus();
                    departureEdit.addTextChangedListener(searchTextWatcher);
                    destinationEdit.post(new Runnable() {
                        @Override
                        public void run() {
                            destinationEdit.setText("");
                        }
                    });
                    destinationExpanded = true;
                    departureAnimating = true;
                    destinationAnimating = true;
                    // From the compact layout the inputs use the same quarter-offset moves as in
                    // the departure handler, so restoreSearchLayout can undo them in the same way
                    // for both fields.
                    if (!departureExpanded) {
                        destinationExpanded = true;

                        divider.setVisibility(View.GONE);// hide the divider (the line between the search fields)
                        updateElevation(false, false);
                        departureInput.getGlobalVisibleRect(depBounds);
                        destinationInput.getGlobalVisibleRect(destBounds);
                        if (!boundsMeasured) {
                            boundsMeasured = true;
                            animationOffset = depBounds.centerY() - destBounds.centerY();
                        }
                        departureInput.animate().yBy(-animationOffset / 4).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                departureAnimating = false;
                            }
                        });
                        destinationInput.animate().yBy(animationOffset / 4).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                destinationAnimating = false;
                            }
                        });
                        TransitionManager.beginDelayedTransition(rootOfRoots);

                        topImage.setVisibility(View.GONE);

                        if (contentLayout.getVisibility() == View.VISIBLE) {
                            contentLayout.setVisibility(View.GONE);
                        }

                        if (swapButton.getVisibility() == View.VISIBLE) {
                            swapButton.setVisibility(View.GONE);
                        }
                        if (gridLayout.getVisibility() == View.GONE) {
                            gridLayout.setVisibility(View.VISIBLE);
                        }

                        if ((searchesLabel.getVisibility() == View.GONE) && showingPopular) {
                            searchesLabel.setVisibility(View.VISIBLE);
                        }

                        ((SearchActivity) getActivity()).bottomNavigation.setVisibility(View.GONE);

                        ((BaseActivity) getActivity()).showKeyboardFor(destinationEdit);
                    } else {
                        // When taking over from the departure field, both expanded flags are set
                        // at once, before the bounce animation starts.
                        departureExpanded = false;
                        destinationExpanded = true;
                        // Same out-and-back bounce as in the departure handler. Here the
                        // destination is raised at the turning point and the keyboard is shown for
                        // the destination field.
                        departureInput.animate().yBy(animationOffset / 4).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                updateElevation(false, false);
                                departureInput.animate().yBy(-animationOffset / 4).withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        departureAnimating = false;
                                    }
                                });
                                ((BaseActivity) getActivity()).showKeyboardFor(destinationEdit);
                            }
                        });
                        destinationInput.animate().yBy(-animationOffset / 4).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // The grid, the label and the swap and content visibility changes
                                // are made only after the destination's return leg ends.
                                destinationInput.animate().yBy(animationOffset / 4).withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        destinationAnimating = false;
                                        TransitionManager.beginDelayedTransition(rootOfRoots);
                                        if (contentLayout.getVisibility() == View.VISIBLE) {
                                            contentLayout.setVisibility(View.GONE);
                                        }
                                        swapButton.setVisibility(View.GONE);
                                        if (gridLayout.getVisibility() == View.GONE) {
                                            gridLayout.setVisibility(View.VISIBLE);
                                        }
                                        if ((searchesLabel.getVisibility() == View.GONE) && showingPopular) {
                                            searchesLabel.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }
                        });

                    }

                    departureDestFrame.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white_background));

                }
            }
        });

        // Focus gained directly in the edit field (for example by tapping into its text) goes
        // through the same expansion as a tap on the container. When both fire, the debounce drops
        // the second call.
        departureEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    departureInput.callOnClick();
                }
            }
        });

        destinationEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    destinationInput.callOnClick();
                }
            }
        });

        // Checked means round trip. Turning it on shows the return row and relabels both date
        // titles. Turning it off hides the return row and uses the plain date title.
        roundTripSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    oneWay = false;
                    TransitionManager.beginDelayedTransition(rootOfRoots);
                    returnDateLayout.setVisibility(View.VISIBLE);
                    departureTitle.setText(getActivity().getResources().getString(R.string.outboundDateLabel));
                    returnTitle.setText(getActivity().getResources().getString(R.string.returnDateLabel));
                    // When round trip is enabled with a return date earlier than the departure,
                    // the return date is moved to the departure date and its prompt is hidden.
                    // Example: departure on the 15th and return on the 14th, so the return becomes
                    // the 15th.
                    if (returnCalendar.before(departureCalendar)) {
                        hideReturnPrompt();
                        returnCalendar.setTime(departureCalendar.getTime());
                        updateReturnDate(returnCalendar);
                    }
                    ((BaseActivity) getActivity()).dismissYesNoDialog();
                } else {
                    oneWay = true;
                    // The title is changed only if the return row was visible, so repeated
                    // unchecking does nothing further.
                    if (returnDateLayout != null && (returnDateLayout.getVisibility() == View.VISIBLE)) {
                        TransitionManager.beginDelayedTransition(rootOfRoots);
                        returnDateLayout.setVisibility(View.GONE);
                        if (departureTitle != null) {
                            departureTitle.setText(getResources().getString(R.string.date_big));
                        }
                    }
                }
            }
        });

        // Fills the focused field with the tapped station name, then either moves on to the
        // destination or collapses the grid.
        stationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                long currentTime = SystemClock.elapsedRealtime();
                if (currentTime - lastClickTime < clickDebounceMs) {
                    return;
                }
                lastClickTime = currentTime;

                String stationName = stationAdapter.getItemAt(position).getTitle();
                // In popular mode the tapped name is turned into a display name by finding the
                // station id by name and loading that station from the cache. If either step
                // returns null, the adapter's name is kept.
                if (showingPopular) {
                    AppConfig config = AppConfig.getInstance();
                    String stationId = config.findStationIdByName(stationName);
                    if (stationId != null) {
                        StationCache stationCache = new StationCache();
                        Context appContext = getActivity().getApplicationContext();
                        Location station = stationCache.loadStation(stationId, appContext);
                        if (station != null) {
                            stationName = station.getLocalizedName();
                        }
                    }
                }
                // A null name shows the "something wrong" dialog and changes neither field.
                if (stationName == null) {
                    ((BaseActivity) getActivity()).showWrongDialog(new String[]{getResources().getString(R.string.something_wrong), null});
                    return;
                }
                if (departureEdit.hasFocus()) {
                    // With the watcher detached, the grid is not refiltered to the single chosen
                    // name. The station id is looked up from the name 500 ms later, so until then
                    // the field keeps its previous id.
                    departureEdit.removeTextChangedListener(searchTextWatcher);
                    departureEdit.setText(stationName);
                    final String selectedName = stationName;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            departureStationId = DataStorage.getStationIdByName(selectedName, getActivity());

                        }
                    }, 500);

                    departureEdit.addTextChangedListener(searchTextWatcher);
                } else if (destinationEdit.hasFocus()) {
                    destinationEdit.removeTextChangedListener(searchTextWatcher);
                    destinationEdit.setText(stationName);
                    final String selectedName = stationName;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            destinationStationId = DataStorage.getStationIdByName(selectedName, getActivity());

                        }
                    }, 500);
                    destinationEdit.addTextChangedListener(searchTextWatcher);
                }
                // If the departure field is still focused after the tap, the handler moves on to
                // the destination instead of collapsing the grid; otherwise it collapses.
                if (!departureAnimating && !destinationAnimating && !departureEdit.hasFocus()) {
                    restoreSearchLayout();
                } else if (!departureAnimating && !destinationAnimating && departureEdit.hasFocus()) {
                    // lastClickTime was set to the current time a moment earlier, so the
                    // programmatic click would be rejected as a repeat. Moving the timestamp back
                    // 1100 ms lets it through: if the timestamp is 5000, it becomes 3900, and a
                    // click at about 5000 sees a gap of 1100, which is at least 300.
                    lastClickTime = lastClickTime - 1100;
                    destinationInput.callOnClick();
                }
            }
        });

        // The search button shares the common debounce and then hands over to startSearch.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: ignore clicks within clickDebounceMs
                long currentTime = SystemClock.elapsedRealtime();
                if (currentTime - lastClickTime < clickDebounceMs) {
                    return;
                }
                lastClickTime = currentTime;
                startSearch();
            }
        });
    }

    /**
     * Hides the departure "please select" prompt once a departure date has been picked.
     */
    private void hidePleaseSelect() {
        if (departurePrompt.getVisibility() == View.VISIBLE) {
            departurePrompt.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the return prompt; the calendar callback and the round-trip switch check this
     * visibility later.
     */
    private void hideReturnPrompt() {
        if (returnPrompt.getVisibility() == View.VISIBLE) {
            returnPrompt.setVisibility(View.GONE);
        }
    }

    /**
     * maxDate is one year after now. Both trip calendars start one day after now, so a search
     * without any date pick still sends tomorrow's date.
     */
    private void initDates() {
        maxDate = Calendar.getInstance();
        maxDate.add(Calendar.YEAR, 1);
        today = new Date();
        departureCalendar = Calendar.getInstance();
        departureCalendar.add(Calendar.DAY_OF_YEAR, 1);
        returnCalendar = Calendar.getInstance();
        returnCalendar.add(Calendar.DAY_OF_YEAR, 1);
    }

    /**
     * Finds every view and sets up the calendar. depBounds and destBounds are created here because
     * the input click handlers fill them in place.
     */
    private void findViews() {
        depBounds = new Rect();
        destBounds = new Rect();
        departurePrompt = (TextView) rootView.findViewById(R.id.please_select_textview);
        searchButton = (Button) rootView.findViewById(R.id.btn_search);
        gridLayout = (LinearLayout) rootView.findViewById(R.id.grid_layout);
        departureTitle = (TextView) rootView.findViewById(R.id.title_date1);
        returnTitle = (TextView) rootView.findViewById(R.id.title_date2);
        divider = rootView.findViewById(R.id.departure_destination_divider);
        returnPrompt = (TextView) rootView.findViewById(R.id.please_select_return_textview);
        departureMonthYear = (TextView) rootView.findViewById(R.id.day_month_year1);
        returnMonthYear = (TextView) rootView.findViewById(R.id.day_month_year2);
        departureDay = (TextView) rootView.findViewById(R.id.day_in_month1);
        returnDay = (TextView) rootView.findViewById(R.id.day_in_month2);
        departureDestFrame = (FrameLayout) rootView.findViewById(R.id.frame_dep_des);
        // initSingleDateInput must run before the single-date click handler is attached, since it
        // sets calendarContainer, singleDateEdit, singleDateIcon and singleDateTitle.
        initSingleDateInput();
        rootOfRoots = (LinearLayout) rootView.findViewById(R.id.root_of_roots);
        singleDateLayout = (RelativeLayout) rootView.findViewById(R.id.single_date);
        returnDateLayout = (RelativeLayout) rootView.findViewById(R.id.return_date);
        doneButton = (Button) rootView.findViewById(R.id.return_from_calendar);
        roundTripSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_button);
        initDepartureInput();
        initDestinationInput();
        swapButton = (ImageView) rootView.findViewById(R.id.revert_dep_des);
        stationList = (GridView) rootView.findViewById(R.id.search_list_view);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.contentToHide);
        topImage = (ImageView) rootView.findViewById(R.id.topImage);
        searchesLabel = (TextView) rootView.findViewById(R.id.searches_textview);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.root);
        searchScroll = (NonFocusingScrollView) rootView.findViewById(R.id.search_scroll);
        calendarView = (CalendarPickerView) rootView.findViewById(R.id.calendar_view);


        // Loading the fonts can fail; any exception is swallowed and the calendar keeps its
        // default typefaces.
        try {
            Typeface font_semibold = ResourcesCompat.getFont(getActivity(), R.font.hindvadodara_semibold);
            Typeface font_regular = ResourcesCompat.getFont(getActivity(), R.font.hindvadodara_light);
            calendarView.setTitleTypeface(font_semibold);
            calendarView.setDateTypeface(font_regular);

        } catch (Exception e) {
        }
        // today and maxDate are passed here, which depends on onCreate having already run
        // initDates.
        calendarView.init(today, maxDate.getTime());

        // The container that exists is made focusable in touch mode, so focus can be taken off the
        // edit fields.
        if (searchScroll != null) {
            searchScroll.setFocusableInTouchMode(true);
        } else {
            rootLayout.setFocusableInTouchMode(true);
        }
        // Elevation exists only from API 21; on older versions updateElevation uses bringToFront
        // and background colors instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            departureDestFrame.setElevation(Utilities.dpToPx(getActivity(), 1.5f));
        }
    }

    private void initDestinationInput() {
        destinationInput = (InputFormLayout) rootView.findViewById(R.id.lin_lay_des);
        destinationEdit = destinationInput.getEditText();

    }

    private void initDepartureInput() {
        departureInput = (InputFormLayout) rootView.findViewById(R.id.lin_lay_dep);
        departureEdit = departureInput.getEditText();
    }

    /**
     * The calendar overlay's header field; its edit text, image and title are taken from the
     * InputFormLayout's own children.
     */
    private void initSingleDateInput() {
        calendarContainer = (RelativeLayout) rootView.findViewById(R.id.calendar_relative_layout);
        singleDateInput = (InputFormLayout) rootView.findViewById(R.id.rel_lay_single_date_calendar_visible);
        singleDateEdit = singleDateInput.getEditText();
        singleDateIcon = singleDateInput.getImageView();
        singleDateTitle = singleDateInput.getTextView();
    }

    /**
     * Collapses the station grid. The two animations undo the quarter-offset moves of the
     * expansion, and the remaining layout is restored when the destination's animation ends. If
     * nothing is expanded, or an animation is still running, only the "most popular" label is
     * hidden.
     */
    public void restoreSearchLayout() {
        if (searchesLabel.getVisibility() == View.VISIBLE) {
            searchesLabel.setVisibility(View.GONE);
        }
        // The expanded flags are cleared right away but the animating flags stay raised, so no tap
        // can start another transition until both animations finish.
        if ((departureExpanded || destinationExpanded) && !departureAnimating && !destinationAnimating) {
            departureAnimating = true;
            destinationAnimating = true;
            departureExpanded = false;
            destinationExpanded = false;
            divider.setVisibility(View.VISIBLE);
            departureInput.animate().yBy(animationOffset / 4).withEndAction(new Runnable() {
                @Override
                public void run() {
                    departureAnimating = false;
                }
            });
            destinationInput.animate().yBy(-animationOffset / 4).withEndAction(new Runnable() {
                @Override
                public void run() {
                    destinationAnimating = false;
                    TransitionManager.beginDelayedTransition(rootOfRoots);
                    if (gridLayout.getVisibility() == View.VISIBLE) {
                        gridLayout.setVisibility(View.GONE);
                    }
                    swapButton.setVisibility(View.VISIBLE);
                    if (contentLayout.getVisibility() == View.GONE) {
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                    if (topImage.getVisibility() == View.GONE) {
                        topImage.setVisibility(View.VISIBLE);
                    }
                    ((SearchActivity) getActivity()).bottomNavigation.setVisibility(View.VISIBLE);
                    updateElevation(false, true);
                    ((BaseActivity) getActivity()).hideKeyboard();
                    // Both fields lose focus, so the next tap into either one fires its focus
                    // listener and expands the grid again.
                    if (departureEdit.hasFocus() || destinationEdit.hasFocus()) {
                        destinationEdit.clearFocus();
                        departureEdit.clearFocus();
                    }
                    departureDestFrame.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                }
            });
        }

    }

    void clearDateHighlights(int... selectedDays) {
    }

    /**
     * Checks departure first and then destination; an empty or null id shows the matching "not
     * set" dialog and no screen is started.
     */
    private void startSearch() {
        Intent myIntent = new Intent(getActivity(), SearchResultActivity.class);
        if (departureStationId != null && !"".equals(departureStationId)) {
            if (destinationStationId != null && !"".equals(destinationStationId)) {
                // A return date earlier than the departure is moved to the departure date before
                // sending. Example: departure on the 20th and return on the 18th, so the return
                // date sent is the 20th.
                if (returnCalendar.getTime().before(departureCalendar.getTime())) {
                    returnCalendar.setTime(departureCalendar.getTime());
                }
                myIntent.putExtra("startStationId", departureStationId);
                myIntent.putExtra("destinationStationId", destinationStationId);
                // Dates are sent in yyyy-MM-dd form. The return date is added only for a round
                // trip, so one-way searches carry no returnDateExtra.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                myIntent.putExtra("startDateExtra", simpleDateFormat.format(departureCalendar.getTime()));
                if (!oneWay)
                    myIntent.putExtra("returnDateExtra", simpleDateFormat.format(returnCalendar.getTime()));
                ((BaseActivity) getActivity()).startIntent(myIntent, getActivity());
            } else {
                ((BaseActivity) getActivity()).showWrongDialog(new String[]{getResources().getString(R.string.destination_is_not_set), null});
            }

        } else {
            ((BaseActivity) getActivity()).showWrongDialog(new String[]{getResources().getString(R.string.departure_is_not_set), null});
        }

    }

    /**
     * When the fragment is visible but the home menu item is not checked, the home tab is clicked.
     * After that, oneWay is synced with the switch and previously shown dates are redrawn.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) {
            return;
        }
        if (isVisible() && (((SearchActivity) getActivity()).homeMenuItem != null && !((SearchActivity) getActivity()).homeMenuItem.isChecked())) {
            ((SearchActivity) getActivity()).homeTab.performClick();
        }

        ((BaseActivity) getActivity()).hideKeyboard();
        // The switch is the source of truth here, so oneWay matches it again after the view has
        // been restored.
        oneWay = !roundTripSwitch.isChecked();

        if (departureDateSet) {
            departurePrompt.setVisibility(View.GONE);
            updateDepartureDate(departureCalendar);

        }
        if (returnDateSet) {
            returnPrompt.setVisibility(View.GONE);

            updateReturnDate(returnCalendar);
        }
    }

    /**
     * The station names are kept on the activity and loaded from storage only when that list is
     * null or empty, so later fragments reuse it.
     */
    void setupAdapter() {
        if (((SearchActivity) getActivity()).stationList == null || ((SearchActivity) getActivity()).stationList
                .size() == 0) {
            ((SearchActivity) getActivity()).stationList = DataStorage.getAllStationsNames(getActivity());
        }
        // If the list is still empty, an error dialog offering a restart is shown and no adapter
        // is attached, so stationAdapter stays null.
        if (((SearchActivity) getActivity()).stationList.size() == 0) {
            ((BaseActivity) getActivity()).showWrongDialog(new String[]{getResources().getString(R.string.stations_error) + " " + getResources()
                    .getString(R.string.press_ok_to_restart), "The app will restart"});
            return;
        } else if (AppConfig.getInstance() != null && AppConfig.getInstance().buildStationEntries() != null) {
            // showingPopular is set only on this path, where the configuration and its station
            // entries are present; the else path builds the adapter with the same arguments and
            // leaves the flag unchanged.
            stationAdapter = new StationSearchAdapter(getActivity(), R.id.search_list_view, AppConfig.getInstance()
                    .buildStationEntries(), ((SearchActivity) getActivity()).stationList);
            showingPopular = true;
        } else {
            stationAdapter = new StationSearchAdapter(getActivity(), R.id.search_list_view, AppConfig.getInstance()
                    .buildStationEntries(), ((SearchActivity) getActivity()).stationList);
        }
        stationList.setAdapter(stationAdapter);
        // The grid always shows two columns.
        stationList.setNumColumns(2);
    }

    /**
     * Builds the one watcher shared by both fields. Each text change picks the list mode and then
     * filters the adapter with the current text.
     */
    private void setupTextWatchers() {
        searchTextWatcher = (new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The watcher can fire after the fragment is detached, and getResources would then
                // fail, so it returns early.
                if (!isAdded()) {
                    return;
                }

                // Empty text means popular mode: the label is set and shown, and the adapter gets
                // the entries with a true flag. Any other text hides the label and passes false.
                if (charSequence.length() == 0) {
                    searchesLabel.setText(getResources().getString(R.string.most_popular_searches));
                    showingPopular = true;
                    searchesLabel.setVisibility(View.VISIBLE);
                    stationAdapter.setItems(AppConfig.getInstance().buildStationEntries(), true);
                } else {
                    showingPopular = false;
                    searchesLabel.setVisibility(View.GONE);
                    stationAdapter.setItems(AppConfig.getInstance().buildStationEntries(), false);
                }


                // When filtering finishes, the focused field's station id becomes the id of the
                // first filtered item, so typing a prefix and pressing search uses the top match;
                // an empty field, or one that matches no station, has no station. Any exception
                // from the lookup is swallowed, leaving the previous id in place.
                stationAdapter.getFilter().filter(charSequence, new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        if (departureEdit.hasFocus()) {
                            try {
                                departureStationId = charSequence.length() == 0 || count == 0 ? null : DataStorage.getStationIdByName(stationAdapter.getItemAt(0)
                                                .getTitle(),
                                        getActivity());
                            } catch (Exception e) {
                            }

                        } else if (destinationEdit.hasFocus()) {
                            try {
                                destinationStationId = charSequence.length() == 0 || count == 0 ? null : DataStorage.getStationIdByName(stationAdapter.getItemAt(0)
                                        .getTitle(), getActivity());
                            } catch (Exception e) {
                            }

                        }

                    }
                });
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        departureEdit.addTextChangedListener(searchTextWatcher);
        destinationEdit.addTextChangedListener(searchTextWatcher);

    }

    /**
     * Writes "day, suffix, month, year" into the overlay's date field. The English ordinal suffix
     * depends only on the day: 1, 21 and 31 give "st", 2 and 22 give "nd", 3 and 23 give "rd", and
     * every other day, 11 to 13 included, gives "th". Other languages get no suffix.
     */
    public void updateSingleDateLabel(Calendar cal) {
        int year = cal.get(Calendar.YEAR);
        int dayInMonth = cal.get(Calendar.DAY_OF_MONTH);
        String superDay;
        if (BaseActivity.language.equals("en")) {
            if (dayInMonth == 1 || dayInMonth == 21 || dayInMonth == 31) {
                superDay = "st";
            } else if (dayInMonth == 2 || dayInMonth == 22) {
                superDay = "nd";
            } else if (dayInMonth == 3 || dayInMonth == 23) {
                superDay = "rd";
            } else {
                superDay = "th";
            }
        } else {
            superDay = "";
        }

        // The month name is the long form in the activity's locale.
        String month = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, ((BaseActivity) getActivity())
                .getLocale());

        singleDateEdit.setText(TextUtils.concat(Html.fromHtml(dayInMonth + "<sup><small>" + superDay + "</small></sup>" + " " + month), " " + year));
    }

    /**
     * Marks which input is raised. On API 21 and later, the selected input gets 5dp and the other
     * 1.5dp, with the frame at 0. The search state sets both inputs to 0 and the frame back to
     * 1.5dp.
     */
    public void updateElevation(boolean isDepartureSelected, boolean isToSearchState) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isToSearchState) {
                departureInput.setElevation(Utilities.dpToPx(getActivity(), 0f));
                destinationInput.setElevation(Utilities.dpToPx(getActivity(), 0f));
                departureDestFrame.setElevation(Utilities.dpToPx(getActivity(), 1.5f));
            } else {
                if (isDepartureSelected) {
                    departureInput.setElevation(Utilities.dpToPx(getActivity(), 5f));
                    destinationInput.setElevation(Utilities.dpToPx(getActivity(), 1.5f));
                    departureDestFrame.setElevation(Utilities.dpToPx(getActivity(), 0f));
                } else {
                    departureInput.setElevation(Utilities.dpToPx(getActivity(), 1.5f));
                    destinationInput.setElevation(Utilities.dpToPx(getActivity(), 5f));
                    departureDestFrame.setElevation(Utilities.dpToPx(getActivity(), 0f));
                }
            }
        } else {
            // Before API 21 the selected input is brought to the front and the other gets a white
            // background; the search state changes nothing on this path.
            if (!isToSearchState) {
                if (isDepartureSelected) {
                    departureInput.bringToFront();
                    destinationInput.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                } else {
                    destinationInput.bringToFront();
                    departureInput.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                }
            }
        }

    }

    /**
     * Draws the departure day as a number followed by an upper-case English suffix, shown as
     * superscript at 45% of the text size. Example: the 2nd is shown as "2" followed by a small
     * raised "ND".
     */
    void updateDepartureDate(Calendar date) {
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH);
        int dayOfMonth = date.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = date.get(Calendar.DAY_OF_WEEK);
        String superDay;
        if (BaseActivity.language.equals("en")) {
            if (dayOfMonth == 1 || dayOfMonth == 21 || dayOfMonth == 31) {
                superDay = "ST";
            } else if (dayOfMonth == 2 || dayOfMonth == 22) {
                superDay = "ND";
            } else if (dayOfMonth == 3 || dayOfMonth == 23) {
                superDay = "RD";
            } else {
                superDay = "TH";
            }
        } else {
            superDay = "";
        }
        SpannableString spanString = new SpannableString(superDay);
        spanString.setSpan(new SuperscriptSpan(), 0, superDay.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new RelativeSizeSpan(0.45f), 0, superDay.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        departureDay.setText(String.valueOf(dayOfMonth));
        departureDay.append(spanString);
        String monthName = date.getDisplayName(Calendar.MONTH, Calendar.LONG, ((BaseActivity) getActivity())
                .getLocale());
        String dayOfWeekName = date.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, ((BaseActivity) getActivity())
                .getLocale());
        // In languages other than English the second line reads "month year, weekday"; in English
        // it reads "weekday, month, year".
        if (BaseActivity.language != null && !BaseActivity.language.equals("en")) {
            departureMonthYear.setText(monthName + " " + year + ", " + dayOfWeekName);
        } else {
            departureMonthYear.setText(dayOfWeekName + ", " + monthName + ", " + year);
        }
        // Marks the departure as shown, so onResume redraws it and hides its prompt.
        departureDateSet = true;
    }

    /**
     * Draws the return date the same way as updateDepartureDate, using the return views, and marks
     * it as shown for onResume.
     */
    void updateReturnDate(Calendar date) {
        int year = date.get(Calendar.YEAR);
        int dayOfMonth = date.get(Calendar.DAY_OF_MONTH);
        String superDay;
        if (BaseActivity.language.equals("en")) {
            if (dayOfMonth == 1 || dayOfMonth == 21 || dayOfMonth == 31) {
                superDay = "ST";
            } else if (dayOfMonth == 2 || dayOfMonth == 22) {
                superDay = "ND";
            } else if (dayOfMonth == 3 || dayOfMonth == 23) {
                superDay = "RD";
            } else {
                superDay = "TH";
            }
        } else {
            superDay = "";
        }
        SpannableString spanString = new SpannableString(superDay);
        spanString.setSpan(new SuperscriptSpan(), 0, superDay.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new RelativeSizeSpan(0.45f), 0, superDay.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        returnDay.setText(String.valueOf(dayOfMonth));
        returnDay.append(spanString);
        String monthName = date.getDisplayName(Calendar.MONTH, Calendar.LONG, ((BaseActivity) getActivity())
                .getLocale());
        String dayOfWeekName = date.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, ((BaseActivity) getActivity())
                .getLocale());

        if (BaseActivity.language != null && !BaseActivity.language.equals("en")) {
            returnMonthYear.setText(monthName + " " + year + ", " + dayOfWeekName);
        } else {
            returnMonthYear.setText(dayOfWeekName + ", " + monthName + ", " + year);
        }
        returnDateSet = true;
    }

}
