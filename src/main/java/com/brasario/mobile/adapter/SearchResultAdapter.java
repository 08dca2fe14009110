/*
 * Feeds a RecyclerView of search-result rows, one per Route, and turns taps on a row into dialogs,
 * toasts or the opening of the expanded route screen. Binding goes through bindItem. When the
 * search covers several child stations, it first picks the start and destination station for the
 * route, then fills times, company, rating and price, and finally applies at most one of the
 * unavailable, closed or open states. The chosen station ids are written to shared fields and
 * remembered per position, so later fare lookups in the same bind and later clicks can read them.
 * The outbound route picked earlier is kept in DataStorage and read back when a return search is
 * bound.
 */
package com.brasario.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasario.mobile.Activity.BaseActivity;
import com.brasario.mobile.Activity.SearchResultActivity;
import com.brasario.mobile.Activity.SearchResultExpandedActivity;
import com.brasario.mobile.Data.DataStorage;
import com.brasario.mobile.R;
import com.brasario.mobile.TripUtils;
import com.brasario.mobile.datasync.StationCache;
import com.brasario.mobile.model.Company;
import com.brasario.mobile.model.PassengerGroup;
import com.brasario.mobile.model.Location;
import com.brasario.mobile.model.Route;
import com.brasario.mobile.model.SearchResponse;
import com.brasario.mobile.model.Station;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

public class SearchResultAdapter extends RecyclerView.Adapter {

	/**
	 * Used for inflating and resources, and cast to BaseActivity or SearchResultActivity for
	 * dialogs and for starting activities, so it has to be such an activity when those clicks
	 * happen.
	 */
	private Context context;
	private ArrayList<Route> routes;

	/**
	 * With multipleStartStations set, assignStartRoute overwrites this on every bind, so it holds
	 * the station picked for the row bound last; clicks then read shownStartStations instead.
	 */
	private String startStationId;
	private String destinationStationId;
	private String startDate;
	private String returnDate;
	private boolean isReturnSearch;
	private String passengerInfo;
	boolean multipleStartStations;
	boolean multipleDestinations;
	private SearchResponse searchParams;
	/**
	 * Child station ids of the departure station, parsed and sorted ascending; stays empty unless
	 * multipleStartStations is set.
	 */
	ArrayList<Integer> startStationOptions = new ArrayList<Integer>();
	ArrayList<Integer> destinationStationOptions = new ArrayList<Integer>();

	/**
	 * Reset to 0 at the start of each assign call, so no search state carries over between rows.
	 */
	private int startOptionIndex=0;
	private int destinationOptionIndex=0;

	/**
	 * Row position to the station id picked for that row, written while binding and read in
	 * openExpandedRoute.
	 */
	private HashMap<Integer, String> shownStartStations = new HashMap<>();
	private HashMap<Integer, String> shownDestinationStations = new HashMap<>();


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		SearchResultViewHolder searchResultViewHolder = (SearchResultViewHolder) holder;
		bindItem(searchResultViewHolder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemHolder(parent, viewType);
	}

	public SearchResultAdapter(SearchResponse searchParams,Context context, ArrayList<Route> routes, String startStationId,
							   String destinationStationId,String startDate, String returnDate, boolean isReturnSearch, String passengerInfo,
							   boolean multipleStartStations, boolean multipleDestinations) {
		this.context = context;
		this.routes = routes;
		this.startStationId = startStationId;
		this.destinationStationId = destinationStationId;
		this.startDate = startDate;
		this.returnDate = returnDate;
		this.isReturnSearch = isReturnSearch;
		this.passengerInfo = passengerInfo;
		this.multipleStartStations = multipleStartStations;
		this.multipleDestinations = multipleDestinations;
		this.searchParams = searchParams;



		// Child station keys must be decimal integers, since Integer.valueOf throws otherwise.
		// Sorting is numeric, so keys "12" and "3" become 3, 12, and the lowest id that lies on a
		// route wins.
		if(multipleStartStations){
			for(String key:this.searchParams.getDepartureStation().childStations.keySet()){
				startStationOptions.add(Integer.valueOf(key));

			}
			Collections.sort(startStationOptions);

		}
		if(multipleDestinations){
			for(String key:this.searchParams.getDestinationStation().childStations.keySet()){
				destinationStationOptions.add(Integer.valueOf(key));
			}
			Collections.sort(destinationStationOptions);
		}


	}

