/*
 * Shows the signed-in player's past multiplayer games in a list fetched through MPClient. onCreate
 * loads the layout, creates the client and registers the activity as its completion delegate,
 * shows the waiting panel, then asks for the history. When GamesHistoryCompleted is called, a
 * cancelled or failed result switches to the error panel; otherwise the results are bound to a
 * ListView through the inner adapter and either the data or the no-data panel is shown. EnablePage
 * keeps the four panels so that each caller here shows exactly one of them. The adapter fills each
 * row with the result, date, player names, device icons and hero icons, and its rows cannot be
 * selected.
 */
package com.lanleria.mcardbase.multi;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.lanleria.common.ui.ActivityHelper;
import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.common.BaseActivity;
import com.lanleria.mcardbase.common.MusicManager;
import com.lanleria.mcardbase.multi.engine.MPClient;
import com.lanleria.mcardbase.multi.entity.BaseResult;
import com.lanleria.mcardbase.multi.entity.GamesHistoryResult;
import com.lanleria.mcardbase.multi.entity.GamesHistorySingleResult;

import java.util.ArrayList;

public class MPGamesHistoryActivity extends BaseActivity implements MPClient.GamesHistoryCompletedDelegate {

	//*****************************************************************************************
	//* Private fields
	//*****************************************************************************************

	private MPClient mp;

	//*****************************************************************************************
	//* Activity Overridden methods
	//*****************************************************************************************

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any exception from loading the layout or starting the request is passed to the inherited
		// handleInitError instead of escaping onCreate.
		try {        	
			// Set the main view
			setContentView(R.layout.mpgameshistory);

			// Must run before initView, because initView calls mp.GetGamesHistory and would fail
			// on a null client if the order were swapped.
			initMp();

			initView();
		}
		catch (Exception ex) {
			handleInitError(ex);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		//*****************************************************************************************
		//* Start music if needed
		//*****************************************************************************************
		MusicManager.start(this, 0);		        
	}

	//*****************************************************************************************
	//* Private methods
	//*****************************************************************************************

	// Initialize MPClient
	private void initMp() {
		mp = new MPClient();
		// The delegate is set before any request is made, so the completion has a receiver when it
		// arrives.
		mp.GamesHistoryCompleted = this;
	}

	// Initialize the view
	private void initView() {
		initAllFonts();

		// Only the waiting panel is visible while the request is pending.
		EnablePage(false, false, true, false);

		// Get Games History
		mp.GetGamesHistory();
	}

	// Manage panels visibility
	private void EnablePage(boolean isVisible, boolean isError, boolean isWaiting, boolean isNoData) {
		// Each panel is looked up on every call and set to VISIBLE or GONE from its own flag.
		// Every caller in this class passes exactly one true flag, for example (false, false,
		// true, false) shows only the waiting panel.
		View vData = findViewById(R.id.mpghDataPanel);
		View vError = findViewById(R.id.mpghErrorPanel);
		View vWait = findViewById(R.id.mpghWaitPanel);
		View vNoData = findViewById(R.id.mpghNoDataPanel);

		vData.setVisibility(isVisible ? View.VISIBLE : View.GONE);		
		vError.setVisibility(isError ? View.VISIBLE : View.GONE);
		vWait.setVisibility(isWaiting ? View.VISIBLE : View.GONE);
		vNoData.setVisibility(isNoData ? View.VISIBLE : View.GONE);
	}

	// Display any error during processing
	private void ShowError(BaseResult result) {
		// Three cases reach the text view: a null result or a null message shows the generic text,
		// an empty message "" also shows the generic text, and any non-empty message is shown as
		// it is.
		if (result != null && result.ErrorMessage != null) {
			if (result.ErrorMessage.length() > 0) {
				setTextViewValue(R.id.mpghTxtError, result.ErrorMessage);
			}
			else {
				setTextViewValue(R.id.mpghTxtError, "A generic error has occurred."); 
			}
		}
		else {
			setTextViewValue(R.id.mpghTxtError, "A generic error has occurred.");
		}

		// Switching to the error panel also hides the waiting panel, so a failed request does not
		// leave the spinner showing.
		EnablePage(false, true, false, false);
	}

	//*****************************************************************************************
	//* Inner classes
	//*****************************************************************************************

	// Adapter for each game displayed once found
	public class GamesHistoryArrayAdapter extends ArrayAdapter<GamesHistorySingleResult> {
		/**
		 * The list is the same one handed to the ArrayAdapter constructor, and getView reads rows
		 * from it by position.
		 */
		private final Context context;
		private final ArrayList<GamesHistorySingleResult> results;

		public GamesHistoryArrayAdapter(Context context, ArrayList<GamesHistorySingleResult> results) {
			super(context, R.layout.mpgameshistory_item, results);
			this.context = context;
			this.results = results;
		}

		@Override
		public View getView(int position, View rowView, ViewGroup parent) {
			// Only newly inflated rows get the custom font, and a recycled rowView keeps the font
			// it was given when it was created. A failure to load the font is ignored and the row
			// keeps its default typeface.
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.mpgameshistory_item, parent, false);
				
