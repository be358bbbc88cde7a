/*
 * Shows the multiplayer leaderboard: the current player's own summary plus a list of ranked
 * players fetched through MPClient. Setup follows a set order: layout, client creation with this
 * activity as its delegate, waiting panel, then the request. HighScoresCompleted sorts the reply
 * into error, not-found and success outcomes. Errors and not-found replies reach the error panel
 * through ShowError, while a success fills the summary views and binds the list through the inner
 * adapter. EnablePage switches between three panels: data, error and waiting.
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
import com.lanleria.mcardbase.multi.entity.HighScoresResult;
import com.lanleria.mcardbase.multi.entity.HighScoresSingleResult;

import java.util.ArrayList;

public class MPHighScoresActivity extends BaseActivity implements MPClient.HighScoresCompletedDelegate {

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

		try {        	
			// Set the main view
			setContentView(R.layout.mphighscores);

			// The client must exist before initView, which sends the request through it.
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
		// The delegate is registered before GetHighScores is called, so the reply always has a
		// receiver.
		mp.HighScoresCompleted = this;
	}

	// Initialize the view
	private void initView() {
		
		initAllFonts();
		
		// Only the waiting panel shows until the reply arrives.
		EnablePage(false, false, true);

		// Get High Scores
		mp.GetHighScores();
	}

	// Manage panels visibility
	private void EnablePage(boolean isVisible, boolean isError, boolean isWaiting) {
		// There is no no-data panel here; each caller in this class passes exactly one true flag.
		View vData = findViewById(R.id.mphsDataPanel);
		View vError = findViewById(R.id.mphsErrorPanel);
		View vWait = findViewById(R.id.mphsWaitPanel);

		vData.setVisibility(isVisible ? View.VISIBLE : View.GONE);		
		vError.setVisibility(isError ? View.VISIBLE : View.GONE);
		vWait.setVisibility(isWaiting ? View.VISIBLE : View.GONE);
	}

	// Display any error during processing
	private void ShowError(BaseResult result) {
		// A null result, a null message or an empty message all show the generic text. A non-empty
		// message such as the not-found text is shown as it is.
		if (result != null && result.ErrorMessage != null) {
			if (result.ErrorMessage.length() > 0) {
				setTextViewValue(R.id.mphsTxtError, result.ErrorMessage);
			}
			else {
				setTextViewValue(R.id.mphsTxtError, "A generic error has occurred."); 
			}
		}
		else {
			setTextViewValue(R.id.mphsTxtError, "A generic error has occurred."); 
		}

		EnablePage(false, true, false);
	}

	//*****************************************************************************************
	//* Inner classes
	//*****************************************************************************************

	// Adapter for the List of HighScores
	public class HighScoresArrayAdapter extends ArrayAdapter<HighScoresSingleResult> {
		/**
		 * The list is the same one passed to the ArrayAdapter constructor, and getView indexes it
		 * directly by position.
		 */
		private final Context context;
		private final ArrayList<HighScoresSingleResult> results;

		public HighScoresArrayAdapter(Context context, ArrayList<HighScoresSingleResult> results) {
			super(context, R.layout.mphighscores_item, results);
			this.context = context;
			this.results = results;
		}

		@Override
		public View getView(int position, View rowView, ViewGroup parent) {
			// The custom font is applied only when a row is first inflated; recycled rows keep it.
			// A font-loading failure is ignored.
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.mphighscores_item, parent, false);
				
				try {
					Typeface tf = Typeface.createFromAsset(context.getAssets(), "el.ttf");
		    		ActivityHelper.initAllFonts(rowView, tf);
		    	}
		    	catch (Exception ex) {
		    	}
			}
				
			// Exceptions during binding are swallowed, and the row is returned as it stands.
			try {
				rowView.setTag(position);
	
				HighScoresSingleResult result = results.get(position);
	
				TextView txtRank = ((TextView)rowView.findViewById(R.id.mphsRankListValue));
				TextView txtPlayerName = ((TextView)rowView.findViewById(R.id.mphsPlayerNameListValue));
				TextView txtScore = ((TextView)rowView.findViewById(R.id.mphsScoreListValue));
				TextView txtLevel = ((TextView)rowView.findViewById(R.id.mphsLevelListValue));
				TextView txtGamesWon = ((TextView)rowView.findViewById(R.id.mphsGamesWonListValue));
				TextView txtGamesLost = ((TextView)rowView.findViewById(R.id.mphsGamesLostListValue));
				ImageView imgDevice = ((ImageView)rowView.findViewById(R.id.mphsDeviceListImage));
	
				txtRank.setText(String.valueOf(result.PlayerRank));
				txtPlayerName.setText(String.valueOf(result.PlayerName));
				txtScore.setText(String.valueOf(result.PlayerScore));
				txtLevel.setText(String.valueOf(result.PlayerLevel));
				txtGamesWon.setText(String.valueOf(result.GamesWon));
				txtGamesLost.setText(String.valueOf(result.GamesLost));
	
				// Device icon precedence is Android, then WP, then unknown.
				if(result.IsAndroid()) {
					imgDevice.setImageResource(R.drawable.android_icon);
				}
				else if(result.IsWP()) {
					imgDevice.setImageResource(R.drawable.wp_icon);
				}
				else {
					imgDevice.setImageResource(R.drawable.unknown_icon);
				}
			}
			catch (Exception e) {
			}
				
			return rowView;
		}
			
		/**
		 * Both overrides report every row as disabled, so list items cannot be tapped or
		 * highlighted.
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

	// Handle High Scores - required by the HighScoresCompletedDelegate interface
	@Override
	public void HighScoresCompleted(HighScoresResult result) {
		// The checks run in order: cancel or error first, then not-found with a fixed message,
		// then IsOk. If none of these flags is set, nothing changes and the waiting panel stays
		// visible.
		if (result.IsCancelled || result.HasError) {
			ShowError(result);
		}
		else {
			if (result.IsNotFound) {
				result.ErrorMessage = "Player not found in the server.";
				ShowError(result);
			}
			else {
				if (result.IsOk) {
					// The data panel is shown before loading; if loading throws, the catch in
					// loadHighScoresData switches to the error panel afterwards.
					EnablePage(true, false, false);
					loadHighScoresData(result);
				}
			}
		}
	}

	// Load data
	private void loadHighScoresData(HighScoresResult result) {
		try {
			// The summary views are filled only when the player's own entry is present; otherwise
			// they keep their layout values, and the list below is still bound.
			if (result.PlayerResult != null) {
				setTextViewValue(R.id.mphsRankValue, String.valueOf(result.PlayerResult.PlayerRank));
				setTextViewValue(R.id.mphsPlayerNameValue, String.valueOf(result.PlayerResult.PlayerName));
				setTextViewValue(R.id.mphsScoreValue, String.valueOf(result.PlayerResult.PlayerScore));
				setTextViewValue(R.id.mphsLevelValue, String.valueOf(result.PlayerResult.PlayerLevel));
				setTextViewValue(R.id.mphsGamesWonValue, String.valueOf(result.PlayerResult.GamesWon));
				setTextViewValue(R.id.mphsGamesLostValue, String.valueOf(result.PlayerResult.GamesLost));
	
				ImageView img = ((ImageView)findViewById(R.id.mphsDeviceImage));			
				if(result.PlayerResult.IsAndroid()) {
					img.setImageResource(R.drawable.android_icon);
				}
				else if(result.PlayerResult.IsWP()) {
					img.setImageResource(R.drawable.wp_icon);
				}
				else {
					img.setImageResource(R.drawable.unknown_icon);
				}
			}

			// The ranked list is bound whether or not the player's own summary was present.
			HighScoresArrayAdapter adapter = new HighScoresArrayAdapter(this, result.PlayersResults);

			ListView lst = (ListView)findViewById(R.id.mphsDataList);
			lst.setAdapter(adapter);
		}
		catch (Exception ex) {
			// The exception is logged under the "scores" tag, and the message is replaced with a
			// non-empty text, which ShowError displays word for word.
			BugSenseHandler.log("scores", ex);
			result.ErrorMessage = "Error loading scores. Please try again.";
			ShowError(result);
		}
	}
}