	public SearchResultViewHolder createItemHolder(ViewGroup parent, int viewType) {
		View item = LayoutInflater.from(context).inflate(R.layout.search_item_new, parent, false);
		return new SearchResultViewHolder(item);
	}

	public void bindItem(SearchResultViewHolder mHolder, int position) {
		Company company = null;
		String price = null;
		String seatsLeft = null;
		String startTime = null;
		String travelTime = null;
		String endTime = null;
		Route route = null;
		// With no route, the whole filling block below is skipped.
		if (routes != null && routes.size() > 0) {
			if (routes.get(position) != null) {
				route = routes.get(position);
			}
		}
		// These run before the fare lookups because they set startStationId and
		// destinationStationId, which getFareNote, getFareAmount and the hidden route name read.
		assignStartRoute(mHolder,route);
		assignDestinationRoute(mHolder,route);
		// Every bind sets the ripple background again, which replaces the gray one a recycled row
		// may carry from applyUnavailableState.
		setRowBackground(mHolder,position);

		if (route != null) {
			// A null route type or "0" takes times straight from the first two stations and the
			// first company; any other type asks TripUtils for the values of the selected
			// stations.
			if (route.getRouteType() == null || route.getRouteType().equals("0")){
				// Any exception ends this block early and leaves the remaining values null, and
				// the code after it tolerates nulls.
				try {
					mHolder.discountTextView.setVisibility(View.GONE);
					mHolder.ratingTextView.setVisibility(View.GONE);
					mHolder.numOfRatingsTextView.setVisibility(View.GONE);
					startTime = route.getStations().get(0).apsDepartureTime;
					endTime = route.getStations().get(1).apsArrivalTime;
					travelTime = TripUtils.formatDuration(startTime, endTime);
					seatsLeft = TripUtils.getSeatsLeftText(route,context);
					price = TripUtils.getConvertedPrice(route, passengerInfo, BaseActivity.language);

					company = route.getCompanies().get(0);

				} catch (Exception e) {

				}
			}else{
				try {
					mHolder.ratingTextView.setVisibility(View.VISIBLE);
					mHolder.numOfRatingsTextView.setVisibility(View.VISIBLE);
					// Start and end times come from the fare helpers keyed by the station ids
					// picked for this row.
					startTime = TripUtils.getFareNote(route,startStationId);
					endTime = TripUtils.getFareAmount(route,destinationStationId);
					travelTime = TripUtils.formatDuration(startTime, endTime);
					seatsLeft = TripUtils.getSeatsLeftText(route,context);
					if (!isReturnSearch) {
						price = TripUtils.getConvertedPrice(route, passengerInfo, BaseActivity.language);
					} else {
						Route singleRoute = DataStorage.getSingleRoute();
						price = TripUtils.getConvertedPriceForLabel(route, TripUtils.getSelectedStationId(singleRoute), passengerInfo, BaseActivity.language);

					}
					company = TripUtils.findSelectedStation(route);
					mHolder.ratingTextView.setText(company.getRating());

					// Only for "hr" is the rating count parsed as an integer to pick a plural
					// form; a non-numeric count throws and is swallowed by the catch.
					if(!BaseActivity.language.equals("hr")){
						mHolder.numOfRatingsTextView.setText(company.getNumberOfRatings()+" "+context.getResources().getString(R.string.ratings));
					}
					else{

						mHolder.numOfRatingsTextView.setText(company.getNumberOfRatings()+" "+context.getResources().getQuantityString(R.plurals.ratings,Integer.parseInt(company.getNumberOfRatings())));
					}

				}catch(Exception e){

				}


			}


			try {
				// keep only the hh:mm part of the times
				if (startTime != null) {
					// Keeps the first five characters, so "08:30:00" becomes "08:30"; a shorter
					// string throws and is ignored, leaving the value unchanged.
					startTime = startTime.substring(0, 5);
				} else {
					startTime = null; // Ensure it's null if startTime was null
				}

				if (endTime != null) {
					endTime = endTime.substring(0, 5);
				} else {
					endTime = null; // Ensure it's null if endTime was null
				}

			} catch (NullPointerException  | StringIndexOutOfBoundsException ignored) {
			}


			if (company != null) {
				mHolder.companyNameTextView.setText(TripUtils.getStationNameForLabel(company));
				// In a return search the company name turns blue when it matches the main company
				// of the outbound route and this route is open; otherwise it is black.
				if (isReturnSearch) {
					if (DataStorage.getSingleRoute() != null &&
							DataStorage.getSingleRoute().getMainCompanyId() != null &&
							DataStorage.getSingleRoute().getMainCompanyId().equals(company.getCompanyId()) &&
							"open".equals(route.getStatus())) {
						mHolder.companyNameTextView.setTextColor(ContextCompat.getColor(context, R.color.blue_button_new));
					} else {
						mHolder.companyNameTextView.setTextColor(ContextCompat.getColor(context, R.color.black_text));
					}
				}
			} else {
				mHolder.companyNameTextView.setText("");
			}


			mHolder.startTimeTextView.setText(startTime);
			mHolder.travelTimeTextView.setText(travelTime);
			mHolder.endTimeTextView.setText(endTime);
			mHolder.ticketsRemainTextView.setText(seatsLeft);
			// Visible only after an assign call showed it; the text pairs the localized names of
			// the start and destination ids picked for this row.
			if (mHolder.hiddenRouteNameTextView.getVisibility() == View.VISIBLE) {

				Location start = new StationCache().loadStation(startStationId, context);
				Location destination = new StationCache().loadStation(destinationStationId, context);
				String displayText = start.getLocalizedName() + " - " + destination.getLocalizedName();
				mHolder.hiddenRouteNameTextView.setText(displayText);


			}
			setRatingBackground(mHolder,company);
			setTicketImageVisibility(mHolder,route);
			// The states are checked in order, unavailable, closed, open, and the first that
			// applies ends the bind; a status matching none leaves the price as it was.
			if(applyUnavailableState(mHolder, route)) return;

			if(applyClosedState(mHolder, route)) return;

			applyOpenState(mHolder, route, seatsLeft, price);
		}

	}

