/*
 * Lists the user's saved decks and lets the user pick one to play with, or open the card editor to
 * create or edit a deck, or confirm and delete one. Each onResume reloads the decks from storage,
 * marks the one whose file name matches the shared settings, binds them to the inner adapter and
 * switches between the wait, no-data and data panels. The adapter's row buttons call editDeck and
 * deleteDeck with the row position, so both depend on the outer userDecks list being the one the
 * adapter shows. Selecting and deleting write the chosen file name to MCContext.settings and save
 * it.
 */
package com.lanleria.mcardbase.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanleria.common.ui.ActivityHelper;
import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.common.BaseActivity;
import com.lanleria.mcardbase.common.MCContext;
import com.lanleria.mcardbase.common.MusicManager;
import com.lanleria.mcardbase.common.StorageHelper;
import com.lanleria.mcardbase.controls.OkCancelDialog;
import com.lanleria.mcardbase.domain.GameSettings;
import com.lanleria.mcardbase.domain.deck.UserDeck;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class DeckBuilderListActivity extends BaseActivity {
	
	private ArrayList<UserDeck> userDecks;
	/**
	 * Set by the delete dialog's cancel listener and read by its dismiss listener; deleteDeck
	 * resets it so an earlier cancel cannot block a later delete.
	 */
	private boolean dialogCancelled = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.deckbuilderlist);
			// selectDeck uses the settings without a null check, so they are loaded here if no
			// earlier screen did it.
			if (MCContext.settings == null)
				MCContext.settings = GameSettings.load(this);
			initView();
			// Only the wait panel shows until onResume's loadDecksList picks the data or no-data
			// panel.
			enablePage(true, false, false);
		} catch (Exception ex) {
			handleInitError(ex);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MusicManager.start(this, 0);
		// Reloading on every resume picks up decks created or edited in DeckBuilderCardsActivity.
		loadDecksList();
	}
	
	/**
	 * Every caller passes exactly one true flag, so exactly one of the three panels is visible.
	 */
	private void enablePage(boolean wait, boolean noData, boolean data) {
		View pnlWait = findViewById(R.id.dblistWaitPanel);
		View pnlNoData = findViewById(R.id.dblistNoDataPanel);
		View pnlData = findViewById(R.id.dblistDataPanel);
		pnlWait.setVisibility(wait ? View.VISIBLE : View.GONE);
		pnlNoData.setVisibility(noData ? View.VISIBLE : View.GONE);
		pnlData.setVisibility(data ? View.VISIBLE : View.GONE);
	}

	private void initView() {
		initAllFonts();
		View createButton = findViewById(R.id.dblistBtnCreate);
		createButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				createDeck();
			}
		});
	}

	private void loadDecksList() {
		try {
			enablePage(true, false, false);
			userDecks = StorageHelper.GetUserDecks(this);
			// Runs before the adapter is built so the first draw already shows the highlight.
			highlightCurrentDeck();
			
			DeckBuilderArrayAdapter adapter = new DeckBuilderArrayAdapter(this, userDecks);
			ListView lst = (ListView)findViewById(R.id.dblistDataList);
			lst.setAdapter(adapter);
			// Each reload sets a new listener, which replaces the previous one on the list.
			lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			    public void onItemClick(AdapterView<?> parent, final View view,
			        int position, long id) {
			    	selectDeck(position);
			    }
			});	

			if (userDecks.size() > 0)
				enablePage(false, false, true); 
			else
				enablePage(false, true, false);
		} catch (Exception ex) {
			// The panel switch above is skipped on failure, so the wait panel stays visible.
			logAndMessageError("Decks", ex, "Error loading custom decks. Please try again.");
		}
	}
	
	/** If there is a current deck, highlights it. */
	private void highlightCurrentDeck() {
		// Any exception is swallowed, so a failure here leaves the list without a highlight
		// instead of failing the load.
		try {
			if (MCContext.settings == null || MCContext.settings.userDeckFileName == null)
				return;
			// Only the first deck whose file name matches case-insensitively is marked; decks with
			// a null file name are skipped.
			for (Iterator<UserDeck> iterator = userDecks.iterator(); iterator.hasNext();) {
				UserDeck u = iterator.next();
				if (u.getFileName() == null)
					continue;
				if (u.getFileName().equalsIgnoreCase(MCContext.settings.userDeckFileName)) {
					u.setHighlighted(true);
					return;
				}
			}
		} catch (Exception e) { }
	}

	/** Handles the click over a deck as a way of choosing to play with such deck */
	protected void selectDeck(int position) {
		try {
			UserDeck userDeck = userDecks.get(position);
			boolean highlight = false;
			// Tapping the highlighted deck clears the choice, tapping any other deck chooses it:
			// with A highlighted, tapping A leaves none chosen and tapping B chooses B.
			if (userDeck.isHighlighted())
				MCContext.settings.userDeckFileName = null;
			else {
				MCContext.settings.userDeckFileName = userDeck.getFileName();
				highlight = true;
			}
			// The setting is saved before the flags change, so if saving throws, the highlights on
			// screen stay as they were.
			MCContext.settings.saveUserDeck(this);
			
			// Clearing every flag first keeps at most one row highlighted.
			for (UserDeck deck : userDecks)
				deck.setHighlighted(false);
			userDeck.setHighlighted(highlight);
			ListView lst = (ListView)findViewById(R.id.dblistDataList);
			// Redraws the visible rows so getView applies the new colours and selection image.
			lst.invalidateViews();
			
		} catch (Exception ex) {
			logAndMessageError("Deck", ex, "An error has occurred. Cannot select the deck. Please try again.");
		}
	}

	/** Launches Deck Builder Cards activity, to allow for creating a new deck. */
	protected void createDeck() {
		try {
			// continueMusic is set on each path that leaves this screen for another screen of the
			// app.
			continueMusic = true;
			Intent i = new Intent(this, DeckBuilderCardsActivity.class);
			startActivity(i);
		} catch (Exception ex) {
			logAndMessageError("Deck", ex, "An error has occurred. Please try again.");
		}
	}

	/** Launches Deck Builder Cards activity, to allow for editing an existing deck. */	
	public void editDeck(int position) {
		try {
			UserDeck userDeck = userDecks.get(position);
			continueMusic = true;
			Intent i = new Intent(this, DeckBuilderCardsActivity.class);
			// The editor gets the deck's file name under EXTRA_EDIT_FILENAME; createDeck sends no
			// extra, which is how a new deck is started.
			i.putExtra(DeckBuilderCardsActivity.EXTRA_EDIT_FILENAME, userDeck.getFileName());
			startActivity(i);
		} catch (Exception ex) {
			logAndMessageError("Deck", ex, "An error has occurred. Please try again.");
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		continueMusic = true;
	}
	
	/** Deletes an existing deck. */	
	public void deleteDeck(final int position) {
		dialogCancelled = false;
		final OkCancelDialog dialog = new OkCancelDialog(this, "Delete this deck?\nThis opearation cannot be undone.", false);
		// The delete runs on dismiss unless the cancel listener set dialogCancelled first; an
		// Android Dialog's cancel() calls onCancel before onDismiss.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (!dialogCancelled)
					doDeleteDeck(position);
			}
		});		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				dialogCancelled = true;
			}
		});
		dialog.show();
	}
	
	/** Deletes the existing deck specified by the zero-based position. */	
	protected void doDeleteDeck(int position) {
		try {
			UserDeck userDeck = userDecks.get(position);

			StorageHelper.DeleteUserDeck(this, userDeck);

			// If the deleted deck was the chosen one, the saved choice is cleared so the settings
			// do not name a removed file.
			if (MCContext.settings != null && MCContext.settings.userDeckFileName != null && 
					MCContext.settings.userDeckFileName.equals(userDeck.getFileName())) {
				MCContext.settings.userDeckFileName = null;
				MCContext.settings.saveUserDeck(this);
			}
			// Reloading rebuilds the list and the adapter, so row positions are renumbered after
			// the removal.
			loadDecksList();
		} catch (Exception ex) {
			logAndMessageError("Decks", ex, "Error deleting deck. Please try again.");
		}
	}
	
	/**
	 * Binds each UserDeck to a row with its name, card count and creation time, plus edit and
	 * delete buttons that call back into the activity.
	 */
	public class DeckBuilderArrayAdapter extends ArrayAdapter<UserDeck> {
		 
		private final Context context;
		/**
		 * The same list object the activity passes in, so a position here indexes the activity's
		 * userDecks as well.
		 */
		private final ArrayList<UserDeck> userDecks;
	 
		public DeckBuilderArrayAdapter(Context context, ArrayList<UserDeck> userDecks) {
			super(context, R.layout.deckbuilder_list_item, userDecks);
			this.context = context;
			this.userDecks = userDecks;
		}
	 
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			// The font for the row's text is applied only when a row is inflated; recycled rows
			// keep it.
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.deckbuilder_list_item, parent, false);
				try {
					Typeface tf = Typeface.createFromAsset(context.getAssets(), "el.ttf");
					ActivityHelper.initAllFonts(rowView, tf);
				} catch (Exception ex) { }
			}
			rowView.setTag(Integer.valueOf(position));
			ImageView selImage = (ImageView)rowView.findViewById(R.id.dblistitemSelImage);
			TextView txtName = (TextView)rowView.findViewById(R.id.dblistitemTxtName);
			TextView txtCount = (TextView)rowView.findViewById(R.id.dblistitemTxtCount);
			TextView txtDate = (TextView)rowView.findViewById(R.id.dblistitemTxtDate);
			TextView txtB1 = (TextView)rowView.findViewById(R.id.dblistitemTxtB1);
			TextView txtB2 = (TextView)rowView.findViewById(R.id.dblistitemTxtB2);
			Button btnEdit = (Button)rowView.findViewById(R.id.dblistitemBtnEdit);
			Button btnDelete = (Button)rowView.findViewById(R.id.dblistitemBtnDelete);
			// The button font is loaded again on every bind, whether or not the row is recycled.
			Typeface tf = Typeface.createFromAsset(DeckBuilderListActivity.this.getAssets(), "el.ttf");
			btnEdit.setTypeface(tf);
			btnDelete.setTypeface(tf);
			// Listeners are set on every bind so a recycled row's buttons act on its current
			// position, not the one it was first built for.
			btnEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					editDeck(position);
				}
			});
			btnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteDeck(position);
				}
			});
			boolean isHighlighted = userDecks.get(position).isHighlighted();
			Date creationDate = userDecks.get(position).getCreationDate();
			// Date and time use the device's own formats, joined by a single space.
			String creationDateStr = DateFormat.getDateFormat(context).format(creationDate);
			creationDateStr += " " + DateFormat.getTimeFormat(context).format(creationDate);
			txtName.setText(userDecks.get(position).getName());
			txtCount.setText(String.valueOf(userDecks.get(position).getCardsQuantity()));
			txtDate.setText(creationDateStr);
			selImage.setVisibility(isHighlighted ? View.VISIBLE : View.INVISIBLE);
			// A highlighted row turns all five text fields yellow and shows the selection image;
			// other rows are white with the image hidden but still taking space.
			txtName.setTextColor(isHighlighted ? Color.YELLOW : Color.WHITE);
			txtCount.setTextColor(isHighlighted ? Color.YELLOW : Color.WHITE);
			txtDate.setTextColor(isHighlighted ? Color.YELLOW : Color.WHITE);
			txtB1.setTextColor(isHighlighted ? Color.YELLOW : Color.WHITE);
			txtB2.setTextColor(isHighlighted ? Color.YELLOW : Color.WHITE);
			return rowView;
		}
	}
}