				try {
					Typeface tf = Typeface.createFromAsset(context.getAssets(), "el.ttf");
		    		ActivityHelper.initAllFonts(rowView, tf);
		    	}
		    	catch (Exception ex) {
		    	}
			}
				
			// Any exception while binding a row is swallowed, and the row is returned as it
			// stands.
			try {
				// The tag stores the row's current position, so a recycled view always carries the
				// index it was last bound to.
				rowView.setTag(position);
	
				GamesHistorySingleResult result = results.get(position);
	
				TextView txtResult = ((TextView)rowView.findViewById(R.id.mpghResultListValue));
				TextView txtGameDate = ((TextView)rowView.findViewById(R.id.mpghGameDateListValue));
				TextView txtPlayerName1 = ((TextView)rowView.findViewById(R.id.mpghPlayerName1ListValue));
				TextView txtPlayerName2 = ((TextView)rowView.findViewById(R.id.mpghPlayerName2ListValue));
				ImageView imgDevice1 = ((ImageView)rowView.findViewById(R.id.mpghDevice1ListImage));
				ImageView imgDevice2 = ((ImageView)rowView.findViewById(R.id.mpghDevice2ListImage));
				ImageView imgHero1 = ((ImageView)rowView.findViewById(R.id.mpghHero1ListImage));
				ImageView imgHero2 = ((ImageView)rowView.findViewById(R.id.mpghHero2ListImage));
	
				txtResult.setText(String.valueOf(result.GameResult()));
				txtGameDate.setText(result.GameStartDateLocal(context));
				txtPlayerName1.setText(String.valueOf(result.PlayerName1));
				txtPlayerName2.setText(String.valueOf(result.PlayerName2));
	
				// The device checks run in order: Android first, then WP, and anything else gets
				// the unknown icon.
				if(result.Player1IsAndroid()) {
					imgDevice1.setImageResource(R.drawable.android_icon);
				}
				else if(result.Player1IsWP()) {
					imgDevice1.setImageResource(R.drawable.wp_icon);
				}
				else {
					imgDevice1.setImageResource(R.drawable.unknown_icon);
				}
	
				if(result.Player2IsAndroid()) {
					imgDevice2.setImageResource(R.drawable.android_icon);
				}
				else if(result.Player2IsWP()) {
					imgDevice2.setImageResource(R.drawable.wp_icon);
				}
				else {
					imgDevice2.setImageResource(R.drawable.unknown_icon);
				}
	
				// A hero that matches none of the three gets the unknown icon.
				if(result.Player1IsHero0()) {
					imgHero1.setImageResource(R.drawable.player0_icon);
				}
				else if(result.Player1IsHero1()) {
					imgHero1.setImageResource(R.drawable.player1_icon);
				}
				else if(result.Player1IsHero2()) {
					imgHero1.setImageResource(R.drawable.player2_icon);
				}
				else {
					imgHero1.setImageResource(R.drawable.unknown_icon);
				}
	
				if(result.Player2IsHero0()) {
					imgHero2.setImageResource(R.drawable.player0_icon);
				}
				else if(result.Player2IsHero1()) {
					imgHero2.setImageResource(R.drawable.player1_icon);
				}
				else if(result.Player2IsHero2()) {
					imgHero2.setImageResource(R.drawable.player2_icon);
				}
				else {
					imgHero2.setImageResource(R.drawable.unknown_icon);
				}
			}
			catch (Exception e) {
			}
			
			return rowView;
		}
		
		/**
		 * Together with isEnabled, returning false for every position makes the ListView treat
		 * rows as non-clickable, so taps do not select or highlight them.
		 */
		@Override
		public boolean areAllItemsEnabled(){
		    return false;
		}
		
		@Override
		public boolean isEnabled(int position) {
		    return false;
		}
	}

	//*****************************************************************************************
	//* Delegate methods
	//*****************************************************************************************

	// Handle Games History - required by the GamesHistoryCompletedDelegate interface
	@Override
	public void GamesHistoryCompleted(GamesHistoryResult result) {
		// Cancellation and errors share the error path; a cancelled result with no message is
		// shown with the generic text by ShowError.
		if (result.IsCancelled || result.HasError) {
			ShowError(result);
		}
		else {
			loadGamesHistoryData(result);
		}
	}

	// Load data
	private void loadGamesHistoryData(GamesHistoryResult result) {
		try {
			// The adapter is attached to the list before the code chooses a panel.
			GamesHistoryArrayAdapter adapter = new GamesHistoryArrayAdapter(this, result.Results);

			ListView lst = (ListView)findViewById(R.id.mpghDataList);
			lst.setAdapter(adapter);

			// A null or empty list shows the no-data panel, and a list with, say, 3 games shows
			// the data panel.
			if (result.Results != null && result.Results.size()>0) {
				EnablePage(true, false, false, false);
			}
			else {
				EnablePage(false, false, false, true);
			}
		}
		catch (Exception ex) {
			// On failure the exception is logged under the "games" tag, and the result's message
			// is replaced. Because the new message is non-empty, ShowError displays it word for
			// word.
			BugSenseHandler.log("games", ex);
			result.ErrorMessage = "Error loading games. Please try again.";
			ShowError(result);
		}
	}
}