	public void applyOpenState(SearchResultViewHolder mHolder, Route route, String seatsLeft, String price) {
		// Only the status "open" fills discount, price and seats; any other status returns without
		// change.
		if (route.getStatus() == null || !route.getStatus().equals("open")) {
			return;

		}else {
			mHolder.priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

			setDiscountText(mHolder, route);
			setPriceText(mHolder,price);
			mHolder.ticketsRemainTextView.setText(seatsLeft);
		}

	}

	public void setPriceText(SearchResultViewHolder mHolder,String price) {
		if (price != null) {

			// The price string is parsed as a float and rounded, so "12.5" shows as "13"; null
			// shows as an empty amount.
			int roundedPrice = Math.round(Float.valueOf(price));
			price = roundedPrice + "";
		} else {
			price = "";
		}
		// The currency suffix depends only on the app language: HRK for "hr", EUR for every other
		// language.
		if (BaseActivity.language.equals("hr")) {
			mHolder.priceTextView.setText(price + " HRK");
		} else {
			mHolder.priceTextView.setText(price + " EUR");
		}
	}

	private void setDiscountText(SearchResultViewHolder mHolder, Route route) {
		try {
			String discountCategory = null;
			String discountString = null;

			// The discountsApplied map is keyed "1" for outbound and "2" for return searches. Its
			// inner "1" entry names the discount category looked up in getDiscounts.
			discountCategory = !isReturnSearch
					? route.getDiscountsApplied().get("1").get("1")
					: route.getDiscountsApplied().get("2").get("1");

			if (discountCategory != null && route.getDiscounts() != null) {
				Route.DiscountInfo discountInfo = route.getDiscounts().get(discountCategory);
				if (discountInfo != null) {
					discountString = discountInfo.routeDiscountAmount;
				}
			}

			// A found amount such as "10" is shown as "10%"; when nothing is found, or any lookup
			// throws, the badge stays hidden or unchanged.
			if (discountString != null) {
				mHolder.discountTextView.setVisibility(View.VISIBLE);
				mHolder.discountTextView.setText(discountString + "%");
			} else {
				mHolder.discountTextView.setVisibility(View.GONE);
			}

		} catch (Exception e) {

		}
	}



	public boolean applyClosedState(SearchResultViewHolder mHolder, Route route){
		// Only the status "closed" applies here. It shows a sold-out text when ticketsSoldOut is
		// "1", otherwise a closed-sale text, and clears the seats line.
		if (route.getStatus() == null || !route.getStatus().equals("closed")) {
			return false;
		} else {
			mHolder.discountTextView.setVisibility(View.GONE);
			// Screens narrower than 360dp on their smallest side get a 12dip price text, others
			// 14dip, so the longer status text fits.
			if (context.getResources().getConfiguration().smallestScreenWidthDp < 360) {
				mHolder.priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			} else {
				mHolder.priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			}
			if (route.ticketsSoldOut != null && route.ticketsSoldOut.equals("1")) {
				mHolder.priceTextView.setText(context.getResources().getString(R.string.sold_out));
			} else {
				mHolder.priceTextView.setText(context.getResources().getString(R.string.online_sale_closed));
			}
			mHolder.ticketsRemainTextView.setText("");
			return true;
		}
	}

	public boolean applyUnavailableState(SearchResultViewHolder mHolder, Route route){
		// A null status counts as unavailable, so routes without a status are grayed out and never
		// reach the open state.
		if (route.getStatus() == null || route.getStatus().equals("unavailable")) {
			mHolder.discountTextView.setVisibility(View.GONE);
			if (context.getResources().getConfiguration().smallestScreenWidthDp < 360) {
				mHolder.priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			} else {
				mHolder.priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			}
			if (route.ticketsSoldOut != null && route.ticketsSoldOut.equals("1")) {
				mHolder.priceTextView.setText(context.getResources().getString(R.string.sold_out));
			} else {
				mHolder.priceTextView.setText(context.getResources().getString(R.string.not_avaliable_online));
			}
			mHolder.rootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_unchecked));

			mHolder.ticketsRemainTextView.setText("");
			return true;
		} else {
			return false;
		}
	}

	public void setTicketImageVisibility(SearchResultViewHolder mHolder, Route route)
	{
		// The e-ticket icon shows only when getHasETicket is exactly "1".
		if (route.getHasETicket() != null && route.getHasETicket().equals("1")) {
			mHolder.mTicketImageView.setVisibility(View.VISIBLE);
		} else {
			mHolder.mTicketImageView.setVisibility(View.GONE);
		}
	}

	public void setRatingBackground(SearchResultViewHolder mHolder, Company company) {

		if (company != null && company.getRating() != null) {
			try {
				Float rating = Float.valueOf(company.getRating());
				// Ratings below 3.5 get red and those between 3.5 and 7.5 (exclusive) get orange.
				// Anything else, including exactly 3.5 or 7.5 and above, gets green; a non-numeric
				// rating leaves the background unchanged.
				if (rating < 7.5 && rating > 3.5) {

					mHolder.ratingTextView.setBackground(ContextCompat.getDrawable(context, R.drawable.orange_background));
				} else if (rating < 3.5) {

					mHolder.ratingTextView.setBackground(ContextCompat.getDrawable(context, R.drawable.red_background));
				} else {
					mHolder.ratingTextView.setBackground(ContextCompat.getDrawable(context, R.drawable.green_background));
				}
			} catch (Exception e) {

			}
		}
	}

	public void setRowBackground(SearchResultViewHolder mHolder, int position) {
		// Even and odd positions alternate between two ripple backgrounds.
		if (position % 2 == 0) {
			mHolder.rootLayout.setBackgroundResource(R.drawable.ripple_search_result_list);
		} else {
			mHolder.rootLayout.setBackgroundResource(R.drawable.ripple_search_result_list2);
		}
	}

	public void assignDestinationRoute(SearchResultViewHolder mHolder, Route route)
	{
		if (multipleDestinations) {
			mHolder.hiddenRouteNameTextView.setVisibility(View.VISIBLE);
			boolean destinationFound = false;
			// go through the sorted destination options, from the first, until one lies on this route
			destinationOptionIndex = 0;
			// Tries the sorted destination ids in turn and stops at the first one found among the
			// route's stations. If none matches, the last id tried stays in destinationStationId.
			while(!destinationFound && destinationOptionIndex < destinationStationOptions.size()) {
				if (destinationOptionIndex<destinationStationOptions.size()) {
					destinationStationId = String.valueOf(destinationStationOptions.get(destinationOptionIndex));
					destinationOptionIndex++;
				} else {
					destinationOptionIndex = 0;
					destinationStationId = String.valueOf(destinationStationOptions.get(destinationOptionIndex));
					destinationOptionIndex++;
				}

				for (Station station : route.getStations()) {
					if (station.getStationId().equals(destinationStationId)) {
						destinationFound = true;

					}
				}
			}
			// Kept by the row's position, which openExpandedRoute reads it by.
			shownDestinationStations.put(routes.indexOf(route), destinationStationId);
		}
	}

	public void assignStartRoute(SearchResultViewHolder mHolder, Route route)
	{
		// Handle station display update
		if (multipleStartStations) {
			mHolder.hiddenRouteNameTextView.setVisibility(View.VISIBLE);

			boolean startStationFound = false;
			// go through the sorted start options, from the first, until one lies on this route
			startOptionIndex = 0;
			// Same search as for destinations: with options 3 and 12 and a route passing station
			// 12, 3 is tried first, then 12 is kept.
			while(!startStationFound && startOptionIndex < startStationOptions.size()) {
				if (startOptionIndex<startStationOptions.size()) {
					startStationId = String.valueOf(startStationOptions.get(startOptionIndex));
					startOptionIndex++;
				} else {
					startOptionIndex = 0;
					startStationId = String.valueOf(startStationOptions.get(startOptionIndex));
					startOptionIndex++;
				}

				for (Station station : route.getStations()) {
					if (station.getStationId().equals(startStationId)) {
						startStationFound = true;

					}
				}
			}
			// Kept by the row's position, so a rebound row keeps its own station.
			shownStartStations.put(routes.indexOf(route), startStationId);
		}
	}



	@Override
	public int getItemCount() {
		// A null route list counts as zero rows.
		if (routes != null) {
			return routes.size();
		}
		return 0;
	}

	private void openExpandedRoute(View v, int position) {
		if (routes != null && routes.size() != 0) {
			if (v.getId() == R.id.root_layout) {
				// A route whose remaining allotment parses below 1 gets a toast and does not open;
				// a null allotment skips this check.
				if (routes != null && routes.get(position)!= null && routes.get(position).getTotalAllotmentLeft()!= null && Integer.valueOf(routes.get(position).getTotalAllotmentLeft()) <1) {
					Toast.makeText(context, context.getResources().getString(R.string.not_enough_tickets), Toast.LENGTH_SHORT).show();
					return;
				}

				Intent intent = new Intent(context, SearchResultExpandedActivity.class);
				// With several start stations, the id stored for this position is sent, because
				// the shared field reflects whichever row was bound last.
				if (!this.multipleStartStations) {
					intent.putExtra("startStationId", this.startStationId);
				}else{
					// Reads the start station recorded when this row was bound.
					intent.putExtra("startStationId", this.shownStartStations.get(position));
				}
				if (!this.multipleDestinations) {
					intent.putExtra("destinationStationId", this.destinationStationId);
				}else {
					intent.putExtra("destinationStationId", this.shownDestinationStations.get(position));
				}



				intent.putExtra("startDateExtra", this.startDate);
				if (returnDate != null) {
					intent.putExtra("returnDateExtra", this.returnDate);
				}
				// The chosen route goes into DataStorage as the return or the single route; a
				// later return search reads the single route back while binding.
				if (isReturnSearch) {
					DataStorage.setReturnRoute(routes.get(position));
				} else {
					DataStorage.setSingleRoute(routes.get(position));
				}
				intent.putExtra("isChoosenReturnRoute", isReturnSearch);
				((BaseActivity) context).startIntent(intent, (BaseActivity) context);
			}
		}
	}



	/**
	 * Dispatches a tap by the tapped view's id; ids without a case, such as the rating count or
	 * seats text, do nothing.
	 */
	private void handleMenuClick(int id, int position, View v, View root_layout) {
		switch (id) {
			case R.id.discount:
				String bodyString = "";
				// Builds one text from every discount of the route, each entry followed by a blank
				// line, and shows it in an info dialog.
				for(Route.DiscountInfo discountInfo: routes.get(position).getDiscounts().values()){
					bodyString+=buildDiscountText(discountInfo,routes.get(position))+"\n";
				}
				SearchResultActivity searchResultActivity = (SearchResultActivity) context;
				searchResultActivity.showOkDialog(context.getResources().getString(R.string.info),bodyString);
				break;
			case R.id.expanded_menu:
				// Forwards to the row's own click, which comes back here under the root_layout
				// case.
				root_layout.performClick();
				return;

			case R.id.mTicketImageView:
				BaseActivity baseActivity = (BaseActivity) context;
				baseActivity.showOkDialog(context.getResources().getString(R.string.e_ticket), context.getResources().getString(R.string.hasM_ticket));
				return;

			case R.id.priceTextView:
				// The per-passenger price breakdown is shown only for "hr" and only for open
				// routes; any failure is printed and ignored.
				if (!BaseActivity.language.equals("hr")) {
					return;
				}
				try {

					if(routes.get(position).getStatus() != null && routes.get(position).getStatus().equals("open")) {
						String myString = TripUtils.formatRatios(TripUtils.parseRatios(passengerInfo),
								TripUtils.getConvertedPrice(routes.get(position), passengerInfo, "hr"));
						((SearchResultActivity) context).showOkDialog(context.getResources().getString(R.string.info), myString);
					}


				}catch(Exception e){
					e.printStackTrace();
				}
				return;

			case R.id.root_layout:

				// Only open routes lead to the expanded screen; every other status shows a
				// not-available toast.
				if (routes.get(position).getStatus() != null && routes.get(position).getStatus().equals("open")) {
					openExpandedRoute(v, position);
				}else{
					Toast.makeText(context, context.getResources().getString(R.string.not_avaliable), Toast.LENGTH_SHORT).show();
				}
				return;

			default:
				return;
		}
	}

	/**
	 * Holds the row's views and acts as the single click listener for the row and several of its
	 * children, turning each tap into a handleMenuClick call.
	 */
	public class SearchResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView companyNameTextView;
		TextView startTimeTextView;
		TextView travelTimeTextView;
		TextView endTimeTextView;
		TextView ratingTextView;
		TextView priceTextView;
		TextView ticketsRemainTextView;
		ImageView expandedMenuImageView;
		TextView numOfRatingsTextView;
		RelativeLayout rootLayout;
		ImageView mTicketImageView;
		TextView discountTextView;
		TextView hiddenRouteNameTextView;

		SearchResultViewHolder(View view) {
			super(view);
			companyNameTextView = (TextView) view.findViewById(R.id.companyNameTextView);
			startTimeTextView = (TextView) view.findViewById(R.id.startTimeTextView);
			travelTimeTextView = (TextView) view.findViewById(R.id.travelTimeTextView);
			endTimeTextView = (TextView) view.findViewById(R.id.endTimeTextView);
			ratingTextView = (TextView) view.findViewById(R.id.rating);
			priceTextView = (TextView) view.findViewById(R.id.priceTextView);
			ticketsRemainTextView = (TextView) view.findViewById(R.id.ticketsRemainTextView);
			expandedMenuImageView = (ImageView) view.findViewById(R.id.expanded_menu);
			numOfRatingsTextView = (TextView) view.findViewById(R.id.num_of_ratings);
			rootLayout = (RelativeLayout) view.findViewById(R.id.root_layout);
			mTicketImageView = (ImageView)view.findViewById(R.id.mTicketImageView);

			discountTextView = (TextView) view.findViewById(R.id.discount);
			hiddenRouteNameTextView = (TextView) view.findViewById(R.id.hiddenRouteName);

			mTicketImageView.setOnClickListener( this);
			discountTextView.setOnClickListener(this);

			// An empty route list hides the row layout.
			if(routes==null||routes.size()==0){
				rootLayout.setVisibility(View.GONE);
			}
			if (rootLayout == null) {
				Log.d("logged", "null je");
			}

			view.setOnClickListener(this);
			rootLayout.setOnClickListener(this);
			// Returning false leaves the touch unconsumed, so the menu icon still gets normal
			// touch and click handling.
			expandedMenuImageView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			numOfRatingsTextView.setOnClickListener(this);
			ticketsRemainTextView.setOnClickListener(this);

			priceTextView.setOnClickListener(this);

		}


		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The position can be NO_POSITION while the adapter updates; such a tap is ignored.
			int position = getAdapterPosition();
			if (position == RecyclerView.NO_POSITION) return;
			if(routes==null||routes.size()==0){
				rootLayout.setVisibility(View.GONE);
			}

			handleMenuClick(id,position,v,rootLayout);

		}
	}

	private String buildDiscountText(Route.DiscountInfo discountInfo, Route route) {
		String result = "";
		String passengerGroup = "";

		// The name of the last passenger group whose id matches is used; with no match it stays
		// empty.
		for(PassengerGroup currentPassengerGroup:route.getPassengerGroups()){
			if(currentPassengerGroup.getGroupId().equals(discountInfo.passengerGroupId)){
				passengerGroup = currentPassengerGroup.getName();
			}
		}

		// A group called "normal", in any case, is shown as the localized word for adults in
		// lowercase.
		if(passengerGroup!=null&& passengerGroup.toLowerCase().equals("normal")){
			passengerGroup = context.getResources().getString(R.string.adults).toLowerCase();
		}

		result+=context.getResources().getString(R.string.discounts_pop_up,discountInfo.routeDiscountAmount+"%",passengerGroup);

		if(discountInfo.numberOfDays!=null){
			// The day count picks the plural form, so it must parse as an integer.
			result+=" "+context.getResources().getQuantityString(R.plurals.discounts_continued_sentece,Integer.parseInt(discountInfo.numberOfDays),discountInfo.numberOfDays);
		}
		result+="\n";


		if(discountInfo.periodStartDate!=null&& discountInfo.periodEndDate!=null){
			result+=context.getResources().getString(R.string.discounts_from_to,discountInfo.periodStartDate,discountInfo.periodEndDate) + "\n";
		}

		if(discountInfo.ticketTypeReturn!=null&& discountInfo.ticketTypeReturn.equals("1")){
			result+=context.getResources().getString(R.string.valid_return) + "\n";
		}

		// list the weekdays only when the discount is not valid on every day alike
		if(discountInfo.operatesMonday!=null&&
				!(discountInfo.operatesMonday.equals(discountInfo.operatesTuesday)&&
						discountInfo.operatesMonday.equals(discountInfo.operatesWednesday)&&
						discountInfo.operatesMonday.equals(discountInfo.operatesThursday)&&
						discountInfo.operatesMonday.equals(discountInfo.operatesFriday)&&
						discountInfo.operatesMonday.equals(discountInfo.operatesSaturday)&&
						discountInfo.operatesMonday.equals(discountInfo.operatesSunday))){
			// For example, with Monday to Friday "1" and the weekend "0", the five weekday names
			// follow, each on its own line.
			result+=context.getResources().getString(R.string.only_valid_on)+"\n";
			if(discountInfo.operatesMonday!=null&&discountInfo.operatesMonday.equals("1")){

				result+=getWeekdayLabel(0);
			}
			if(discountInfo.operatesTuesday!=null&&discountInfo.operatesTuesday.equals("1")){
				result+=getWeekdayLabel(1);
			}
			if(discountInfo.operatesWednesday!=null&&discountInfo.operatesWednesday.equals("1")){
				result+=getWeekdayLabel(2);
			}
			if(discountInfo.operatesThursday!=null&&discountInfo.operatesThursday.equals("1")){
				result+=getWeekdayLabel(3);
			}
			if(discountInfo.operatesFriday!=null&&discountInfo.operatesFriday.equals("1")){
				result+=getWeekdayLabel(4);
			}
			if(discountInfo.operatesSaturday!=null&&discountInfo.operatesSaturday.equals("1")){
				result+=getWeekdayLabel(5);
			}
			if(discountInfo.operatesSunday!=null&&discountInfo.operatesSunday.equals("1")){
				result+=getWeekdayLabel(6);
			}


			result +="\n";
		}

		if(discountInfo.soldOutForDate!=null&& discountInfo.soldOutForDate.equals("1")){
			result +="*"+context.getResources().getString(R.string.sold_out_discount)+"\n";
		}


		return  result;
	}

	// 1 August 2011 was a Monday, so the offset selects the weekday
	public String getWeekdayLabel(int i) {
		// An offset of 2 lands two days after that Monday, so "%tA" gives Wednesday's full name in
		// the default locale, followed by a newline.
		Calendar cal = Calendar.getInstance();
		cal.set(2011, Calendar.AUGUST, 1, 0, 0, 0);
		cal.add(Calendar.DAY_OF_MONTH, i);
		return String.format("%tA", cal)+"\n";
	}


}
